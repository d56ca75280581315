import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

/**
 * The start: the MIDlet picks its profile from the host's platform string, builds the engine,
 * shows the main list of the rings folder, and keys reach it.
 */
public class StartTest
{
    static void wav(File file, int seconds) throws Exception
    {
        int samples = 8000 * seconds;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + samples * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++)
        {
            b.putShort((short) (Math.sin(i / 10.0) * 8000));
        }
        try (FileOutputStream out = new FileOutputStream(file))
        {
            out.write(b.array());
        }
    }

    @Test
    public void startsOnTheMainListWithTheHostsProfile() throws Exception
    {
        File drive = Harness.drive();
        wav(new File(drive, "KuGou/rings/Singer-Song.wav"), 1);
        wav(new File(drive, "KuGou/rings/Other-Tune.wav"), 1);
        Harness.serve();
        Harness.startMidlet();

        assertEquals("MicroEmulator-2.0", System.getProperty("microedition.platform"));
        assertEquals("J2ME", Strings.profile);
        assertEquals(4, AppState.platform);
        assertEquals(12, AppState.maxItems);
        assertSame(KuGouPlayer.engine, KuGouPlayer.display.getCurrent());

        MainCanvas list = KuGouPlayer.engine.getQueue();
        LocalSong first = list.getCurrent();
        Harness.key(-2);
        assertEquals(1, list.getCurrent().getIndex());
        Harness.key(-1);
        assertEquals(first, list.getCurrent());
    }
}
