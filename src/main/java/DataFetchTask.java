/*
 * Runs on the list screen's worker thread to fetch an order reply, hand it to the order parser and
 * show the parsed order, reporting the outcome through the screen's list state: -2 after handling,
 * -3 for a missing or unreadable order. The screen's current worker is compared with this thread
 * before and after the blocking download. A mismatch means the request was replaced or cancelled,
 * and the task then exits without touching any state.
 */
import java.io.ByteArrayInputStream;

/**
 * Background job that downloads an order reply, parses it with the order parser and shows it in
 * the order dialog.
 */
final class DataFetchTask implements Runnable {
    private final String url;
    private final RingtoneListScreen owner;

    DataFetchTask(RingtoneListScreen owner, String url) {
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
            // The timeout is cancelled as soon as open returns, whether or not data arrived. open
            // returns normally on most failures with isLoaded false, and that path still ends in
            // state -2 without a dialog.
            RingtoneListScreen.getTimeout(owner).cancel();
            if (RingtoneListScreen.getWorker(owner) != thread) {
                return;
            }
            if (RingtoneListScreen.getListLoader(owner).isLoaded()) {
                ByteArrayInputStream stream = new ByteArrayInputStream(RingtoneListScreen.getListLoader(owner).getData());
                // The fetcher's buffer is released before parsing; the byte stream keeps its own
                // reference to the array.
                RingtoneListScreen.getListLoader(owner).clear();
                RingtoneListScreen.getOrderParser(owner).parse(stream);
                RingtoneListScreen.setOrder(owner, RingtoneListScreen.getOrderParser(owner).getOrder());
                stream.close();
                if (RingtoneListScreen.getOrder(owner) == null) {
                    RingtoneListScreen.setListState(owner, -3);
                    return;
                }
                RingtoneListScreen.showOrderDialog(owner, RingtoneListScreen.getOrder(owner));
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
