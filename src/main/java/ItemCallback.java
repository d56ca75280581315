/**
 * Callback that receives a dialog box together with an integer index.
 */
public interface ItemCallback {
    void onItem(DialogBox caller, int index);
}
