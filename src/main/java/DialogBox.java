/*
 * Holds a dialog's strings and a scroll position, and paints them inside a frame image. The text
 * is wrapped the first time it is painted, because wrapping needs the font and the width that
 * paint receives. The wrapped lines are then cached, so later paints at another width reuse the
 * first wrap. selectPrev and selectNext move firstLine, the first line drawn; before the first
 * paint, selectNext does nothing because lines is still null.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A framed message with a title, wrapped text and up to two soft-key labels: okLabel on the left
 * soft key, cancelLabel on the right. Up and down scroll the text a line at a time.
 */
public final class DialogBox
{
    public final String title;

    public final String text;

    public final String okLabel;

    public final String cancelLabel;

    private final Font font;

    /**
     * Null until the first paint; after that it holds the wrapped lines for good.
     */
    private Vector lines;

    private int firstLine;

    public DialogBox(String title, String text, String okLabel, String cancelLabel, int fontIndex)
    {
        this.title = title;
        this.text = text;
        this.okLabel = okLabel;
        this.cancelLabel = cancelLabel;
        // fontIndex is an index into Resources.fonts.
        this.font = Resources.fonts[fontIndex];
    }

    public final void selectPrev()
    {
        if (firstLine > 0)
        {
            firstLine--;
        }
    }

    public final void selectNext()
    {
        // firstLine can reach the last line, so scrolling down can leave a single line in view.
        if (lines != null && firstLine < lines.size() - 1)
        {
            firstLine++;
        }
    }

    /**
     * Draws the frame at x, y with the text wrapped to its width, shifted down by offset.
     */
    public final void paint(Graphics g, int x, int y, int width, int height, int offset)
    {
        // The clip keeps drawing inside the box; the end of paint restores the full screen.
        g.setClip(x, y, width, height);
        Painter.drawFrame(Resources.frame, x, y, g);
        g.setFont(font);
        g.setColor(0xffffff);
        int lineHeight = font.getHeight();
        // String.valueOf draws a null title as "null" instead of throwing.
        g.drawString(String.valueOf(title), x + width / 2, y + 4, Graphics.HCENTER | Graphics.TOP);
        if (lines == null)
        {
            // The 10 pixels are the 5-pixel margin on each side, matching the x + 5 used when
            // drawing.
            lines = wrap(String.valueOf(text), width - 10);
        }
        // bottom keeps room for the soft-key labels, and a line is drawn only if it ends at or
        // above it. With y 0, height 100, lineHeight 16 and offset 0, bottom is 80 and lines go at
        // 24, 40 and 56; the next would end at 88, so three show.
        int bottom = y + height - lineHeight - 4;
        int lineY = y + lineHeight + 8 + offset;
        for (int i = firstLine; i < lines.size() && lineY + lineHeight <= bottom; i++)
        {
            g.drawString((String) lines.elementAt(i), x + 5, lineY, Graphics.LEFT | Graphics.TOP);
            lineY += lineHeight;
        }
        if (okLabel != null)
        {
            g.drawString(okLabel, x + 5, y + height - 2, Graphics.LEFT | Graphics.BOTTOM);
        }
        if (cancelLabel != null)
        {
            g.drawString(cancelLabel, x + width - 5, y + height - 2, Graphics.RIGHT | Graphics.BOTTOM);
        }
        g.setClip(0, 0, AppState.screenWidth, AppState.screenHeight);
    }

    private Vector wrap(String value, int width)
    {
        Vector result = new Vector();
        int start = 0;
        int end = 0;
        while (start < value.length())
        {
            // A newline ends the current line and is dropped; two newlines in a row give an empty
            // line.
            if (value.charAt(start) == '\n')
            {
                result.addElement(value.substring(end, start));
                end = ++start;
                continue;
            }
            // The check measures from end through start inclusive; if that is too wide, the line
            // closes before start. The start > end check makes an over-wide single character sit
            // alone on its line.
            if (font.substringWidth(value, end, start - end + 1) > width && start > end)
            {
                result.addElement(value.substring(end, start));
                end = start;
            }
            start++;
        }
        // The rest is always added, so empty text or text ending in a newline gives a final empty
        // line.
        result.addElement(value.substring(end));
        return result;
    }
}
