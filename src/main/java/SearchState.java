/*
 * Holds search results as vectors of tracks and albums, along with a code, version, id and total;
 * reset restores the constructor's defaults.
 */
import java.util.Vector;

public final class SearchState
{
    public Vector tracks;
    
    public Vector albums;
    
    public short code;
    
    public String version;
    
    public String id;
    
    public int total;
    
    public SearchState()
    {
        this.tracks = new Vector();
        this.albums = new Vector();
        this.code = 0;
        this.version = "";
        this.id = "0";
        this.total = 0;
    }
    
    /**
     * Empties the existing vectors instead of replacing them, so any reference to them sees the
     * empty lists.
     */
    public final void reset()
    {
        this.tracks.removeAllElements();
        this.albums.removeAllElements();
        this.code = 0;
        this.version = "";
        this.id = "0";
        total = 0;
    }
}
