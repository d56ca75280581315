/**
 * One order reply, filled by OrderXmlParser: the result code (six digits, "000000" for success),
 * the server's message and the item's details.
 */
public final class OrderData
{
    /**
     * Starts empty, not null, so a reply with no code can be compared safely and never equals
     * "000000".
     */
    public String code = "";

    public String serviceId;

    /**
     * Empty rather than null until the server sends a message.
     */
    public String message = "";

    /**
     * Price in currency units, such as "2.0".
     */
    public String price;

    public String name;

    public String artist;

    /**
     * Order address for a ringback, download address for a ringtone.
     */
    public String url;

    /**
     * End of the ringback's term, taken from the confirmed song's expiry.
     */
    public String validUntil;
}
