/*
 * Wraps phone file access behind static helpers that never throw to the caller. Each public method
 * opens a connection through open and closes it in a finally block via close, so failures come
 * back as null, false or an empty array. save deletes the file and then calls write at offset 0,
 * and write makes each parent folder with makeFolders before creating the file. openCached reads
 * the whole file into memory, so the connection can close before the caller reads the stream.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Files on the phone's drives, named by paths such as "e:/KuGou/rings/a.mp3"; a failure counts as
 * a missing file.
 */
public final class CacheFiles
{
    private static FileConnection open(String path) throws IOException
    {
        return (FileConnection) Connector.open("file:///" + path);
    }

    /**
     * The whole file as a stream, its size in length[0]; null when it cannot be read.
     */
    public static InputStream openCached(String path, int[] length)
    {
        FileConnection file = null;
        try
        {
            file = open(path);
            if (!file.exists() || file.isDirectory())
            {
                return null;
            }
            // The buffer is sized from fileSize cast to int, and reading loops because one read
            // call may return fewer bytes than asked.
            byte[] data = new byte[(int) file.fileSize()];
            InputStream in = file.openInputStream();
            int read = 0;
            int n;
            // The loop stops at the buffer's end or at end of stream; if fewer bytes arrive, the
            // stream and length[0] cover only the read bytes.
            while (read < data.length && (n = in.read(data, read, data.length - read)) != -1)
            {
                read += n;
            }
            in.close();
            length[0] = read;
            // Handing back an in-memory copy lets the finally block close the connection without
            // breaking the returned stream.
            return new ByteArrayInputStream(data, 0, read);
        }
        catch (Exception e)
        {
            // Any failure, a read error included, gives null and leaves length[0] untouched.
            return null;
        }
        finally
        {
            close(file);
        }
    }

    /**
     * Replaces the file with data, making its folders first.
     */
    public static boolean save(String path, byte[] data)
    {
        // Deleting first ensures none of the old contents remain past the end of the new data.
        delete(path);
        return write(path, 0, data);
    }

    /**
     * Writes data at offset, cutting the file there first and making it and its folders when
     * missing.
     */
    public static boolean write(String path, int offset, byte[] data)
    {
        FileConnection file = null;
        try
        {
            // Parent folders come first so that create has a directory to go in.
            makeFolders(path);
            file = open(path);
            if (!file.exists())
            {
                file.create();
            }
            // LocalSongs.save passes the old file length here to append a line after the existing
            // ones.
            OutputStream out = file.openOutputStream(offset);
            out.write(data);
            out.close();
            return true;
        }
        catch (Exception e)
        {
            // A failure is printed and reported as false; the finally block still closes the
            // connection.
            e.printStackTrace();
            return false;
        }
        finally
        {
            close(file);
        }
    }

    public static void delete(String path)
    {
        FileConnection file = null;
        try
        {
            file = open(path);
            // A missing file is simply skipped, and errors are ignored, so save cannot tell
            // whether the old file went.
            if (file.exists())
            {
                file.delete();
            }
        }
        catch (Exception e)
        {
        }
        finally
        {
            close(file);
        }
    }

    public static boolean exists(String path)
    {
        FileConnection file = null;
        try
        {
            file = open(path);
            // Any error while opening the connection counts as absent.
            return file.exists();
        }
        catch (Exception e)
        {
            return false;
        }
        finally
        {
            close(file);
        }
    }

    /**
     * Whether the file still lies where it was.
     */
    public final boolean contains(String path)
    {
        // Delegates to the static exists; the instance holds no state.
        return exists(path);
    }

    /**
     * Up to max names of the files in dir that end with one of the extensions, in the order the
     * drive gives them.
     */
    public static String[] list(String dir, String[] extensions, int max)
    {
        Vector names = new Vector();
        FileConnection folder = null;
        try
        {
            folder = open(dir);
            if (folder.exists())
            {
                Enumeration e = folder.list();
                // Only matching names count toward max; endsWith is case-sensitive, so ".mp3"
                // matches "a.mp3" but not "a.MP3".
                while (e.hasMoreElements() && names.size() < max)
                {
                    String name = (String) e.nextElement();
                    for (int i = 0; i < extensions.length; i++)
                    {
                        if (name.endsWith(extensions[i]))
                        {
                            names.addElement(name);
                            // The break adds a name that matches two extensions only once.
                            break;
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
        }
        finally
        {
            close(folder);
        }
        // After an error the names gathered so far are still returned; a missing folder gives an
        // empty array.
        String[] result = new String[names.size()];
        names.copyInto(result);
        return result;
    }

    private static void makeFolders(String path) throws IOException
    {
        // slash starts just past the first '/', so the drive root is never made. For
        // "e:/KuGou/rings/a.mp3" the loop opens "e:/KuGou/" and then "e:/KuGou/rings/", and the
        // part after the last slash is never made. indexOf returning -1 turns slash into 0 and
        // ends the loop.
        for (int slash = path.indexOf('/') + 1; (slash = path.indexOf('/', slash) + 1) > 0; )
        {
            FileConnection folder = open(path.substring(0, slash));
            try
            {
                if (!folder.exists())
                {
                    folder.mkdir();
                }
            }
            finally
            {
                // Each folder connection closes even when mkdir throws; the exception still
                // reaches write.
                folder.close();
            }
        }
    }

    private static void close(FileConnection file)
    {
        try
        {
            // The null check lets finally blocks call this when open itself threw; close errors
            // are dropped.
            if (file != null)
            {
                file.close();
            }
        }
        catch (IOException e)
        {
        }
    }
}
