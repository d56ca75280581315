/*
 * Checks for background images in the background. checkUpdate does nothing on a day not after the
 * stored one; otherwise it stops earlier work and starts a low-priority worker only when the image
 * directory has no matching file, images are needed and memory is not low. fetchResponse fetches
 * the list from the configured host and port and parses it into a ResultList. The static accessors
 * give the worker's runnable access to the private worker, timer, connector and url.
 */
import java.io.InputStream;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Timer;

public final class UpdateChecker
{
    private RequestQueue parser;

    private String url;

    private Thread worker;

    private Timer timer;

    private HttpFetcher connector;

    public UpdateChecker()
    {
        this.parser = new RequestQueue();
        this.connector = new HttpFetcher();
    }

    public final void checkUpdate(boolean first)
    {
        int[] last = DateUtil.getStoredDay();

        Calendar now = Calendar.getInstance(TimeZone.getDefault());
        final int year = now.get(Calendar.YEAR);
        final int month = now.get(Calendar.MONTH);
        final int day = now.get(Calendar.DAY_OF_MONTH);

        // Each field is compared separately, and the method returns only when year, month and day
        // are all at or below the stored ones. A later month with a smaller day number goes on,
        // because the month test fails.
        if (year <= last[0] && month <= last[1] && day <= last[2])
        {
            return;
        }

        // Clears any earlier timer and connection before a new worker can start.
        stop();

        CacheFiles cache = new CacheFiles();
        String[] files = cache.list(AppState.defaultDrive + AppState.bgImageDir, AppState.imageExtensions, 1);

        // A cached image, or no need for images, ends the check without starting a worker.
        if (files.length > 0 || !AppState.needsImages)
        {
            return;
        }
        else
        {
            if (AppState.lowMemory)
            {
                // Low memory shows message 11 and starts nothing.
                Painter.showStatus(AppState.messages[11], 50);
                return;
            }
            else
            {
                worker = new Thread(new UpdateRunnable(this, false));
            }
        }

        if (worker != null)
        {
            worker.setPriority(Thread.MIN_PRIORITY);
            worker.start();
        }
    }

    /**
     * Synchronized so two workers cannot share the single connector and parser at once.
     */
    private synchronized ResultList fetchResponse()
    {
        ResultList response = null;

        String url = Strings.get(21200, AppState.host, AppState.port);
        log(url);

        // Returns null when the connection fails or any exception occurs, and the exception is
        // swallowed; the finally block closes the connector on every path.
        try
        {
            InputStream input = connector.openStream(url, 0, null, AppState.fetchMode);
            if (input != null)
            {
                log("解析XML");
                parser.parse(input);
                response = parser.getResult();
                // Closed only after parsing has consumed the stream.
                input.close();
            }
            else
            {
                log("连接失败");
            }
        }
        catch (Exception e)
        {
        }
        finally
        {
            if (connector != null)
            {
                connector.close();
            }
        }

        return response;
    }

    public final void stop()
    {
        // Clears the message and the checking flag first, then releases the timer and the
        // connection.
        Painter.hideMessage();
        AppState.checking = false;
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
        if (connector != null)
        {
            connector.close();
        }
        if (worker != null)
        {
            // Only the reference is dropped; a thread that is already running keeps going.
            worker = null;
        }
    }

    private static void log(final String message)
    {
        System.out.println("@BgImage - " + message);
    }

    /**
     * These static accessors let the worker's runnable reach this object's private state.
     */
    static Thread getWorker(UpdateChecker checker)
    {
        return checker.worker;
    }

    static ResultList fetch(UpdateChecker checker)
    {
        return checker.fetchResponse();
    }

    static void print(String message)
    {
        log(message);
    }

    static Timer getTimer(UpdateChecker checker)
    {
        return checker.timer;
    }

    static Timer setTimer(UpdateChecker checker, Timer timer)
    {
        checker.timer = timer;
        return timer;
    }

    static HttpFetcher getConnector(UpdateChecker checker)
    {
        return checker.connector;
    }

    static String setUrl(UpdateChecker checker, String url)
    {
        checker.url = url;
        return url;
    }

    static String getUrl(UpdateChecker checker)
    {
        return checker.url;
    }
}
