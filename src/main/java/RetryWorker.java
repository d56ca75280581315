/*
 * Sends a ringback order through the MusicPanel's shared connector and order parser, then shows
 * the answer as a dialog; any failure ends in askReload instead, which RetryTimeoutTask also
 * calls. Both outcomes set request state -2, showingDialog and AppState.loadFinished; dialog state
 * 2 marks an answer, 1 the reload prompt.
 */
import java.io.ByteArrayInputStream;

/**
 * Sends the ringback order to the order address and shows the server's answer; with no answer it
 * asks whether to send it again.
 */
final class RetryWorker implements Runnable
{
    private final MusicPanel panel;

    private final String url;

    RetryWorker(MusicPanel panel, String url)
    {
        this.panel = panel;
        this.url = url;
    }

    public final void run()
    {
        // Remembered so that a reply arriving after the panel has started another request, or
        // dropped this one, is ignored without touching the dialog.
        Thread thread = MusicPanel.getRequestThread(panel);
        OrderData order = null;
        try
        {
            HttpFetcher http = MusicPanel.getConnector(panel);
            http.open(url, AppState.fetchMode);
            if (MusicPanel.getRequestThread(panel) != thread)
            {
                return;
            }
            if (MusicPanel.getTimer(panel) != null)
            {
                MusicPanel.getTimer(panel).cancel();
            }
            if (http.isLoaded() && http.getData() != null)
            {
                ByteArrayInputStream stream = new ByteArrayInputStream(http.getData());
                http.clear();
                MusicPanel.getOrderParser(panel).parse(stream);
                order = MusicPanel.getOrderParser(panel).getOrder();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Not loaded, no data, an exception or a parser that yields no order all leave order null.
        if (order == null)
        {
            askReload(panel);
            return;
        }
        MusicPanel.setOrder(panel, order);
        // Code "000000" shows a fixed success text; any other code shows the server's message.
        MusicPanel.setDialog(panel, new DialogBox("- 彩铃订购 -", order.code.equals("000000") ? "Гудок заказан" : order.message, "OK", null, 26));
        MusicPanel.setDialogState(panel, 2);
        MusicPanel.setRequestState(panel, -2);
        panel.showingDialog = true;
        AppState.loadFinished = true;
    }

    /**
     * The reload prompt: the order got no answer, send it again?
     */
    static void askReload(MusicPanel panel)
    {
        MusicPanel.setDialog(panel, new DialogBox("- 彩铃订购 -", "Нет ответа сервера. Повторить заказ?", "Да", "Нет", 26));
        MusicPanel.setDialogState(panel, 1);
        MusicPanel.setRequestState(panel, -2);
        panel.showingDialog = true;
        AppState.loadFinished = true;
    }
}
