/*
 * Runs one background image check on its own thread: it flags AppState.checking, arms a 30-second
 * timer that closes the checker's connector, asks UpdateChecker for the image list, then downloads
 * each image in turn through that same connector. The day is stored only when the list arrived,
 * and the timer is cancelled at the end whatever happened.
 */
import java.io.InputStream;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Image;

/**
 * The background image check's worker: fetches the image list, downloads each image into the
 * background folder, stores the day and shows the first image behind the lists.
 */
final class UpdateRunnable implements Runnable
{
    private final UpdateChecker checker;

    private final boolean showProgress;

    UpdateRunnable(UpdateChecker checker, boolean showProgress)
    {
        this.checker = checker;
        this.showProgress = showProgress;
    }

    public final void run()
    {
        AppState.checking = true;
        // A list or an image that hangs for 30 seconds is given up by closing the connection.
        UpdateChecker.setTimer(checker, new Timer()).schedule(new TimerTask()
        {
            public void run()
            {
                UpdateChecker.getConnector(checker).close();
            }
        }, 30000L);
        // A null list skips both the downloads and the stored day, so a later check asks the
        // server again.
        ResultList list = UpdateChecker.fetch(checker);
        if (list != null)
        {
            // Stops early once the checker's worker is no longer this thread.
            for (int i = 0; i < list.getItemCount() && UpdateChecker.getWorker(checker) == Thread.currentThread(); i++)
            {
                NameValuePair image = list.getItem(i);
                // download() reads the address back from the checker, so it must be set first.
                UpdateChecker.setUrl(checker, image.value);
                if (showProgress)
                {
                    Painter.showStatus(image.name, 50);
                }
                download(image.name);
            }
            Calendar now = Calendar.getInstance();
            DateUtil.store(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        }
        if (UpdateChecker.getTimer(checker) != null)
        {
            UpdateChecker.getTimer(checker).cancel();
        }
        AppState.checking = false;
    }

    private void download(String name)
    {
        try
        {
            int[] length = new int[1];
            InputStream in = UpdateChecker.getConnector(checker).openStream(UpdateChecker.getUrl(checker), 0, length, AppState.fetchMode);
            if (in == null || length[0] <= 0)
            {
                return;
            }
            byte[] data = new byte[length[0]];
            int read = 0;
            int n;
            while (read < data.length && (n = in.read(data, read, data.length - read)) != -1)
            {
                read += n;
            }
            in.close();
            UpdateChecker.getConnector(checker).close();
            UpdateChecker.print(name + " " + read);
            // An image is kept only when every announced byte arrived and the file was saved; only
            // such an image arriving while no background is set yet becomes AppState.background.
            if (read == data.length && CacheFiles.save(AppState.defaultDrive + AppState.bgImageDir + name, data) && AppState.background == null)
            {
                AppState.background = Image.createImage(data, 0, read);
            }
        }
        catch (Exception e)
        {
            UpdateChecker.print(e.toString());
        }
    }
}
