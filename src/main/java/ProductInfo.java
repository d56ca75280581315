/**
 * A ringtone ready to download after its order: status 0 offers it, status 1 reports a failure.
 */
public final class ProductInfo
{
    public int status;

    public String price;

    public String songName;

    public String singer;

    public String url;

    /**
     * Only status 0 lets ProductOrderTask queue url; any other status skips the download.
     */
    public ProductInfo(int status, String price, String songName, String singer, String url)
    {
        this.status = status;
        this.price = price;
        this.songName = songName;
        this.singer = singer;
        this.url = url;
    }
}
