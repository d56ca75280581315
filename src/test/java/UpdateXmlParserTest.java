/*
 * Feeds XML replies through an UpdateXmlParser as UTF-8 bytes and reads back the result it holds.
 * The second test reuses one parser, so fields missing from a later reply must come back null
 * rather than keep the earlier reply's values.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/**
 * Reading update-check replies, one reused result per parser.
 */
public class UpdateXmlParserTest
{
    /**
     * Carries every tag the tests read, plus an unknown "other" tag that must not disturb any
     * value.
     */
    static final String FULL = "<reply><notify/><errcode val=\"0\" desc=\"ok\"/><other a=\"b\"/>"
            + "<update url=\"http://x/u.jad\"/><IdUser val=\"42\"/><kgp ipaddr=\"1.2.3.4:80\"/>"
            + "<krc ipaddr=\"5.6.7.8:81\"/></reply>";

    /**
     * Parses first, then reads getResult, so the result always reflects the most recent reply.
     */
    static UpdateResult parse(UpdateXmlParser parser, String xml) throws Exception
    {
        parser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        return parser.getResult();
    }

    @Test
    public void readsEveryValueAndSkipsUnknownTags() throws Exception
    {
        UpdateResult result = parse(new UpdateXmlParser(), FULL);
        assertEquals("0", result.getValue());
        assertEquals("ok", result.getDescription());
        assertEquals("http://x/u.jad", result.getUrl());
        assertEquals("42", result.getUserId());
        assertEquals("1.2.3.4:80", result.getKgpAddress());
        assertEquals("5.6.7.8:81", result.getKrcAddress());
    }

    @Test
    public void aSecondReplyKeepsNothingOfTheFirst() throws Exception
    {
        UpdateXmlParser parser = new UpdateXmlParser();
        parse(parser, FULL);
        // Holds only errcode, so every other field must be null.
        UpdateResult result = parse(parser, "<reply><errcode val=\"1\" desc=\"no\"/></reply>");
        assertEquals("1", result.getValue());
        assertEquals("no", result.getDescription());
        assertNull(result.getUrl());
        assertNull(result.getUserId());
        assertNull(result.getKgpAddress());
        assertNull(result.getKrcAddress());
    }
}
