/*
 * Opens the about list and the search text box from the engine's menu, fires their commands
 * through the emulator's display, and checks what reaches the engine's music panel. Both tests
 * share one started program. Every fire waits for the engine to come back, so it suits only
 * commands that return there.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.ui.CommandUI;

/**
 * The about list and the search text box beside the engine, their commands fired as the emulator does.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ListScreenTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        Harness.start();
    }

    /**
     * Fires the current screen's command with the label, as the emulator's soft keys do.
     */
    static void fire(String label)
    {
        // Goes through the emulator's own record of the current screen's commands, so a label
        // missing from the screen fails the test instead of firing a command made up by the test.
        DisplayAccess access = MIDletBridge.getMIDletAccess(KuGouPlayer.instance).getDisplayAccess();
        for (Object ui : access.getCurrentUI().getCommandsUI())
        {
            Command command = ((CommandUI) ui).getCommand();
            if (command.getLabel().equals(label))
            {
                access.commandAction(command, access.getCurrent());
                // Returning to the engine is the sign that the command was handled; the pause lets
                // its effects settle before the caller asserts.
                Harness.waitFor("the engine", () -> KuGouPlayer.display.getCurrent() == KuGouPlayer.engine);
                Harness.pause(250);
                return;
            }
        }
        throw new AssertionError("no command " + label);
    }

    static TextBox search(String text)
    {
        // Command 26 opens the text box; the test waits for it because the screen switch may not
        // happen at once.
        CatalogueTest.command(26);
        Harness.waitFor("the text box", () -> KuGouPlayer.display.getCurrent() instanceof TextBox);
        TextBox box = (TextBox) KuGouPlayer.display.getCurrent();
        box.setString(text);
        return box;
    }

    @Test
    public void a_aboutListsTheLinesAndBackReturns()
    {
        CatalogueTest.command(7);
        Harness.waitFor("the about list", () -> KuGouPlayer.display.getCurrent() instanceof List);
        List list = (List) KuGouPlayer.display.getCurrent();
        // The list must match aboutLines one for one, in count and in order.
        assertEquals(AppState.aboutLines.length, list.size());
        for (int i = 0; i < list.size(); i++)
        {
            assertEquals(AppState.aboutLines[i], list.getString(i));
        }
        fire("Назад");
    }

    @Test
    public void b_savedTextGoesToTheRingbackSearchAndFullScreenDoesNot()
    {
        MusicPanel panel = AppState.musicPanel;
        // Saved text is split at the hyphen, artist first: "Artist-Title" gives artist "Artist"
        // and title "Title".
        search("Artist-Title");
        fire("Сохранить");
        assertTrue(panel.visible);
        assertEquals("Title", panel.title);
        assertEquals("Artist", panel.artist);
        Harness.key(-7);
        assertFalse(panel.visible);

        search("Other-Song");
        // Full screen neither shows the panel nor replaces the title saved before.
        fire("Полный экран");
        assertFalse(panel.visible);
        assertEquals("Title", panel.title);

        // Saving an empty text still opens the panel, with both fields empty.
        search("");
        fire("Сохранить");
        assertTrue(panel.visible);
        assertEquals("", panel.title);
        assertEquals("", panel.artist);
    }
}
