/**
 * Dialog mode 0 in a ringtone list: a free ringtone goes straight to its download dialog; a paid
 * one is bought at its address first, and only a successful order offers the download.
 */
final class RingtoneOrderTask implements Runnable {
    private final RingtoneListScreen owner;

    RingtoneOrderTask(RingtoneListScreen owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        OrderData order = RingtoneListScreen.getOrder(owner);
        String url = RingtoneListScreen.getOrderUrl(owner);
        try {
            // Only a nonzero price places an order. A price that does not parse throws, which ends
            // in list state -3.
            if (Float.parseFloat(order.price) != 0.0F) {
                order = RingtoneListScreen.fetchOrder(owner, url);
                if (order == null) {
                    RingtoneListScreen.setListState(owner, -3);
                } else if (!order.code.equals("000000")) {
                    RingtoneListScreen.showMessage(owner, "- 铃声下载 -", order.message);
                    // A refused order clears order, so the download dialog is skipped.
                    order = null;
                } else {
                    // A paid ringtone downloads from the address in the reply, not the order
                    // address.
                    url = order.url;
                }
            }
            if (order != null) {
                // For a paid ringtone, price, name and artist come from the reply; for a free one,
                // from the list's order data.
                ProductInfo product = RingtoneListScreen.setProduct(owner, new ProductInfo(0, order.price, order.name, order.artist, url));
                RingtoneListScreen.showProductDialog(owner, product);
            }
        } catch (Exception e) {
            e.printStackTrace();
            RingtoneListScreen.setListState(owner, -3);
        }
        RingtoneListScreen.resetRequestState(owner, -2);
        AppState.loadFinished = true;
    }
}
