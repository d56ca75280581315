/*
 * Shows a paged menu of ringtone and music lists that are fetched as XML over HTTP and cached as
 * files, and handles its keys, order dialogs, slide animation and download queue. The constructor
 * starts a loader thread running run(), which pops PageState entries from pageStack, downloads and
 * parses them, and rebuilds the menu through showPage. The UI side works through tick(), which
 * passes buffered keys to handleKey. Three ints, loadState, listState and requestState, use -2 for
 * idle, -1 for running and -3 for failed, and both paint and handleKey branch on them.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;

/**
 * Implements Runnable for the background page loader and ResultCallback so the options canvas can
 * report chosen commands through onResult.
 */
public final class RingtoneListScreen implements Runnable, ResultCallback {

    /**
     * The loader thread starts at the end, before show() or preload() runs, but it only sleeps
     * while pageStack is empty, so it does no work until a page is queued.
     */
    public RingtoneListScreen(MainCanvas mainCanvas) {
        screenWidth = AppState.screenWidth;
        screenHeight = AppState.screenHeight;
        canvas = mainCanvas;
        // All three operation states start at -2, so paint draws no status box and isIdle can
        // return true.
        loadState = -2;
        listState = -2;
        requestState = -2;
        dialogShown = false;
        // firstLoad stays true until show() has built the parsers, the menu and the history
        // vector, and it also keeps showRoot from starting a slide.
        firstLoad = true;
        pageStack = new Stack();
        // audioList is assigned only here, so the download queue lives as long as the screen.
        audioList = new SongDownloader(mainCanvas);
        new Thread(this).start();
    }

    /**
     * Fetches both root lists into their cache files synchronously, then builds the root menu from
     * those files. loadState is -1 during the two downloads, so paint shows the loading box, and
     * cancelling sets the flag that makes download return early.
     */
    public final void preload() {
        xmlParser = new ListParser();
        detailLoader = new DetailFetcher();
        fileCache = new CacheFiles();
        loadState = -1;
        // Only the cache file written as a side effect matters here. download saves the file only
        // when the reply has code 0 and a non-empty track list, and showRoot reads the same path
        // for its first section.
        download(new StringBuffer().append("http://m.ringtones.example/EntCenter/Player/MsgRingList.aspx?targetid=111111111111111111&num=5&userid=").append(AppState.userId).toString(),
                new StringBuffer().append(AppState.defaultDrive).append(AppState.serviceDir).append("111111111111111111.xml").toString());
        // The second request fills the cache file that showRoot reads for its second section and
        // that openSelected reads for list type 1.
        download("http://m.ringtones.example/EntCenter/MusicRing.aspx?targetId=0",
                new StringBuffer().append(AppState.defaultDrive).append(AppState.serviceDir).append("0.xml").toString());
        loadState = -2;
        // preload builds its own menu because it can run before show(), and showRoot needs a menu
        // to clear.
        menu = new MenuList(Resources.listLayout[8], Resources.listLayout[9], Resources.listLayout[10]);
        menu.setSpacing(10, 2);
        showRoot();
    }

    /**
     * The first call creates the menu, the parsers, the history vector and the root page. Every
     * call attaches the screen to the canvas and clears the key buffers, so a key that was still
     * buffered from another screen is not replayed here.
     */
    public final void show() {
        if (firstLoad) {
            menu = new MenuList(Resources.listLayout[8], Resources.listLayout[9], Resources.listLayout[10]);
            menu.setSpacing(10, 2);
            xmlParser = new ListParser();
            detailLoader = new DetailFetcher();
            orderParser = new OrderXmlParser();
            fileCache = new CacheFiles();
            history = new Vector();
            // firstLoad is still true while showRoot runs, so no slide starts. An empty menu would
            // otherwise be copied into menuSnapshot.
            showRoot();
            firstLoad = false;
        }
        AppState.canvas.attach(this);
        resetKeys();
    }

    /**
     * Rebuilds the root menu as row 0, a header for list type 2, then up to five cached items,
     * then a header for list type 1 and up to five more items. With 5 and 3 cached items, ringEnd
     * = 1 + 5 = 6, the second header sits at row 6, and musicEnd = 7 + 3 = 10.
     */
    private void showRoot() {
        MenuItem pItem;
        // After the first load the root slides in from the left, like a backward move. startSlide
        // copies the menu before it is cleared.
        if (!firstLoad) {
            startSlide(true);
        }
        menu.clear();
        // loadingRoot true with currentPage null marks the root state. getDepth returns -1 for it,
        // and openSelected builds a fresh top page from it.
        loadingRoot = true;
        currentPage = null;

        MenuItem loadSubListMenuItem = new MenuItem(loadingMusicLabel);
        loadSubListMenuItem.setActionLabel("Список");
        ItemCommand loadSubListCmd = new ItemCommand(Resources.melodyIcon);
        loadSubListMenuItem.setFocusedIcon(loadSubListCmd);
        loadSubListMenuItem.setIcon(loadSubListCmd);
        menu.add(loadSubListMenuItem);

        SearchState loadedList = loadCached(new StringBuffer().append(AppState.defaultDrive).append(AppState.serviceDir).append("111111111111111111.xml").toString());
        // ringEnd counts header row 0, so it ends up as the index of the second header row.
        ringEnd = 1;
        if (loadedList != null) {
            int listSize = Math.min(loadedList.tracks.size(), 5);
            for (int listIndex = 0; listIndex < listSize; listIndex++) {
                ListItem listItemInfo = (ListItem) loadedList.tracks.elementAt(listIndex);
                pItem = new MenuItem(listItemInfo);
                if (listItemInfo.msg == 1) {
                    ItemCommand playCmd = new ItemCommand(Resources.folderIcon);
                    pItem.setFocusedIcon(playCmd);
                    pItem.setIcon(playCmd);
                }
                menu.add(pItem);
            }
            ringEnd += listSize;
        }

        loadSubListMenuItem = new MenuItem(loadingRingtoneLabel);
        loadSubListMenuItem.setActionLabel("Выбор");
        loadSubListCmd = new ItemCommand(Resources.ringtoneIcon);
        loadSubListMenuItem.setFocusedIcon(loadSubListCmd);
        loadSubListMenuItem.setIcon(loadSubListCmd);
        menu.add(loadSubListMenuItem);

        loadedList = loadCached(new StringBuffer().append(AppState.defaultDrive).append(AppState.serviceDir).append("0.xml").toString());
        // musicEnd starts one past the second header and ends as the first index after the second
        // section. handleKey compares the selected row against it to pick the list type.
        musicEnd = (ringEnd + 1);
        if (loadedList != null) {
            int listSize = Math.min(loadedList.tracks.size(), 5);
            for (int menuIndex = 0; menuIndex < listSize; menuIndex++) {
                ListItem listItemInfo = (ListItem) loadedList.tracks.elementAt(menuIndex);
                pItem = new MenuItem(listItemInfo);
                if (listItemInfo.msg == 1) {
                    ItemCommand playCmd = new ItemCommand(Resources.folderIcon);
                    pItem.setFocusedIcon(playCmd);
                    pItem.setIcon(playCmd);
                }
                menu.add(pItem);
            }
            musicEnd += listSize;
        }

        // Element 0 of history is the page stored when the root was left, so returning to the root
        // reselects the row chosen there. This has to run before resetHistory empties the vector.
        if ((history != null) && (history.size() > 0)) {
            menu.setSelectedIndex(((PageState) history.elementAt(0)).selectedIndex);
        }
        // resetHistory sets listType back to 0. At listType 0, handleKey chooses the list type
        // from the selected row.
        resetHistory();
        AppState.canvas.setSoftKeys(AppState.menuOptionsNone, Resources.softKeyStyles[0]);
        // loadFinished true lets paint draw the scroll bar and pass the finished flag to
        // menu.paint.
        AppState.loadFinished = true;
    }

    /**
     * Has two paths. The first opens the top page of the list chosen by listType; header rows and
     * the return rows reach it through firstLoad or through loadingRoot false with currentPage
     * null. The second opens the selected item's sub-list one level deeper. In both paths a cached
     * list is shown at once; otherwise the page is pushed on pageStack with needsLoad set, for
     * run() to fetch.
     */
    private void openSelected() {
        PageState nextPage = new PageState();
        if (firstLoad || ((!loadingRoot) && (currentPage == null))) {
            firstLoad = false;
            // rootPage is a single instance that is reused on every entry. Its selectedIndex is
            // overwritten here and read back by showRoot from history element 0.
            currentPage = rootPage;
            currentPage.selectedIndex = menu.getSelectedIndex();
            history.addElement(currentPage);
            SearchState subListData = null;
            // Type 1 uses id "0" and musicRing true. Type 2 uses the long numeric id and musicRing
            // false. Both match the cache files written by preload.
            switch (listType) {
                case 1:
                    nextPage.depth = 0;
                    nextPage.basePath = new StringBuffer().append(AppState.defaultDrive).append(AppState.serviceDir).toString();
                    nextPage.id = "0";
                    nextPage.version = "";
                    subListData = loadCached(nextPage.cachePath());
                    nextPage.url = "http://m.ringtones.example/EntCenter/MusicRing.aspx?";
                    nextPage.musicRing = true;
                    break;
                case 2:
                    nextPage.depth = 0;
                    nextPage.basePath = new StringBuffer().append(AppState.defaultDrive).append(AppState.serviceDir).toString();
                    nextPage.id = "111111111111111111";
                    nextPage.version = "";
                    subListData = loadCached(nextPage.cachePath());
                    nextPage.url = "http://m.ringtones.example/EntCenter/Player/MsgRingList.aspx?";
                    nextPage.musicRing = false;
                    break;
                default:
                    break;
            }
            currentPage = nextPage;
            // loadCached returns null for a missing file, a read or parse failure, a nonzero code
            // or an empty track list. In every such case the page is queued, and run() shows it
            // once the download succeeds.
            if (subListData == null) {
                nextPage.needsLoad = true;
                pageStack.push(nextPage);
            } else {
                // itemCount is later passed to requestUrl when run() fetches a page.
                itemCount = subListData.total;
                nextPage.id = subListData.id;
                nextPage.version = subListData.version;
                // The old list is reset before being replaced, so its parsed items are released
                // before the new list takes over.
                if (currentList != null) {
                    currentList.reset();
                    currentList = null;
                }
                currentList = subListData;
                showPage(false, 0);
            }
        } else {
            MenuItem selectedItem;
            if ((loadingRoot) && (currentPage == null)) {
                loadingRoot = false;
                currentPage = new PageState();
                switch (listType) {
                    case 1:
                        currentPage.depth = 0;
                        currentPage.basePath = new StringBuffer().append(AppState.defaultDrive).append(AppState.serviceDir).toString();
                        currentPage.id = "0";
                        currentPage.version = "";
                        currentPage.url = "http://m.ringtones.example/EntCenter/MusicRing.aspx?";
                        currentPage.musicRing = true;
                        break;
                    case 2:
                        currentPage.depth = 0;
                        currentPage.basePath = new StringBuffer().append(AppState.defaultDrive).append(AppState.serviceDir).toString();
                        currentPage.id = "111111111111111111";
                        currentPage.version = "";
                        currentPage.url = "http://m.ringtones.example/EntCenter/Player/MsgRingList.aspx?";
                        currentPage.musicRing = false;
                        break;
                    default:
                        break;
                }
            }
            // The page being left keeps its selected row and page offset, which goBack restores
            // later.
            currentPage.selectedIndex = menu.getSelectedIndex();
            currentPage.offset = pageOffset;
            // The new page is one level deeper than the pages in history. With one page in history
            // it gets depth 2.
            nextPage.depth = (history.size() + 1);

            // With no selection nothing is opened, though currentPage has already recorded its row
            // and offset.
            if ((selectedItem = menu.getSelected()) == null) {
                return;
            }

            nextPage.basePath = new StringBuffer().append(AppState.defaultDrive).append(AppState.serviceDir).toString();
            nextPage.id = selectedItem.id;
            nextPage.version = "";

            SearchState subListData = loadCached(nextPage.cachePath());
            // The URL comes from the selected item and is used only if the page has to be queued
            // for download.
            nextPage.url = selectedItem.getUrl();
            if (subListData != null) {
                nextPage.id = subListData.id;
                nextPage.version = subListData.version;
                if (currentList != null) {
                    currentList.reset();
                    currentList = null;
                }
                currentList = subListData;
                // History grows here only when a cached child is shown at once. For a queued
                // child, run() adds currentPage once the loaded page proves deeper.
                history.addElement(currentPage);
                currentPage = nextPage;
                showPage(false, 0);
            } else {
                nextPage.needsLoad = true;
                pageStack.push(nextPage);
            }
        }
    }

    /**
     * With one page in history it returns to the root. With more, it restores the last page from
     * its cache file at the saved offset and row. With an empty history it does nothing.
     */
    private void goBack() {
        if (history.size() == 1) {
            showRoot();
        } else if (history.size() > 1) {
            PageState pageInfo = (PageState) history.lastElement();
            SearchState loadedList;
            // Going back reads only the cache file and never starts a network request.
            if ((loadedList = loadCached(pageInfo.cachePath())) != null) {
                pageInfo.id = loadedList.id;
                pageInfo.version = loadedList.version;
                currentList.reset();
                currentList = null;
                currentList = loadedList;
                history.removeElementAt(history.size() - 1);
                currentPage = pageInfo;
                showPage(true, pageInfo.offset);
                // The row is set after showPage, because showPage itself selects row 1.
                menu.setSelectedIndex(pageInfo.selectedIndex);
            } else {
                // The list type is kept, so openSelected reopens the same list from its top.
                int type = listType;
                resetHistory();
                listType = type;
                openSelected();
            }
        }
    }

    /**
     * Returns the bookkeeping to the root level. The null check is needed because preload calls
     * showRoot before show() has created history.
     */
    private void resetHistory() {
        currentPage = null;
        pageOffset = 0;
        pageEnd = 0;
        listType = 0;
        if (history != null)
            history.removeAllElements();
    }

    /**
     * pageEnd is the first index not shown, so with pageSize 20 successive pages start at 0, 20,
     * 40.
     */
    private void showNextPage() {
        showPage(false, pageEnd);
    }

    /**
     * The result can drop below zero, and showPage clamps it to 0. From offset 20 this gives 0.
     */
    private void showPrevPage() {
        showPage(true, pageOffset - pageSize);
    }

    /**
     * With bgMode 0 it draws the first image that exists: the user background, then the skin, then
     * the default; other modes use only the default. The tiled texture is drawn here only when the
     * flag is false, while paint draws it only when its flag is true.
     */
    public static void paintBackground(Graphics gc, boolean drawBackground) {
        if (AppState.bgMode == 0) {
            if (AppState.background != null) {
                gc.drawImage(AppState.background, 0, 0, Graphics.TOP | Graphics.LEFT);
            } else if (Resources.skinBackground != null) {
                gc.drawImage(Resources.skinBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
            } else if (Resources.defaultBackground != null) {
                gc.drawImage(Resources.defaultBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
        } else {
            if (Resources.defaultBackground != null) {
                gc.drawImage(Resources.defaultBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
        }
        if ((!drawBackground) && (AppState.bgTexture != null))
            Drawing.drawTiled(gc, AppState.bgTexture, Resources.textureLayout[2], Resources.textureLayout[3], AppState.bgTexX, AppState.bgTexY, 16, 20, Resources.textureLayout[2], Resources.textureLayout[3], Resources.textureLayout[4], Resources.textureLayout[5]);
    }

    /**
     * Paints in layers: full-screen clip, optional texture, the menu either sliding or still, then
     * the queue panel or a dialog, and last a centred status box when an operation is running or
     * has failed.
     */
    public final void paint(Graphics gc, boolean drawBackground) {
        gc.setClip(0, 0, AppState.screenWidth, AppState.screenHeight);
        if ((drawBackground) && (AppState.bgTexture != null)) {
            Drawing.drawTiled(gc, AppState.bgTexture, Resources.textureLayout[2], Resources.textureLayout[3], AppState.bgTexX, AppState.bgTexY, 16, 20, Resources.textureLayout[2], Resources.textureLayout[3], Resources.textureLayout[4], Resources.textureLayout[5]);
        }
        int newPageX;
        int textYPos;
        PlaylistEntry queueItem;
        if ((currentPage != null) || (menu.size() > 0)) {
            if (animating) {
                // During a slide the snapshot is drawn at the usual x and the new menu one screen
                // width to the side, and the shared translation moves both. The offset runs from 0
                // up to the frame width, or down to minus that width.
                gc.translate(slideOffset, 0);
                if (menuSnapshot != null) {
                    menuSnapshot.paint(gc, Resources.listLayout[5], Resources.listLayout[6], Resources.listLayout[7], Resources.listLayout[8], true, null);
                }
                if (slideRight)
                    newPageX = Resources.listLayout[5] - AppState.screenWidth;
                else {
                    newPageX = AppState.screenWidth + Resources.listLayout[5];
                }
                menu.paint(gc, newPageX, Resources.listLayout[6], Resources.listLayout[7], Resources.listLayout[8], true, null);
                // Subtracting the current x translation sets it back to zero, whatever slideOffset
                // was.
                gc.translate(-gc.getTranslateX(), 0);
            } else {
                menu.paint(gc, Resources.listLayout[5], Resources.listLayout[6], Resources.listLayout[7], Resources.listLayout[8], AppState.loadFinished, null);
                if ((menu.size() > 0) && (AppState.loadFinished)) {
                    Painter.drawScrollBar(gc, Resources.scrollLayout[2], Resources.listLayout[6], Resources.scrollTrack, Resources.listLayout[8], Resources.scrollThumb, menu.getSelectedIndex(), menu.size());
                }
            }
            Vector queue;
            // The queue panel shows two entries from scrollIndex. The entry at index 0 shows its
            // progress percentage and the others a waiting label. The selected entry gets a yellow
            // (0xFFFF00) outline, and arrows mark entries above or below the visible pair.
            if (showingQueue) {
                textYPos = Resources.dialogLayout[4];
                Painter.drawFrame(Resources.frame, Resources.dialogLayout[3], textYPos, gc);
                textYPos += 30;
                gc.setFont(Resources.fonts[26]);
                gc.setColor(16777215);
                gc.drawString("Обновлено", screenWidth / 2, textYPos, Graphics.BOTTOM | Graphics.HCENTER);
                textYPos += 5;
                if (audioList != null) {
                    queue = audioList.getQueue();
                    int textLine = Resources.fontHeights[26];
                    int itemYPos = textYPos;
                    // Each entry takes two text lines plus 2 pixels. With a 12-pixel font that is
                    // 26, the same amount itemYPos advances per entry.
                    int itemHeight = (textLine << 1) + 2;
                    int listEnd = Math.min(scrollIndex + 2, queue.size());
                    for (int listIndex = scrollIndex; listIndex < listEnd; listIndex++) {
                        if ((queueItem = (PlaylistEntry) queue.elementAt(listIndex)) != null) {
                            gc.setColor(16777215);
                            gc.drawString(queueItem.label, 5, itemYPos, Graphics.TOP | Graphics.LEFT);
                            itemYPos += textLine;
                            if (listIndex == 0) {
                                gc.drawString(new StringBuffer().append("完成度:").append(queueItem.progress).append("%").toString(), 5, itemYPos, Graphics.TOP | Graphics.LEFT);
                            } else {
                                gc.drawString("等待下载", 5, itemYPos, Graphics.TOP | Graphics.LEFT);
                            }
                            itemYPos += (textLine + 2);
                            if (selectedIndex == listIndex) {
                                gc.setColor(16776960);
                                gc.drawRect(0, textYPos, AppState.screenWidth - 1, itemHeight);
                            }
                            textYPos += itemHeight;
                        }
                    }
                    if (scrollIndex != 0) {
                        Drawing.drawArrow(gc, screenWidth / 2 - 9, Resources.dialogLayout[4] + Resources.frame.getHeight() - 12, 8, 16777215, true);
                    }
                    if (scrollIndex + 2 < queue.size()) {
                        Drawing.drawArrow(gc, screenWidth / 2 + 1, Resources.dialogLayout[4] + Resources.frame.getHeight() - 12, 8, 16777215, false);
                    }
                    // This keeps the selection inside a queue that has shrunk, for example after a
                    // cancel. An empty queue gives -1.
                    selectedIndex = Math.min(selectedIndex, queue.size() - 1);
                }
            } else if (dialogShown) {
                dialog.paint(gc, Resources.dialogLayout[3], Resources.dialogLayout[4], Resources.frame.getWidth(), Resources.frame.getHeight(), 0);
            }
        }

        // Status box for running or failed requests
        int x = (screenWidth - Resources.frame.getWidth() >> 1);
        // Both x and y centre the frame, and the shift applies to the whole difference. A
        // 240-pixel screen with a 200-pixel frame gives (240 - 200) >> 1 = 20.
        int y = (screenHeight - Resources.frame.getHeight() >> 1);
        gc.setFont(Resources.fonts[Resources.dialogLayout[0]]);
        int textOffset;
        // textOffset is a baseline that centres the font in a 24- or 30-pixel title band. With a
        // 16-pixel font in the 30 band it is (30 - 16) / 2 + 16 = 23.
        if (screenWidth < 200) {
            textOffset = ((24 - Resources.fontHeights[Resources.dialogLayout[0]]) / 2 + Resources.fontHeights[Resources.dialogLayout[0]]);
        } else {
            textOffset = ((30 - Resources.fontHeights[Resources.dialogLayout[0]]) / 2 + Resources.fontHeights[Resources.dialogLayout[0]]);
        }

        // When nothing is running, a box appears only for a failed list or page load, and painting
        // stops here either way.
        if ((requestState != -1) && (listState != -1) && (loadState != -1)) {
            if ((listState == -3) || (loadState == -3)) {
                gc.setClip(x, y, Resources.frame.getWidth(), Resources.frame.getHeight());
                Painter.drawFrame(Resources.frame, x, y, gc);
                gc.setColor(16777215);
                gc.drawString("Доступ", screenWidth / 2, y + textOffset, Graphics.BOTTOM | Graphics.HCENTER);
                gc.drawString("Загружено!", screenWidth / 2, screenHeight / 2 + Resources.fontHeights[Resources.dialogLayout[0]], Graphics.BOTTOM | Graphics.HCENTER);
            }
            return;
        }
        // When several operations run, the list fetch message wins, then the page load, then the
        // order request.
        String message = "";
        if (listState == -1)
            message = "Список доступен";
        else if (loadState == -1)
            message = "Загрузка...";
        else if (requestState == -1) {
            message = "请求处理中";
        }
        gc.setClip(x, y, Resources.frame.getWidth(), Resources.frame.getHeight());
        Painter.drawFrame(Resources.frame, x, y, gc);
        gc.setColor(16777215);
        gc.drawString("Доступ", screenWidth / 2, y + textOffset, Graphics.BOTTOM | Graphics.HCENTER);
        gc.drawString(message, screenWidth / 2, screenHeight / 2 + Resources.fontHeights[Resources.dialogLayout[0]], Graphics.BOTTOM | Graphics.HCENTER);
    }

    /**
     * Centres the icon, a 4-pixel gap and the label across the screen. The icon is vertically
     * centred on y 15, the middle of a 30-pixel band. Only list types 1 and 2 draw a title.
     */
    public final void drawTitle(Graphics gc) {
        gc.setFont(Resources.fonts[26]);
        gc.setColor(16777215);
        int x;
        switch (listType) {
            case 1:
                x = (screenWidth - (Resources.ringtoneIcon.getWidth() + 4 + Resources.fonts[26].stringWidth("Загрузка рингтона"))) / 2;
                gc.drawImage(Resources.ringtoneIcon, x, 15, Graphics.VCENTER | Graphics.LEFT);
                gc.drawString("Загрузка рингтона", x + 4 + Resources.ringtoneIcon.getWidth(), (30 - Resources.fontHeights[26]) / 2, Graphics.TOP | Graphics.LEFT);
                return;
            case 2:
                x = (screenWidth - (Resources.melodyIcon.getWidth() + 4 + Resources.fonts[26].stringWidth("Загрузка мелодии"))) / 2;
                gc.drawImage(Resources.melodyIcon, x, 15, Graphics.VCENTER | Graphics.LEFT);
                gc.drawString("Загрузка мелодии", x + 4 + Resources.melodyIcon.getWidth(), (30 - Resources.fontHeights[26]) / 2, Graphics.TOP | Graphics.LEFT);
                break;
            default:
                break;
        }
    }

    /**
     * Keys are routed in a fixed order: a running operation (only -7 reacts, by cancelling it), a
     * failure box (only -6 dismisses it), the open options menu, the queue panel, a dialog, and
     * last the list itself. Every earlier branch stops the later ones.
     */
    private void handleKey(int selectedKey) {
        String url;
        MenuItem currentItem;
        if ((listState == -1) || (requestState == -1) || (loadState == -1)) {
            if (selectedKey == -7) {
                // The timer is cancelled before the loader closes, so PageTimeoutTask cannot fire
                // for a fetch that has already been abandoned. Only the thread reference is
                // cleared here.
                if (listState == -1) {
                    if (timeout != null) {
                        timeout.cancel();
                        timeout = null;
                    }
                    if (listLoader != null)
                        listLoader.close();
                    if (worker != null) {
                        worker = null;
                    }
                    listState = -2;
                } else if (loadState == -1) {
                    // download checks cancelled at several points and returns null. run() then
                    // sets loadState back to -2 instead of -3 and clears the flag.
                    cancelled = true;
                    if (downloadTimeout != null) {
                        downloadTimeout.cancel();
                        downloadTimeout = null;
                    }
                    if (downloader != null) {
                        downloader.close();
                        downloader = null;
                    }
                    // A list that was entered from a root item returns to the root state when its
                    // load is cancelled.
                    if (openedFromRoot) {
                        loadingRoot = true;
                        currentPage = null;
                    }
                    loadState = -2;
                }
                AppState.loadFinished = true;
            }
            return;
        }
        if ((listState == -3) || (loadState == -3)) {
            if (selectedKey == -6) {
                if (listState == -3) {
                    listState = -2;
                } else if (loadState == -3) {
                    // As on cancel, a failed load opened from a root item falls back to the root.
                    if (openedFromRoot) {
                        loadingRoot = true;
                        currentPage = null;
                    }
                    loadState = -2;
                }
                AppState.loadFinished = true;
            }
            return;
        }
        // With the options menu open, up, down, left and right move through it. -5 or -6 enters a
        // submenu, or runs the entry if it is a leaf with no submenu.
        if (AppState.canvas.isOpen()) {
            if (selectedKey == -1) {
                AppState.canvas.moveUp();
            } else {
                if (selectedKey == -2) {
                    AppState.canvas.moveDown();
                } else {
                    if ((selectedKey == -5) || (selectedKey == -6)) {
                        ListCursor listIter = AppState.canvas.currentMenu();
                        if ((!AppState.canvas.enterSubmenu()) && (listIter.isLeaf())) {
                            AppState.canvas.runSelected();
                        }
                        return;
                    }
                    if (selectedKey == -4) {
                        if (AppState.canvas.currentMenu().childCount() > 0) {
                            AppState.canvas.enterSubmenu();
                        }
                    } else if (selectedKey == -3) {
                        AppState.canvas.closeSubmenu();
                    }
                }
            }
        } else if (showingQueue) {
            if (selectedKey == -7) {
                showingQueue = false;
                AppState.loadFinished = true;
            } else if (selectedKey == -6) {
                if (audioList != null) {
                    // Cancels the selected download in audioList, then moves the selection up one
                    // so it stays on an entry of the shorter queue.
                    audioList.cancel(selectedIndex);
                    selectedIndex = Math.max(0, selectedIndex - 1);
                }
            } else if (selectedKey == -1) {
                selectedIndex = Math.max(0, selectedIndex - 1);
                if (selectedIndex < scrollIndex) {
                    scrollIndex = Math.max(0, scrollIndex - 1);
                }
            } else if (selectedKey == -2) {
                // The view scrolls once the selection reaches row 2 or beyond. In a queue of 5,
                // moving to row 3 sets scrollIndex to 2, which shows rows 2 and 3.
                selectedIndex = Math.min(audioList.getQueue().size() - 1, selectedIndex + 1);
                if (selectedIndex >= 2) {
                    scrollIndex = Math.min(audioList.getQueue().size() - 2, scrollIndex + 1);
                }
            }
        } else if (dialogShown) {
            // Dialog modes 0 and 3 come from the order and product dialogs, mode 1 from the song
            // details and mode 2 from plain messages. Before a task thread starts, requestState is
            // set to -1 and a synchronous repaint runs, so the status box shows while the task
            // works.
            switch (dialogMode) {
                case 0:
                    if (selectedKey == -7) {
                        dialogShown = false;
                        AppState.loadFinished = true;
                    } else if ((selectedKey == -6) || (selectedKey == -5)) {
                        switch (listType) {
                            case 1:
                                dialogShown = false;
                                requestState = -1;
                                AppState.loadFinished = true;
                                KuGouPlayer.engine.repaint();
                                KuGouPlayer.engine.serviceRepaints();
                                new Thread(new RingbackOrderTask(this)).start();
                                break;
                            case 2:
                                dialogShown = false;
                                requestState = -1;
                                AppState.loadFinished = true;
                                KuGouPlayer.engine.repaint();
                                KuGouPlayer.engine.serviceRepaints();
                                new Thread(new RingtoneOrderTask(this)).start();
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 1:
                    if ((selectedKey == -6) || (selectedKey == -5)) {
                        requestState = -1;
                        dialogShown = false;
                        AppState.loadFinished = true;
                        KuGouPlayer.engine.repaint();
                        KuGouPlayer.engine.serviceRepaints();
                        new Thread(new ConfirmOrderTask(this)).start();
                    } else if (selectedKey == -7) {
                        dialogShown = false;
                        AppState.loadFinished = true;
                    }
                    break;
                case 2:
                    if ((selectedKey == -6) || (selectedKey == -5)) {
                        dialogShown = false;
                        AppState.loadFinished = true;
                    }
                    break;
                case 3:
                    if (selectedKey == -7) {
                        dialogShown = false;
                        AppState.loadFinished = true;
                    } else if ((selectedKey == -6) || (selectedKey == -5)) {
                        dialogShown = false;
                        requestState = -1;
                        AppState.loadFinished = true;
                        KuGouPlayer.engine.repaint();
                        KuGouPlayer.engine.serviceRepaints();
                        new Thread(new ProductOrderTask(this)).start();
                    }
                    break;
                default:
                    break;
            }
            // Up and down reach the dialog selection in every mode, after the mode switch above
            // has run.
            if (selectedKey == -1) {
                dialog.selectPrev();
            } else {
                if (selectedKey == -2) {
                    dialog.selectNext();
                }
            }
        } else {
            // -6 opens the options menu. Its soft keys are chosen from the current depth, with 0
            // used at the root.
            if (selectedKey == -6) {
                KuGouPlayer.engine.refresh();
                AppState.redrawPending = true;
                if (currentPage != null) {
                    updateSoftKeys(currentPage.depth);
                } else {
                    updateSoftKeys(0);
                }
                AppState.canvas.setOpen(true);
            } else if (selectedKey == -5) {
                if ((currentItem = menu.getSelected()) != null) {
                    // Navigation rows are matched by title against the shared static items. A data
                    // row with the same title takes the same branch.
                    if (currentItem.getTitle().equals(backToMusicList.name)) {
                        // Setting firstLoad forces openSelected onto its first path, so the list
                        // reopens from its top page with a fresh history.
                        firstLoad = true;
                        currentPage = null;
                        history.removeAllElements();
                        listType = 2;
                        openSelected();
                    } else if (currentItem.getTitle().equals(toStartItem.name)) {
                        firstLoad = true;
                        currentPage = null;
                        history.removeAllElements();
                        listType = 1;
                        openSelected();
                    } else if (currentItem.getTitle().equals(backItem.name)) {
                        showRoot();
                    } else if (currentItem.getTitle().equals(prevItem.name)) {
                        goBack();
                    } else if (currentItem.getTitle().equals(backPageItem.name)) {
                        showPrevPage();
                    } else if (currentItem.getTitle().equals(nextItem.name)) {
                        showNextPage();
                    } else if (currentItem.kind == 1) {
                        if (listType == 0) {
                            openedFromRoot = true;
                            // At the root, listType is still 0, so the row index picks the list.
                            // Rows below ringEnd select type 2 and rows below musicEnd select type
                            // 1. A row at or past musicEnd leaves the type at 0. openedFromRoot
                            // marks that the list was entered from a root item rather than a header.
                            if (menu.getSelectedIndex() < ringEnd) {
                                listType = 2;
                            } else if (menu.getSelectedIndex() < musicEnd)
                                listType = 1;
                        }
                        openSelected();
                    } else if (currentItem.getTitle().equals(loadingRingtoneLabel.name)) {
                        listType = 1;
                        loadingRoot = false;
                        openedFromRoot = false;
                        openSelected();
                    } else if (currentItem.getTitle().equals(loadingMusicLabel.name)) {
                        listType = 2;
                        loadingRoot = false;
                        openedFromRoot = false;
                        openSelected();
                    } else {
                        // Any other row is a leaf. At the root the row index picks the list type,
                        // as for folder rows.
                        if (listType == 0) {
                            openedFromRoot = true;
                            if (menu.getSelectedIndex() < ringEnd) {
                                listType = 2;
                            } else if (menu.getSelectedIndex() < musicEnd)
                                listType = 1;
                        }
                        String mp3Name;
                        if ((listType == 2) && (currentItem.getUrl().endsWith(".mp3"))) {
                            mp3Name = currentItem.getTitle();
                            // The name is the text after the first separator character. When there
                            // is none, indexOf gives -1, start becomes 0 and the whole title is
                            // kept.
                            int start = mp3Name.indexOf("、") + 1;
                            mp3Name = mp3Name.substring(start);
                            // The confirmation alert appears only when enqueue reports that the
                            // entry was added.
                            if (audioList.enqueue(new PlaylistEntry(currentItem.getUrl(), mp3Name))) {
                                AppState.alerts.show(new DialogBox("Доступ", new StringBuffer().append("免费铃声「").append(mp3Name).append("」已被添加到下载列表").toString(), "确定", null, 26));
                            }
                        } else if ((listType == 2) && (currentItem.isRing == 1)) {
                            // A ring item in list type 2 fetches its details through
                            // DataFetchTask. Every other leaf goes to ListFetchTask. Both set
                            // listState to -1, reuse or create listLoader and arm a 30-second
                            // PageTimeoutTask.
                            ListItem item = new ListItem(currentItem);
                            listState = -1;
                            if (listLoader != null)
                                listLoader.close();
                            else {
                                listLoader = new HttpFetcher();
                            }
                            TimerTask detailTimeoutTask = new PageTimeoutTask(this);
                            timeout = new Timer();
                            timeout.schedule(detailTimeoutTask, 30000L);
                            log(url = item.url);
                            worker = new Thread(new DataFetchTask(this, url));
                            worker.setPriority(Thread.MAX_PRIORITY);
                            worker.start();
                        } else {
                            ListItem item = new ListItem(currentItem);
                            listState = -1;
                            if (listLoader != null)
                                listLoader.close();
                            else {
                                listLoader = new HttpFetcher();
                            }
                            TimerTask listTimeoutTask = new PageTimeoutTask(this);
                            timeout = new Timer();
                            timeout.schedule(listTimeoutTask, 30000L);
                            // A type 1 list appends "&mType=1&type=2", and any other type appends
                            // "&mType=2&type=2".
                            log(url = new StringBuffer().append(item.url).append("&mType=").append(listType == 1 ? "1" : "2").append("&type=2").toString());
                            worker = new Thread(new ListFetchTask(this, url));
                            worker.setPriority(Thread.MAX_PRIORITY);
                            worker.start();
                        }
                    }
                }
            } else if (selectedKey == -1) {
                menu.moveUp();
            } else if (selectedKey == -2) {
                menu.moveDown();
            } else if (selectedKey == -7) {
                goBack();
            }
        }
    }

    /**
     * Keys are ignored during a slide. The key is stored for tick to handle and the hold counter
     * restarts.
     */
    protected final void keyPressed(int keyCode) {
        if (animating)
            return;
        pendingKey = keyCode;
        pressedKey = keyCode;
        holdTicks = 0;
        heldKey = 0;
    }

    /**
     * A release before the hold threshold counts as a short press. tick has already handled it
     * through pendingKey, so releasedKey is only cleared there.
     */
    protected final void keyReleased() {
        if (holdTicks < AppState.holdThreshold) {
            releasedKey = pressedKey;
        }
        heldKey = 0;
        holdTicks = 0;
        pressedKey = 0;
    }

    /**
     * Rebuilds the menu for one page of currentList, starting at item index offset. The layout is
     * one navigation row, then up to pageSize items, then an optional "next" row, then an optional
     * return row. The slide starts first so that menuSnapshot holds the old page before the menu
     * is cleared. offset is clamped to 0, so showPrevPage can pass a negative offset safely.
     */
    private void showPage(boolean forward, int offset) {
        MenuItem backMenuItem;
        startSlide(forward);
        pageOffset = Math.max(0, offset);
        menu.clear();
        if (pageOffset != 0) {
            backPageItem.msg = 1;
            backMenuItem = new MenuItem(backPageItem);
            backMenuItem.setIcon(new ItemCommand(Resources.prevPageIcon));
            menu.add(backMenuItem);
        } else if ((currentPage != null) && (currentPage.depth != 0) && (pageOffset < pageSize)) {
            if (openedFromRoot) {
                addBackItem();
            } else {
                prevItem.msg = 1;
                backMenuItem = new MenuItem(prevItem);
                backMenuItem.setIcon(new ItemCommand(Resources.backIcon));
                menu.add(backMenuItem);
            }
        } else {
            loadingRoot = false;
            addBackItem();
        }
        pageEnd = Math.min(currentList.tracks.size(), pageOffset + pageSize);
        for (int listIndex = pageOffset; listIndex < pageEnd; listIndex++) {
            ListItem listItemInfo = (ListItem) currentList.tracks.elementAt(listIndex);
            backMenuItem = new MenuItem(listItemInfo);
            if (listItemInfo.msg == 1) {
                ItemCommand playCmd = new ItemCommand(Resources.folderIcon);
                backMenuItem.setFocusedIcon(playCmd);
                backMenuItem.setIcon(playCmd);
            }
            menu.add(backMenuItem);
        }
        if (pageEnd < currentList.tracks.size()) {
            nextItem.msg = 1;
            backMenuItem = new MenuItem(nextItem);
            backMenuItem.setIcon(new ItemCommand(Resources.nextPageIcon));
            menu.add(backMenuItem);
        }
        MenuItem currentItem;
        if ((!loadingRoot) && (currentPage != null) && (currentPage.depth != 0)) {
            if (listType == 2) {
                backToMusicList.msg = 1;
                currentItem = new MenuItem(backToMusicList);
                ItemCommand playCmd = new ItemCommand(Resources.folderIcon);
                currentItem.setIcon(playCmd);
                currentItem.setFocusedIcon(playCmd);
                menu.add(currentItem);
            } else if (listType == 1) {
                toStartItem.msg = 1;
                currentItem = new MenuItem(toStartItem);
                ItemCommand playCmd = new ItemCommand(Resources.folderIcon);
                currentItem.setIcon(playCmd);
                currentItem.setFocusedIcon(playCmd);
                menu.add(currentItem);
            }
        }
        if (menu.size() > 1)
            menu.setSelectedIndex(1);
        AppState.loadFinished = true;
    }

    private SearchState loadCached(String key) {
        if (key == null)
            return null;

        int[] length = new int[1];

        InputStream in;
        if ((in = CacheFiles.openCached(key, length)) == null)
            return null;

        // The buffer is sized from the length reported by openCached and filled completely; a
        // shorter file counts as a read error.
        byte[] data = new byte[length[0]];
        try {
            new DataInputStream(in).readFully(data);
            in.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
            return null;
        }
        InputStream xml = new ByteArrayInputStream(data);
        try {
            SearchState list;
            if ((list = ListParser.parse(xml)) == null)
                return null;
            if (list.code != 0)
                return null;
            if (list.tracks.size() > 0)
                return list;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private synchronized SearchState download(String url, String path) {
        if (downloader == null) {
            downloader = new HttpFetcher();
        }
        if (cancelled) {
            return null;
        }
        TimerTask downloadTimeoutTask = new FetchTimeoutTask(this);
        downloadTimeout = new Timer();
        downloadTimeout.schedule(downloadTimeoutTask, 30000L);
        if (cancelled) {
            return null;
        }
        try {
            downloader.open(url, AppState.fetchMode);
            downloadTimeout.cancel();
            if (cancelled) {
                return null;
            }
            if (downloader.isLoaded()) {
                InputStream xml = new ByteArrayInputStream(downloader.getData());
                SearchState list = ListParser.parse(xml);
                xml.close();
                if (list == null)
                    return null;
                log(new StringBuffer().append("old:").append(currentPage == null ? "" : currentPage.version).toString());
                if (list.code != 0)
                    return list;
                if ((list.tracks != null) && (list.tracks.size() > 0)) {
                    CacheFiles.save(path, downloader.getData());
                } else if ((list.albums == null) || (list.albums.size() <= 0)) {
                    if (list != null)
                        list.reset();
                    return null;
                }
                downloader.clear();
                log(new StringBuffer().append("new:").append(list.version).toString());
                log(new StringBuffer().append("ID:").append(list.id).toString());
                return list;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            if (downloadTimeout != null) {
                downloadTimeout.cancel();
            }
        }

        return null;
    }

    /**
     * Runs on each frame. It handles a pending key once, turns a long press into a repeating held
     * key, repeats up and down for the active layer, and then plays any slide to its end.
     */
    public final void tick() {
        if (pendingKey != 0) {
            handleKey(pendingKey);
            pendingKey = 0;
        }

        if (pressedKey != 0) {
            // The comparison uses the value before the increment. With a threshold of 3 the key
            // becomes held on the fifth tick, when 4 > 3.
            if (holdTicks++ > AppState.holdThreshold) {
                heldKey = pressedKey;
                pressedKey = 0;
            }
        } else if (releasedKey != 0) {
            releasedKey = 0;
        } else if (heldKey != 0) {
            int key = heldKey;
            if (AppState.canvas.isOpen()) {
                if (key == -1) {
                    AppState.canvas.moveUp();
                } else if (key == -2) {
                    AppState.canvas.moveDown();
                }
            } else if (showingQueue) {
                if (key == -1) {
                    selectedIndex = Math.max(0, selectedIndex - 1);
                    if (selectedIndex < scrollIndex) {
                        scrollIndex = Math.max(0, scrollIndex - 1);
                    }
                } else if (key == -2) {
                    selectedIndex = Math.min(audioList.getQueue().size() - 1, selectedIndex + 1);
                    if (selectedIndex >= 2) {
                        scrollIndex = Math.min(audioList.getQueue().size() - 2, scrollIndex + 1);
                    }
                }
            } else if (dialogShown) {
                if (key == -1) {
                    dialog.selectPrev();
                } else if (key == -2) {
                    dialog.selectNext();
                }
            } else if (loadState == -2) {
                if (key == -1) {
                    menu.moveUp();
                } else if (key == -2) {
                    menu.moveDown();
                }
            }
        }

        // Slide the old and new page across the screen
        while (animating) {
            // The whole slide runs inside this call, with a synchronous repaint per step. Each
            // step moves width / slideSteps pixels, for example 240 / 8 = 30 pixels over 8 steps,
            // and the end is clamped to exactly the width.
            int width = Resources.screenFrame.getWidth();
            if (slideRight) {
                slideOffset += width / AppState.slideSteps;
                if (slideOffset >= width) {
                    AppState.slideDone = true;
                    animating = false;
                    slideOffset = width;
                }
            } else {
                slideOffset -= width / AppState.slideSteps;
                if (slideOffset <= -width) {
                    AppState.slideDone = true;
                    animating = false;
                    slideOffset = (-width);
                }
            }
            AppState.loadFinished = true;
            KuGouPlayer.engine.repaint();
            KuGouPlayer.engine.serviceRepaints();
        }
        // The snapshot is needed only while the slide plays, so it is cleared and dropped
        // afterwards.
        if (menuSnapshot != null) {
            menuSnapshot.clear();
            menuSnapshot = null;
        }
    }

    /**
     * Returns -1 in the root state. In any other state currentPage must be set.
     */
    public final int getDepth() {
        if ((loadingRoot) && (currentPage == null)) {
            return -1;
        }
        return currentPage.depth;
    }

    /**
     * Picks the soft-key set from the depth (0 or deeper) and from whether the selected row is a
     * leaf (kind 0) other than row 0. For a leaf, list type 1 and type 2 get their own sets.
     * Without a loaded list the empty set is used.
     */
    private void updateSoftKeys(int depth) {
        if (currentList == null) {
            AppState.canvas.setSoftKeys(AppState.menuOptionsNone, Resources.softKeyStyles[0]);
            return;
        }
        if (depth == 0) {
            if ((menu.getSelectedIndex() != 0) && (menu.getSelected().kind == 0)) {
                switch (listType) {
                    case 1:
                        AppState.canvas.setSoftKeys(AppState.menuOptionsRing, Resources.softKeyStyles[0]);
                        break;
                    case 2:
                        AppState.canvas.setSoftKeys(AppState.menuOptionsMusic, Resources.softKeyStyles[0]);
                        return;
                    default:
                        break;
                }
                return;
            }
            AppState.canvas.setSoftKeys(AppState.menuOptionsOther, Resources.softKeyStyles[0]);
            return;
        }
        if ((menu.getSelectedIndex() != 0) && (menu.getSelected().kind == 0)) {
            switch (listType) {
                case 1:
                    AppState.canvas.setSoftKeys(AppState.menuDetailRing, Resources.softKeyStyles[0]);
                    break;
                case 2:
                    AppState.canvas.setSoftKeys(AppState.menuDetailMusic, Resources.softKeyStyles[0]);
                    return;
                default:
                    break;
            }
            return;
        }
        AppState.canvas.setSoftKeys(AppState.menuDetailOther, Resources.softKeyStyles[0]);
    }

    /**
     * Must run before the menu is cleared, because the snapshot copies the current rows. With
     * displayMode 2 no snapshot is taken and paint draws only the new menu.
     */
    private void startSlide(boolean right) {
        AppState.slideDone = true;
        if (AppState.displayMode != 2)
            menuSnapshot = new MenuList(menu);
        slideOffset = 0;
        animating = true;
        slideRight = right;
    }

    // Loads the pages queued on pageStack in the background
    public final void run() {
        // Polls once a second. pop takes the page pushed most recently first.
        while (true) {
            if (pageStack.isEmpty()) {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
                continue;
            }
            PageState pageToLoad;
            if ((pageToLoad = (PageState) pageStack.pop()).needsLoad) {
                loadState = -1;
            }
            KuGouPlayer.engine.repaint();
            KuGouPlayer.engine.serviceRepaints();
            // itemCount is the total of the last cached list shown, and requestUrl receives it.
            log(pageToLoad.requestUrl(itemCount));

            SearchState remote = download(pageToLoad.requestUrl(itemCount), pageToLoad.cachePath());
            if (pageToLoad.needsLoad) {
                if (remote != null) {
                    // Code 0 with tracks shows the page and moves forward. Code 0 with no tracks
                    // leaves the screen as it is. Code 1 releases the list quietly. Any other code
                    // marks a failure, and a null result counts as a failure unless the load was
                    // cancelled.
                    switch (remote.code) {
                        case 0:
                            if (remote.tracks.size() > 0) {
                                pageToLoad.id = remote.id;
                                pageToLoad.version = remote.version;
                                if (currentList != null) {
                                    currentList.reset();
                                    currentList = null;
                                }
                                currentList = remote;
                                // History grows only when the loaded page is deeper. A reload from
                                // command 69 keeps the same depth and adds nothing.
                                if ((currentPage != null) && (currentPage.depth < pageToLoad.depth)) {
                                    history.addElement(currentPage);
                                }
                                currentPage = pageToLoad;
                                showPage(true, 0);
                            }
                            loadState = -2;
                            break;
                        case 1:
                            remote.reset();
                            loadState = -2;
                            break;
                        default:
                            loadState = -3;
                            break;
                    }
                } else {
                    if (pageToLoad.needsLoad) {
                        loadState = -3;
                    }
                    if (cancelled) {
                        loadState = -2;
                    }
                }
                // Clearing the flag lets the next download run after a cancel.
                cancelled = false;
                log("OK");
            } else if (remote != null) {
                remote.reset();
            }
            pageToLoad.needsLoad = false;
            AppState.loadFinished = true;
        }
    }

    /**
     * "backto root" does nothing here and "toggle mark" toggles the item's mark. "into" closes the
     * options menu, acts on the command code and then passes the code to MarkManager.apply. 69
     * reloads the current page, 84, 85 and 87 act like the fire key, and 86 opens the download
     * queue.
     */
    public final void onResult(String cmdString, ListCursor currentItem) {
        resetKeys();
        if (!cmdString.equals("backto root")) {
            if (cmdString.equals("toggle mark")) {
                MarkManager.toggle(currentItem);
                return;
            }
            if (cmdString.equals("into")) {
                AppState.canvas.setOpen(false);
                int cmd;
                switch ((cmd = currentItem.getCommand())) {
                    case 66:
                        showNextPage();
                        break;
                    case 67:
                        showPrevPage();
                        break;
                    case 69:
                        // This requires a current page. Since its depth is unchanged, run()
                        // replaces the list without adding history.
                        currentPage.needsLoad = true;
                        pageStack.push(currentPage);
                        break;
                    case 84:
                    case 87:
                    case 85:
                        handleKey(-5);
                        break;
                    case 86:
                        if (audioList != null)
                            showingQueue = true;
                        break;
                    default:
                        break;
                }
                MarkManager.apply(cmd, canvas);
            }
        }
    }

    /**
     * The shared static item gets msg 1 each time it is added.
     */
    private void addBackItem() {
        backItem.msg = 1;
        MenuItem backMenuItem = new MenuItem(backItem);
        backMenuItem.setIcon(new ItemCommand(Resources.backIcon));
        menu.add(backMenuItem);
    }

    public final MenuList getMenu() {
        return menu;
    }

    public final boolean isLoadingRoot() {
        return loadingRoot;
    }

    /**
     * The screen is idle only when no operation is running or failed, the queue panel is closed
     * and no dialog is shown.
     */
    public final boolean isIdle() {
        if ((showingQueue) || (loadState != -2) || (listState != -2) || (requestState != -2) || (dialogShown)) {
            return false;
        }
        return true;
    }

    public final boolean isShowingQueue() {
        return showingQueue;
    }

    public final boolean hasError() {
        if ((loadState == -3) || (listState == -3)) {
            return true;
        }
        return false;
    }

    public final boolean isDialogShown() {
        return dialogShown;
    }

    public final boolean isRequesting() {
        if (requestState == -1) {
            return true;
        }
        return false;
    }

    public final boolean hasDownloads() {
        if (audioList != null) {
            if (audioList.getQueue().size() != 0) {
                return true;
            }
            return false;
        }
        return false;
    }

    private void resetKeys() {
        holdTicks = 0;
        heldKey = 0;
        releasedKey = 0;
        pendingKey = 0;
        pressedKey = 0;
    }

    private static void log(String str) {
        System.out.println(new StringBuffer().append("@").append(str).toString());
    }

    /**
     * Static accessors that take the screen as an argument let other classes in the package read
     * and set its private state.
     */
    static RingRequest getRingRequest(RingtoneListScreen screen) {
        return screen.ringRequest;
    }

    static DialogBox setDialog(RingtoneListScreen screen, DialogBox dialog) {
        screen.dialog = dialog;
        return dialog;
    }

    static int setDialogMode(RingtoneListScreen screen, int mode) {
        screen.dialogMode = mode;
        return mode;
    }

    /**
     * Always stores -2, which returns the request status box to idle.
     */
    static int resetRequestState(RingtoneListScreen screen, int state) {
        screen.requestState = -2;
        return -2;
    }

    static HttpFetcher getListLoader(RingtoneListScreen screen) {
        return screen.listLoader;
    }

    static int setListState(RingtoneListScreen screen, int state) {
        screen.listState = state;
        return state;
    }

    static Thread getWorker(RingtoneListScreen screen) {
        return screen.worker;
    }

    static Timer getTimeout(RingtoneListScreen screen) {
        return screen.timeout;
    }

    static OrderXmlParser getOrderParser(RingtoneListScreen screen) {
        return screen.orderParser;
    }

    static ProductInfo setProduct(RingtoneListScreen screen, ProductInfo product) {
        screen.product = product;
        return product;
    }

    static ProductInfo getProduct(RingtoneListScreen screen) {
        return screen.product;
    }

    /**
     * Status 0 builds the song details with a free or paid title. Status 1 shows a failure text
     * with no OK label. Any other status gives an empty body. Dialog mode 3 runs ProductOrderTask
     * on confirm.
     */
    static void showProductDialog(RingtoneListScreen screen, ProductInfo product) {
        if (product != null) {
            String title = "";
            StringBuffer buffer = new StringBuffer();
            String okLabel = null;
            switch (product.status) {
                case 0:
                    // The price is compared as a float, so "0" and "0.00" both give the free
                    // title. A non-numeric price throws NumberFormatException out of the method.
                    title = Float.parseFloat(product.price) == 0.0F ? "- 免费铃声 -" : "- 铃声下载 -";
                    buffer.append("下载免GPRS流量\n");
                    buffer.append("歌曲名:\n");
                    buffer.append(product.songName);
                    buffer.append("\n歌手名:\n");
                    buffer.append(product.singer);
                    buffer.append("\n产品价格(元):\n");
                    buffer.append(product.price);
                    okLabel = "确定";
                    break;
                case 1:
                    buffer.append("订购失败，请稍后重试");
                    break;
                default:
                    break;
            }
            screen.dialog = new DialogBox(title, buffer.toString(), okLabel, "Назад", 26);
            screen.dialogShown = true;
            screen.dialogMode = 3;
        }
    }

    static SongDownloader getAudioList(RingtoneListScreen screen) {
        return screen.audioList;
    }

    static boolean setDialogShown(RingtoneListScreen screen, boolean shown) {
        screen.dialogShown = true;
        return true;
    }

    static String getOrderUrl(RingtoneListScreen screen) {
        return screen.orderUrl;
    }

    static SongInfo getSong(RingtoneListScreen screen) {
        return screen.song;
    }

    static SongInfo setSong(RingtoneListScreen screen, SongInfo song) {
        screen.song = song;
        return song;
    }

    static OrderData getOrder(RingtoneListScreen screen) {
        return screen.order;
    }

    static RingRequest setRingRequest(RingtoneListScreen screen, RingRequest request) {
        screen.ringRequest = request;
        return request;
    }

    static HttpFetcher getDownloader(RingtoneListScreen screen) {
        return screen.downloader;
    }

    static OrderData setOrder(RingtoneListScreen screen, OrderData order) {
        screen.order = order;
        return order;
    }

    static DetailFetcher getDetailLoader(RingtoneListScreen screen) {
        return screen.detailLoader;
    }

    /**
     * Builds the order dialog. On code "000000" the details depend on listType, and orderUrl is set
     * to the order or download URL used by the follow-up task. The other listed codes show the
     * server message only. Any other code shows an empty body. dialogMode 0 runs RingbackOrderTask
     * or RingtoneOrderTask on confirm.
     */
    static void showOrderDialog(RingtoneListScreen screen, OrderData order) {
        if (order != null) {
            String title = "";
            StringBuffer buffer = new StringBuffer();
            String okLabel = null;
            if (order.code.equals("000000")) {
                switch (screen.listType) {
                    case 1:
                        // As in showProductDialog, the price is compared as a float and a
                        // non-numeric price throws.
                        title = Float.parseFloat(order.price) == 0.0F ? "- 免费彩铃 -" : "- 彩铃订购 -";
                        screen.orderUrl = order.url;
                        buffer.append("歌曲名:\n");
                        buffer.append(order.name);
                        buffer.append("\n歌手名:\n");
                        buffer.append(order.artist);
                        buffer.append("\n彩铃有效期至:\n");
                        buffer.append(order.validUntil);
                        buffer.append("\n产品价格(元):\n");
                        buffer.append(order.price);
                        okLabel = "订购";
                        break;
                    case 2:
                        title = Float.parseFloat(order.price) == 0.0F ? "- 免费铃声 -" : "- 铃声下载 -";
                        screen.orderUrl = order.url;
                        buffer.append("下载免GPRS流量\n");
                        buffer.append("歌曲名:\n");
                        buffer.append(order.name);
                        buffer.append("\n歌手名:\n");
                        buffer.append(order.artist);
                        buffer.append("\n产品价格(元):\n");
                        buffer.append(order.price);
                        okLabel = "确定";
                        break;
                    default:
                        break;
                }
            } else if (order.code.equals("999999")) {
                buffer.append(order.message);
            } else if (order.code.equals("900001")) {
                buffer.append(order.message);
            } else if (order.code.equals("900002")) {
                buffer.append(order.message);
            }
            screen.dialog = new DialogBox(title, buffer.toString(), okLabel, "Назад", 26);
            screen.dialogShown = true;
            screen.dialogMode = 0;
        }
    }

    /**
     * Builds the details dialog of a song reply, on the model of MusicPanel.applyOrder: status "1"
     * offers the order, which dialog mode 1 runs through ConfirmOrderTask; status "0" hands the
     * address to the platform; any other status shows an empty body.
     */
    static void showSongInfo(RingtoneListScreen screen, SongInfo info) {
        if (info == null) {
            return;
        }
        StringBuffer buffer = new StringBuffer();
        String okLabel = null;
        if (info.status.equals("1")) {
            buffer.append("歌曲名:\n").append(info.name).append("\n歌手名:\n").append(info.artist);
            buffer.append("\n彩铃有效期至:\n").append(info.expiry).append("\n产品价格(元):\n").append(info.price);
            okLabel = "订购";
        } else if (info.status.equals("0")) {
            try {
                // For status 0 the URL is handed to the platform and no dialog is shown.
                Strings.openUrl(info.url, KuGouPlayer.instance);
            } catch (ConnectionNotFoundException e) {
                e.printStackTrace();
            }
            return;
        }
        screen.dialog = new DialogBox("- 彩铃订购 -", buffer.toString(), okLabel, "Назад", 26);
        screen.dialogShown = true;
        // Mode 1 confirms an order through ConfirmOrderTask, and mode 2 only closes.
        screen.dialogMode = okLabel != null ? 1 : 2;
    }

    /**
     * Shows a plain message that the left soft key or fire closes (dialog mode 2).
     */
    static void showMessage(RingtoneListScreen screen, String title, String text) {
        screen.dialog = new DialogBox(title, text, "确定", null, 26);
        screen.dialogShown = true;
        screen.dialogMode = 2;
    }

    /**
     * Asks url for an order reply with the detail fetcher and reads it with the order parser; null
     * when no reply came.
     */
    static OrderData fetchOrder(RingtoneListScreen screen, String url) throws IOException {
        // Uses listLoader and orderParser, so show() must have run to create the parser. The
        // parsed order also replaces screen.order.
        screen.listLoader.open(url, AppState.fetchMode);
        if (!screen.listLoader.isLoaded() || screen.listLoader.getData() == null) {
            return null;
        }
        InputStream stream = new ByteArrayInputStream(screen.listLoader.getData());
        screen.listLoader.clear();
        screen.orderParser.parse(stream);
        stream.close();
        screen.order = screen.orderParser.getOrder();
        return screen.order;
    }

    /**
     * First queue entry drawn in the panel.
     */
    private int scrollIndex = 0;
    private Thread worker;
    private Timer timeout;
    private int screenWidth;
    private int screenHeight;
    private MainCanvas canvas;
    private CacheFiles fileCache;
    private MenuList menu;
    private MenuList menuSnapshot;
    private int pageOffset;
    private int pageEnd;
    /**
     * Items per list page. Paging and the next and previous rows depend on it.
     */
    private int pageSize = 20;
    private ListParser xmlParser;
    private SearchState currentList;
    private HttpFetcher downloader;
    private Timer downloadTimeout;
    private HttpFetcher listLoader;
    private DetailFetcher detailLoader;
    private OrderData order;
    private String orderUrl = "http://";
    private OrderXmlParser orderParser;
    private ProductInfo product;
    private SongInfo song;
    private RingRequest ringRequest;
    private DialogBox dialog;
    private Vector history;
    private boolean firstLoad;
    private PageState currentPage;
    /**
     * Shared by the UI thread, which pushes, and the loader thread, which pops. Stack extends
     * Vector, whose methods are synchronized.
     */
    private Stack pageStack;
    private boolean dialogShown;
    /**
     * requestState, listState and loadState each hold -2 for idle, -1 for running and -3 for
     * failed.
     */
    private int requestState;
    private int listState;
    private int loadState;
    /**
     * Set by a cancel during a page load and cleared by run() after the load ends.
     */
    private boolean cancelled;
    private int dialogMode;
    /**
     * These static rows are shared by every instance and matched by title in handleKey.
     */
    private static ListItem backItem = new ListItem("Назад");
    private static ListItem prevItem = new ListItem("Вверх");
    private static ListItem backPageItem = new ListItem("Пред. страница");
    private static ListItem nextItem = new ListItem("Вперед");
    private static ListItem backToMusicList = new ListItem("К списку мелодий");
    private static ListItem toStartItem = new ListItem("В начало");
    private int itemCount;
    private int pressedKey;
    private int pendingKey;
    private int releasedKey;
    private int heldKey;
    /**
     * Ticks since the key went down, compared against AppState.holdThreshold.
     */
    private int holdTicks;
    private boolean animating;
    private boolean slideRight;
    private int slideOffset;
    private SongDownloader audioList;
    private static ListItem loadingRingtoneLabel = new ListItem("Загрузка рингтона");
    private static ListItem loadingMusicLabel = new ListItem("Загрузка мелодии");
    /**
     * True while the root menu is shown and no list has been entered from it.
     */
    private boolean loadingRoot = false;
    /**
     * Set when a list is entered from a root item, so cancelling or failing a load returns to the
     * root and showPage offers the back-to-root row.
     */
    private boolean openedFromRoot = false;
    private int musicEnd;
    private int ringEnd;
    /**
     * 0 at the root, 1 for the list titled with the ringtone icon, 2 for the list titled with the
     * melody icon.
     */
    private int listType;
    /**
     * The page stored in history when a list is entered from its header.
     */
    private final PageState rootPage = new PageState();
    private boolean showingQueue;
    /**
     * Selected entry in the download queue panel.
     */
    private int selectedIndex = 0;
}
