import java.util.TimerTask;

/**
 * Ends a ringback order that got no answer in 30 seconds with the reload prompt.
 */
final class RetryTimeoutTask extends TimerTask
{
    private final MusicPanel panel;

    RetryTimeoutTask(MusicPanel panel)
    {
        this.panel = panel;
    }

    /**
     * Runs on the timer's thread, while the worker may still be waiting inside open.
     */
    public final void run()
    {
        MusicPanel.getConnector(panel).close();
        RetryWorker.askReload(panel);
    }
}
