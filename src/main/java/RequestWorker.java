/*
 * Runs on its own thread and talks to the panel only through MusicPanel's static accessors. It
 * shares with RequestTimeoutTask the connector and the load state. Both may close the request: the
 * timeout sets -3, this sets -2 with a song or -3.
 */
import java.io.ByteArrayInputStream;

/**
 * Asks the ringback search for the panel's song and offers what it finds; no answer or an
 * unreadable one shows the panel's error box.
 */
final class RequestWorker implements Runnable
{
    private final MusicPanel panel;

    private final String url;

    RequestWorker(MusicPanel panel, String url)
    {
        this.panel = panel;
        this.url = url;
    }

    public final void run()
    {
        // The panel's current request thread is noted before the blocking open. If a newer request
        // has replaced it by the time open() returns, this answer is dropped.
        Thread thread = MusicPanel.getRequestThread(panel);
        try
        {
            HttpFetcher http = MusicPanel.getConnector(panel);
            http.open(url, AppState.fetchMode);
            if (MusicPanel.getRequestThread(panel) != thread)
            {
                // A dropped answer leaves the load state and loadFinished to the newer request.
                return;
            }
            // The timer is cancelled once an answer arrives, so the timeout cannot overwrite the
            // result.
            MusicPanel.getTimer(panel).cancel();
            SongInfo info = null;
            if (http.isLoaded() && http.getData() != null)
            {
                ByteArrayInputStream stream = new ByteArrayInputStream(http.getData());
                http.clear();
                info = MusicPanel.getDetailFetcher(panel).parse(stream);
            }
            // A missing body and a reply the parser cannot use both end in state -3.
            if (info == null)
            {
                MusicPanel.setLoadState(panel, -3);
            }
            else
            {
                MusicPanel.setSong(panel, info);
                MusicPanel.setLoadState(panel, -2);
                // The song is stored and the state set to -2 before the order is applied.
                MusicPanel.applyOrder(panel, info);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            MusicPanel.setLoadState(panel, -3);
        }
        // Reached on success, failure and exceptions alike; only the dropped-answer return skips
        // it.
        AppState.loadFinished = true;
    }
}
