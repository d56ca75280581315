import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen facts, the status line and small drawing and naming helpers.
 */
public final class Painter
{
    private static String statusText;

    private static int statusTicks;

    private static final String[] stateTexts = {"Поиск текста песни...", "", "Загрузка текста песни..."};

    private Painter()
    {
    }

    /**
     * A bare full-screen canvas: its size is the whole display, with no room kept for title or
     * soft-key bars.
     */
    private static final class Probe extends Canvas
    {
        Probe()
        {
            setFullScreenMode(true);
        }

        protected void paint(Graphics g)
        {
        }
    }

    public static int getScreenWidth()
    {
        // Each call builds a new Probe.
        return new Probe().getWidth();
    }

    public static int getScreenHeight()
    {
        return new Probe().getHeight();
    }

    /**
     * The system font, which carries the charset's glyphs on the phones.
     */
    public static Font getFont(String charset)
    {
        return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    }

    public static int getFontMetrics()
    {
        return AppState.font.getHeight();
    }

    /**
     * Sony Ericsson phones from JP-7 on name their Java platform in a system property; the older
     * ones leave it out.
     */
    public static boolean isSonyJp5(String platform)
    {
        String version = System.getProperty("com.sonyericsson.java.platform");
        // A missing property, as on phones before JP-7, counts as JP-5.
        return version == null || version.startsWith("JP-5");
    }

    /**
     * Shows text on the status line for the given number of frames.
     */
    public static void showStatus(String text, int ticks)
    {
        statusText = text;
        statusTicks = ticks;
    }

    public static void hideMessage()
    {
        showStatus(null, 0);
    }

    /**
     * Lyrics fetch state: 0 searching, 2 downloading.
     */
    public static void setState(int state)
    {
        AppState.fetchState = state;
        // Only 0 to 2 are valid here; 1 shows an empty line. At about 100 ms per frame, 50 ticks
        // last about five seconds.
        showStatus(stateTexts[state], 50);
    }

    static void tick()
    {
        // A count of 0 never reaches the clearing branch, so the text then stays until it is
        // replaced.
        if (statusTicks > 0 && --statusTicks == 0)
        {
            statusText = null;
        }
    }

    static void paintStatus(Graphics g)
    {
        if (statusText != null)
        {
            // The bar is one text row plus 2 pixels above and below, anchored to the bottom edge.
            int h = AppState.fontMetrics + 4;
            // Resets the clip, since earlier painters may leave it narrowed.
            g.setClip(0, 0, AppState.screenWidth, AppState.screenHeight);
            g.setColor(0x000000);
            g.fillRect(0, AppState.screenHeight - h, AppState.screenWidth, h);
            g.setColor(0xffffff);
            g.setFont(AppState.font);
            g.drawString(statusText, 2, AppState.screenHeight - h + 2, Graphics.LEFT | Graphics.TOP);
        }
    }

    public static void drawFrame(Image image, int x, int y, Graphics g)
    {
        g.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Tiles the track over the bar's height and places the thumb by index out of count.
     */
    public static void drawScrollBar(Graphics g, int x, int y, Image track, int height, Image thumb, int index, int count)
    {
        g.setClip(x, y, track.getWidth(), height);
        // The last tile may run past the bar; the clip above cuts it off.
        for (int ty = y; ty < y + height; ty += track.getHeight())
        {
            g.drawImage(track, x, ty, Graphics.LEFT | Graphics.TOP);
        }
        int range = height - thumb.getHeight();
        // With height 100, thumb 20 and index 2 of 5, range is 80 and the thumb sits 40 below y. A
        // count of 0 or 1 pins it to the top and avoids dividing by zero.
        int thumbY = count > 1 ? y + range * index / (count - 1) : y;
        g.drawImage(thumb, x, thumbY, Graphics.LEFT | Graphics.TOP);
        // Restores the full-screen clip for the painters that follow.
        g.setClip(0, 0, AppState.screenWidth, AppState.screenHeight);
    }

    /**
     * Maps a screen coordinate onto the 240-pixel-wide screen the server counts in.
     */
    public static long scale(int value)
    {
        // Division truncates: x 88 on a 176-wide screen gives 120.
        return (long) value * 240 / AppState.screenWidth;
    }

    /**
     * The name with its extension replaced by ext.
     */
    public static String fileName(String name, String ext)
    {
        int dot = name.lastIndexOf('.');
        // Only a dot after the last slash marks an extension, so "a.b/c" becomes "a.b/c.txt". With
        // neither a dot nor a slash, -1 > -1 fails and ext is simply appended.
        if (dot > name.lastIndexOf('/'))
        {
            name = name.substring(0, dot);
        }
        return name + "." + ext;
    }

    /**
     * Where the lyrics file of that name lies in dir.
     */
    public static String lyricsPath(String name, String dir)
    {
        // Only the part after the last slash is kept; a name with no slash is used whole.
        return dir + name.substring(name.lastIndexOf('/') + 1);
    }

    /**
     * Escapes the file name of path for a file URL when escape is set.
     */
    public static String convert(String path, boolean escape)
    {
        if (!escape)
        {
            return path;
        }
        // The directory part is left as it is; only the file name goes through UrlEncoder.
        int slash = path.lastIndexOf('/') + 1;
        return path.substring(0, slash) + UrlEncoder.encode(path.substring(slash), "UTF-8");
    }

    public static String toText(long value)
    {
        return String.valueOf(value);
    }
}
