package javax.microedition.amms;

import javax.microedition.media.Control;

/**
 * Stand-in for the AMMS (JSR-234) GlobalManager, which is a device API no registry serves: it
 * hands out one in-memory five-band equalizer and nothing else.
 */
public class GlobalManager
{
    private static final Equalizer equalizer = new Equalizer();

    public static Control getControl(String controlType)
    {
        if ("javax.microedition.amms.control.audioeffect.EqualizerControl".equals(controlType))
        {
            return equalizer;
        }
        return null;
    }
}
