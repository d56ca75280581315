/*
 * Background job of the list screen that downloads a song detail reply, has the detail loader
 * parse it into a song and shows that song's info, then sets list state -2. A null song sets -3
 * instead. Like the order fetch, it stops without touching state if the screen's worker thread
 * changed while it waited.
 */
import java.io.ByteArrayInputStream;

final class ListFetchTask implements Runnable {
    private final String url;
    private final RingtoneListScreen owner;

    ListFetchTask(RingtoneListScreen owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public final void run() {
        Thread thread = RingtoneListScreen.getWorker(owner);
        try {
            if (RingtoneListScreen.getWorker(owner) != thread) {
                return;
            }
            RingtoneListScreen.getListLoader(owner).open(url, AppState.fetchMode);
            RingtoneListScreen.getTimeout(owner).cancel();
            if (RingtoneListScreen.getWorker(owner) != thread) {
                return;
            }
            if (RingtoneListScreen.getListLoader(owner).isLoaded()) {
                ByteArrayInputStream stream = new ByteArrayInputStream(RingtoneListScreen.getListLoader(owner).getData());
                RingtoneListScreen.getListLoader(owner).clear();
                // The fetcher's buffer is cleared before parsing, so the byte stream is the only
                // holder of the reply. A missing song returns early and leaves loadFinished
                // untouched.
                RingtoneListScreen.setSong(owner, RingtoneListScreen.getDetailLoader(owner).parse(stream));
                stream.close();
                if (RingtoneListScreen.getSong(owner) == null) {
                    RingtoneListScreen.setListState(owner, -3);
                    return;
                }
                RingtoneListScreen.showSongInfo(owner, RingtoneListScreen.getSong(owner));
            }
            RingtoneListScreen.setListState(owner, -2);
            AppState.loadFinished = true;
        } catch (Exception e) {
            e.printStackTrace();
            // A reply that cannot be read ends in the error box, unless the request was cancelled.
            if (RingtoneListScreen.getWorker(owner) == thread) {
                RingtoneListScreen.setListState(owner, -3);
            }
            if (RingtoneListScreen.getTimeout(owner) != null) {
                RingtoneListScreen.getTimeout(owner).cancel();
            }
        }
    }
}
