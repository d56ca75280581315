/*
 * Checks the daily background image run end to end: the check started with the program, repeats
 * that must not ask the server, and a check with the server gone. The tests run in name order and
 * share the files left by earlier ones, so each depends on its predecessor's outcome.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The daily background image check that the program runs once it has started, against the
 * stand-in.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BackgroundTest
{
    /**
     * The list address as the server records requests, without the scheme.
     */
    static final String LIST = "m.ringtones.example/EntCenter/BgImageList.aspx?oem=wappush";

    static File image;

    @BeforeClass
    public static void start() throws Exception
    {
        Harness.start();
        image = Harness.file("KuGou/bgimages/sky.png");
    }

    static int asked()
    {
        int count = 0;
        for (Object request : Harness.server.getRequests())
        {
            count += request.equals(LIST) ? 1 : 0;
        }
        return count;
    }

    static void check()
    {
        AppState.updateChecker.checkUpdate(true);
        // Gives the worker time to set AppState.checking before waiting for it to clear; waiting
        // at once could see the flag still false.
        Harness.pause(500);
        Harness.waitFor("the check", () -> !AppState.checking);
    }

    @Test
    public void a_firstStartDownloadsTheImageAndShowsIt() throws Exception
    {
        Harness.waitFor("the image", () -> AppState.background != null && !AppState.checking);
        assertArrayEquals(Files.readAllBytes(Harness.served("bg/sky.png").toPath()), Files.readAllBytes(image.toPath()));
        assertEquals(1, asked());
    }

    @Test
    public void b_theSameDayOrAnImageInTheFolderAsksNothing() throws Exception
    {
        File mine = Harness.file("KuGou/bgimages/mine.png");
        // With the day file gone but an image in the folder, the check still must not fetch the
        // list; then the reverse, an empty folder with today's day stored.
        assertTrue(image.renameTo(mine));
        assertTrue(Harness.file("KuGou/service/today").delete());
        check();
        assertEquals(1, asked());
        assertTrue(mine.delete());
        Files.write(Harness.file("KuGou/service/today").toPath(), today().getBytes());
        check();
        assertEquals(1, asked());
    }

    static String today()
    {
        java.util.Calendar now = java.util.Calendar.getInstance();
        // Calendar.MONTH counts from zero; these are the same fields UpdateRunnable hands to
        // DateUtil.store.
        return now.get(java.util.Calendar.YEAR) + " " + now.get(java.util.Calendar.MONTH) + " " + now.get(java.util.Calendar.DAY_OF_MONTH);
    }

    @Test
    public void c_withTheServerStoppedTheCheckEndsQuietly()
    {
        assertTrue(Harness.file("KuGou/service/today").delete());
        Harness.server.stop();
        AppState.background = null;
        check();
        assertNull(AppState.background);
        assertFalse(image.exists());
        assertFalse(Harness.file("KuGou/service/today").exists());
        assertFalse(AppState.checking);
    }
}
