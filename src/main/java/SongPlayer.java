import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the queue's current song through MMAPI, the content type picked by the file's extension.
 */
public final class SongPlayer
{
    /**
     * Supplies the song to play through getCurrent.
     */
    private final MainCanvas queue;

    private Player player;

    /**
     * The song loaded into the player, or null.
     */
    LocalSong song;

    public SongPlayer(MainCanvas queue)
    {
        this.queue = queue;
    }

    /**
     * Loads the queue's current song and plays it from its start.
     */
    public final void start()
    {
        // Any previous player is released first, so at most one exists at a time.
        stop();
        LocalSong current = queue.getCurrent();
        if (current == null)
        {
            return;
        }
        try
        {
            String path = current.getName();
            // The text after the last dot, lower-cased. A name with no dot yields the whole name.
            String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
            InputStream in = CacheFiles.openCached(path, new int[1]);
            // An extension may stand for several types; phones differ in which one they take.
            for (int i = 0; i < AppState.audioExtensions.length && player == null; i++)
            {
                if (AppState.audioExtensions[i].equals(ext))
                {
                    in.reset();
                    player = Manager.createPlayer(in, AppState.audioMimeTypes[i]);
                }
            }
            // With no matching extension, player is still null here. The exception goes to the
            // catch, which calls stop.
            player.realize();
            player.prefetch();
            player.start();
            // song is set only after start succeeds, so check gives 1 only for a started load.
            song = current;
            Painter.showStatus(LocalSongs.parts(current, true)[0], 50);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            stop();
        }
    }

    /**
     * 1 when the song at that index of the queue is loaded, else 0.
     */
    public final int check(int index)
    {
        return player != null && song != null && song.getIndex() == index ? 1 : 0;
    }

    /**
     * Needs a loaded player; without one, the error is printed and nothing changes.
     */
    public final void seekTo(long position)
    {
        try
        {
            player.setMediaTime(position);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same as seekTo: with no player the error is printed and ignored.
     */
    public final void resume()
    {
        try
        {
            player.start();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Where the loaded song stands, in microseconds; -1 with nothing loaded.
     */
    public final long getPosition()
    {
        return player != null ? player.getMediaTime() : -1L;
    }

    /**
     * Stops and releases the player.
     */
    public final void stop()
    {
        if (player != null)
        {
            player.close();
            player = null;
        }
        // song is cleared even when no player exists.
        song = null;
    }
}
