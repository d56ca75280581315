/**
 * Dialog mode 1: asks the song's order address for the order and shows it; a refusal shows the
 * server's message.
 */
final class ConfirmOrderTask implements Runnable {
    private final RingtoneListScreen owner;

    ConfirmOrderTask(RingtoneListScreen owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        try {
            SongInfo song = RingtoneListScreen.getSong(owner);
            // A null order means no usable reply. That is shown the same way as a thrown failure,
            // state -3.
            OrderData order = RingtoneListScreen.fetchOrder(owner, song.url);
            if (order == null) {
                RingtoneListScreen.setListState(owner, -3);
            } else {
                // Only "000000" opens the order dialog. Any other code shows the server's text
                // under the order title.
                if (order.code.equals("000000")) {
                    // The order reply carries no date; the term is the confirmed song's expiry.
                    order.validUntil = song.expiry;
                    RingtoneListScreen.showOrderDialog(owner, order);
                } else {
                    RingtoneListScreen.showMessage(owner, "- 彩铃订购 -", order.message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            RingtoneListScreen.setListState(owner, -3);
        }
        // This runs after success, refusal and failure alike, because every exception is caught
        // above.
        RingtoneListScreen.resetRequestState(owner, -2);
        AppState.loadFinished = true;
    }
}
