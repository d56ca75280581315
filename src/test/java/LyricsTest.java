import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Fetching the lyrics of the main list's song from its option menu, against the stand-in.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LyricsTest
{
    static final String LIST = "EntCenter/LyricList.aspx/song=Song&singer=Singer";

    @BeforeClass
    public static void start() throws Exception
    {
        Harness.start("Singer-Song");
    }

    static void fetch()
    {
        // Waiting first keeps this fetch from overlapping one still running from an earlier test.
        Harness.waitFor("the previous fetch", () -> !AppState.fetching);
        CatalogueTest.command(0);
        Harness.waitFor("the fetch", () -> !AppState.fetching);
    }

    static String status()
    {
        // The status line is a private static field, so the class itself is passed as the owner.
        return (String) Harness.field(Painter.class, "statusText");
    }

    @Test
    public void a_lrcIsSavedBesideTheSongAfterTheKrcIsMissingAndShown() throws Exception
    {
        fetch();
        String lyric = "m.ringtones.example/EntCenter/Lyric.aspx?name=Singer-Song.lrc&i=30000";
        // Both the k=1 and the k=0 requests must appear: the first stands for the missing krc, the
        // second fetches the lrc.
        assertTrue(Harness.server.getRequests().contains(lyric + "&k=1"));
        assertTrue(Harness.server.getRequests().contains(lyric + "&k=0"));
        // The served reply is compared byte for byte with the saved file, and its UTF-8 text with
        // the dialog's text.
        byte[] served = Files.readAllBytes(Harness.served("EntCenter/Lyric.aspx/name=Singer-Song.lrc&i=30000&k=0").toPath());
        assertArrayEquals(served, Files.readAllBytes(Harness.file("KuGou/rings/Singer-Song.lrc").toPath()));
        DialogBox shown = AppState.alerts.current();
        assertEquals(Resources.labels[2], shown.title);
        assertEquals(new String(served, "UTF-8"), shown.text);
        Harness.key(-6);
    }

    @Test
    public void b_withTheDataFolderTheLyricsGoToTheLibrary() throws Exception
    {
        // mkdirs must create the folder; it cannot already exist on the drive that start cleared.
        assertTrue(Harness.file("KuGou/data").mkdirs());
        fetch();
        assertTrue(Harness.file("KuGou/lyrics/Singer-Song.lrc").isFile());
        Harness.key(-6);
    }

    @Test
    public void c_notFoundAndServerMessagesShowOnTheStatusLine() throws Exception
    {
        File list = Harness.served(LIST);
        // errcode 1 with an empty desc gives the program's own not-found message; a nonzero code
        // with a desc shows that desc, and neither case opens a dialog.
        Files.write(list.toPath(), "<root><errcode val=\"1\" desc=\"\"/></root>".getBytes("UTF-8"));
        fetch();
        assertEquals(AppState.messages[25], status());
        Files.write(list.toPath(), "<root><errcode val=\"7\" desc=\"Сервер занят\"/></root>".getBytes("UTF-8"));
        fetch();
        assertEquals("Сервер занят", status());
        assertEquals(null, AppState.alerts.current());
    }

    @Test
    public void d_noLyricsFileEndsInTheFailureMessage() throws Exception
    {
        Files.write(Harness.served(LIST).toPath(), ("<root><errcode val=\"0\"/>"
                + "<lyric url=\"http://m.ringtones.example/EntCenter/Lyric.aspx?name=Gone.lrc\"/></root>").getBytes("UTF-8"));
        fetch();
        assertEquals(AppState.messages[8], status());
        assertFalse(Harness.file("KuGou/lyrics/Gone.lrc").exists());
    }

    @Test
    public void e_aNewerFetchReplacesOneThatHangs() throws Exception
    {
        // Restores the list reply that tests c and d overwrote, from the untouched sample data.
        Files.write(Harness.served(LIST).toPath(), Files.readAllBytes(Paths.get("stubs/data/m.ringtones.example/" + LIST)));
        // This socket is never accepted, so a request sent through it gets no reply and the fetch
        // stays pending.
        ServerSocket silent = new ServerSocket(0);
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
        CatalogueTest.command(0);
        Harness.pause(500);
        assertTrue(AppState.fetching);
        System.setProperty("http.proxyPort", port);
        // Fired while the first fetch still hangs, without waiting for it: the newer fetch must
        // finish and show the lyrics.
        CatalogueTest.command(0);
        Harness.waitFor("the lyrics", () -> AppState.alerts.current() != null);
        assertEquals(Resources.labels[2], AppState.alerts.current().title);
        silent.close();
    }
}
