/*
 * Holds the rows of one list page with a single selection index and a first-visible index, and
 * paints them for MenuItem objects added with add(). moveUp() and moveDown() change only the
 * selection; paint() then moves the first visible row so the selection falls inside the window.
 * clear() resets both indexes to 0; the copy constructor snapshots both indexes and the row order.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A scrolling list of MenuItem rows with one selected row; moving past either end wraps.
 */
public final class MenuList
{
    /**
     * Rows in display order; selected and top are indexes into this vector.
     */
    private final Vector items;

    private final int height;

    private final int rowHeight;

    private final int textColor;

    /**
     * Stays 0 on an empty list, so getSelected() then returns null.
     */
    private int selected;

    /**
     * Index of the first drawn row; changed only by paint(), clear() and the copy constructor.
     */
    private int top;

    private int indent;

    private int spacing;

    public MenuList(int height, int rowHeight, int textColor)
    {
        this.items = new Vector();
        this.height = height;
        this.rowHeight = rowHeight;
        this.textColor = textColor;
    }

    /**
     * A copy of the rows and the selection, for the page that slides out.
     */
    public MenuList(MenuList other)
    {
        // The new list gets its own vector, but it holds the same MenuItem objects as other's.
        this(other.height, other.rowHeight, other.textColor);
        for (int i = 0; i < other.items.size(); i++)
        {
            items.addElement(other.items.elementAt(i));
        }
        selected = other.selected;
        top = other.top;
        indent = other.indent;
        spacing = other.spacing;
    }

    public final void setSpacing(int indent, int spacing)
    {
        this.indent = indent;
        this.spacing = spacing;
    }

    public final void clear()
    {
        items.removeAllElements();
        selected = 0;
        top = 0;
    }

    public final void add(MenuItem item)
    {
        items.addElement(item);
    }

    public final int size()
    {
        return items.size();
    }

    public final int getSelectedIndex()
    {
        return selected;
    }

    public final void setSelectedIndex(int index)
    {
        // Out-of-range indexes, including any index on an empty list, are ignored and the old
        // selection kept.
        if (index >= 0 && index < items.size())
        {
            selected = index;
        }
    }

    public final MenuItem getSelected()
    {
        if (selected < items.size())
        {
            return (MenuItem) items.elementAt(selected);
        }
        return null;
    }

    public final void moveUp()
    {
        if (items.size() > 0)
        {
            // Adding size before subtracting keeps the sum non-negative, so the wrap works: with 3
            // rows, selected 0 becomes (0 + 3 - 1) % 3 = 2.
            selected = (selected + items.size() - 1) % items.size();
        }
    }

    public final void moveDown()
    {
        if (items.size() > 0)
        {
            selected = (selected + 1) % items.size();
        }
    }

    /**
     * Draws the rows that fit in h, scrolled so the selected row shows; it is highlighted only
     * when focused is true.
     */
    public final void paint(Graphics g, int x, int y, int w, int h, boolean focused, Object unused)
    {
        int step = rowHeight + spacing;
        // Rows that fit in the smaller of h and the list's own height, at least one. For example,
        // h 100, height 120, rowHeight 20 and spacing 5 give step 25 and 4 visible rows.
        int visible = Math.max(1, Math.min(h, height) / step);
        // With 4 visible rows and top 0, selecting row 6 sets top to 6 - 4 + 1 = 3, so rows 3 to 6
        // show with the selection last.
        if (selected < top)
        {
            top = selected;
        }
        else if (selected >= top + visible)
        {
            top = selected - visible + 1;
        }
        g.setFont(Resources.fonts[26]);
        int rowY = y;
        for (int i = top; i < items.size() && i < top + visible; i++)
        {
            MenuItem item = (MenuItem) items.elementAt(i);
            // When focused is false, no row is highlighted and each row draws its plain icon.
            boolean current = focused && i == selected;
            if (current)
            {
                g.setColor(0x3366cc);
                g.fillRect(x, rowY, w, rowHeight);
            }
            int textX = x + indent;
            ItemCommand icon = item.getIcon(current);
            if (icon != null && icon.image != null)
            {
                g.drawImage(icon.image, textX, rowY + rowHeight / 2, Graphics.LEFT | Graphics.VCENTER);
                // The title starts 4 pixels after the icon's right edge.
                textX += icon.image.getWidth() + 4;
            }
            g.setColor(textColor);
            g.drawString(String.valueOf(item.getTitle()), textX, rowY + (rowHeight - Resources.fontHeights[26]) / 2, Graphics.LEFT | Graphics.TOP);
            if (current && item.getActionLabel() != null)
            {
                // The action label is right-aligned, inset from the right edge by the same indent
                // as the left.
                g.drawString(item.getActionLabel(), x + w - indent, rowY + (rowHeight - Resources.fontHeights[26]) / 2, Graphics.RIGHT | Graphics.TOP);
            }
            rowY += step;
        }
    }
}
