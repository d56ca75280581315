/*
 * Builds one of two LCDUI screens, which show puts on KuGouPlayer.display. The list form gets a
 * Back command handled by a MenuListener. The text-box form remembers the screen to return to and
 * gets Save and Full screen, handled by an OptionsListener. Each listener receives this object,
 * and the static getters give it the private commands, text box and return screen.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * A plain screen beside the engine: a list of lines with Back, or a text box with Save and Full
 * screen whose saved text the return screen reads from value.
 */
public final class ListScreen
{
    public String value;

    private final Displayable screen;

    /**
     * Null in the list form.
     */
    private TextBox textBox;

    /**
     * Null in the list form.
     */
    private Displayable returnScreen;

    private final Command backCommand = new Command("Назад", Command.BACK, 0);

    private final Command saveCommand = new Command("Сохранить", Command.OK, 0);

    private final Command fullScreenCommand = new Command("Полный экран", Command.SCREEN, 1);

    public ListScreen(String title, String[] lines)
    {
        // An IMPLICIT list with no images, one row per line.
        screen = new List(title, List.IMPLICIT, lines, null);
        screen.addCommand(backCommand);
        screen.setCommandListener(new MenuListener(this));
    }

    public ListScreen(String title, String text, Displayable returnScreen)
    {
        this.returnScreen = returnScreen;
        // The box holds at most 64 characters; MIDP's TextBox rejects initial text longer than
        // that.
        textBox = new TextBox(title, text, 64, TextField.ANY);
        textBox.addCommand(saveCommand);
        textBox.addCommand(fullScreenCommand);
        textBox.setCommandListener(new OptionsListener(this));
        screen = textBox;
    }

    public final void show()
    {
        KuGouPlayer.display.setCurrent(screen);
    }

    static Command getBackCommand(ListScreen owner)
    {
        return owner.backCommand;
    }

    static Command getSaveCommand(ListScreen owner)
    {
        return owner.saveCommand;
    }

    static Command getFullScreenCommand(ListScreen owner)
    {
        return owner.fullScreenCommand;
    }

    static TextBox getTextBox(ListScreen owner)
    {
        return owner.textBox;
    }

    static Displayable getReturnScreen(ListScreen owner)
    {
        return owner.returnScreen;
    }
}
