/*
 * Parses an update response with a kXML pull parser into one UpdateResult that the parser owns,
 * reuses and resets before every read. Only start tags are examined: errcode gives a value and
 * description, update gives a url, IdUser gives a user id, and kgp and krc each give an ipaddr.
 * Each value goes to its matching setter. getResult hands out that same object, so a later parse
 * changes what an earlier caller holds.
 */
import java.io.IOException;
import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class UpdateXmlParser
{
    private KXmlParser reader;

    private UpdateResult result;

    public UpdateXmlParser()
    {
        reader = new KXmlParser();
        result = new UpdateResult();
    }

    public final void parse(InputStream input)
    {
        // A null stream returns before reset, so the previous result stays as it was.
        if (this.reader == null
        ||  this.result == null
        ||  input == null)
        {
            return;
        }

        result.reset();

        try
        {
            // A null encoding leaves charset detection to kXML.
            reader.setInput(input, null);
            // Stops once the last event read by next() is END_DOCUMENT.
            while (reader.getEventType() != XmlPullParser.END_DOCUMENT)
            {
                switch (reader.next())
                {
                    case XmlPullParser.START_TAG:

                        String tag = reader.getName();
                        // Every start tag name is logged.
                        log(tag);

                        if (tag != null)
                        {
                            int count;

                            // Tag and attribute names match case-sensitively; a repeated tag or
                            // attribute calls its setter again, so the last value wins.
                            if (tag.equals("errcode"))
                            {
                                count = reader.getAttributeCount();
                                if (count > 0)
                                {
                                    String attr;
                                    for (int i = 0; i < count; i++)
                                    {
                                        attr = reader.getAttributeName(i);

                                        // val and desc are both read from the same errcode tag.
                                        if (attr.equals("val"))
                                        {
                                            result.setValue(reader.getAttributeValue(i));
                                        }
                                        else if (attr.equals("desc"))
                                        {
                                            result.setDescription(reader.getAttributeValue(i));
                                        }
                                    }
                                }
                            }
                            else if (tag.equals("update"))
                            {
                                count = reader.getAttributeCount();
                                if (count > 0)
                                {
                                    String attr;
                                    for (int i = 0; i < count; i++)
                                    {
                                        attr = reader.getAttributeName(i);

                                        // Attributes other than url on this tag are ignored.
                                        if (attr.equals("url"))
                                        {
                                            result.setUrl(reader.getAttributeValue(i));
                                        }
                                    }
                                }
                            }
                            else if (tag.equals("IdUser"))
                            {
                                count = reader.getAttributeCount();
                                if (count > 0)
                                {
                                    String attr;
                                    for (int i = 0; i < count; i++)
                                    {
                                        attr = reader.getAttributeName(i);

                                        // Same val attribute name as errcode, but here it feeds
                                        // the user id.
                                        if (attr.equals("val"))
                                        {
                                            result.setUserId(reader.getAttributeValue(i));
                                        }
                                    }
                                }
                            }
                            else if (tag.equals("notify"))
                            {
                            }
                            else if (tag.equals("kgp"))
                            {
                                count = reader.getAttributeCount();
                                if (count > 0)
                                {
                                    String attr;
                                    for (int i = 0; i < count; i++)
                                    {
                                        attr = reader.getAttributeName(i);

                                        // kgp and krc share the ipaddr attribute name, so the
                                        // enclosing tag decides which setter receives it.
                                        if (attr.equals("ipaddr"))
                                        {
                                            result.setKgpAddress(reader.getAttributeValue(i));
                                        }
                                    }
                                }
                            }
                            else if (tag.equals("krc"))
                            {
                                count = reader.getAttributeCount();
                                if (count > 0)
                                {
                                    String attr;
                                    for (int i = 0; i < count; i++)
                                    {
                                        attr = reader.getAttributeName(i);

                                        if (attr.equals("ipaddr"))
                                        {
                                            result.setKrcAddress(reader.getAttributeValue(i));
                                        }
                                    }
                                }
                            }
                        }

                        break;
                    default:
                        break;
                }
            }
        }
        catch (XmlPullParserException e)
        {
            // Malformed XML or a read error ends parsing after the log line; values already passed
            // to setters keep them.
            log(e.toString());
        }
        catch (IOException e)
        {
            log(e.toString());
        }
    }

    /**
     * Returns the shared instance, not a copy.
     */
    public final UpdateResult getResult()
    {
        return result;
    }

    private static void log(final String msg)
    {
        // The prefix marks these lines in console output.
        System.out.println("UpdateXmlParser@" + msg);
    }
}
