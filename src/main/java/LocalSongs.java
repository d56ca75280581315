import java.io.InputStream;

/**
 * Names read from song files, and the list of saved rings.
 */
public final class LocalSongs
{
    private LocalSongs()
    {
    }

    /**
     * {title, artist} from a file named "artist-title.ext", split as MusicPanel.parseTitle does;
     * with no separator the whole name is the title. With strip set the extension is dropped.
     */
    public static String[] parts(LocalSong song, boolean strip)
    {
        String name = song.getName();
        // With no slash, the whole path is the name.
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        if (strip && dot != -1)
        {
            name = name.substring(0, dot);
        }
        // Separators are tried in order: ASCII hyphen, full-width hyphen, then space, each at its
        // first occurrence. "Artist-Title.mp3" with strip gives {"Title", "Artist"}. Without
        // strip, the title keeps ".mp3".
        int pos = name.indexOf('-');
        if (pos == -1)
        {
            pos = name.indexOf('－');
        }
        if (pos == -1)
        {
            pos = name.indexOf(' ');
        }
        if (pos == -1)
        {
            return new String[]{name, ""};
        }
        return new String[]{name.substring(pos + 1).trim(), name.substring(0, pos).trim()};
    }

    /**
     * Writes the song's path as a line of the ring list on drive drivePaths[drive], after the
     * lines already there when append is set.
     */
    public static void save(LocalSong song, int drive, boolean append)
    {
        String path = AppState.drivePaths[drive] + AppState.rcListFile;
        int[] length = new int[1];
        // The old file is read only to learn its length, so that the new line is written after it.
        // Without append, the write starts at 0.
        InputStream old = append ? CacheFiles.openCached(path, length) : null;
        try
        {
            if (old != null)
            {
                old.close();
            }
            // UTF-8 keeps non-ASCII names intact. Each path ends with its own newline.
            CacheFiles.write(path, length[0], (song.getName() + "\n").getBytes("UTF-8"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
