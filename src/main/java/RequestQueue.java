import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the background image list: an errcode tag whose val is 0 on success, and an image tag per
 * image with its name and url; getResult() gives them as name/value pairs.
 */
public final class RequestQueue
{
    private final ResultList result = new ResultList();

    private boolean failed;

    public final void parse(InputStream input)
    {
        // Resetting both means one reply's images or error never carry into the next parse.
        result.reset();
        failed = false;
        try
        {
            KXmlParser reader = new KXmlParser();
            // A null encoding lets the parser take it from the document itself.
            reader.setInput(input, null);
            for (int event = reader.next(); event != XmlPullParser.END_DOCUMENT; event = reader.next())
            {
                if (event != XmlPullParser.START_TAG)
                {
                    continue;
                }
                if (reader.getName().equals("errcode"))
                {
                    // A missing val counts as failure, and the last errcode tag read wins.
                    failed = !"0".equals(reader.getAttributeValue(null, "val"));
                }
                else if (reader.getName().equals("image"))
                {
                    // Images are collected even after a failing errcode; getResult hides them.
                    // Missing attributes are stored as null.
                    result.addItem(reader.getAttributeValue(null, "name"), reader.getAttributeValue(null, "url"));
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // A reply that breaks off mid-list also yields null, even though some images were
            // already added.
            failed = true;
        }
    }

    /**
     * The images of the last reply, or null when it reported an error or could not be read.
     */
    public final ResultList getResult()
    {
        return failed ? null : result;
    }
}
