/**
 * One row of a MenuList, built from a list entry: kind 1 opens a sub-list.
 */
public final class MenuItem
{
    public String id;

    public int kind;

    public int isRing;

    private final String title;

    private final String url;

    private String actionLabel;

    private ItemCommand icon;

    private ItemCommand focusedIcon;

    /**
     * Copies the entry's fields: dir becomes kind and msg becomes isRing. Title and url are fixed
     * after this; the label and icons are set later through the setters.
     */
    public MenuItem(ListItem item)
    {
        this.id = item.id;
        this.kind = item.dir;
        this.isRing = item.msg;
        this.title = item.name;
        this.url = item.url;
    }

    public final void setActionLabel(String label)
    {
        this.actionLabel = label;
    }

    public final void setIcon(ItemCommand icon)
    {
        this.icon = icon;
    }

    public final void setFocusedIcon(ItemCommand icon)
    {
        this.focusedIcon = icon;
    }

    public final String getTitle()
    {
        return title;
    }

    public final String getUrl()
    {
        return url;
    }

    final String getActionLabel()
    {
        return actionLabel;
    }

    /**
     * Falls back to the plain icon when not focused or when no focused icon was set. It returns
     * null if neither icon was set, and MenuList.paint then draws no image.
     */
    final ItemCommand getIcon(boolean focused)
    {
        return focused && focusedIcon != null ? focusedIcon : icon;
    }
}
