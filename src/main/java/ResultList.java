/*
 * Holds one page of a result list: name/value items plus page index, page size, title and footer.
 * All are stored as the strings they were set to, and the page numbers are parsed only when read.
 */
import java.util.Vector;

public final class ResultList
{
    private Vector items;

    private String pageIndex;

    private String pageSize;

    private String title;

    private String footer;

    public ResultList()
    {
        // Starts with no capacity and grows by one element per add.
        items = new Vector(0, 1);
    }

    /**
     * Clears the items, page index and title; page size and footer keep their values.
     */
    public final void reset()
    {
        this.items.removeAllElements();
        this.pageIndex = null;
        this.title = null;
    }

    public final void setPageIndex(String value)
    {
        this.pageIndex = value;
    }

    public final void addItem(String name, String value)
    {
        items.addElement(new NameValuePair(name, value));
    }

    public final void setPageSize(String value)
    {
        this.pageSize = value;
    }

    public final void setTitle(String value)
    {
        this.title = value;
    }

    public final void setFooter(String value)
    {
        this.footer = value;
    }

    /**
     * Null or empty reads as 0; any other non-numeric text throws NumberFormatException.
     */
    public final int getPageIndex()
    {
        if (pageIndex != null && !pageIndex.equals(""))
        {
            return Integer.parseInt(pageIndex);
        }
        else
        {
            return 0;
        }
    }

    public final int getItemCount()
    {
        return items.size();
    }

    public final NameValuePair getItem(int index)
    {
        // An out-of-range index, negative ones included, returns null instead of throwing.
        if (index >= 0 && index < items.size())
        {
            return (NameValuePair)items.elementAt(index);
        }
        else
        {
            return null;
        }
    }

    public final int getPageSize()
    {
        if (pageSize != null && !pageSize.equals(""))
        {
            return Integer.parseInt(pageSize);
        }
        else
        {
            return 0;
        }
    }

    public final String getTitle()
    {
        return title;
    }

    public final String getFooter()
    {
        return footer;
    }
}
