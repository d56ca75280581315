/*
 * Handles both commands of the rename form, whose text fields belong to the panel and are read
 * through MusicPanel's static getters. Control always goes back to the engine canvas.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * The rename form: Save puts both fields back into the panel; either command returns to the
 * engine.
 */
final class RenameListener implements CommandListener
{
    private final MusicPanel panel;

    private final Display display;

    private final PlayerEngine player;

    RenameListener(MusicPanel panel, Display display, PlayerEngine player)
    {
        this.panel = panel;
        this.display = display;
        this.player = player;
    }

    public final void commandAction(Command command, Displayable displayable)
    {
        // The fields are read only on Save; any other command returns without changing the panel's
        // title or artist.
        if (command == MusicPanel.getSaveCommand())
        {
            panel.title = MusicPanel.getTitleField(panel).getString();
            panel.artist = MusicPanel.getArtistField(panel).getString();
        }
        // Returning the display to the engine makes its showNotify() run.
        display.setCurrent(player);
    }
}
