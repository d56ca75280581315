/**
 * Details of one song, as DetailFetcher reads them: status "1" offers the order at url, status
 * "0" hands url to the platform.
 */
public final class SongInfo
{
    /**
     * Starts empty, so a reply with no status matches neither "1" nor "0".
     */
    public String status = "";

    public String url;

    public String name;

    public String artist;

    public String expiry;

    public String price;
}
