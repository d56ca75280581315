/*
 * Keeps the program's shared state in public static fields: start-up and mode flags, player and
 * network options, the single screens and stores, file locations, and fixed tables for keys,
 * commands, menus and texts. Any class reads and writes these fields directly, with no locking, so
 * a background fetch task and the UI thread see the same values; the fetch tasks shown here read
 * fetchMode and set loadFinished. The static initializer fills every final table and the start
 * values. Fields set neither there nor at their declaration begin at Java defaults: false, zero or
 * null.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class AppState {
    public static boolean initialized;
    /**
     * Starts at 1 rather than the zero default.
     */
    public static int currentMode = 1;
    public static int focusIndex;
    public static int lastKey;
    public static byte soundMode;
    public static byte vibrateMode;
    public static byte ringMode;
    public static boolean autoPlay;
    public static boolean repeatAll;
    public static boolean shuffle;
    public static boolean showHints;
    public static boolean loggedIn;
    public static boolean networkBusy;
    public static int retryCount;
    public static String userName;
    public static int loadProgress;
    public static boolean hasUpdate;
    public static boolean isDownloading;
    public static MainScreen mainScreen;
    public static boolean soundEnabled;
    public static boolean vibrateEnabled;
    public static boolean backlightOn;
    public static int cacheSize;
    public static int maxItems;
    public static PlayerCanvas canvas;
    public static MusicStore musicStore;
    public static Settings settings;
    public static UpdateChecker updateChecker;
    public static HistoryStore historyStore;
    public static MusicPanel musicPanel;
    public static RingtoneListScreen loader;
    public static SaveManager saver;
    public static String[][] menuItems;
    public static final String[] aboutLines = {"Перевод на русский Алекс", "Версия 2.12", "Сайт: translator.example", "ICQ 000000000"};
    public static boolean offline = false;
    public static String[] pathCache;
    public static String[] drivePaths;
    public static String defaultDrive;
    public static String appDir;
    public static String bgImageDir;
    public static String serviceDir;
    public static String ringsDir;
    public static String rcListFile;
    /**
     * Parallel to audioMimeTypes: index i of one pairs with index i of the other, so both must
     * keep their 11 entries in step. An extension repeats where it has two MIME spellings; for
     * example, indices 0 and 1 are both mp3, for audio/mpeg and audio/mpeg3.
     */
    public static final String[] audioExtensions;
    public static final String[] audioMimeTypes;
    public static String[] nameCache;
    public static String[] extCache;
    public static final byte[] keyTable;
    /**
     * Has 32 entries, the same count as the rows of groupMap and subGroupMap, so one index reaches
     * a matching slot in all three tables.
     */
    public static final int[] entryCommands;
    /**
     * The first 13 rows hold 3, 3, 3, 3, 6, 5, 0, 0, 4, 0, 7, 0 and 4 values, and rows 13 to 31
     * are empty.
     */
    public static final int[][] groupMap;
    /**
     * Row i holds one inner list per value in groupMap row i, so changing the length of a groupMap
     * row means changing the matching row here too. The only non-empty inner list, at [1][0],
     * repeats the values of groupMap row 3.
     */
    public static final int[][][] subGroupMap;
    /**
     * These nine lists have seven entries each and all end in 6, 26, 7, 9, differing only in their
     * first three values. menuMain and menuSearch hold the same values.
     */
    public static final byte[] menuMain;
    public static final byte[] menuSearch;
    public static final byte[] menuRing;
    public static final byte[] menuMusic;
    public static final byte[] menuSettings;
    public static final byte[] menuHistory;
    public static final byte[] menuHelp;
    public static final byte[] menuPlay;
    public static final byte[] menuEdit;
    // The soft-key sets of the catalogue: Options (no refresh) at depth 0, Detail deeper; Ring and
    // Music when a plain item of a ringtone or melody list is focused, Other for any other row.
    public static final byte[] menuOptionsOther;
    public static final byte[] menuOptionsRing;
    public static final byte[] menuOptionsMusic;
    /**
     * Holds the same six values as menuOptionsOther.
     */
    public static final byte[] menuOptionsNone;
    /**
     * Each Detail list is the matching Options list with 16 inserted before the shared tail 6, 26,
     * 7, 9, giving seven entries instead of six.
     */
    public static final byte[] menuDetailRing;
    public static final byte[] menuDetailMusic;
    public static final byte[] menuDetailOther;
    public static final byte[] sequenceA;
    public static final byte[] sequenceB;
    public static final byte[] sequenceC;
    public static boolean[] selectedFlags;
    public static MarkManager markManager;
    public static boolean dirty;
    public static int scrollTop;
    public static int scrollLeft;
    public static int lineHeight;
    public static int fontHeight;
    public static int itemWidth;
    public static int itemHeight;
    public static boolean focusLocked;
    public static boolean pressed;
    public static Image background;
    public static int cursorX;
    public static int cursorY;
    public static boolean cursorVisible;
    public static byte colorMode;
    public static boolean fullscreen;
    public static boolean showBorder;
    public static String lastPrompt;
    public static boolean animate;
    /**
     * Eight key bytes. cipherBuffer is allocated with the same length of eight, and cipherOffset
     * starts at 0.
     */
    public static final byte[] cipherKeyBytes;
    public static byte[] cipherBuffer;
    public static int cipherOffset;
    /**
     * Four ints each; titleRect and okRect differ only in their first value, 0 against 210.
     */
    public static final int[] titleRect;
    public static final int[] okRect;
    public static boolean busyFlag;
    public static boolean loadingFlag;
    public static String pendingUrl;
    /**
     * Set to true by the fetch tasks after a reply has been handled; nothing in those tasks resets
     * it.
     */
    public static boolean loadFinished;
    public static boolean saveRequested;
    public static int retries;
    /**
     * Starts at -1, below any row index, while hasSelection starts false.
     */
    public static int selectedRow;
    public static boolean hasSelection;
    public static boolean searchActive;
    public static int columnCount;
    public static int rowCount;
    public static boolean cancelled;
    public static String lastText;
    public static String currentText;
    public static Vector itemList;
    public static int itemTotal;
    public static int itemOffset;
    /**
     * Starts at -1L rather than 0.
     */
    public static long lastTick;
    public static long nextTick;
    public static boolean resumeOnShow;
    public static boolean showNotice;
    public static int noticeLevel;
    public static int noticeCount;
    /**
     * Six entries that include the leading dot and list both lower and upper case, unlike
     * audioExtensions, which have no dot and only lower case.
     */
    public static final String[] imageExtensions;
    public static EqualizerView equalizer;
    public static RingtoneLoader ringtoneLoader;
    public static String keyBuffer;
    /**
     * Two rows of four ints; the first row shares its second and fourth values, 290 and 30, with
     * titleRect and okRect.
     */
    public static final int[][] buttonRects;
    public static String lastCode;

    public static int volumeLevel;
    public static int lastPlayed;
    public static int playCount;
    public static int bufferSize;
    public static String lastError;
    public static int errorCode;
    public static long startTime;
    public static boolean timerRunning;
    public static int pageSize;
    public static int pageNum;
    /**
     * The list and order fetch tasks pass this as the fetcher's mode. A value of 1 connects
     * straight to the URL; any other value routes through the gateway with the real host in a
     * header. It is never set in this class, so it starts at 0, the gateway route.
     */
    public static int fetchMode;
    public static int connectTimeout;
    public static boolean sslEnabled;
    public static int dataRate;
    public static boolean secure;
    public static boolean debugMode;
    public static long lastCheck;
    public static boolean firstRun;
    public static int langIndex;
    public static String proxyHost;
    public static String baseHost;
    public static int maxRetry;
    public static boolean connected;
    public static int queueSize;
    public static boolean paused;
    public static boolean profileLoaded;
    public static boolean keyLocked;
    public static boolean menuOpen;
    public static int selectedTab;
    public static boolean volumeMuted;
    public static boolean scrollLocked;
    public static boolean darkTheme;
    public static boolean animations;
    public static boolean confirmExit;
    public static long uptime;

    public static int screenWidth;
    public static int screenHeight;
    public static javax.microedition.lcdui.Font font;
    /**
     * Height in pixels of one line of font.
     */
    public static int fontMetrics;
    /**
     * Device family picked at start: 1 Sony Ericsson, 2 Nokia S40, 3 Nokia S60, 4 any other.
     */
    public static int platform;
    public static boolean legacyKeys;
    public static int gap;
    /**
     * Texts shown by index through the dialog queue or the status line.
     */
    public static final String[] messages;
    public static boolean showText;
    /**
     * The dialog queue.
     */
    public static DialogQueue alerts;
    public static boolean fetching;
    public static int fetchState;
    public static boolean finished;
    public static boolean hasList;
    public static Vector list;
    public static boolean isSpecial;
    public static boolean plainText;
    public static String libraryDir;
    public static boolean slideDone;
    public static int slideSteps;
    public static int holdThreshold;
    public static int displayMode;
    public static boolean redrawPending;
    public static int bgMode;
    public static Image bgTexture;
    public static int bgTexX;
    public static int bgTexY;
    public static String userId;
    public static String host;
    public static int port;
    public static boolean storeFlag;
    public static String lastDownloaded;
    public static int pendingIndex;
    public static boolean needsImages;
    public static boolean lowMemory;
    public static boolean checking;

    static {
        initialized = false;
        showHints = true;
        // Two drive roots, of which defaultDrive is the first. The folder and list paths below are
        // relative, with no drive root.
        drivePaths = new String[]{"e:/", "c:/"};
        defaultDrive = "e:/";
        bgImageDir = "KuGou/bgimages/";
        serviceDir = "KuGou/service/";
        ringsDir = "KuGou/rings/";
        rcListFile = "KuGou/rc.list";
        audioExtensions = new String[]{"mp3", "mp3", "aac", "wma", "wma", "wav", "wav", "amr", "m4a", "mid", "midi"};
        audioMimeTypes = new String[]{"audio/mpeg", "audio/mpeg3", "audio/aac", "audio/ms-wma", "audio/x-ms-wma", "audio/wav", "audio/x-wav", "audio/amr", "audio/mp4", "audio/midi", "audio/midi"};
        keyTable = new byte[]{64, 17, 10, 59, 53, 54, 49, 37, 35, 8, 18, 1, 0, 44, 27, 13, 46};
        entryCommands = new int[]{41, 61, 14, 36, 57, 57, 58, 23, 60, 56, 31, 65, 57, 66, 67, 68, 69, 71, 72, 73, 74, 75, 76, 77, 78, 79, 81, 83, 84, 85, 86, 87};
        groupMap = new int[][]{new int[]{29, 6, 5}, new int[]{36, 39, 38}, new int[]{16, 15, 34}, new int[]{11, 28, 45}, new int[]{55, 40, 33, 7, 48, 22}, new int[]{55, 40, 7, 47, 22}, new int[0], new int[0], new int[]{3, 50, 9, 82}, new int[0], new int[]{30, 2, 4, 24, 25, 62, 63}, new int[0], new int[]{55, 40, 48, 22},
                new int[0], new int[0], new int[0], new int[0], new int[0],
                new int[0], new int[0], new int[0], new int[0], new int[0],
                new int[0], new int[0], new int[0], new int[0], new int[0],
                new int[0], new int[0], new int[0], new int[0]};
        subGroupMap = new int[][][]{new int[][]{new int[0], new int[0], new int[0]}, new int[][]{new int[]{11, 28, 45}, new int[0], new int[0]}, new int[][]{new int[0], new int[0], new int[0]}, new int[][]{new int[0], new int[0], new int[0]}, new int[][]{new int[0], new int[0], new int[0], new int[0], new int[0], new int[0]}, new int[][]{new int[0], new int[0], new int[0], new int[0], new int[0]}, new int[0][], new int[0][], new int[][]{new int[0], new int[0], new int[0], new int[0]}, new int[0][], new int[][]{new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0]}, new int[0][], new int[][]{new int[0], new int[0], new int[0], new int[0]},
                new int[0][], new int[0][], new int[0][], new int[0][], new int[0][],
                new int[0][], new int[0][], new int[0][], new int[0][], new int[0][],
                new int[0][], new int[0][], new int[0][], new int[0][], new int[0][],
                new int[0][], new int[0][], new int[0][], new int[0][]};
        menuMain = new byte[]{10, 8, 0, 6, 26, 7, 9};
        menuSearch = new byte[]{10, 8, 0, 6, 26, 7, 9};
        menuRing = new byte[]{10, 8, 3, 6, 26, 7, 9};
        menuMusic = new byte[]{10, 8, 1, 6, 26, 7, 9};
        menuSettings = new byte[]{8, 4, 3, 6, 26, 7, 9};
        menuHistory = new byte[]{8, 4, 1, 6, 26, 7, 9};
        menuHelp = new byte[]{8, 2, 3, 6, 26, 7, 9};
        menuPlay = new byte[]{8, 5, 1, 6, 26, 7, 9};
        menuEdit = new byte[]{8, 12, 1, 6, 26, 7, 9};
        menuOptionsOther = new byte[]{31, 30, 6, 26, 7, 9};
        menuOptionsRing = new byte[]{29, 30, 6, 26, 7, 9};
        menuOptionsMusic = new byte[]{28, 30, 6, 26, 7, 9};
        menuOptionsNone = new byte[]{31, 30, 6, 26, 7, 9};
        menuDetailRing = new byte[]{29, 30, 16, 6, 26, 7, 9};
        menuDetailMusic = new byte[]{28, 30, 16, 6, 26, 7, 9};
        menuDetailOther = new byte[]{31, 30, 16, 6, 26, 7, 9};
        sequenceA = new byte[]{17, 18, 9};
        sequenceB = new byte[]{17, 9};
        sequenceC = new byte[]{19, 20, 21, 22, 23, 24, 25};
        dirty = false;
        focusLocked = false;
        pressed = false;
        cursorX = 0;
        cursorY = 0;
        cursorVisible = false;
        showBorder = true;
        animate = true;
        cipherKeyBytes = new byte[]{15, 18, 124, 52, 102, 113, 125, 94};
        cipherBuffer = new byte[8];
        cipherOffset = 0;
        titleRect = new int[]{0, 290, 30, 30};
        okRect = new int[]{210, 290, 30, 30};
        busyFlag = false;
        loadingFlag = false;
        selectedRow = -1;
        hasSelection = false;
        searchActive = false;
        columnCount = 1;
        lastText = "";
        currentText = "";
        lastTick = -1L;
        noticeCount = 0;
        imageExtensions = new String[]{".jpg", ".kpg", ".png", ".JPG", ".KPG", ".PNG"};
        keyBuffer = "";
        buttonRects = new int[][]{new int[]{40, 290, 160, 30}, new int[]{40, 200, 94, 20}};
        messages = new String[]{"", "", "", "", "", "", "", "",
                "Не удалось загрузить текст песни", "Загрузка текстов отключена", "", "Мало памяти для фоновых картинок",
                "", "", "", "", "", "Получен список текстов",
                "", "", "Файл песни не найден", "", "Ошибка загрузки, повтор попытки", "",
                "", "Текст песни не найден"};
        // Assigned after defaultDrive in this block, so it starts as the same drive root. Moving
        // this line above defaultDrive's assignment would leave it null, because static
        // assignments run in order.
        libraryDir = defaultDrive;
        slideSteps = 4;
        holdThreshold = 5;
        userId = "";
        host = "m.ringtones.example";
        // 80 is the standard HTTP port, matching the plain http URLs the fetcher builds.
        port = 80;
        needsImages = true;
    }
}
