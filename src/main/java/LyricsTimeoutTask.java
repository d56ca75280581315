import java.util.TimerTask;

/**
 * Ends a lyrics download that got no answer in 30 seconds by closing its connection; the task
 * then reports the failure.
 */
final class LyricsTimeoutTask extends TimerTask
{
    private final LyricsFetchTask task;

    LyricsTimeoutTask(LyricsFetchTask task)
    {
        this.task = task;
    }

    public final void run()
    {
        // Closing the shared connection makes the waiting download return. The task then handles
        // the failure itself.
        LyricsFetcher.getConnector(LyricsFetchTask.getOwner(task)).close();
    }
}
