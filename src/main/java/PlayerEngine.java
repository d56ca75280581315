/*
 * Owns the screen switch among main list, catalogue and equalizer, and the frame loop that ticks
 * the catalogue loader and the status line every 100 ms. Keys go to the first taker in a fixed
 * order: an open dialog, then the ringback panel, then the catalogue, then the option menu, then
 * the equalizer, then the main list. Menu rows picked in the option menu come back through
 * onResult() because openMenu() attaches this engine as the menu's callback. pause() and resume()
 * hand the current song across through a SongLoadTask.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The main canvas, full screen: it builds and joins the program's parts, runs the frame thread
 * that ticks the current screen and repaints, paints the current screen with the ringback panel,
 * the open option menu, the open dialog and the status line on top, and hands keys to the topmost
 * of these.
 */
public final class PlayerEngine extends Canvas implements Runnable, ItemCallback, ResultCallback, PlayerContext
{
    /**
     * Values of screen; each picks what paint() draws and which branch of keyPressed() gets keys.
     */
    private static final int MAIN = 0;

    private static final int CATALOGUE = 1;

    private static final int EQUALIZER = 2;

    private final MainCanvas main;

    private final SongPlayer player;

    private final LyricsFetcher lyrics;

    private final CacheFiles cache = new CacheFiles();

    /**
     * Switched only by keys and menu commands, all on the event side; the frame thread only reads
     * it.
     */
    private int screen = MAIN;

    private boolean running = true;

    /**
     * Set while the search text box is open, and cleared by showNotify() once its text has been
     * taken.
     */
    private ListScreen textScreen;

    /**
     * Equalizer levels kept from the last time the equalizer was left, put back when it is opened
     * again.
     */
    private int[] equalizerLevels;

    private String resumeFile;

    private long resumePosition;

    public PlayerEngine()
    {
        setFullScreenMode(true);
        // The shared parts go into AppState before the frame thread starts, because run() and
        // paint() read them through AppState. main is built before player and the loader, which
        // both receive it.
        AppState.alerts = new DialogQueue(this);
        AppState.canvas = new PlayerCanvas();
        main = new MainCanvas();
        player = new SongPlayer(main);
        AppState.loader = new RingtoneListScreen(main);
        AppState.musicPanel = new MusicPanel();
        AppState.equalizer = new EqualizerView();
        AppState.updateChecker = new UpdateChecker();
        lyrics = new LyricsFetcher();
        loadBackground();
        new Thread(this).start();
    }

    /**
     * An image already in the background folder shows behind the lists.
     */
    private static void loadBackground()
    {
        String dir = AppState.defaultDrive + AppState.bgImageDir;
        String[] images = CacheFiles.list(dir, AppState.imageExtensions, 1);
        if (images.length > 0)
        {
            try
            {
                InputStream in = CacheFiles.openCached(dir + images[0], new int[1]);
                AppState.background = Image.createImage(in);
                in.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public final void run()
    {
        // The update check runs once, on the frame thread, before the first frame.
        AppState.updateChecker.checkUpdate(true);
        while (running)
        {
            if (screen == CATALOGUE)
            {
                AppState.loader.tick();
            }
            // At one tick per 100 ms, a status shown for 50 ticks stays about five seconds.
            Painter.tick();
            repaint();
            try
            {
                Thread.sleep(100L);
            }
            catch (InterruptedException e)
            {
            }
        }
    }

    protected final void paint(Graphics g)
    {
        // The whole screen is cleared each frame, so each layer repaints everything it shows.
        g.setClip(0, 0, AppState.screenWidth, AppState.screenHeight);
        g.setColor(0x101830);
        g.fillRect(0, 0, AppState.screenWidth, AppState.screenHeight);
        if (screen == EQUALIZER)
        {
            AppState.equalizer.paint(g);
        }
        else
        {
            RingtoneListScreen.paintBackground(g, false);
            if (screen == CATALOGUE)
            {
                AppState.loader.drawTitle(g);
                AppState.loader.paint(g, false);
            }
            else
            {
                main.paint(g);
            }
        }
        if (AppState.musicPanel.visible)
        {
            // The ringback panel is drawn over any screen, at top y (screenHeight - 60) / 2; a
            // 320-pixel screen puts it at 130.
            AppState.musicPanel.paint(g, 0, (AppState.screenHeight - 60) / 2, AppState.screenWidth, AppState.screenHeight);
        }
        // The clip is reset because the panel may leave a narrower one, and the menu, dialog and
        // status line must draw over the whole screen.
        g.setClip(0, 0, AppState.screenWidth, AppState.screenHeight);
        AppState.canvas.paint(g);
        AppState.alerts.paint(g);
        Painter.paintStatus(g);
    }

    protected final void keyPressed(int key)
    {
        MusicPanel panel = AppState.musicPanel;
        // An open dialog takes every key, so nothing beneath it reacts until it closes.
        if (AppState.alerts.current() != null)
        {
            AppState.alerts.keyPressed(key);
        }
        else if (panel.visible)
        {
            // While the panel is not ready, only -7 is acted on, and it cancels the request.
            if (!panel.isReady())
            {
                if (key == -7)
                {
                    panel.cancelRequest();
                }
            }
            else if (panel.showingDialog)
            {
                panel.handleKey(key);
            }
            else if (AppState.canvas.isOpen())
            {
                // This open-menu check comes before the panel's own keys so the menu opened with
                // -6 gets its keys.
                menuKey(key);
            }
            else if (panel.loading)
            {
                // the panel's error box
                if (key == -5 || key == -6 || key == -7)
                {
                    panel.cancelRequest();
                }
            }
            else if (key == -5)
            {
                panel.startRequest();
            }
            else if (key == -6)
            {
                openMenu(AppState.sequenceA);
            }
            else if (key == -7)
            {
                panel.hide();
            }
        }
        else if (screen == CATALOGUE)
        {
            // -7 returns to the main list only from the catalogue's top level (depth -1) while it
            // is idle and its menu is closed. Every other key, including -7 deeper down, goes to
            // the loader.
            if (key == -7 && AppState.loader.isIdle() && !AppState.canvas.isOpen() && AppState.loader.getDepth() == -1)
            {
                screen = MAIN;
            }
            else
            {
                // The loader is attached as the menu callback so menu rows picked in the catalogue
                // reach it rather than this engine.
                AppState.canvas.attach(AppState.loader);
                AppState.loader.keyPressed(key);
            }
        }
        else if (AppState.canvas.isOpen())
        {
            menuKey(key);
        }
        else if (screen == EQUALIZER)
        {
            if (key == -6)
            {
                openMenu(AppState.sequenceC);
            }
            else if (key == -7)
            {
                // Levels are saved on leaving so case 60 of onResult() can restore them.
                equalizerLevels = AppState.equalizer.getLevels();
                screen = MAIN;
            }
            else
            {
                AppState.equalizer.onKey(key);
            }
        }
        else if (key == -6)
        {
            openMenu(AppState.menuMain);
        }
        else
        {
            main.keyPressed(key);
        }
        // Repaints at once instead of waiting for the next frame.
        repaint();
    }

    protected final void keyReleased(int key)
    {
        if (screen == CATALOGUE)
        {
            AppState.loader.keyReleased();
        }
    }

    protected final void pointerPressed(int x, int y)
    {
        main.pointerPressed(x, y);
    }

    /**
     * Text saved in the search text box goes to the ringback search.
     */
    protected final void showNotify()
    {
        // Canvas.showNotify runs when this canvas is shown again, here after the text box closes.
        // Clearing textScreen means its text is handled only once.
        if (textScreen != null && textScreen.value != null)
        {
            AppState.musicPanel.parseTitle(textScreen.value);
        }
        textScreen = null;
    }

    private void openMenu(byte[] layout)
    {
        // setOpen() resets the selection, so each opened menu starts on its first row.
        AppState.canvas.attach(this);
        AppState.canvas.setSoftKeys(layout, Resources.softKeyStyles[0]);
        AppState.canvas.setOpen(true);
    }

    private void menuKey(int key)
    {
        if (key == -1)
        {
            AppState.canvas.moveUp();
        }
        else if (key == -2)
        {
            AppState.canvas.moveDown();
        }
        else if (key == -5 || key == -6)
        {
            // Both -5 and -6 run the row, so the key that opened the menu can also confirm it.
            AppState.canvas.runSelected();
        }
        else if (key == -3 || key == -7)
        {
            // -3 and -7 close the menu, since it has no deeper level to step back to.
            AppState.canvas.closeSubmenu();
        }
    }

    /**
     * The option menu of the main list (31 catalogue, 60 equalizer, 41 lyrics), of the ringback
     * search (71 search, 72 rename) and of the equalizer (73 to 79 the presets); the common tail
     * goes to MarkManager.
     */
    public final void onResult(String result, ListCursor cursor)
    {
        // The menu closes before the command runs, so whatever the command opens is not covered by
        // it.
        AppState.canvas.setOpen(false);
        int cmd = cursor.getCommand();
        switch (cmd)
        {
            case 31:
                screen = CATALOGUE;
                AppState.loader.show();
                // preload() runs on its own thread so the key handler returns at once, while the
                // frame thread ticks the loader.
                new Thread(new Runnable()
                {
                    public void run()
                    {
                        AppState.loader.preload();
                    }
                }).start();
                break;
            case 60:
                AppState.equalizer.setSize(AppState.screenWidth, AppState.screenHeight);
                AppState.equalizer.createBands();
                if (equalizerLevels != null)
                {
                    AppState.equalizer.setLevels(equalizerLevels);
                }
                screen = EQUALIZER;
                break;
            case 41:
                if (main.getCurrent() != null)
                {
                    lyrics.fetch(main.getCurrent());
                }
                break;
            case 71:
                AppState.musicPanel.startRequest();
                break;
            case 72:
                AppState.musicPanel.showRenameForm(KuGouPlayer.display, this);
                break;
            default:
                // Commands 73 to 79 map to presets 0 to 6; 75, for example, applies preset 2.
                if (cmd >= 73 && cmd <= 79)
                {
                    AppState.equalizer.applyPreset(cmd - 73);
                }
                break;
        }
        // Called for every command, including those handled above.
        MarkManager.apply(cmd, main);
    }

    /**
     * The download done dialog's second button opens the ringback search for that song.
     */
    public final void onItem(DialogBox dialog, int index)
    {
        // Only the second button of a dialog carrying that cancel label starts a search; other
        // dialogs' buttons are ignored here.
        if (index == 1 && "本曲彩铃".equals(dialog.cancelLabel))
        {
            AppState.musicPanel.parseTitle(AppState.lastDownloaded);
        }
    }

    /**
     * Opens the text box whose saved text the ringback search takes.
     */
    final void editText()
    {
        textScreen = new ListScreen("Поиск гудка", "", this);
        textScreen.show();
    }

    public final void refresh()
    {
        repaint();
    }

    /**
     * Stops playback, keeping the song and its position for resume().
     */
    public final void pause()
    {
        if (player.song != null)
        {
            resumeFile = player.song.getName();
            // The song's index goes into AppState.pendingIndex, where resume() reads it.
            AppState.pendingIndex = player.song.getIndex();
            resumePosition = player.getPosition();
        }
        // The player is stopped even when no song is loaded; then resumeFile keeps its old value.
        player.stop();
    }

    /**
     * Plays on from where pause() stopped.
     */
    public final void resume()
    {
        if (resumeFile != null)
        {
            // The song is loaded on a new thread from the saved position. Clearing resumeFile
            // makes a second resume() do nothing until the next pause().
            new Thread(new SongLoadTask(this, resumeFile, true, AppState.pendingIndex, resumePosition, true)).start();
            resumeFile = null;
        }
    }

    public final void destroy()
    {
        // The frame loop ends after its current sleep, within about 100 ms.
        running = false;
        player.stop();
        AppState.updateChecker.stop();
    }

    public final MainCanvas getQueue()
    {
        return main;
    }

    public final SongPlayer getPlayer()
    {
        return player;
    }

    public final CacheFiles getCache()
    {
        return cache;
    }

    public final PlayerEngine getEngine()
    {
        return this;
    }
}
