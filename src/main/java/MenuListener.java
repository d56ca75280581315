/*
 * Command listener for a list screen: when the owner's back command fires, it shows the shared
 * engine screen again and ignores every other command.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class MenuListener implements CommandListener {
    private final ListScreen owner;

    MenuListener(ListScreen owner) {
        this.owner = owner;
    }

    @Override
    public final void commandAction(Command command, Displayable displayable) {
        if (command == ListScreen.getBackCommand(owner)) {
            KuGouPlayer.display.setCurrent(KuGouPlayer.engine);
        }
    }
}
