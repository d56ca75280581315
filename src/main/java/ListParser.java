/*
 * Turns an XML list reply into a SearchState. A pull parser walks the start tags, and the
 * attributes of errcode, item, UpdateList and any other tag fill the result's code, track and
 * album lists, total, id and version. An UpdateList start tag switches following items into the
 * album list until an item without attributes switches them back; end tags never switch it. An
 * unreadable first event or a read error yields null, while a parse error in mid-document yields
 * what was collected so far.
 */
import java.io.IOException;
import java.io.InputStream;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Builds a SearchState from an XML list reply by walking pull-parser events until end of document;
 * tag names are matched case-sensitively.
 */
public final class ListParser {
    public static SearchState parse(InputStream stream) {
        SearchState result = new SearchState();
        KXmlParser reader = new KXmlParser();
        try {
            // A failure here is only printed; the getEventType call below then returns null if the
            // parser cannot start.
            reader.setInput(stream, null);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        int event;
        boolean inUpdateList = false;
        try {
            event = reader.getEventType();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return null;
        }
        // End tags and text are ignored, so text content never reaches the result.
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
                case XmlPullParser.START_TAG: {
                    String tag = reader.getName();
                    if (tag != null) {
                        if (tag.equals("errcode")) {
                            if (reader.getAttributeCount() > 0) {
                                for (int i = 0; i < reader.getAttributeCount(); i++) {
                                    // Names and values are trimmed first, so val=" 12 " parses as
                                    // 12. A non-numeric or out-of-range value such as 40000 throws
                                    // NumberFormatException, which is not caught here and leaves
                                    // the method.
                                    String attr = reader.getAttributeName(i).trim();
                                    String value = reader.getAttributeValue(i).trim();
                                    if (attr.equals("val")) {
                                        result.code = Short.parseShort(value);
                                    } else if (attr.equals("desc")) {
                                        // no-op
                                    }
                                }
                            }
                        } else if (tag.equals("item")) {
                            if (reader.getAttributeCount() > 0) {
                                ListItem item = new ListItem();
                                for (int i = 0; i < reader.getAttributeCount(); i++) {
                                    String attr = reader.getAttributeName(i).trim();
                                    String value = reader.getAttributeValue(i).trim();
                                    // Both id and val fill item.id, so when a tag has both, the
                                    // later attribute wins.
                                    if (attr.equals("id") || attr.equals("val")) {
                                        item.id = value;
                                    } else if (attr.equals("name")) {
                                        item.name = value;
                                    } else if (attr.equals("artist")) {
                                        item.artist = value;
                                    } else if (attr.equals("dir")) {
                                        // dir and msg go through Integer.parseInt, which throws
                                        // out of the method on a non-number.
                                        item.dir = Integer.parseInt(value);
                                    } else if (attr.equals("url")) {
                                        item.url = value;
                                    } else if (attr.equals("msg")) {
                                        item.msg = Integer.parseInt(value);
                                    }
                                }
                                // Example: <UpdateList version="3"><item id="7"/> sets total to 3
                                // and puts item 7 into albums. A later <item/> with no attributes
                                // is not stored but sends the items after it back to tracks.
                                if (inUpdateList) {
                                    result.albums.addElement(item);
                                } else {
                                    result.tracks.addElement(item);
                                }
                            } else {
                                inUpdateList = false;
                            }
                        } else if (tag.equals("UpdateList")) {
                            if (reader.getAttributeCount() > 0) {
                                for (int i = 0; i < reader.getAttributeCount(); i++) {
                                    String attr = reader.getAttributeName(i).trim();
                                    String value = reader.getAttributeValue(i).trim();
                                    if (attr.equals("version")) {
                                        result.total = Integer.parseInt(value.trim());
                                    }
                                }
                            }
                            inUpdateList = true;
                        } else if (reader.getAttributeCount() > 0) {
                            for (int i = 0; i < reader.getAttributeCount(); i++) {
                                String attr = reader.getAttributeName(i).trim();
                                String value = reader.getAttributeValue(i).trim();
                                if (attr.equals("currentid")) {
                                    result.id = value;
                                } else if (attr.equals("MD5")) {
                                    result.version = value;
                                } else if (tag.equals("parentid")) {
                                    // no-op
                                }
                            }
                        }
                    }
                    break;
                }
                case XmlPullParser.END_TAG:
                case XmlPullParser.TEXT:
                    break;
            }
            try {
                event = reader.next();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                // A malformed document keeps the items parsed so far.
                return result;
            } catch (IOException e) {
                // A stream that fails cannot be read further, so the load counts as failed.
                e.printStackTrace();
                return null;
            }
        }
        try {
            // Steps once past the end of the document. A pull error here returns the result
            // without closing the stream; an IOException falls through to the close below.
            reader.next();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return result;
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}
