/*
 * Command listener for a list screen with two actions. Save copies the text box contents into the
 * owner's value field and then shows the owner's return screen. The full-screen command first
 * makes the engine screen current and then switches it to full-screen mode.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class OptionsListener implements CommandListener {
    private final ListScreen owner;

    OptionsListener(ListScreen owner) {
        this.owner = owner;
    }

    @Override
    public final void commandAction(Command command, Displayable displayable) {
        if (command == ListScreen.getSaveCommand(owner)) {
            owner.value = ListScreen.getTextBox(owner).getString();
            KuGouPlayer.display.setCurrent(ListScreen.getReturnScreen(owner));
        } else if (command == ListScreen.getFullScreenCommand(owner)) {
            KuGouPlayer.display.setCurrent(KuGouPlayer.engine);
            KuGouPlayer.engine.setFullScreenMode(true);
        }
    }
}
