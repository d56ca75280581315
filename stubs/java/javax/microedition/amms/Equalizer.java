package javax.microedition.amms;

import javax.microedition.amms.control.audioeffect.EqualizerControl;

/**
 * Stand-in equalizer of the AMMS stand-in: five bands from -1200 to 1200 millibels, keeping the
 * levels it is set to in memory.
 */
public final class Equalizer implements EqualizerControl
{
    public final int[] levels = new int[5];

    public boolean enabled;

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public int getNumberOfBands()
    {
        return levels.length;
    }

    public int getMinBandLevel()
    {
        // Fixed in this stub; real devices report their own range.
        return -1200;
    }

    public int getMaxBandLevel()
    {
        return 1200;
    }

    public void setBandLevel(int level, int band)
    {
        if (level < getMinBandLevel() || level > getMaxBandLevel() || band < 0 || band >= levels.length)
        {
            throw new IllegalArgumentException("level " + level + " band " + band);
        }
        levels[band] = level;
    }
}
