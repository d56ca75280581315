import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.Vector;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * Fetches the lyrics of songs of the main list, one LyricsFetchTask at a time, and shows them.
 */
final class LyricsFetcher
{
    /**
     * The thread of the current task; a task whose thread is no longer runner stops.
     */
    Thread runner;

    Timer timer;

    private final HttpFetcher connector = new HttpFetcher();

    /**
     * Starts fetching the song's lyrics, krc first and lrc when there is none, replacing a fetch
     * still running.
     */
    final void fetch(LocalSong song)
    {
        // The running task may wait on the shared connection; closing it lets that task end.
        connector.close();
        // The previous task's thread stops being runner here, which makes it stop. The connection
        // was closed first, so a task blocked on it notices.
        runner = new Thread(new LyricsFetchTask(this, song, 2, 1, 30000L));
        runner.start();
    }

    /**
     * Asks the server for the song's lyrics list: an errcode tag (val the status, desc the
     * message), a lyric tag with the url, item tags with a name, and a list tag of a kind holding
     * its own items. Null when no reply came or it cannot be read.
     */
    static FetchResult loadList(LyricsFetcher owner, LocalSong song)
    {
        // Both parts are UTF-8 encoded into the query, so spaces and non-ASCII text stay inside
        // their parameter.
        String[] parts = LocalSongs.parts(song, true);
        String url = "http://m.ringtones.example/EntCenter/LyricList.aspx?song=" + UrlEncoder.encode(parts[0], "UTF-8")
                + "&singer=" + UrlEncoder.encode(parts[1], "UTF-8");
        log(url);
        try
        {
            owner.connector.open(url, AppState.fetchMode);
            // No load and no data both give null, the same result as a parse error. Callers cannot
            // tell these cases apart.
            if (!owner.connector.isLoaded() || owner.connector.getData() == null)
            {
                return null;
            }
            KXmlParser reader = new KXmlParser();
            // A null encoding lets the parser take the encoding from the document itself.
            reader.setInput(new ByteArrayInputStream(owner.connector.getData()), null);
            owner.connector.clear();
            FetchResult result = new FetchResult();
            Vector target = result.items;
            // Items outside a list tag go to result.items and items inside one go to result.list.
            // Closing the list points target back.
            for (int event = reader.next(); event != XmlPullParser.END_DOCUMENT; event = reader.next())
            {
                String tag = reader.getName();
                // This end-tag check comes before the start-tag filter below, because it needs end
                // events.
                if (event == XmlPullParser.END_TAG && tag.equals("list"))
                {
                    target = result.items;
                }
                if (event != XmlPullParser.START_TAG)
                {
                    continue;
                }
                if (tag.equals("errcode"))
                {
                    // A missing or non-numeric val throws, and the whole reply becomes null.
                    result.status = Integer.parseInt(reader.getAttributeValue(null, "val"));
                    result.message = reader.getAttributeValue(null, "desc");
                }
                else if (tag.equals("lyric"))
                {
                    result.url = reader.getAttributeValue(null, "url");
                }
                else if (tag.equals("list"))
                {
                    result.kind = Integer.parseInt(reader.getAttributeValue(null, "kind"));
                    // A later list tag replaces the earlier list and kind, so only the last list
                    // is kept.
                    result.list = new Vector();
                    target = result.list;
                }
                else if (tag.equals("item"))
                {
                    // An item without a name attribute adds null.
                    target.addElement(reader.getAttributeValue(null, "name"));
                }
            }
            return result;
        }
        catch (Exception e)
        {
            log(e.toString());
            return null;
        }
    }

    static HttpFetcher getConnector(LyricsFetcher owner)
    {
        return owner.connector;
    }

    static void log(String message)
    {
        System.out.println("@Lyrics - " + message);
    }

    /**
     * Lrc text as saved: UTF-8 bytes.
     */
    static byte[] encode(String text)
    {
        try
        {
            return text.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            // Falls back to the platform default charset, so the saved bytes may then not be
            // UTF-8.
            return text.getBytes();
        }
    }

    /**
     * Shows the saved lyrics under label: the text of an lrc file, the path of a krc file, whose
     * bytes are not text; the status line names it for ticks frames.
     */
    final void showLyrics(String path, String label, int ticks)
    {
        String text = path;
        // A one-element array lets openCached pass the length back as an out value.
        int[] length = new int[1];
        InputStream in = CacheFiles.openCached(path, length);
        try
        {
            // Only lrc files are read as text. A krc path, a failed open or a read error leaves
            // the path itself as the dialog text.
            if (in != null && path.endsWith("lrc"))
            {
                // The buffer is sized from the reported length. readFully throws if the stream
                // ends sooner, and then the path is shown instead.
                byte[] data = new byte[length[0]];
                new DataInputStream(in).readFully(data);
                text = new String(data, "UTF-8");
            }
        }
        catch (Exception e)
        {
            log(e.toString());
        }
        AppState.alerts.show(new DialogBox(label, text, "OK", null, 26));
        Painter.showStatus(label, ticks);
    }
}
