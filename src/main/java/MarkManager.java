/**
 * The program-wide commands of the option menus' common tail, and the marks on menu rows.
 */
public final class MarkManager
{
    private MarkManager()
    {
    }

    /**
     * Marks or unmarks the row's entry in AppState.selectedFlags.
     */
    public static void toggle(ListCursor cursor)
    {
        if (AppState.selectedFlags == null)
        {
            // Created on first use with one flag per entry command. cursor.entry must be below
            // that length.
            AppState.selectedFlags = new boolean[AppState.entryCommands.length];
        }
        AppState.selectedFlags[cursor.entry] = !AppState.selectedFlags[cursor.entry];
    }

    /**
     * 58 searches the ringback of the main list's current song, 81 asks for the text to search,
     * 23 shows the about lines and 56 exits; other codes belong to the screens.
     */
    public static void apply(int cmd, MainCanvas canvas)
    {
        switch (cmd)
        {
            case 58:
                // With an empty list the command does nothing.
                if (canvas.getCurrent() != null)
                {
                    // The canvas is passed so load can compare the song with the current one and
                    // take the touch position.
                    AppState.musicPanel.load(canvas.getCurrent(), canvas);
                }
                break;
            case 81:
                KuGouPlayer.engine.editText();
                break;
            case 23:
                new ListScreen("О программе", AppState.aboutLines).show();
                break;
            case 56:
                KuGouPlayer.instance.quit();
                break;
            default:
                break;
        }
    }
}
