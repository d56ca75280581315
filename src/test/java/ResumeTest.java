import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Playback of the main list's song, and its resume after the host pauses and restarts the
 * MIDlet, as a phone does around a call.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ResumeTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        Harness.start("Alpha-One", "Beta-Two");
    }

    /**
     * The null sound device plays a clip out at once, so the position the song had is not
     * observable here; reloading, reselecting and playing are.
     */
    @Test
    public void a_resumeReloadsTheQueueReselectsTheSongAndPlaysIt() throws Exception
    {
        SongPlayer player = KuGouPlayer.engine.getPlayer();
        MainCanvas list = KuGouPlayer.engine.getQueue();
        Harness.key(-2);
        int index = list.getCurrent().getIndex();
        Harness.key(-5);
        assertEquals(1, player.check(index));

        KuGouPlayer.instance.pauseApp();
        assertEquals(0, player.check(index));
        assertEquals(index, AppState.pendingIndex);
        // A third file appears while paused; three songs afterwards shows that resuming reloads
        // the folder rather than keeping the old queue.
        Harness.wav(Harness.file("KuGou/rings/Gamma-Three.wav"));
        KuGouPlayer.instance.startApp();
        Harness.waitFor("the song playing again", () -> player.check(index) == 1);
        assertEquals(index, list.getCurrent().getIndex());
        assertEquals(0, AppState.pendingIndex);
        assertEquals(3, ((java.util.Vector) Harness.field(list, "songs")).size());
    }

    /**
     * Runs after a_ under the fixed name order and relies on it having played a song, so pausing
     * stores one to resume.
     */
    @Test
    public void b_aSongGoneWhilePausedIsReported()
    {
        KuGouPlayer.instance.pauseApp();
        String played = (String) Harness.field(KuGouPlayer.engine, "resumeFile");
        // resumeFile starts with the device root "e:/"; the rest is the path Harness.file
        // resolves.
        assertTrue(Harness.file(played.substring("e:/".length())).delete());
        KuGouPlayer.instance.startApp();
        Harness.waitFor("the message", () -> AppState.alerts.current() != null);
        assertEquals(AppState.messages[20], AppState.alerts.current().text);
        assertEquals(0, KuGouPlayer.engine.getPlayer().check(1));
    }
}
