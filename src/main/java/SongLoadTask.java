/**
 * Finishes a song load as a Runnable. If the cache holds fileName, it reloads the engine queue,
 * reselects the index that was current before the reload and starts the player; otherwise it shows
 * alert 20. It then clears AppState.pendingIndex. If play was asked for, it seeks to the stored
 * position only when the player's check of trackIndex returns 1, and resumes playback after the
 * seek when resume is set.
 */
final class SongLoadTask implements Runnable
{
    private final PlayerContext host;

    private final String fileName;

    private final long position;

    private final int index;

    private final boolean playAfter;

    private final boolean resume;

    SongLoadTask(final PlayerContext host, final String fileName,
                 final boolean play, final int trackIndex, final long trackPosition,
                 final boolean resume)
    {
        this.host       = host;
        this.fileName   = fileName;
        this.playAfter  = play;
        this.index      = trackIndex;
        this.position   = trackPosition;
        this.resume     = resume;
    }

    public final void run()
    {
        boolean cached = host.getCache().contains(fileName);

        if (cached)
        {
            int currentIndex = host.getEngine().getQueue().getCurrent().getIndex();
            host.getEngine().getQueue().reload();
            host.getEngine().getQueue().select(currentIndex);

            host.getEngine().getPlayer().start();
        }
        else
        {
            AppState.alerts.show(20);
        }

        AppState.pendingIndex = 0;

        if (playAfter)
        {
            int state = host.getEngine().getPlayer().check(index);
            if (state == 1)
            {
                host.getEngine().getPlayer().seekTo(position);

                if (resume)
                {
                    host.getEngine().getPlayer().resume();
                }
            }
        }
    }
}
