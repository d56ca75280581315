import java.util.TimerTask;

/**
 * Ends a list download that got no answer in 30 seconds: closing the downloader makes it return
 * nothing, which the loader shows as the error box.
 */
final class FetchTimeoutTask extends TimerTask {
    private final RingtoneListScreen owner;

    FetchTimeoutTask(RingtoneListScreen owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        HttpFetcher downloader = RingtoneListScreen.getDownloader(owner);
        // Null when no list download is running, in which case the timer does nothing.
        if (downloader != null) {
            downloader.close();
        }
    }
}
