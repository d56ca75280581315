/**
 * One entry of a server list, as ListParser reads it: dir 1 opens a sub-list, msg 1 marks an item
 * that is ordered rather than opened.
 */
public final class ListItem
{
    public String id;

    public String name;

    public String artist;

    public int dir;

    public String url;

    public int msg;

    public ListItem()
    {
    }

    public ListItem(String name)
    {
        this.name = name;
    }

    public ListItem(MenuItem item)
    {
        this.id = item.id;
        this.name = item.getTitle();
        this.url = item.getUrl();
        // kind becomes dir and isRing becomes msg, so a menu item turns into a list entry of the
        // same type.
        this.dir = item.kind;
        this.msg = item.isRing;
    }
}
