/**
 * One page of the catalogue: where its list is asked for and cached, and where the cursor stood.
 */
public final class PageState
{
    public int depth;

    public String basePath;

    public String id;

    public String version;

    /**
     * Request address up to and including its '?'.
     */
    public String url;

    public boolean musicRing;

    public boolean needsLoad;

    public int selectedIndex;

    public int offset;

    public final String cachePath()
    {
        // A basePath of "dir/" and id "12" give "dir/12.xml"; basePath must end with its
        // separator.
        return basePath + id + ".xml";
    }

    /**
     * The request in the form of the root lists: targetId for the music ring lists, targetid with
     * the count and the user for the others.
     */
    public final String requestUrl(int itemCount)
    {
        // url already ends in '?', so the first parameter follows it directly, with no '&' before
        // it.
        StringBuffer buffer = new StringBuffer(url);
        if (musicRing)
        {
            buffer.append("targetId=").append(id);
        }
        else
        {
            // With id "7" and a count of 20 this appends "targetid=7&num=20&userid=" and then the
            // user id.
            buffer.append("targetid=").append(id).append("&num=").append(itemCount).append("&userid=").append(AppState.userId);
        }
        return buffer.toString();
    }
}
