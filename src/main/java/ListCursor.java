/**
 * One row of the option menu: a layout's entry code. The layouts in use are flat lists, so a row
 * has no sub-rows.
 */
public final class ListCursor
{
    public final int entry;

    public ListCursor(int entry)
    {
        this.entry = entry;
    }

    public final boolean isLeaf()
    {
        // Always true, since childCount is always 0.
        return childCount() == 0;
    }

    public final int childCount()
    {
        return 0;
    }

    /**
     * The command code that the entry stands for.
     */
    public final int getCommand()
    {
        // entry must be a valid index into AppState.entryCommands.
        return AppState.entryCommands[entry];
    }
}
