/*
 * Drives free ringtone downloads end to end: a catalogue pick saved into the rings folder and
 * added to the play queue, retries after a failing server, cancelling from the queue view, and
 * replies that are short, empty or redirected. start() leaves the screen on the melody list; tests
 * run in name order and share the queue and dialogs left before. Dialogs are answered with key -6
 * to confirm and -7 for the second button.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Free ringtone downloads through the catalogue and SongDownloader, against the stand-in.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DownloadTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        Harness.start();
        CatalogueTest.open();
        CatalogueTest.select("Загрузка мелодии");
        CatalogueTest.waitIdle();
    }

    static DialogBox alert()
    {
        // Blocks until some dialog is showing and returns it; it doesn't check which one.
        Harness.waitFor("a dialog", () -> AppState.alerts.current() != null);
        return AppState.alerts.current();
    }

    static SongDownloader downloader()
    {
        return RingtoneListScreen.getAudioList(AppState.loader);
    }

    @Test
    public void a_freeRingLandsInTheRingsFolderAndTheMainList() throws Exception
    {
        CatalogueTest.select("1、Singer-Free Song");
        // Picking the song first shows a dialog naming it; -6 confirms and starts the download.
        assertTrue(alert().text.contains("「Singer-Free Song」"));
        Harness.key(-6);
        File ring = Harness.file("KuGou/rings/Singer-Free Song.mp3");
        DialogBox done = alert();
        assertEquals("下载完成", done.title);
        assertTrue(done.text.endsWith("e:/KuGou/rings/Singer-Free Song.mp3"));
        assertArrayEquals(Files.readAllBytes(Harness.served("rings/free.mp3").toPath()), Files.readAllBytes(ring.toPath()));
        assertTrue(KuGouPlayer.engine.getQueue().getCurrent() != null);
        // Index 0 of the queue must be the file just saved.
        KuGouPlayer.engine.getQueue().select(0);
        assertEquals("e:/KuGou/rings/Singer-Free Song.mp3", KuGouPlayer.engine.getQueue().getCurrent().getName());

        // the second button opens the ringback search for the song
        Harness.key(-7);
        // The panel takes title and artist from the two sides of the hyphen in the saved name; a
        // second -7 hides it.
        assertTrue(AppState.musicPanel.visible);
        assertEquals("Free Song", AppState.musicPanel.title);
        assertEquals("Singer", AppState.musicPanel.artist);
        Harness.key(-7);
        assertFalse(AppState.musicPanel.visible);
    }

    @Test
    public void b_failingDownloadIsTriedThreeTimesThenReported()
    {
        // With the file gone every attempt fails: two retry prompts, each confirmed with -6, then
        // the failure dialog, so the server is asked exactly three times.
        assertTrue(Harness.served("rings/gift.mp3").delete());
        downloader().enqueue(new PlaylistEntry("http://m.ringtones.example/rings/gift.mp3", "Singer-Gone"));
        assertEquals(AppState.messages[22], alert().text);
        Harness.key(-6);
        assertEquals(AppState.messages[22], alert().text);
        Harness.key(-6);
        DialogBox failed = alert();
        assertEquals("下载失败", failed.title);
        Harness.key(-6);
        int asked = 0;
        for (Object request : Harness.server.getRequests())
        {
            asked += request.equals("m.ringtones.example/rings/gift.mp3") ? 1 : 0;
        }
        assertEquals(3, asked);
        assertFalse(Harness.file("KuGou/rings/Singer-Gone.mp3").exists());
    }

    @Test
    public void c_queueViewCancelsTheActiveDownloadAndLeavesNoFile() throws Exception
    {
        // a server that sends half a ring, then waits for the test before the rest
        ServerSocket slow = new ServerSocket(0);
        // Released by the test to let the server send the second half.
        CountDownLatch rest = new CountDownLatch(1);
        Thread serve = new Thread(() -> {
            try (Socket socket = slow.accept())
            {
                OutputStream out = socket.getOutputStream();
                out.write("HTTP/1.1 200 OK\r\nContent-Type: audio/mpeg\r\nContent-Length: 40000\r\nConnection: close\r\n\r\n".getBytes());
                out.write(new byte[20000]);
                out.flush();
                rest.await();
                out.write(new byte[20000]);
                out.flush();
                Harness.pause(1000);
            }
            catch (Exception e)
            {
            }
        });
        serve.start();
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(slow.getLocalPort()));
        File ring = Harness.file("KuGou/rings/Singer-Slow.mp3");
        try
        {
            PlaylistEntry entry = new PlaylistEntry("http://m.ringtones.example/rings/slow.mp3", "Singer-Slow");
            assertTrue(downloader().enqueue(entry));
            // The same entry, and a new entry whose id is copied into a new string, are both
            // refused while the first is queued, so duplicates are matched by id content.
            assertFalse(downloader().enqueue(entry));
            assertFalse(downloader().enqueue(new PlaylistEntry(new String(entry.id), "Singer-Slow")));
            // Waits until part of the body is on disk and progress has started, so the cancel hits
            // a running download.
            Harness.waitFor("half the ring", () -> ring.length() >= 15000 && entry.progress > 0);

            // Entry 30 is Загрузки, the download queue; -6 there cancels the active download
            // before the rest of the body is released.
            CatalogueTest.command(30);
            assertTrue(AppState.loader.isShowingQueue());
            Harness.key(-6);
            rest.countDown();
            Harness.waitFor("the queue empty", () -> downloader().getQueue().isEmpty());
            Harness.pause(300);
            // The cancelled download must leave no partial file and no dialog.
            assertFalse(ring.exists());
            assertEquals(null, AppState.alerts.current());
            Harness.key(-7);
            assertFalse(AppState.loader.isShowingQueue());
        }
        finally
        {
            System.setProperty("http.proxyPort", port);
            slow.close();
        }
    }

    /**
     * Downloads name through a proxy that gives every request the reply; the three attempts end
     * in the failure dialog with no file.
     */
    static void failsThrough(String reply, String name) throws Exception
    {
        ServerSocket proxy = Harness.proxy(reply);
        try
        {
            downloader().enqueue(new PlaylistEntry("http://m.ringtones.example/rings/" + name + ".mp3", name));
            // Attempts one and two each end in the retry prompt; the third ends in the failure
            // dialog.
            for (int attempt = 1; attempt < 3; attempt++)
            {
                assertEquals(AppState.messages[22], alert().text);
                Harness.key(-6);
            }
            assertEquals("下载失败", alert().title);
            Harness.key(-6);
            assertFalse(Harness.file("KuGou/rings/" + name + ".mp3").exists());
        }
        finally
        {
            Harness.unproxy(proxy);
        }
    }

    @Test
    public void d_shortEmptyOrRedirectedRepliesFailTheDownload() throws Exception
    {
        String head = "HTTP/1.1 200 OK\r\nContent-Type: audio/mpeg\r\nConnection: close\r\nContent-Length: ";
        // A body of 20000 characters against a declared length of 40000, a declared length of
        // zero, and a redirect must each fail the download.
        failsThrough(head + "40000\r\n\r\n" + new String(new char[20000]), "Singer-Short");
        failsThrough(head + "0\r\n\r\n", "Singer-Empty");
        failsThrough(Harness.REDIRECT, "Singer-Moved");
    }
}
