/**
 * The values of one update reply; reset() clears them all before the next reply is read.
 */
public final class UpdateResult
{
    /**
     * Each field stays null until its setter is called after the latest reset.
     */
    private String value;

    private String description;

    private String url;

    private String userId;

    private String kgpAddress;

    private String krcAddress;

    /**
     * Clears all six values, so a reply that omits one reads as null instead of keeping the
     * previous reply's value.
     */
    public final void reset()
    {
        value = null;
        description = null;
        url = null;
        userId = null;
        kgpAddress = null;
        krcAddress = null;
    }

    /**
     * Setters and getters only store and return; no value is checked or converted.
     */
    public final void setValue(String value)
    {
        this.value = value;
    }

    public final void setDescription(String description)
    {
        this.description = description;
    }

    public final void setUrl(String url)
    {
        this.url = url;
    }

    public final void setUserId(String userId)
    {
        this.userId = userId;
    }

    /**
     * The two address fields are independent: setting one leaves the other as it was.
     */
    public final void setKgpAddress(String address)
    {
        this.kgpAddress = address;
    }

    public final void setKrcAddress(String address)
    {
        this.krcAddress = address;
    }

    public final String getValue()
    {
        return value;
    }

    public final String getDescription()
    {
        return description;
    }

    public final String getUrl()
    {
        return url;
    }

    public final String getUserId()
    {
        return userId;
    }

    public final String getKgpAddress()
    {
        return kgpAddress;
    }

    public final String getKrcAddress()
    {
        return krcAddress;
    }
}
