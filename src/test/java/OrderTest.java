import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * An item's details and its order through the catalogue's dialogs and order tasks, against the
 * stand-in, whose billing refuses every order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OrderTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        Harness.start();
        CatalogueTest.open();
    }

    static DialogBox dialog()
    {
        // Stops waiting on any end state, so an error or an idle loader fails the assert below at
        // once instead of timing out.
        Harness.waitFor("a dialog", () -> AppState.loader.isIdle() || AppState.loader.hasError() || AppState.loader.isDialogShown());
        assertTrue("a dialog", AppState.loader.isDialogShown());
        return (DialogBox) Harness.field(AppState.loader, "dialog");
    }

    static void list(String header)
    {
        // A depth of -1 is taken as the header level; otherwise a single -7 steps back first, so
        // callers are at most one level below the headers.
        if (AppState.loader.getDepth() != -1)
        {
            Harness.key(-7);
        }
        CatalogueTest.select(header);
        CatalogueTest.waitIdle();
    }

    @Test
    public void a_paidRingtoneEndsInTheRefusal()
    {
        list("Загрузка мелодии");
        CatalogueTest.select("2、Singer-Paid Song");
        DialogBox order = dialog();
        assertEquals("- 铃声下载 -", order.title);
        // The order text must carry the title, the singer and the price shown as 2.0.
        assertTrue(order.text, order.text.contains("Paid Song") && order.text.contains("Singer") && order.text.contains("2.0"));

        Harness.key(-6);
        DialogBox refusal = dialog();
        assertTrue(refusal.text, refusal.text.startsWith("Оплата не получена"));
        assertTrue(Harness.server.getRequests().contains("m.ringtones.example/EntCenter/Order.aspx?id=2002"));
        Harness.key(-6);
        assertFalse(AppState.loader.isDialogShown());
        // A refused order leaves nothing queued for download.
        assertTrue(AppState.loader.getAudioList(AppState.loader).getQueue().isEmpty());
    }

    @Test
    public void b_freeRingtoneGoesOnToItsDownload()
    {
        CatalogueTest.select("3、Singer-Gift Song");
        assertEquals("- 免费铃声 -", dialog().title);
        Harness.key(-6);
        DialogBox product = dialog();
        assertEquals("- 免费铃声 -", product.title);
        assertTrue(product.text.contains("Gift Song"));
        // This confirms the second dialog with -5; the queued-download alert that follows names
        // the song.
        Harness.key(-5);
        Harness.waitFor("the queued dialog", () -> AppState.alerts.current() != null);
        assertTrue(AppState.alerts.current().text.contains("Gift Song"));
        Harness.key(-6);
        File ring = Harness.file("KuGou/rings/Gift Song.mp3");
        // The download counts as done when the saved file is as long as the served one.
        Harness.waitFor("the download", () -> ring.length() == Harness.served("rings/gift.mp3").length());
        // A free item reaches its download without any order request.
        assertFalse(Harness.server.getRequests().toString().contains("Order.aspx?id=2003"));
        Harness.waitFor("the done dialog", () -> AppState.alerts.current() != null && AppState.alerts.current().title.equals("下载完成"));
        Harness.key(-6);
    }

    @Test
    public void c_ringbackDetailsThenOrderEndInTheRefusal()
    {
        // Coming from the ringtone list, list steps back before it opens the ringback header.
        list("Загрузка рингтона");
        CatalogueTest.select("Singer-Ring Back");
        DialogBox details = dialog();
        assertTrue(Harness.server.getRequests().contains("m.ringtones.example/EntCenter/SongInfo.aspx?id=3001&mType=1&type=2"));
        assertTrue(details.text, details.text.contains("2027-12-31"));
        // -7 dismisses the details without ordering, so the same item must be selected again to
        // reach the order.
        Harness.key(-7);
        assertFalse(AppState.loader.isDialogShown());
        CatalogueTest.select("Singer-Ring Back");
        dialog();
        Harness.key(-6);
        DialogBox order = dialog();
        assertEquals("- 彩铃订购 -", order.title);
        assertEquals("订购", order.okLabel);
        assertTrue(order.text, order.text.contains("2027-12-31"));
        Harness.key(-6);
        assertTrue(dialog().text.startsWith("Оплата не получена"));
        Harness.key(-6);
        assertFalse(AppState.loader.isDialogShown());
    }

    @Test
    public void d_emptyOrMalformedDetailsShowTheErrorBox() throws IOException
    {
        File reply = Harness.served("EntCenter/SongInfo.aspx/id=3001&mType=1&type=2");
        // An empty body and a cut-off XML body must each end in the error box; -6 clears it back
        // to idle. The reply is left malformed afterwards.
        for (String body : new String[]{"", "<root><song status="})
        {
            try (FileOutputStream out = new FileOutputStream(reply))
            {
                out.write(body.getBytes("UTF-8"));
            }
            CatalogueTest.select("Singer-Ring Back");
            Harness.waitFor("the error box", () -> AppState.loader.hasError());
            Harness.key(-6);
            assertTrue(AppState.loader.isIdle());
        }
    }

    @Test
    public void e_aSuccessfulPaidOrderOffersTheDownload() throws IOException
    {
        Harness.server.setPaid(true);
        File paid = Harness.served("EntCenter/Order.aspx/id=2002");
        // The Order.aspx folder is created here because the copied sample data may not have one.
        paid.getParentFile().mkdirs();
        Files.write(paid.toPath(), ("<root><errcode val=\"000000\"/><OrderInfo url=\"http://m.ringtones.example/rings/free.mp3\""
                + " price=\"200\" name=\"Paid Song\" artist=\"Singer\"/></root>").getBytes("UTF-8"));
        // The previous test left the ringback list open, so list steps back first.
        list("Загрузка мелодии");
        CatalogueTest.select("2、Singer-Paid Song");
        Harness.key(-6);
        DialogBox product = dialog();
        assertEquals("- 铃声下载 -", product.title);
        Harness.key(-6);
        Harness.waitFor("the queued dialog", () -> AppState.alerts.current() != null);
        Harness.key(-6);
        File ring = Harness.file("KuGou/rings/Paid Song.mp3");
        Harness.waitFor("the download", () -> ring.length() == Harness.served("rings/free.mp3").length());
        Harness.waitFor("the done dialog", () -> AppState.alerts.current() != null);
        Harness.key(-6);
    }
}
