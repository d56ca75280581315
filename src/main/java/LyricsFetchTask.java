/*
 * Runs one lyrics lookup for a song on the owner's runner thread. It asks LyricsFetcher.loadList
 * for a FetchResult, may store a song list in AppState, and for status 0 downloads the lyrics from
 * the result's URL, saves them and passes the saved path to owner.showLyrics. All work after the
 * first thread check runs while holding the lock of owner.runner. The task stops early whenever
 * the current thread is no longer owner.runner. It reports progress through shared AppState fields
 * and Painter status calls, and it arms a LyricsTimeoutTask on owner.timer for each download
 * attempt.
 */
import java.util.Timer;
import java.util.TimerTask;

final class LyricsFetchTask implements Runnable
{

    /**
     * Its name gives the saved file name, and it is passed to loadList.
     */
    private final LocalSong song;
    /**
     * Picks the lyric format: 0 downloads only krc, 2 tries krc and falls back to lrc when the krc
     * download does not load, and any other value downloads only lrc.
     */
    private final int mode;
    /**
     * With 0, the task stops before any download unless AppState.offline is set. With 2, the file
     * is saved but owner.showLyrics is skipped.
     */
    private final int variant;
    /**
     * Only sent to the server as the i query parameter through Painter.toText; the download timer
     * always uses a fixed 30000 ms.
     */
    private final long timeoutMillis;
    /**
     * Supplies runner, timer and the connector; whether runner is the current thread decides if
     * this task may still act.
     */
    private final LyricsFetcher owner;

    LyricsFetchTask(LyricsFetcher owner, LocalSong song, int mode, int variant, long timeoutMillis)
    {
        this.owner = owner;
        this.song = song;
        this.mode = mode;
        this.variant = variant;
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * fetching is set before the thread check, but finished is set only at the end. Every early
     * return below leaves finished untouched.
     */
    public final void run()
    {
        AppState.fetching = true;
        AppState.fetchState = 0;
        Thread current = Thread.currentThread();
        // The runner identity is checked again before the download and on each loop pass, so a
        // replaced runner stops between steps.
        if(current != owner.runner){
            return;
        }
        synchronized(owner.runner)
        {
            if(AppState.showText || AppState.fetchState == 0){
                Painter.setState(0);
            }
            FetchResult result;
            // A null result skips to the final flags, setting finished with nothing shown.
            if((result = LyricsFetcher.loadList(owner, song)) != null)
            {
                LyricsFetcher.log("\u83b7\u53d6\u5217\u8868\u6210\u529f");
                // Items are saved for every non-null result, before the list or the status is
                // looked at.
                Strings.saveItems(result.getItems());
                // A list is adopted only when none is held yet. Kind 1 stores it, kind 2 also
                // marks it special, and any other kind leaves AppState unchanged.
                if(result.getList() != null && !AppState.hasList)
                {
                    if(result.getKind() == 1)
                    {
                        AppState.list = result.getList();
                        AppState.hasList = true;
                        AppState.alerts.show(17);
                    } else
                    if(result.getKind() == 2)
                    {
                        AppState.isSpecial = true;
                        AppState.list = result.getList();
                        AppState.hasList = true;
                        AppState.alerts.show(17);
                    }
                    // A special list ends the task here, with no download, no status message and
                    // finished unset; isSpecial may also be left over from an earlier run.
                    if(AppState.isSpecial)
                    {
                        AppState.fetching = false;
                        return;
                    }
                }
                if(AppState.showText || AppState.fetchState == 0){
                    Painter.setState(2);
                }
                // Status 0 carries a download URL, 1 shows messages[25], 100 does nothing, and any
                // other status shows the result's own message.
                switch(result.getStatus())
                {
                    case 0:
                        if(current != owner.runner){
                            return;
                        }
                        LyricsFetcher.log((new StringBuffer()).append("\u4E0B\u8F7D\u5730\u5740:").append(result.getUrl()).toString());
                        // A null URL falls through to the final flags with nothing downloaded.
                        if(result.getUrl() != null)
                        {
                            boolean krc = false;
                            if(mode == 0 || mode == 2){
                                krc = true;
                            }
                            String path;
                            // The loop makes a second pass only in mode 2 after a krc attempt
                            // fails to load, with krc cleared so both the extension and the k
                            // parameter switch to lrc. Every other outcome breaks with path set or
                            // returns.
                            do
                            {
                                String name = Painter.fileName(song.getName(), krc ? "krc" : "lrc");
                                String libraryPath = Painter.lyricsPath(name, (new StringBuffer()).append(AppState.libraryDir).append("KuGou/lyrics/").toString());
                                if(variant == 0 && !AppState.offline)
                                {
                                    if(AppState.showText){
                                        AppState.lastText = AppState.messages[9];
                                    } else{
                                        Painter.showStatus(AppState.messages[9], 50);
                                    }
                                    AppState.fetching = false;
                                    return;
                                }
                                if(current != owner.runner){
                                    return;
                                }
                                try
                                {
                                    LyricsFetcher.log("\u8054\u7f51\u4e0b\u8f7d\u6b4c\u8bcd");
                                    // Each attempt schedules its timeout 30 seconds out on a fresh
                                    // Timer stored in owner.timer, which the failure paths cancel
                                    // and clear.
                                    TimerTask task = new LyricsTimeoutTask(this);
                                    owner.timer = new Timer();
                                    owner.timer.schedule(task, 30000L);
                                    int eq = result.getUrl().lastIndexOf('=');
                                    int dot = result.getUrl().lastIndexOf('.');
                                    String prefix = result.getUrl().substring(0, eq + 1);
                                    String q = result.getUrl().substring(eq + 1, dot);
                                    String encodedQuery = UrlEncoder.encode(q, "UTF-8");
                                    String suffix = result.getUrl().substring(dot);
                                    String iParam = (new StringBuffer()).append("&i=").append(Painter.toText(timeoutMillis)).toString();
                                    String kParam = (new StringBuffer()).append("&k=").append(krc ? 1 : 0).toString();
                                    String fullUrl = (new StringBuffer()).append(prefix).append(encodedQuery).append(suffix).append(iParam).append(kParam).toString();
                                    LyricsFetcher.log((new StringBuffer()).append("\u8054\u7f51\u4e0b\u8f7d:").append(fullUrl).toString());
                                    LyricsFetcher.getConnector(owner).open(fullUrl, AppState.fetchMode);
                                    // Only a loaded connector counts as success. Otherwise either
                                    // the lrc retry or the failure message follows.
                                    if(LyricsFetcher.getConnector(owner).isLoaded())
                                    {
                                        LyricsFetcher.log("\u4E0B\u8F7D\u6B4C\u8BCD\u6210\u529F!");
                                        // If the data folder under defaultDrive exists, the file
                                        // goes to the library lyrics path, falling back to the
                                        // bare name if that save fails; without the folder it goes
                                        // straight to the bare name. Unless plainText is set, the
                                        // chosen path is first passed through Painter.convert.
                                        if(CacheFiles.exists((new StringBuffer()).append(AppState.defaultDrive).append("KuGou/data/").toString()))
                                        {
                                            if(!AppState.plainText){
                                                libraryPath = Painter.convert(libraryPath, true);
                                            }
                                            // krc bytes are written as received. lrc bytes are
                                            // decoded with the platform default charset and passed
                                            // through LyricsFetcher.encode before saving.
                                            if(CacheFiles.save(libraryPath, krc ? LyricsFetcher.getConnector(owner).getData() : LyricsFetcher.encode(new String(LyricsFetcher.getConnector(owner).getData()))))
                                            {
                                                path = libraryPath;
                                            } else
                                            {
                                                if(!AppState.plainText){
                                                    name = Painter.convert(name, true);
                                                }
                                                // The result of this save is not checked; path
                                                // becomes the bare name either way.
                                                CacheFiles.save(name, krc ? LyricsFetcher.getConnector(owner).getData() : LyricsFetcher.encode(new String(LyricsFetcher.getConnector(owner).getData())));
                                                path = name;
                                            }
                                        } else
                                        {
                                            if(!AppState.plainText){
                                                name = Painter.convert(name, true);
                                            }
                                            CacheFiles.save(name, krc ? LyricsFetcher.getConnector(owner).getData() : LyricsFetcher.encode(new String(LyricsFetcher.getConnector(owner).getData())));
                                            path = name;
                                        }
                                        LyricsFetcher.log((new StringBuffer()).append("\u4fdd\u5b58\u6b4c\u8bcd\u5230").append(path).toString());
                                        LyricsFetcher.getConnector(owner).clear();
                                        break;
                                    }
                                    // Mode 2 retries once as lrc after a failed krc attempt,
                                    // cancelling this attempt's timer first so that only one
                                    // timeout is pending.
                                    if(mode == 2 && krc)
                                    {
                                        owner.timer.cancel();
                                        owner.timer = null;
                                        krc = false;
                                        continue;
                                    }
                                    owner.timer.cancel();
                                    owner.timer = null;
                                    if(AppState.showText){
                                        AppState.lastText = AppState.messages[8];
                                    } else{
                                        Painter.showStatus(AppState.messages[8], 50);
                                    }
                                    AppState.fetching = false;
                                    return;
                                }
                                catch(NullPointerException e)
                                {
                                    if(owner.timer != null)
                                    {
                                        owner.timer.cancel();
                                        owner.timer = null;
                                    }
                                    if(LyricsFetcher.getConnector(owner) != null){
                                        LyricsFetcher.getConnector(owner).close();
                                    }
                                    return;
                                }
                                catch(Exception e)
                                {
                                    if(owner.timer != null)
                                    {
                                        owner.timer.cancel();
                                        owner.timer = null;
                                    }
                                    if(LyricsFetcher.getConnector(owner) != null){
                                        LyricsFetcher.getConnector(owner).close();
                                    }
                                    if(AppState.showText){
                                        AppState.lastText = AppState.messages[8];
                                    } else{
                                        Painter.showStatus(AppState.messages[8], 50);
                                    }
                                    AppState.fetching = false;
                                    return;
                                }
                            } while(true);
                            // Any variant other than 2 passes the saved path to showLyrics with
                            // labels[2] and 20.
                            if(variant != 2){
                                owner.showLyrics(path, Resources.labels[2], 20);
                            }
                        }
                        break;

                    case 1:
                        if(AppState.showText){
                            AppState.lastText = AppState.messages[25];
                        } else{
                            Painter.showStatus(AppState.messages[25], 50);
                        }
                        break;

                    case 100: 
                        break;

                    default:
                        if(AppState.showText){
                            AppState.lastText = result.getMessage();
                        } else{
                            Painter.showStatus(result.getMessage(), 50);
                        }
                        break;
                }
            }
        }
        // Reached only when the switch completes or loadList returned null.
        AppState.finished = true;
        AppState.fetching = false;
    }

    /**
     * Gives code outside this class access to a task's owner.
     */
    static LyricsFetcher getOwner(LyricsFetchTask task)
    {
        return task.owner;
    }
}
