package javax.microedition.amms.control.audioeffect;

import javax.microedition.media.Control;

/**
 * Stand-in for the AMMS EqualizerControl interface, with only the members the program calls.
 */
public interface EqualizerControl extends Control
{
    void setEnabled(boolean enabled);

    int getNumberOfBands();

    int getMinBandLevel();

    int getMaxBandLevel();

    void setBandLevel(int level, int band);
}
