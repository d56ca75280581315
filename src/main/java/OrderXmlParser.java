/*
 * Reads an order response with a kXML pull parser into a single OrderData that the parser owns and
 * reuses. parse looks only at start tags: the val attribute of errcode supplies the result code,
 * and the OrderInfo tag supplies service id, message, url, price, name and artist. Other tags and
 * attributes are skipped. getOrder returns that same object, so each parse overwrites the values a
 * caller read before.
 */
import java.io.IOException;
import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class OrderXmlParser
{
    private KXmlParser reader;

    private OrderData order;

    public OrderXmlParser()
    {
        this.reader = new KXmlParser();
        this.order = new OrderData();
    }

    public final void parse(InputStream input)
    {
        // A null stream returns at once, before the defaults below are applied, so the previous
        // order is left untouched.
        if (this.reader == null
        ||  this.order == null
        ||  input == null)
        {
            return;
        }

        // Defaults are set before reading: code and message are "" while the other strings are
        // null, so callers should test each field.
        order.code = "";
        order.serviceId = null;
        order.message = "";
        order.price = null;
        order.name = null;
        order.artist = null;
        order.url = null;

        try
        {
            // A null encoding leaves charset detection to kXML.
            reader.setInput(input, null);
            // Loops on the type of the last event read, so the loop ends once next() reaches
            // END_DOCUMENT.
            while (reader.getEventType() != XmlPullParser.END_DOCUMENT)
            {
                switch (reader.next())
                {
                    case XmlPullParser.START_TAG:
                        String tag = reader.getName();
                        // Every start tag name is printed to the console.
                        log(tag);

                        if (tag != null)
                        {
                            int count;

                            // Tag and attribute names match case-sensitively; a repeated tag or
                            // attribute overwrites the earlier value, so the last one wins.
                            if (tag.equals("errcode"))
                            {
                                count = reader.getAttributeCount();
                                if (count > 0)
                                {
                                    String attr;
                                    for (int i = 0; i < count; i++)
                                    {
                                        attr = reader.getAttributeName(i);

                                        if (attr.equals("val"))
                                        {
                                            // Kept as text: the codes are six digits, such as
                                            // 000000.
                                            order.code = reader.getAttributeValue(i);
                                        }
                                    }
                                }
                            }
                            else if (tag.equals("OrderInfo"))
                            {
                                count = reader.getAttributeCount();
                                if (count > 0)
                                {
                                    String attr;
                                    for (int i = 0; i < count; i++)
                                    {
                                        attr = reader.getAttributeName(i);

                                        if (attr.equals("serviceID"))
                                        {
                                            order.serviceId = reader.getAttributeValue(i);
                                        }
                                        else if (attr.equals("message"))
                                        {
                                            order.message = reader.getAttributeValue(i);
                                        }
                                        else if (attr.equals("url"))
                                        {
                                            order.url = reader.getAttributeValue(i);
                                        }
                                        else if (attr.equals("size"))
                                        {
                                            // A non-numeric size throws NumberFormatException,
                                            // which neither catch below handles. It leaves parse
                                            // with the fields read so far already set.
                                            Integer.parseInt(reader.getAttributeValue(i));
                                        }
                                        else if (attr.equals("format"))
                                        {
                                            reader.getAttributeValue(i);
                                        }
                                        else if (attr.equals("price"))
                                        {
                                            // As with size, a non-numeric price throws
                                            // NumberFormatException out of parse.
                                            int price = Integer.parseInt(reader.getAttributeValue(i));
                                            // Price arrives in cents; the remainder has no zero
                                            // padding, so 1205 gives "12.5".
                                            order.price = (price / 100) + "." + (price % 100);
                                        }
                                        else if (attr.equals("explain"))
                                        {
                                            reader.getAttributeValue(i);
                                        }
                                        else if (attr.equals("remark"))
                                        {
                                            reader.getAttributeValue(i);
                                        }
                                        else if (attr.equals("name"))
                                        {
                                            order.name = reader.getAttributeValue(i);
                                        }
                                        else if (attr.equals("artist"))
                                        {
                                            order.artist = reader.getAttributeValue(i);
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
            // Malformed XML or a read error ends parsing after the log line; fields set before the
            // error keep their values and the rest keep the defaults.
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
    public final OrderData getOrder()
    {
        return order;
    }

    private static void log(final String msg)
    {
        // The prefix marks these lines in console output.
        System.out.println("XmlParser@" + msg);
    }
}
