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
            OrderData order = RingtoneListScreen.fetchOrder(owner, RingtoneListScreen.getSong(owner).url);
            if (order == null) {
                RingtoneListScreen.setListState(owner, -3);
            } else {
                if (order.code.equals("000000")) {
                    RingtoneListScreen.showOrderDialog(owner, order);
                } else {
                    RingtoneListScreen.showMessage(owner, "- 彩铃订购 -", order.message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            RingtoneListScreen.setListState(owner, -3);
        }
        RingtoneListScreen.resetRequestState(owner, -2);
        AppState.loadFinished = true;
    }
}
