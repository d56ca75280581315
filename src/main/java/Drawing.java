import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Image scaling, tiling and arrows.
 */
public final class Drawing
{
    private Drawing()
    {
    }

    /**
     * Nearest-neighbour scaling to width by height; mode 0 keeps the alpha channel.
     */
    public static Image scale(Image source, int width, int height, int mode)
    {
        int sw = source.getWidth();
        int sh = source.getHeight();
        int[] in = new int[sw * sh];
        source.getRGB(in, 0, sw, 0, 0, sw, sh);
        int[] out = new int[width * height];
        for (int y = 0; y < height; y++)
        {
            // Each output row samples source row y*sh/height. With sh 40 and height 20, row y
            // reads source row 2y.
            int row = (y * sh / height) * sw;
            for (int x = 0; x < width; x++)
            {
                // The same integer mapping applies to columns. A width of twice sw repeats every
                // source pixel twice.
                out[y * width + x] = in[row + x * sw / width];
            }
        }
        // When mode is not 0, the alpha values are ignored and every pixel is drawn opaque.
        return Image.createRGBImage(out, width, height, mode == 0);
    }

    /**
     * Repeats the tile at srcX, srcY of image from x, y across the clip rectangle.
     */
    public static void drawTiled(Graphics g, Image image, int x, int y, int srcX, int srcY, int tileWidth, int tileHeight,
                                 int clipX, int clipY, int clipWidth, int clipHeight)
    {
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        // Tiles start at x, y and stop at the clip's right and bottom edges. Any part of the clip
        // left of x or above y stays undrawn. The clip is left set for the caller.
        for (int ty = y; ty < clipY + clipHeight; ty += tileHeight)
        {
            for (int tx = x; tx < clipX + clipWidth; tx += tileWidth)
            {
                g.drawRegion(image, srcX, srcY, tileWidth, tileHeight, 0, tx, ty, Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    /**
     * A filled triangle size pixels wide, pointing up or down from its top edge at y.
     */
    public static void drawArrow(Graphics g, int x, int y, int size, int color, boolean up)
    {
        g.setColor(color);
        // The arrow is size wide and size/2 tall. For a size of 10, the triangle is 10 by 5.
        int half = size / 2;
        if (up)
        {
            // The tip is at y, and the base lies half a size lower.
            g.fillTriangle(x, y + half, x + size, y + half, x + half, y);
        }
        else
        {
            // The base is at y, and the tip lies half a size lower.
            g.fillTriangle(x, y, x + size, y, x + half, y + half);
        }
    }
}
