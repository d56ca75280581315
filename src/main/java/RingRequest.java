/**
 * The last ringback order sent: its address and the code the server answered.
 */
public final class RingRequest
{
    public String url;

    public String code;

    /**
     * Both values are stored as given; the fields stay public and can be reassigned.
     */
    public RingRequest(String url, String code)
    {
        this.url = url;
        this.code = code;
    }
}
