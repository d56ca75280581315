/*
 * Drives the catalogue screen with simulated keys and checks its rows, caching, paging, reloads,
 * error boxes and cancelling. Rows are read by moving the menu selection, so select() presses on
 * the row it last read; key -5 runs the selected row, -6 opens the option menu or dismisses an
 * error box, and -7 goes back or cancels. The tests run in name order and each starts where the
 * previous one left the screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Browsing the catalogue through RingtoneListScreen as the engine joins it, against the stand-in.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CatalogueTest
{
    static RingtoneListScreen screen;

    @BeforeClass
    public static void start() throws Exception
    {
        Harness.start();
        screen = AppState.loader;
    }

    static String row(int index)
    {
        // Reading a row moves the menu's selection onto it.
        MenuList menu = AppState.loader.getMenu();
        menu.setSelectedIndex(index);
        return menu.getSelected().getTitle();
    }

    static void select(String title)
    {
        MenuList menu = AppState.loader.getMenu();
        for (int i = 0; i < menu.size(); i++)
        {
            if (row(i).equals(title))
            {
                Harness.key(-5);
                return;
            }
        }
        // Fails the test when no row carries that title, rather than pressing a key on the wrong
        // row.
        throw new AssertionError("no row " + title);
    }

    /**
     * Runs the option menu's row for the entry code.
     */
    static void command(int entry)
    {
        Harness.key(-6);
        assertTrue(AppState.canvas.isOpen());
        // Moves down with key -2 until the highlighted entry matches, giving up after ten steps.
        for (int i = 0; AppState.canvas.currentMenu().entry != entry; i++)
        {
            assertTrue("no entry " + entry, i < 10);
            Harness.key(-2);
        }
        Harness.key(-5);
    }

    /**
     * Waits for the load and the page's slide, which drops keys, to end.
     */
    static void waitIdle()
    {
        Harness.waitFor("the catalogue idle", () -> AppState.loader.isIdle());
        Harness.pause(400);
    }

    /**
     * Opens the catalogue from the main list's option menu and waits for its root.
     */
    static void open()
    {
        // Entry 10 is the option labelled Каталог; its root has nine rows.
        command(10);
        Harness.waitFor("the root", () -> AppState.loader.getMenu().size() == 9);
        waitIdle();
    }

    @Test
    public void a_rootShowsBothPreloadedListsAndCachesThem()
    {
        open();
        // Row 0 heads the melody list and row 5 the ringtone list, each followed by its own rows;
        // both lists end up saved as files in the service folder.
        assertEquals("Загрузка мелодии", row(0));
        assertEquals("1、Singer-Free Song", row(1));
        assertEquals("Новинки", row(4));
        assertEquals("Загрузка рингтона", row(5));
        assertEquals("Хиты", row(8));
        assertTrue(Harness.file("KuGou/service/111111111111111111.xml").isFile());
        assertTrue(Harness.file("KuGou/service/0.xml").isFile());
    }

    @Test
    public void b_subListPagesGoesBackAndOpensFromTheCache()
    {
        select("Загрузка мелодии");
        waitIdle();
        assertEquals("Назад", row(0));
        select("Новинки");
        // A full page has 23 rows: the up row, twenty songs, the next-page row and the row back to
        // the melody list.
        Harness.waitFor("the sub-list", () -> screen.getMenu().size() == 23);
        waitIdle();
        assertEquals("Вверх", row(0));
        assertEquals("1、Singer-New 1", row(1));
        assertEquals("Вперед", row(21));
        assertEquals("К списку мелодий", row(22));
        assertTrue(Harness.file("KuGou/service/2100.xml").isFile());

        select("Вперед");
        assertEquals("Пред. страница", row(0));
        assertEquals("21、Singer-New 21", row(1));
        // The second page starts at song 21 and has seven rows in all.
        assertEquals(7, screen.getMenu().size());
        select("Пред. страница");
        assertEquals("1、Singer-New 1", row(1));

        Harness.key(-7);
        assertEquals("Новинки", row(4));
        // Reopening the page after going back must come from the cache, so the request count may
        // not change.
        int asked = Harness.server.getRequests().size();
        select("Новинки");
        assertEquals("Вверх", row(0));
        assertEquals(asked, Harness.server.getRequests().size());

        select("К списку мелодий");
        waitIdle();
        assertEquals("Назад", row(0));
        select("Назад");
        // Depth -1 marks the root list.
        assertEquals(-1, screen.getDepth());
        assertEquals(9, screen.getMenu().size());
    }

    @Test
    public void c_reloadAsksForThePageAgain()
    {
        select("Новинки");
        waitIdle();
        String page = "m.ringtones.example/EntCenter/Player/MsgRingList.aspx?targetid=2100&num=0&userid=";
        int before = Harness.server.getRequests().size();
        // Entry 16 is Обновить; the reload must ask the server for the same page again.
        command(16);
        Harness.waitFor("the reload", () -> Harness.server.getRequests().size() > before);
        waitIdle();
        assertEquals(page, Harness.server.getRequests().lastElement());
        // entered from a root row, the page's first row leads back to the root
        assertEquals("Назад", row(0));
        Harness.key(-7);
        assertEquals(-1, screen.getDepth());
    }

    @Test
    public void d_noReplyShowsTheErrorBoxThatLeftSoftDismisses()
    {
        // Removing the served file makes the request for Хиты fail, so the error box appears; -5
        // leaves it open and only -6 closes it.
        assertTrue(Harness.served("EntCenter/MusicRing.aspx/targetid=3100&num=0&userid=").delete());
        select("Хиты");
        Harness.waitFor("the error box", () -> screen.hasError());
        Harness.key(-5);
        assertTrue(screen.hasError());
        Harness.key(-6);
        assertFalse(screen.hasError());
        assertTrue(screen.isIdle());
    }

    @Test
    public void e_rightSoftCancelsALoadThatHangs() throws IOException
    {
        // A server that accepts and then holds the connection for a minute without replying, so
        // the load hangs until cancelled.
        ServerSocket silent = new ServerSocket(0);
        Thread accept = new Thread(() -> {
            try
            {
                Socket held = silent.accept();
                Harness.pause(60000);
                held.close();
            }
            catch (IOException e)
            {
            }
        });
        accept.start();
        String port = System.getProperty("http.proxyPort");
        // Every request goes through the proxy port, so pointing it at the silent server hangs
        // each load; the old port is restored in finally.
        System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
        try
        {
            for (String row : new String[]{"Хиты", "Singer-Ring Back"})
            {
                select(row);
                Harness.waitFor("the busy box", () -> !screen.isIdle());
                Harness.pause(1000);
                assertFalse(screen.isIdle());
                // -7 must end the hanging load at once and leave no error box.
                Harness.key(-7);
                Harness.pause(500);
                assertTrue(screen.isIdle());
                assertFalse(screen.hasError());
                if (row.equals("Хиты"))
                {
                    // Opens the ringtone list, where the next row to try lives.
                    select("Загрузка рингтона");
                    waitIdle();
                }
            }
        }
        finally
        {
            System.setProperty("http.proxyPort", port);
            silent.close();
        }
    }

    @Test
    public void f_afterAFailedRootRowListRightSoftLeavesAndListsStillOpen()
    {
        select("Назад");
        select("Хиты");
        Harness.waitFor("the error box", () -> screen.hasError());
        Harness.key(-6);
        Harness.key(-7);
        // After the failed load, -6 dismisses the error and -7 leaves the catalogue; the engine's
        // screen field then reads 0.
        assertEquals(0, Harness.field(KuGouPlayer.engine, "screen"));
        // The catalogue must still open and load a sub-list afterwards.
        open();
        select("Новинки");
        Harness.waitFor("the sub-list", () -> screen.getMenu().size() == 23);
    }

    @Test
    public void g_backToAListWhoseCacheIsGoneAsksForItAgain()
    {
        select("К списку мелодий");
        waitIdle();
        select("Новинки");
        Harness.waitFor("the sub-list", () -> screen.getMenu().size() == 23);
        waitIdle();
        // Deleting the cached root list forces going back to ask the server for that list again.
        assertTrue(Harness.file("KuGou/service/111111111111111111.xml").delete());
        int before = Harness.server.getRequests().size();
        Harness.key(-7);
        Harness.waitFor("the list asked for again", () -> Harness.server.getRequests().size() > before);
        waitIdle();
        assertEquals("m.ringtones.example/EntCenter/Player/MsgRingList.aspx?targetid=111111111111111111&num=0&userid=",
                Harness.server.getRequests().lastElement());
        assertEquals("Назад", row(0));
        assertEquals("1、Singer-Free Song", row(1));
    }

    @Test
    public void h_aServerThatOnlyRedirectsLoadsNothing() throws IOException
    {
        // Every request gets only the redirect reply, and the fetcher must report nothing loaded.
        ServerSocket proxy = Harness.proxy(Harness.REDIRECT);
        try
        {
            HttpFetcher http = new HttpFetcher();
            http.open("http://m.ringtones.example/EntCenter/MusicRing.aspx?targetId=0", AppState.fetchMode);
            assertFalse(http.isLoaded());
        }
        finally
        {
            Harness.unproxy(proxy);
        }
    }
}
