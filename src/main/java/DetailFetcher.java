import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * Reads a song detail reply: an errcode tag whose val is 0 on success, and a song tag with the
 * details in its attributes.
 */
public final class DetailFetcher
{
    /**
     * The song, or null when the reply has no song, reports an error or cannot be read.
     */
    public final SongInfo parse(InputStream input)
    {
        SongInfo info = null;
        // The code starts as "0", so a reply without an errcode tag still succeeds when it has a
        // song.
        String code = "0";
        try
        {
            KXmlParser reader = new KXmlParser();
            // With a null encoding, the parser takes the encoding from the document itself.
            reader.setInput(input, null);
            for (int event = reader.next(); event != XmlPullParser.END_DOCUMENT; event = reader.next())
            {
                if (event != XmlPullParser.START_TAG)
                {
                    continue;
                }
                if (reader.getName().equals("errcode"))
                {
                    // A missing val attribute gives null. That fails the "0" check below, so the
                    // whole reply is rejected.
                    code = reader.getAttributeValue(null, "val");
                }
                else if (reader.getName().equals("song"))
                {
                    // If a reply has several song tags, the last one wins.
                    info = new SongInfo();
                    info.status = reader.getAttributeValue(null, "status");
                    info.url = reader.getAttributeValue(null, "url");
                    info.name = reader.getAttributeValue(null, "name");
                    info.artist = reader.getAttributeValue(null, "artist");
                    info.expiry = reader.getAttributeValue(null, "expiry");
                    info.price = reader.getAttributeValue(null, "price");
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        // A song without a status attribute counts as no song.
        return "0".equals(code) && info != null && info.status != null ? info : null;
    }
}
