import javax.microedition.lcdui.Graphics;

/**
 * The soft-key option menu: the rows of one layout, drawn above the left soft key while open;
 * running a row hands it to the attached callback as "into".
 */
public final class PlayerCanvas
{
    private ResultCallback callback;

    private ListCursor[] rows = new ListCursor[0];

    private int selected;

    private int style;

    private boolean open;

    public final void attach(ResultCallback callback)
    {
        this.callback = callback;
    }

    public final void setSoftKeys(byte[] layout, int style)
    {
        // Each layout builds fresh rows, and the selection returns to the first one.
        rows = new ListCursor[layout.length];
        for (int i = 0; i < layout.length; i++)
        {
            rows[i] = new ListCursor(layout[i]);
        }
        this.style = style;
        selected = 0;
    }

    public final boolean isOpen()
    {
        return open;
    }

    public final void setOpen(boolean open)
    {
        this.open = open;
        selected = 0;
    }

    public final void moveUp()
    {
        // Adding rows.length keeps the remainder non-negative: with 3 rows, 0 wraps to 2. There
        // must be at least one row, or the modulo divides by zero.
        selected = (selected + rows.length - 1) % rows.length;
    }

    public final void moveDown()
    {
        selected = (selected + 1) % rows.length;
    }

    public final ListCursor currentMenu()
    {
        return rows[selected];
    }

    /**
     * Opens the selected row's sub-rows; false when it has none.
     */
    public final boolean enterSubmenu()
    {
        // Only tests the count; neither the selection nor the open state changes.
        return currentMenu().childCount() > 0;
    }

    /**
     * Leaves the menu, which has only its top level.
     */
    public final void closeSubmenu()
    {
        setOpen(false);
    }

    public final void runSelected()
    {
        // A callback must be attached first; the engine attaches itself or the loader before each
        // use.
        callback.onResult("into", currentMenu());
    }

    public final void paint(Graphics g)
    {
        if (!open)
        {
            return;
        }
        int rowHeight = AppState.fontMetrics + 4;
        // The menu spans two thirds of the screen width.
        int width = AppState.screenWidth * 2 / 3;
        // The menu's bottom sits one row above the screen bottom, which leaves the soft-key row
        // clear.
        int y = AppState.screenHeight - rowHeight * (rows.length + 1);
        g.setClip(0, 0, AppState.screenWidth, AppState.screenHeight);
        g.setFont(AppState.font);
        g.setColor(style);
        g.fillRect(0, y, width, rowHeight * rows.length);
        for (int i = 0; i < rows.length; i++)
        {
            if (i == selected)
            {
                g.setColor(0x3366cc);
                g.fillRect(0, y, width, rowHeight);
            }
            g.setColor(0xffffff);
            // Labels are looked up by entry code; a null label prints as the text "null".
            g.drawString(String.valueOf(Resources.labels[rows[i].entry]), 4, y + 2, Graphics.LEFT | Graphics.TOP);
            y += rowHeight;
        }
    }
}
