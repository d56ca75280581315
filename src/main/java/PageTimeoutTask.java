import java.util.TimerTask;

/**
 * Ends a detail fetch that got no answer in 30 seconds: closes the fetcher and shows the error
 * box.
 */
final class PageTimeoutTask extends TimerTask {
    private final RingtoneListScreen owner;

    PageTimeoutTask(RingtoneListScreen owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Closes the loader before changing state, so the fetch is over by the time the error box
        // shows.
        RingtoneListScreen.getListLoader(owner).close();
        // State -3 is the error box; loadFinished marks the fetch as over.
        RingtoneListScreen.setListState(owner, -3);
        AppState.loadFinished = true;
    }
}
