/**
 * Callback that receives a result string together with a list cursor.
 */
public interface ResultCallback {
    void onResult(String result, ListCursor cursor);
}
