/**
 * A song file on the phone and its place in the main list.
 */
public final class LocalSong
{
    private final String path;

    /**
     * Set by the list that holds the song. It plays no part in equality.
     */
    int index;

    public LocalSong(String path)
    {
        this.path = path;
    }

    /**
     * The file's path, such as "e:/KuGou/rings/Artist-Title.mp3".
     */
    public final String getName()
    {
        return path;
    }

    public final int getIndex()
    {
        return index;
    }

    public final boolean equals(Object other)
    {
        // Songs are equal by path alone, so the same file at two list positions counts as one
        // song. hashCode follows the same rule.
        return other instanceof LocalSong && ((LocalSong) other).path.equals(path);
    }

    public final int hashCode()
    {
        return path.hashCode();
    }
}
