/*
 * Keeps the songs found in the rings folder in a Vector and mirrors them as rows of a MenuList,
 * where row i shows the title of songs[i], so the selected row picks the song. reload rescans the
 * folder, addLocal skips paths already present and numbers the others in order, and refresh
 * rebuilds the rows. Up and down move the selection, fire starts the engine's player, and pointer
 * presses only record coordinates.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The main list: the songs in the rings folder, where downloads land; it is also the play queue.
 */
public final class MainCanvas
{
    private final Vector songs = new Vector();

    private final MenuList menu;

    private int touchX;

    private int touchY;

    public MainCanvas()
    {
        menu = new MenuList(Resources.listLayout[8], Resources.listLayout[9], Resources.listLayout[10]);
        menu.setSpacing(10, 2);
        reload();
    }

    /**
     * Reads the rings folder again.
     */
    public final void reload()
    {
        // Clearing first makes the indexes restart at 0 on every reload.
        songs.removeAllElements();
        String dir = AppState.defaultDrive + AppState.ringsDir;
        // Integer.MAX_VALUE sets no limit on how many songs are listed.
        String[] names = CacheFiles.list(dir, AppState.audioExtensions, Integer.MAX_VALUE);
        for (int i = 0; i < names.length; i++)
        {
            addLocal(new LocalSong(dir + names[i]));
        }
        refresh();
    }

    public final void addLocal(LocalSong song)
    {
        // contains uses LocalSong.equals, so a path already present is not added again and keeps
        // its first index.
        if (!songs.contains(song))
        {
            // The index matches the song's position because songs are only appended.
            song.index = songs.size();
            songs.addElement(song);
        }
    }

    /**
     * Rebuilds the rows from the songs, keeping the selection.
     */
    public final void refresh()
    {
        int selected = menu.getSelectedIndex();
        menu.clear();
        for (int i = 0; i < songs.size(); i++)
        {
            // Only the title part is shown: "Artist-Title.mp3" gives the row "Title".
            menu.add(new MenuItem(new ListItem(LocalSongs.parts((LocalSong) songs.elementAt(i), true)[0])));
        }
        // The old row number is kept, not the old song, so the selected song can change if the
        // list changed.
        menu.setSelectedIndex(selected);
    }

    public final void select(int index)
    {
        menu.setSelectedIndex(index);
    }

    public final LocalSong getCurrent()
    {
        int index = menu.getSelectedIndex();
        // A selection past the last song, as in an empty list, gives null.
        return index < songs.size() ? (LocalSong) songs.elementAt(index) : null;
    }

    public final int getTouchX()
    {
        return touchX;
    }

    public final int getTouchY()
    {
        return touchY;
    }

    final void pointerPressed(int x, int y)
    {
        touchX = x;
        touchY = y;
    }

    /**
     * Up and down move; fire plays the selected song.
     */
    final void keyPressed(int key)
    {
        // -1, -2 and -5 are the up, down and fire codes that the other screens use too.
        if (key == -1)
        {
            menu.moveUp();
        }
        else if (key == -2)
        {
            menu.moveDown();
        }
        else if (key == -5)
        {
            KuGouPlayer.engine.getPlayer().start();
        }
    }

    final void paint(Graphics g)
    {
        g.setFont(Resources.fonts[26]);
        g.setColor(0xffffff);
        // The header counts every song, for example "Мелодии (12)".
        g.drawString("Мелодии (" + songs.size() + ")", AppState.screenWidth / 2, 6, Graphics.HCENTER | Graphics.TOP);
        menu.paint(g, Resources.listLayout[5], Resources.listLayout[6], Resources.listLayout[7], Resources.listLayout[8], true, null);
    }
}
