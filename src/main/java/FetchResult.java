import java.util.Vector;

/**
 * A lyrics list reply: status 0 with the lyrics address, 1 not found, 100 nothing to say, any other
 * with the server's message; its items, and an optional list of kind 1 or 2.
 */
public final class FetchResult
{
    int status;

    String message;

    String url;

    /**
     * Never null. A reply without items leaves it empty.
     */
    final Vector items = new Vector();

    /**
     * Null when the reply carries no list. kind matters only when this is set.
     */
    Vector list;

    int kind;

    public final int getStatus()
    {
        return status;
    }

    public final String getMessage()
    {
        return message;
    }

    public final String getUrl()
    {
        return url;
    }

    public final Vector getItems()
    {
        return items;
    }

    public final Vector getList()
    {
        return list;
    }

    public final int getKind()
    {
        return kind;
    }
}
