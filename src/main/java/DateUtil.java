import java.io.DataInputStream;
import java.io.InputStream;

/**
 * The day of the last background image check, kept in a file as "year month day" with the
 * month counted from 0 as Calendar does.
 */
public final class DateUtil
{
    private static final String FILE = "today";

    private DateUtil()
    {
    }

    /**
     * The stored day as {year, month, day}; {0, 0, 0} before the first check.
     */
    public static int[] getStoredDay()
    {
        int[] day = new int[3];
        int[] length = new int[1];
        InputStream in = CacheFiles.openCached(AppState.defaultDrive + AppState.serviceDir + FILE, length);
        try
        {
            // When the file is missing, length[0] stays 0 and in is null. in.close then throws,
            // and the catch gives {0, 0, 0}.
            byte[] data = new byte[length[0]];
            new DataInputStream(in).readFully(data);
            in.close();
            // trim drops a trailing newline or spaces that would otherwise break the last
            // parseInt.
            String text = new String(data).trim();
            int first = text.indexOf(' ');
            int second = text.indexOf(' ', first + 1);
            day[0] = Integer.parseInt(text.substring(0, first));
            day[1] = Integer.parseInt(text.substring(first + 1, second));
            day[2] = Integer.parseInt(text.substring(second + 1));
        }
        catch (Exception e)
        {
            // A malformed file resets all three parts, never leaving a partly parsed day.
            day = new int[3];
        }
        return day;
    }

    public static void store(int year, int month, int day)
    {
        // The parts are separated by single spaces, which is exactly what getStoredDay splits on.
        CacheFiles.save(AppState.defaultDrive + AppState.serviceDir + FILE, (year + " " + month + " " + day).getBytes());
    }
}
