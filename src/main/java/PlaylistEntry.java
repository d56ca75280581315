/**
 * Playlist item identified by id alone.
 */
final class PlaylistEntry
{
    public String id;

    public String label;

    public boolean selected;

    public int index;

    public int position;

    /**
     * Download progress in percent, set while the entry is the active download.
     */
    public int progress;

    public boolean done;

    public int retries;

    public PlaylistEntry(String id, String label)
    {
        this.id = id;
        this.label = label;
        this.selected = false;
        this.index = 0;
        this.position = 0;
    }

    public final boolean equals(final Object obj)
    {
        // Compares ids by text, so the same address from another parse still matches.
        return obj instanceof PlaylistEntry && ((PlaylistEntry)obj).id.equals(this.id);
    }
}
