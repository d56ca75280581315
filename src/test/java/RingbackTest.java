import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Searching and ordering the ringback of the main list's song through MusicPanel, against the
 * stand-in, whose billing refuses the order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RingbackTest
{
    static MusicPanel panel;

    @BeforeClass
    public static void start() throws Exception
    {
        Harness.start("Singer-Song");
        panel = AppState.musicPanel;
    }

    static DialogBox dialog()
    {
        // Both flags are needed: a dialog can be showing while a request is still running.
        Harness.waitFor("the panel's dialog", () -> panel.showingDialog && panel.isReady());
        return (DialogBox) Harness.field(panel, "dialog");
    }

    /**
     * Opens the search box for the main list's song and asks for its ringback.
     */
    static DialogBox search()
    {
        CatalogueTest.command(6);
        assertTrue(panel.visible);
        Harness.key(-5);
        return dialog();
    }

    @Test
    public void a_searchOffersTheOrderWhichEndsInTheRefusal()
    {
        // Command 6 fills the panel from the main list's song, "Singer-Song", split into title and
        // artist.
        CatalogueTest.command(6);
        assertEquals("Song", panel.title);
        assertEquals("Singer", panel.artist);
        Harness.key(-7);
        DialogBox order = search();
        // The title and artist go into the search query unchanged, and x and y are sent as 0.
        assertTrue(Harness.server.getRequests().contains("m.ringtones.example/EntCenter/RingSearch.aspx?song=Song&singer=Singer&x=0&y=0"));
        assertTrue(order.text, order.text.contains("Song") && order.text.contains("Singer") && order.text.contains("2027-12-31") && order.text.contains("2.0"));
        Harness.key(-6);
        assertTrue(dialog().text.startsWith("Оплата не получена"));
        // After the refusal the order request must carry type=ringback and the id from the search
        // reply.
        assertTrue(Harness.server.getRequests().contains("m.ringtones.example/EntCenter/Order.aspx?type=ringback&id=4001"));
        Harness.key(-6);
        assertFalse(panel.visible);
    }

    /**
     * Searches, then confirms the order while the proxy's port is closed, up to the reload prompt.
     */
    static void orderWithNoReply() throws Exception
    {
        search();
        String port = System.getProperty("http.proxyPort");
        // Closing the socket right after taking its port makes the order's connection fail at once
        // instead of hanging.
        ServerSocket closed = new ServerSocket(0);
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        closed.close();
        Harness.key(-6);
        assertEquals("Да", dialog().okLabel);
        System.setProperty("http.proxyPort", port);
    }

    @Test
    public void b_anOrderWithNoReplyAsksToSendItAgain() throws Exception
    {
        orderWithNoReply();
        Harness.key(-6);
        assertTrue(dialog().text.startsWith("Оплата не получена"));
        Harness.key(-6);
    }

    @Test
    public void c_renameChangesTheRequestAndStatusZeroGoesToThePlatform() throws Exception
    {
        // The renamed query has its spaces sent as "+", so the reply is stored under that path;
        // status 0 with a url sends the user to that page.
        Files.write(Harness.served("EntCenter/RingSearch.aspx/song=My+Song&singer=The+Singer&x=0&y=0").toPath(),
                "<root><errcode val=\"0\"/><song status=\"0\" url=\"http://m.ringtones.example/web/4002.html\"/></root>".getBytes("UTF-8"));
        CatalogueTest.command(6);
        CatalogueTest.command(18);
        assertTrue(KuGouPlayer.display.getCurrent() instanceof Form);
        MusicPanel.getTitleField(panel).setString("My Song");
        MusicPanel.getArtistField(panel).setString("The Singer");
        // The save command goes straight to the form's private listener, the way the host's soft
        // key does.
        Harness.command(MusicPanel.getSaveCommand());
        assertEquals(KuGouPlayer.engine, KuGouPlayer.display.getCurrent());

        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The platform request is detected by its URL appearing on standard output; the finally
        // block restores the stream even if the wait times out.
        System.setOut(new PrintStream(printed, true));
        try
        {
            Harness.key(-5);
            Harness.waitFor("the platform request", () -> printed.toString().contains("http://m.ringtones.example/web/4002.html"));
        }
        finally
        {
            System.setOut(out);
        }
        assertFalse(panel.visible);
    }

    @Test
    public void d_rightSoftEndsARequestThatHangs() throws Exception
    {
        // Connections to this socket are never accepted, so the search hangs until -7 ends it.
        ServerSocket silent = new ServerSocket(0);
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
        try
        {
            CatalogueTest.command(6);
            Harness.key(-5);
            assertFalse(panel.isReady());
            Harness.key(-7);
            assertTrue(panel.isReady());
            assertFalse(panel.visible);
        }
        finally
        {
            System.setProperty("http.proxyPort", port);
            silent.close();
        }
    }

    @Test
    public void e_noOnTheReloadPromptLeavesTheSearchBoxUsable() throws Exception
    {
        orderWithNoReply();
        Harness.key(-7);
        assertFalse(panel.visible);
        // Counting requests before searching again shows that the box still sends after the reload
        // prompt was declined.
        int asked = Harness.server.getRequests().size();
        search();
        assertTrue(Harness.server.getRequests().size() > asked);
        Harness.key(-7);
    }
}
