/*
 * Starts the application. The constructor stores the instance and display in statics, reads screen
 * and font metrics into AppState, and then, before creating the engine, picks a text profile, a
 * key mode and list metrics from the device's platform property. The lifecycle methods pause,
 * resume and destroy that engine and keep the paused flag; startApp also makes the engine the
 * current screen.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class KuGouPlayer extends MIDlet
{
    public static KuGouPlayer instance;

    public static Display display;

    public static boolean ready;

    public static boolean paused;

    public static PlayerEngine engine;

    public KuGouPlayer()
    {
        instance = this;
        display = Display.getDisplay(this);

        AppState.screenWidth = Painter.getScreenWidth();
        AppState.screenHeight = Painter.getScreenHeight();

        AppState.font = Painter.getFont("GB2312");
        AppState.fontMetrics = Painter.getFontMetrics();

        String oem = null;
        try
        {
            // A missing property or any exception leaves oem null, so the default below applies;
            // the value is trimmed before it goes to Strings.
            oem = getAppProperty("oem");
        }
        catch (Exception e)
        {
        }
        if (null == oem)
        {
            oem = "wappush";
        }
        Strings.setOem(oem.trim());

        String platform = null;
        try
        {
            platform = System.getProperty("microedition.platform");
        }
        catch (Exception e)
        {
        }
        // Passed in its original case; only the local copy is lower-cased for the prefix tests.
        Strings.setPlatform(platform);

        if (null != platform)
        {
            platform = platform.toLowerCase();
            if (platform.startsWith("sonyericsson"))
            {
                // In this family the helper test picks the profile and whether legacyKeys is on;
                // every other branch turns legacyKeys on.
                if (Painter.isSonyJp5(platform))
                {
                    Strings.setProfile("SE_JP5");
                    AppState.legacyKeys = false;
                }
                else
                {
                    Strings.setProfile("SE_JP6");
                    AppState.legacyKeys = true;
                }
                AppState.platform = 1;
                AppState.maxItems = 15;
                AppState.itemHeight = 5;
                AppState.gap = 4;
            }
            else if (platform.startsWith("nokia"))
            {
                Strings.setProfile("S40MAX");
                // Platform 3 when the string contains s60, otherwise 2.
                if (platform.indexOf("s60") != -1)
                {
                    AppState.platform = 3;
                }
                else
                {
                    AppState.platform = 2;
                }
                AppState.legacyKeys = true;
                AppState.maxItems = 8;
                AppState.itemHeight = 2;
                AppState.gap = 4;
            }
            else
            {
                Strings.setProfile("J2ME");
                AppState.platform = 4;
                AppState.legacyKeys = true;
                AppState.maxItems = 12;
                AppState.itemHeight = 3;
                AppState.gap = 4;
            }
        }
        else
        {
            // With no platform property the generic profile is used, but with the smaller list
            // metrics (8 items) rather than the 12 given to an unrecognised platform.
            Strings.setProfile("J2ME");
            AppState.platform = 4;
            AppState.legacyKeys = true;
            AppState.maxItems = 8;
            AppState.itemHeight = 2;
            AppState.gap = 4;
        }

        engine = new PlayerEngine();
    }

    protected void destroyApp(boolean unconditional)
    {
        // notifyDestroyed runs even when no engine exists.
        if (engine != null)
        {
            engine.destroy();
        }
        notifyDestroyed();
    }

    protected void pauseApp()
    {
        // Relies on the engine the constructor built; unlike destroyApp there is no null check.
        engine.pause();
        paused = true;
    }

    protected void startApp()
    {
        engine.resume();
        display.setCurrent(engine);
        paused = false;
    }

    public final void quit()
    {
        // An unconditional destroy, so the engine is torn down before notifyDestroyed.
        destroyApp(true);
    }
}
