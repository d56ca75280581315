import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * The start: the MIDlet picks its profile from the host's platform string, builds the engine,
 * shows the main list of the rings folder, and keys reach it.
 */
public class StartTest
{
    @Test
    public void startsOnTheMainListWithTheHostsProfile() throws Exception
    {
        Harness.start("Singer-Song", "Other-Tune");

        assertEquals("MicroEmulator-2.0", System.getProperty("microedition.platform"));
        assertEquals("J2ME", Strings.profile);
        // The profile, platform code and item limit checked here are the ones the platform string
        // above selects.
        assertEquals(4, AppState.platform);
        assertEquals(12, AppState.maxItems);
        assertSame(KuGouPlayer.engine, KuGouPlayer.display.getCurrent());

        MainCanvas list = KuGouPlayer.engine.getQueue();
        LocalSong first = list.getCurrent();
        // With two songs, one key moves to index 1 and the other returns to the same first song.
        Harness.key(-2);
        assertEquals(1, list.getCurrent().getIndex());
        Harness.key(-1);
        assertEquals(first, list.getCurrent());
    }
}
