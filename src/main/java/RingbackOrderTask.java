/**
 * Dialog mode 0 in a ringback list: sends the order to the order address and shows the outcome.
 */
final class RingbackOrderTask implements Runnable {
    private final RingtoneListScreen owner;

    RingbackOrderTask(RingtoneListScreen owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        String url = RingtoneListScreen.getOrderUrl(owner);
        try {
            OrderData order = RingtoneListScreen.fetchOrder(owner, url);
            // A failed fetch, like an exception below, puts the list into state -3.
            if (order == null) {
                RingtoneListScreen.setListState(owner, -3);
            } else {
                // Recorded only when the server answered, paired with the code it returned.
                RingtoneListScreen.setRingRequest(owner, new RingRequest(url, order.code));
                RingtoneListScreen.showMessage(owner, "- 彩铃订购 -", order.code.equals("000000") ? "Гудок заказан" : order.message);
            }
        } catch (Exception e) {
            e.printStackTrace();
            RingtoneListScreen.setListState(owner, -3);
        }
        // Reached on every path, so the request state and the load flag are reset whether the
        // order succeeded or not.
        RingtoneListScreen.resetRequestState(owner, -2);
        AppState.loadFinished = true;
    }
}
