/**
 * What SongLoadTask needs: the files it checks and the engine whose queue and player it drives.
 */
public interface PlayerContext
{
    CacheFiles getCache();

    /**
     * PlayerEngine implements this and returns itself.
     */
    PlayerEngine getEngine();
}
