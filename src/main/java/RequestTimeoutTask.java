import java.util.TimerTask;

/**
 * Ends a ringback search that got no answer in 30 seconds with the panel's error box.
 */
final class RequestTimeoutTask extends TimerTask
{
    private final MusicPanel panel;

    RequestTimeoutTask(MusicPanel panel)
    {
        this.panel = panel;
    }

    public final void run()
    {
        MusicPanel.getConnector(panel).close();
        // State -3 is the panel's error box; loadFinished marks the search as over.
        MusicPanel.setLoadState(panel, -3);
        AppState.loadFinished = true;
    }
}
