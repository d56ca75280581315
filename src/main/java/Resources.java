import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Images, fonts and layout tables shared by the screens; layouts follow the screen size read at
 * start. The images are plain placeholders of one colour.
 */
public final class Resources
{
    public static final Image frame;

    public static final Image screenFrame;

    public static final Image defaultBackground;

    /**
     * No skin is installed, so the default background is drawn instead.
     */
    public static final Image skinBackground = null;

    public static final Image folderIcon;

    public static final Image melodyIcon;

    public static final Image ringtoneIcon;

    public static final Image backIcon;

    public static final Image prevPageIcon;

    public static final Image nextPageIcon;

    public static final Image scrollTrack;

    public static final Image scrollThumb;

    /**
     * All 27 slots hold the same font; the layouts read slot 26.
     */
    public static final Font[] fonts = new Font[27];

    public static final int[] fontHeights = new int[27];

    /**
     * Dialogs: font index, unused, unused, x, y of the frame.
     */
    public static final int[] dialogLayout;

    /**
     * Lists: from index 5 on x, y, width, height, row height and text colour.
     */
    public static final int[] listLayout;

    /**
     * Scroll bar x at index 2.
     */
    public static final int[] scrollLayout;

    /**
     * Background texture area: x, y, width, height from index 2 on.
     */
    public static final int[] textureLayout;

    /**
     * Background colours of the option menu.
     */
    public static final int[] softKeyStyles = {0x202840};

    /**
     * Option menu labels by entry code; entry 2 names the lyrics.
     */
    public static final String[] labels = {
        "Найти текст", null, "Текст песни", null, null, null, "Поиск гудка", "О программе",
        "Эквалайзер", "Выход", "Каталог", null, null, null, null, null,
        "Обновить", "Искать", "Переименовать", "Обычный", "Поп", "Рок", "Джаз", "Классика",
        "Танцы", "Бас", "Ввод текста", null, "Выбрать", "Выбрать", "Загрузки", "Выбрать"};

    static
    {
        // The static block reads AppState's font and screen size, so the class must first be used
        // after both are set. Until then it falls back to the default font.
        Font font = AppState.font != null ? AppState.font : Font.getDefaultFont();
        for (int i = 0; i < fonts.length; i++)
        {
            fonts[i] = font;
            fontHeights[i] = font.getHeight();
        }
        frame = load("/frame.png");
        defaultBackground = load("/background.png");
        screenFrame = defaultBackground;
        Image icon = load("/icon.png");
        folderIcon = icon;
        melodyIcon = icon;
        ringtoneIcon = icon;
        backIcon = icon;
        prevPageIcon = icon;
        nextPageIcon = icon;
        scrollTrack = load("/track.png");
        scrollThumb = load("/thumb.png");

        int w = AppState.screenWidth;
        int h = AppState.screenHeight;
        // Screen height minus 30 at the top and one text row plus 4 at the bottom: with h 320 and
        // a 16-pixel font, that is 270.
        int listHeight = h - 30 - fontHeights[26] - 4;
        // The frame image must load: a null frame makes getWidth() throw here.
        dialogLayout = new int[]{26, 0, 0, (w - frame.getWidth()) / 2, (h - frame.getHeight()) / 2};
        // Rows are one text height plus 6 pixels tall, starting 30 pixels down.
        listLayout = new int[]{0, 0, 0, 0, 0, 0, 30, w - 6, listHeight, fontHeights[26] + 6, 0xffffff};
        // The scroll bar sits 5 pixels from the right edge.
        scrollLayout = new int[]{0, 0, w - 5};
        // The texture covers the list area, full width from y 30.
        textureLayout = new int[]{0, 0, 0, 30, w, listHeight};
    }

    private static Image load(String path)
    {
        try
        {
            // A missing or unreadable image is logged and returns null.
            return Image.createImage(path);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
    }
}
