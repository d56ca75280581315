/*
 * Holds the state of a search-and-order panel: a title and artist taken from a song or from typed
 * text, a request run on a separate thread under a 30-second timer, and a dialog whose keys can
 * retry, reload or close. paint draws the search box while loadState is -2. It draws a centred
 * frame with a notice when loadState or requestState is -1 or loadState is -3. These negative
 * states are set here and, through the static accessors, by the worker and timeout objects that
 * are given this panel. applyOrder turns a SongInfo either into an order dialog or into an
 * external URL launch.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public final class MusicPanel {

    /**
     * Screen size is read once at construction, and paint centres its frame from it rather than
     * from its own width and height arguments.
     */
    private int canvasWidth;

    private int canvasHeight;

    public String title;

    public String artist;

    /**
     * Touch position scaled by Painter.scale, kept only for the host's current song, and passed
     * into the request URL.
     */
    private int positionX;

    private int positionY;

    /**
     * Index into Resources.fonts for the search box; the same font measures the title to place the
     * caret.
     */
    private int fontIndex;

    /**
     * visible and loading gate the search box in paint, while showingDialog sends both paint and
     * handleKey to the dialog.
     */
    public boolean visible;

    public boolean loading;

    public boolean showingDialog;

    /**
     * Rebuilt by each showRenameForm call and read back through the static getters, so both stay
     * null until the form has been shown.
     */
    private TextField titleField;

    private TextField artistField;

    /**
     * Both commands are static and shared by every panel, and other code reaches them through
     * getSaveCommand and getExitCommand.
     */
    private static Command saveCommand = new Command("\u0421\u043e\u0445\u0440?", Command.OK, 0);

    private static Command exitCommand = new Command("\u0412\u044b\u0445\u043e\u0434", Command.BACK, 0);

    /**
     * -1 while a retry from the order dialog is pending and -2 after cancelRequest; paint and
     * isReady test it for -1.
     */
    private int requestState;

    /**
     * -2 for the input or dialog view, -1 while a request is pending, and -3 for the second notice
     * frame.
     */
    private int loadState;

    /**
     * Picks the branch of handleKey that reacts to keys; applyOrder sets 0, and other values
     * arrive through setDialogState.
     */
    private int dialogState;

    private OrderXmlParser orderParser;

    private DetailFetcher detailFetcher;

    private SongInfo song;

    private HttpFetcher connector;

    /**
     * Replaced by startRequest and by applyOrder; the retry in handleKey reuses whichever of these
     * was set last.
     */
    private String url;

    private ProductInfo product;

    private OrderData order;

    private Thread requestThread;

    private Timer timer;

    private DialogBox dialog;

    public MusicPanel() {
        fontIndex = 26;
        orderParser = new OrderXmlParser();
        detailFetcher = new DetailFetcher();
        url = "http://";
        canvasWidth = AppState.screenWidth;
        canvasHeight = AppState.screenHeight;
    }

    public final void load(LocalSong song, MainCanvas host) {
        // parts gives the title at index 0 and the artist at index 1.
        String[] parts = LocalSongs.parts(song, true);
        title = parts[0];
        artist = parts[1];
        positionX = 0;
        positionY = 0;
        // Any song other than the host's current one searches with position 0,0.
        if(song.equals(host.getCurrent())) {
            positionX = (int)Painter.scale(host.getTouchX());
            positionY = (int)Painter.scale(host.getTouchY());
        }
        // State -2 with no dialog makes paint show the search box.
        loadState = -2;
        showingDialog = false;
        visible = true;
    }

    /**
     * Splits text at the first '-', else at the first full-width hyphen, else at the first space.
     * The part after the separator becomes the title and the part before becomes the artist, so X
     * - Y gives title Y and artist X. Text with no separator becomes the title with an empty
     * artist, and null text changes nothing.
     */
    public final void parseTitle(String text) {
        if(text == null){
            return;
        }
        int pos = text.indexOf('-');
        if(pos == -1){
            pos = text.indexOf('－');
        }
        if(pos == -1){
            pos = text.indexOf(' ');
        }
        if(pos != -1)
        {
            title = text.substring(pos + 1).trim();
            artist = text.substring(0, pos).trim();
        } else
        {
            title = text;
            artist = "";
        }
        if(title == null){
            title = "";
        }
        if(artist == null){
            artist = "";
        }
        // Unlike load, this always clears the touch position.
        positionX = 0;
        positionY = 0;
        loadState = -2;
        showingDialog = false;
        visible = true;
    }

    public final void hide() {
        visible = false;
        AppState.loadFinished = true;
    }

    public final void paint(Graphics g, int x, int y, int width, int height) {
        // The input view appears only in state -2. It shows the dialog when one is up; otherwise
        // it shows the search box, but only while nothing is loading and the panel is visible.
        if(loadState == -2)
        {
            if(showingDialog) {
                dialog.paint(g, Resources.dialogLayout[3], Resources.dialogLayout[4], Resources.frame.getWidth(), Resources.frame.getHeight(), 0);
            } else if(!loading) {
                if(visible)
                {
                    g.setColor(0xffffff);
                    g.fillRect(0, y, width, 60);
                    g.setColor(0xcccccc);
                    g.drawRect(0, y, width, 60);
                    // The field is width-20 wide and centred, so it starts 10 px in. The title
                    // sits 2 px inside it, bottom-aligned to the 20 px field.
                    int tw = width - 20;
                    int ty = y + 5;
                    g.setFont(Resources.fonts[fontIndex]);
                    g.setColor(0);
                    g.drawString("\u041f\u043e\u0438\u0441\u043a:", 10, ty, Graphics.TOP | Graphics.LEFT);
                    g.setColor(0xcccccc);
                    int bx = (width - tw) / 2;
                    ty += 20;
                    g.fillRect(bx, ty, tw, 20);
                    // The clip keeps a long title inside the field. It stays set afterwards, and
                    // only the frame branches below replace it.
                    g.setClip(bx, ty, tw, 20);
                    bx += 2;
                    g.setColor(0);
                    g.drawString(title, bx, ty + 20, Graphics.BOTTOM | Graphics.LEFT);
                    // The caret is drawn just after the title's measured width, inset 3 px from
                    // the top and bottom of the field.
                    int cx = Resources.fonts[fontIndex].stringWidth(title);
                    g.drawLine(bx + cx, ty + 3, bx + cx, (ty + 20) - 3);
                }
            }
        }
        // Subtraction binds tighter than >>, so this is half the free space; a 240-wide canvas and
        // a 200-wide frame give x0 = 20.
        int x0 = canvasWidth - Resources.frame.getWidth() >> 1;
        int y0 = canvasHeight - Resources.frame.getHeight() >> 1;
        g.setFont(Resources.fonts[Resources.dialogLayout[0]]);
        int textY;
        // Centres one line in a 24 px header band on canvases under 200 wide and a 30 px band
        // otherwise, then adds the font height because the text is bottom-anchored. A 16 px font
        // on a wide screen gives (30-16)/2+16 = 23.
        if(canvasWidth < 200){
            textY = (24 - Resources.fontHeights[Resources.dialogLayout[0]]) / 2 + Resources.fontHeights[Resources.dialogLayout[0]];
        }
        else{
            textY = (30 - Resources.fontHeights[Resources.dialogLayout[0]]) / 2 + Resources.fontHeights[Resources.dialogLayout[0]];
        }
        // When both states are -1, the loadState message wins.
        if(requestState == -1 || loadState == -1) {
            String text = "";
            if(loadState == -1){
                text = "\u6B63\u5728\u83B7\u53D6\u5F69\u94C3\u4FE1\u606F";
            }
            else if(requestState == -1){
                text = "\u8BF7\u6C42\u5904\u7406\u4E2D";
            }
            g.setClip(x0, y0, Resources.frame.getWidth(), Resources.frame.getHeight());
            Painter.drawFrame(Resources.frame, x0, y0, g);
            g.setColor(0xffffff);
            g.drawString("\u041f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435", canvasWidth / 2, y0 + textY, Graphics.BOTTOM | Graphics.HCENTER);
            g.drawString(text, canvasWidth / 2, canvasHeight / 2 + Resources.fontHeights[Resources.dialogLayout[0]], Graphics.BOTTOM | Graphics.HCENTER);
        } else if(loadState == -3){
            g.setClip(x0, y0, Resources.frame.getWidth(), Resources.frame.getHeight());
            Painter.drawFrame(Resources.frame, x0, y0, g);
            g.setColor(0xffffff);
            g.drawString("\u041f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435", canvasWidth / 2, y0 + textY, Graphics.BOTTOM | Graphics.HCENTER);
            g.drawString("\u0414\u043e\u0441\u0442\u0443\u043f \u043a \u0441\u043f\u0438\u0441\u043a\u0443!", canvasWidth / 2, canvasHeight / 2 + Resources.fontHeights[Resources.dialogLayout[0]], Graphics.BOTTOM | Graphics.HCENTER);
        }
    }

    public final void showRenameForm(Display display, PlayerEngine player) {
        Form form = new Form("\u041f\u0435\u0440\u0435\u0438\u043c\u0435\u043d\u043e\u0432\u0430\u0442\u044c");
        // The maximum size is the larger of the current length and 15, so the existing text always
        // fits.
        titleField = new TextField("\u041d\u0430\u0437\u0432\u0430\u043d\u0438\u0435", title, Math.max(title.length(), 15), TextField.ANY);
        artistField = new TextField("\u0418\u0441\u043f\u043e\u043b\u043d\u0438\u0442\u0435\u043b\u044c", artist, Math.max(artist.length(), 15), TextField.ANY);
        form.append(titleField);
        form.append(artistField);
        form.addCommand(saveCommand);
        form.addCommand(exitCommand);
        form.setCommandListener(new RenameListener(this, display, player));
        display.setCurrent(form);
    }

    /**
     * Builds the URL from the current title, artist and position, and sets loadState -1 so paint
     * shows the progress frame. It then arms a 30-second RequestTimeoutTask and starts a
     * RequestWorker at maximum priority with that URL.
     */
    public final void startRequest() {
        loading = true;
        showingDialog = false;
        url = Strings.buildUrl(title, artist, positionX, positionY);
        AppState.loadFinished = true;
        loadState = -1;
        // An existing connector is closed and reused, and one is created only on first use; either
        // way this happens before the worker starts.
        if(connector != null){
            connector.close();
        } else{
            connector = new HttpFetcher();
        }
        TimerTask task = new RequestTimeoutTask(this);
        timer = new Timer();
        timer.schedule(task, 30000L);
        requestThread = new Thread(new RequestWorker(this, url));
        requestThread.setPriority(Thread.MAX_PRIORITY);
        requestThread.start();
    }

    /**
     * Returns every flag to idle, cancels the timeout and closes the connector. The worker thread
     * itself is neither interrupted nor joined; only the reference is dropped.
     */
    public final void cancelRequest() {
        visible = false;
        loadState = -2;
        requestState = -2;
        showingDialog = false;
        loading = false;
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
        if(connector != null){
            connector.close();
        }
        if(requestThread != null){
            requestThread = null;
        }
        loadState = -2;
        requestState = -2;
    }

    /**
     * Keys do nothing unless a dialog is shown.
     */
    public final void handleKey(int keyCode) {
        if(showingDialog)
        {
            switch(dialogState)
            {
                case 0: 
                    if(keyCode == -7)
                    {
                        // cancelRequest already hides the panel; loadFinished is raised in
                        // addition.
                        cancelRequest();
                        visible = false;
                        AppState.loadFinished = true;
                    } else
                    if(keyCode == -6 || keyCode == -5)
                    {
                        // requestState -1 and a forced repaint put the progress frame on screen
                        // before the retry begins. The retry reuses the stored URL instead of
                        // rebuilding it, so after applyOrder it is the order URL.
                        requestState = -1;
                        showingDialog = false;
                        AppState.loadFinished = true;
                        KuGouPlayer.engine.repaint();
                        KuGouPlayer.engine.serviceRepaints();
                        if(connector != null){
                            connector.close();
                        } else{
                            connector = new HttpFetcher();
                        }
                        // Same timer and thread setup as startRequest, but with the retry timeout
                        // and worker.
                        TimerTask task = new RetryTimeoutTask(this);
                        timer = new Timer();
                        timer.schedule(task, 30000L);
                        requestThread = new Thread(new RetryWorker(this, url));
                        requestThread.setPriority(Thread.MAX_PRIORITY);
                        requestThread.start();
                    }
                    break;
                case 1:
                    if(keyCode == -6 || keyCode == -5)
                    {
                        // The reload worker gets no timeout timer and is not stored in
                        // requestThread, so cancelRequest has no timer or reference for it.
                        requestState = -1;
                        showingDialog = false;
                        AppState.loadFinished = true;
                        KuGouPlayer.engine.repaint();
                        KuGouPlayer.engine.serviceRepaints();
                        (new Thread(new ReloadWorker(this))).start();
                    } else
                    if(keyCode == -7)
                    {
                        showingDialog = false;
                        loading = false;
                        visible = false;
                        AppState.loadFinished = true;
                    }
                    break;
                case 2:
                    if(keyCode == -6 || keyCode == -5)
                    {
                        showingDialog = false;
                        loading = false;
                        visible = false;
                        AppState.loadFinished = true;
                    }
                    break;
            }
            // -1 and -2 move the dialog's selection whatever the dialog state.
            if(keyCode == -1) {
                dialog.selectPrev();
            } else if(keyCode == -2) {
                dialog.selectNext();
            }
        }
    }

    /**
     * False while either a request or a retry is pending.
     */
    public final boolean isReady() {
        return loadState != -1 && requestState != -1;
    }

    /**
     * The static accessors below give other classes access to this panel's private state; each
     * setter returns the value it assigned.
     */
    static Command getSaveCommand() {
        return saveCommand;
    }

    static TextField getTitleField(MusicPanel panel) {
        return panel.titleField;
    }

    static TextField getArtistField(MusicPanel panel) {
        return panel.artistField;
    }

    static Command getExitCommand() {
        return exitCommand;
    }

    static HttpFetcher getConnector(MusicPanel p) {
        return p.connector;
    }

    static int setLoadState(MusicPanel p, int state) {
        return p.loadState = state;
    }

    static Thread getRequestThread(MusicPanel p) {
        return p.requestThread;
    }

    static Timer getTimer(MusicPanel p) {
        return p.timer;
    }

    static SongInfo setSong(MusicPanel p, SongInfo info) {
        return p.song = info;
    }

    static OrderXmlParser getOrderParser(MusicPanel panel) {
        return panel.orderParser;
    }

    static SongInfo getSong(MusicPanel panel) {
        return panel.song;
    }

    /**
     * Status 1 stores the order URL for a later retry and builds a dialog body listing name,
     * artist, expiry and price, with a confirm label. Status 0 hides the panel and opens the URL
     * through Strings.openUrl, returning even when that throws ConnectionNotFoundException. Any
     * other status still shows the dialog, with an empty body and a null confirm label.
     */
    static void applyOrder(MusicPanel panel, SongInfo info) {
        if(info == null){
            return;
        }
        StringBuffer buffer = new StringBuffer();
        String confirm = null;
        if(info.status.equals("1"))
        {
            panel.url = info.url;
            System.out.println(panel.url);
            buffer.append("\u6B4C\u66F2\u540D:\n");
            buffer.append(info.name);
            buffer.append("\n\u6B4C\u624B\u540D:\n");
            buffer.append(info.artist);
            buffer.append("\n\u5F69\u94C3\u6709\u6548\u671F\u81F3:\n");
            buffer.append(info.expiry);
            buffer.append("\n\u4EA7\u54C1\u4EF7\u683C(\u5143):\n");
            buffer.append(info.price);
            confirm = "\u8BA2\u8D2D";
        } else
        if(info.status.equals("0"))
        {
            panel.showingDialog = false;
            panel.loading = false;
            panel.loadState = -2;
            panel.visible = false;
            try {
                Strings.openUrl(info.url, KuGouPlayer.instance);
                return;
            } catch(ConnectionNotFoundException e) {
                e.printStackTrace();
                return;
            }
        }
        // Dialog state 0 routes the dialog's keys to the first branch of handleKey.
        panel.dialog = new DialogBox("- 彩铃订购 -", buffer.toString(), confirm, "\u0412\u044b\u0445\u043e\u0434", 26);
        panel.showingDialog = true;
        panel.dialogState = 0;
    }

    static int setRequestState(MusicPanel panel, int state) {
        return panel.requestState = state;
    }

    static DetailFetcher getDetailFetcher(MusicPanel panel) {
        return panel.detailFetcher;
    }

    static ProductInfo getProduct(MusicPanel panel) {
        return panel.product;
    }

    static ProductInfo setProduct(MusicPanel panel, ProductInfo info) {
        return panel.product = info;
    }

    static OrderData setOrder(MusicPanel panel, OrderData order) {
        return panel.order = order;
    }

    static OrderData getOrder(MusicPanel panel) {
        return panel.order;
    }

    static DialogBox setDialog(MusicPanel panel, DialogBox dialog) {
        return panel.dialog = dialog;
    }

    static int setDialogState(MusicPanel panel, int state) {
        return panel.dialogState = state;
    }
}
