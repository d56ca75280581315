/*
 * Holds the position, level and images of one equalizer slider on a 0 to maxLevel scale. setLevel
 * keeps the shadow bar in step with the level: at 0 or below it hides the band, and otherwise it
 * rescales the shadow to the level's share of height.
 */
import javax.microedition.lcdui.Image;

public final class EqBand
{
    public int x;

    public int y;

    public int height = 220;

    public int level = 50;

    public int maxLevel = 100;

    public int extra = 0;

    public boolean focused = false;

    public Image focusedImage = null;

    public Image normalImage = null;

    public Image trackImage = null;

    public Image shadowImage = null;

    public boolean visible = true;

    private Image shadowSource = null;

    public final void setLevel(int level)
    {
        this.level = level;
        // At zero or below the shadow is not rescaled, so it keeps its last size until the level
        // rises again.
        if (this.level <= 0)
        {
            visible = false;
        }
        else
        {
            // Scales the first shadowImage set, so the image must already be set. Example: level
            // 50, height 220, maxLevel 100 gives 110 pixels.
            if (shadowSource == null)
            {
                shadowSource = shadowImage;
            }
            shadowImage = Drawing.scale(shadowSource, shadowSource.getWidth(), level * height / maxLevel, 0);
            visible = true;
        }
    }
}
