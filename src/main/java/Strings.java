import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

/**
 * The device's names picked at start, and the addresses the program asks the server for.
 */
public final class Strings
{
    /**
     * Sent as the oem parameter of the background list address.
     */
    static String oem;

    static String platform;

    static String profile;

    /**
     * The last item list a server reply carried.
     */
    static Vector items;

    private Strings()
    {
    }

    public static void setOem(String value)
    {
        oem = value;
    }

    public static void setPlatform(String value)
    {
        platform = value;
    }

    public static void setProfile(String value)
    {
        profile = value;
    }

    /**
     * The address with that id on the given server; 21200 is the list of background images.
     */
    public static String get(int id, String host, int port)
    {
        // Every other id gives null.
        if (id == 21200)
        {
            return "http://" + host + ":" + port + "/EntCenter/BgImageList.aspx?oem=" + oem;
        }
        return null;
    }

    /**
     * The ringback search for a song; x and y are where the user touched, in server pixels.
     */
    public static String buildUrl(String title, String artist, int x, int y)
    {
        return new StringBuffer().append("http://m.ringtones.example/EntCenter/RingSearch.aspx?song=").append(UrlEncoder.encode(title, "UTF-8"))
                .append("&singer=").append(UrlEncoder.encode(artist, "UTF-8")).append("&x=").append(x).append("&y=").append(y).toString();
    }

    /**
     * A ConnectionNotFoundException from the platform passes to the caller.
     */
    public static void openUrl(String url, MIDlet midlet) throws ConnectionNotFoundException
    {
        midlet.platformRequest(url);
    }

    public static void saveItems(Vector list)
    {
        // Keeps the caller's Vector itself, so later changes to that list show here.
        items = list;
    }
}
