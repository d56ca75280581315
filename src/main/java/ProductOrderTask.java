/**
 * Dialog mode 3: queues the ordered ringtone for download.
 */
final class ProductOrderTask implements Runnable {
    private final RingtoneListScreen owner;

    ProductOrderTask(RingtoneListScreen owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Runs as dialog mode 3 with the product stored on the screen.
        ProductInfo product = RingtoneListScreen.getProduct(owner);
        // Only status 0 is queued. The confirmation shows only when enqueue() returns true, so
        // status 1 or a refused enqueue show nothing.
        if (product.status == 0 && RingtoneListScreen.getAudioList(owner).enqueue(new PlaylistEntry(product.url, product.songName))) {
            AppState.alerts.show(new DialogBox("Доступ", new StringBuffer().append("铃声「").append(product.songName).append("」已被添加到下载列表").toString(), "确定", null, 26));
        }
        // The request state is reset and loadFinished set whichever way the order went.
        RingtoneListScreen.resetRequestState(owner, -2);
        AppState.loadFinished = true;
    }
}
