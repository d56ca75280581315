/**
 * The reload prompt's yes: sends the song's order again.
 */
final class ReloadWorker implements Runnable
{
    private final MusicPanel panel;

    ReloadWorker(MusicPanel panel)
    {
        this.panel = panel;
    }

    public final void run()
    {
        // Retries on this thread, not a new one, using the current song's url.
        new RetryWorker(panel, MusicPanel.getSong(panel).url).run();
    }
}
