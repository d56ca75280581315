/*
 * Drives the equalizer screen with key presses and menu commands, and checks each change in two
 * places: the private level of each of the five bands and the levels array of the global Equalizer
 * control. The tests run in name order and share one started program, so each one starts from the
 * bands, selection and levels that the previous test left.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.amms.Equalizer;
import javax.microedition.amms.GlobalManager;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The equalizer as the engine joins it: keys move the bands, presets come from its option menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EqualizerTest
{
    static Equalizer control;

    @BeforeClass
    public static void start() throws Exception
    {
        Harness.start();
        // Looks the equalizer control up once, so every test can read what the screen last sent to
        // it; command 8 is the same one test d uses to reopen the screen.
        control = (Equalizer) GlobalManager.getControl("javax.microedition.amms.control.audioeffect.EqualizerControl");
        CatalogueTest.command(8);
    }

    static EqBand band(int index)
    {
        // Reads the private bands array of the program's equalizer by reflection, since the tests
        // only observe it.
        return ((EqBand[]) Harness.field(AppState.equalizer, "bands"))[index];
    }

    static void assertLevels(int[] levels, int[] control)
    {
        for (int i = 0; i < 5; i++)
        {
            assertEquals("band " + i, levels[i], band(i).level);
        }
        // The parameter hides the static field, hence the qualified name. Expected control values
        // follow (level - 50) * 24: level 51 gives 24, level 0 gives -1200, level 21 gives -696.
        assertArrayEquals(control, EqualizerTest.control.levels);
    }

    @Test
    public void a_bandsStartAtTheMidpointAndUpAndDownSetTheControl()
    {
        assertLevels(new int[]{50, 50, 50, 50, 50}, new int[5]);
        Harness.keys(-4, -1);
        assertEquals(51, band(0).level);
        assertEquals(24, control.levels[0]);
        // From level 51, fifty-one presses reach 0; the extra press shows the level stops at 0,
        // where the band is also hidden.
        for (int i = 0; i < 52; i++)
        {
            Harness.key(-2);
        }
        assertEquals(0, band(0).level);
        assertFalse(band(0).visible);
        assertEquals(-1200, control.levels[0]);
    }

    @Test
    public void b_leftAndRightWrapAroundTheBands()
    {
        // Band 0 is still selected from test a, so moving left wraps to band 4.
        Harness.keys(-3, -1);
        assertEquals(51, band(4).level);
        assertEquals(24, control.levels[4]);
        Harness.keys(-4, -1);
        assertEquals(1, band(0).level);
        assertTrue(band(0).visible);
        assertEquals(-1176, control.levels[0]);
    }

    @Test
    public void c_presetFromTheOptionMenuSetsEveryBand()
    {
        CatalogueTest.command(20);
        assertFalse(AppState.canvas.isOpen());
        assertLevels(new int[]{25, 20, 60, 45, 20}, new int[]{-600, -720, 240, -120, -720});
    }

    @Test
    public void d_levelsSurviveLeavingAndReopening()
    {
        // Band 1 rises from 20 to 21; -7 leaves the screen, and reopening it with command 8 keeps
        // every level, in the bands and in the control.
        Harness.keys(-4, -1, -7);
        CatalogueTest.command(8);
        assertLevels(new int[]{25, 21, 60, 45, 20}, new int[]{-600, -696, 240, -120, -720});
    }
}
