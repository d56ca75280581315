/*
 * Drives an on-screen equalizer over the platform EqualizerControl. The constructor gets the
 * control and sizes the band array from its band count; setSize and then createBands lay the bands
 * out, paint draws them, and onKey moves the selection or steps the selected band. Each band keeps
 * its level on a 0 to maxLevel scale (100 as created), and every change is mapped linearly into
 * the control's minimum to maximum band level. applyPreset, setLevels and getLevels work on the
 * first five bands. The four slider images are static, so they load once and every view shares
 * them.
 */
import java.io.IOException;

import javax.microedition.amms.GlobalManager;
import javax.microedition.amms.control.audioeffect.EqualizerControl;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EqualizerView
{
    /**
     * Seven presets of five levels each, on the bands' 0 to 100 scale; applyPreset takes the row
     * index, so valid presets are 0 to 6.
     */
    private int[][] presets =
    {
        { 50, 50, 50, 50, 50 },
        { 25, 20, 60, 45, 20 },
        { 20, 50, 50, 50, 80 },
        { 20, 70, 60, 80, 30 },
        { 70, 60, 50, 60, 70 },
        { 70, 80, 60, 20, 80 },
        { 100, 50, 50, 50, 80 }
    };

    private Image background = null;

    private EqualizerControl control;

    private int minLevel = 0;

    private int maxLevel = 0;

    private int bandCount = 0;

    private EqBand[] bands = null;

    private int screenWidth = 240;

    private int screenHeight = 320;

    private int selectedBand = -1;

    private static Image bandFocusImage = null;

    private static Image bandNormalImage = null;

    private static Image trackImage = null;

    private static Image shadowImage = null;
    
    /**
     * Without a control, bands stays null and bandCount stays 0, so the loops in paint and onKey
     * find no bands.
     */
    public EqualizerView()
    {
        if (control == null)
        {
            control = (EqualizerControl)GlobalManager.getControl("javax.microedition.amms.control.audioeffect.EqualizerControl");
        }
        if (control != null)
        {
            // Enabled at once; setEnabled can switch it off later.
            control.setEnabled(true);

            bandCount = control.getNumberOfBands();
            maxLevel = control.getMaxBandLevel();
            minLevel = control.getMinBandLevel();

            bands = new EqBand[bandCount];
        }
    }

    /**
     * Call this before createBands, which reads these sizes: a height of 320 picks the larger
     * layout and any other height picks the smaller one.
     */
    public final void setSize(final int width, final int height)
    {
        screenWidth = width;
        screenHeight = height;
    }

    /**
     * Fills the array sized from the control's band count; each call replaces every band with a
     * new one at level 50.
     */
    public final void createBands()
    {
        if (bandFocusImage == null)
        {
            bandFocusImage = loadImage("/240_320/1.png");
        }

        if (bandNormalImage == null)
        {
            bandNormalImage = loadImage("/240_320/2.png");
        }

        if (trackImage == null)
        {
            // Only the track image has a separate small-screen file, and the other three serve
            // both layouts. Because the images are static, the screenHeight seen by the first call
            // fixes the choice.
            if (screenHeight == 320)
            {
                trackImage = loadImage("/240_320/3.png");
            }
            else
            {
                trackImage = loadImage("/176_220/3.png");
            }
        }

        if (shadowImage == null)
        {
            shadowImage = loadImage("/240_320/4.png");
        }

        EqBand band;
        // Bands are spaced evenly across screenWidth. Example: 240 with 5 bands gives a gap of 40,
        // placing bands at x 40..200.
        int gap = screenWidth / (bandCount + 1);
        for (int i = 0; i < bandCount; i++)
        {
            band = new EqBand();
            if (screenHeight == 320)
            {
                band.x = (i + 1) * gap;
                band.y = 35;
                band.height = 220;
                band.focusedImage = bandFocusImage;
                band.normalImage = bandNormalImage;
                band.trackImage = trackImage;
                band.shadowImage = shadowImage;
                // Starts each band at half its range; setLevel rescales the shadow from the image
                // assigned just above.
                band.setLevel(band.maxLevel / 2);
            }
            else
            {
                band.x = (i + 1) * gap;
                band.y = 25;
                // Smaller layout: 168 pixels tall from y 25, against 220 from y 35 in the larger
                // one.
                band.height = 168;
                band.focusedImage = bandFocusImage;
                band.normalImage = bandNormalImage;
                band.trackImage = trackImage;
                band.shadowImage = shadowImage;
                band.setLevel(band.maxLevel / 2);
            }
            bands[i] = band;
        }
    }

    /**
     * Returns null if the resource cannot be read; paint skips any null image.
     */
    private static Image loadImage(final String path)
    {
        Image image = null;
        try
        {
            image = Image.createImage(path);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return image;
    }

    public final void paint(Graphics g)
    {
        EqBand b;

        for (int bandIdx = 0; bandIdx < bandCount; bandIdx++)
        {
            // Focus is worked out from selectedBand on every paint, so onKey only has to change
            // the index.
            if (bandIdx == selectedBand)
            {
                bands[bandIdx].focused = true;
            }
            else
            {
                bands[bandIdx].focused = false;
            }

            b = bands[bandIdx];

            if (b.trackImage != null)
            {
                g.drawImage(b.trackImage, b.x, b.y, Graphics.HCENTER | Graphics.TOP);
            }

            if (b.shadowImage != null && b.visible)
            {
                // The shadow top sits the level's height above the track bottom, one pixel above
                // the knob centre. Example: y 35, height 220, level 50 gives 35 + 220 - 110 - 1 =
                // 144.
                g.drawImage(b.shadowImage, b.x, b.y + b.height - (b.level * b.height) / b.maxLevel - 1, Graphics.HCENTER | Graphics.TOP);
            }

            if (b.focused)
            {
                if (b.focusedImage != null)
                {
                    // The knob is centred on the level line: level 0 puts it at the track bottom
                    // and maxLevel puts it at the top.
                    g.drawImage(b.focusedImage, b.x, b.y + b.height - (b.level * b.height ) / b.maxLevel, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
            else
            {
                if (b.normalImage != null)
                {
                    g.drawImage(b.normalImage, b.x, b.y + b.height - (b.level * b.height ) / b.maxLevel, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
        }
    }

    public final void setEnabled(final boolean enabled)
    {
        if (control != null)
        {
            control.setEnabled(enabled);
        }
    }

    protected final void onKey(final int keyCode)
    {
        switch (keyCode)
        {
            // -4 moves the selection forward and wraps to the first band; from the initial -1 it
            // selects band 0.
            case -4:
                if (selectedBand < bandCount - 1)
                {
                    ++selectedBand;
                }
                else
                {
                    selectedBand = 0;
                }
                break;

            // -3 moves the selection back and wraps to the last band; from the initial -1 it
            // selects the last band.
            case -3:
                if (selectedBand > 0)
                {
                    --selectedBand;
                }
                else
                {
                    selectedBand = bandCount - 1;
                }
                break;

            case -1:
                // -1 raises the selected band by one, only while it is below maxLevel and only
                // once a band is selected.
                if (selectedBand >= 0
                &&  selectedBand < bandCount
                &&  bands[selectedBand].level < bands[selectedBand].maxLevel)
                {
                    bands[selectedBand].setLevel(bands[selectedBand].level + 1);

                    if (control != null)
                    {
                        // Linear map into the control range. Example: with min -1200 and max 1200,
                        // level 51 gives 51 * 2400 / 100 - 1200 = 24.
                        control.setBandLevel(bands[selectedBand].level * (maxLevel - minLevel) / bands[selectedBand].maxLevel + minLevel, selectedBand);
                    }
                }
                break;

            // -2 lowers the selected band by one and stops at 0, where setLevel hides its shadow.
            case -2:
                if (selectedBand >= 0
                &&  selectedBand < bandCount
                &&  bands[selectedBand].level > 0)
                {
                    bands[selectedBand].setLevel(bands[selectedBand].level - 1);

                    if (control != null)
                    {
                        control.setBandLevel(bands[selectedBand].level * (maxLevel - minLevel) / bands[selectedBand].maxLevel + minLevel, selectedBand);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Sets the first five bands from the chosen row and sends each mapped value to the control; a
     * row outside 0 to 6 throws ArrayIndexOutOfBoundsException.
     */
    public final void applyPreset(final int preset)
    {
        for (int i = 0; i < 5; i++)
        {
            bands[i].setLevel(presets[preset][i]);
            control.setBandLevel(presets[preset][i] * (maxLevel - minLevel) / bands[i].maxLevel + minLevel, i);
        }
    }

    /**
     * Uses the same mapping as applyPreset on the caller's first five values, each on the 0 to 100
     * scale; the array needs at least five entries.
     */
    public final void setLevels(final int[] bandValues)
    {
        for (int i = 0; i < 5; i++)
        {
            bands[i].setLevel(bandValues[i]);
            control.setBandLevel(bandValues[i] * (maxLevel - minLevel) / bands[i].maxLevel + minLevel, i);
        }
    }

    /**
     * Returns a new array, so the caller can keep or change it without touching the bands; its
     * values can go back into setLevels.
     */
    public final int[] getLevels()
    {
        int[] bandsLevel = new int[5];

        for (int i = 0; i < 5; i++)
        {
            bandsLevel[i] = bands[i].level;
        }

        return bandsLevel;
    }
}
