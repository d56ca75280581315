import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.Assert;

/**
 * Starts the MIDlet in MicroEmulator (Headless) as the README does: a clean e: drive under
 * user.home, the ALSA null device in HOME, and the server stand-in as the HTTP proxy, answering
 * from a copy of stubs/data.
 */
final class Harness
{
    /**
     * The stub server behind the current test class; each start replaces it.
     */
    static StubServer server;

    static File data;

    private Harness()
    {
    }

    /**
     * Starts the program as a user would, with one-second WAV songs of the given names in the
     * rings folder of a clean e: drive and the stand-in serving a copy of the sample data.
     */
    static void start(String... songs) throws IOException
    {
        drive();
        for (String song : songs)
        {
            wav(file("KuGou/rings/" + song + ".wav"));
        }
        serve();
        startMidlet();
    }

    static void wav(File file) throws IOException
    {
        int samples = 8000;
        // A 44-byte header plus 8000 16-bit mono samples makes 16044 bytes, one second at 8000 Hz.
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + samples * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // RIFF size 36 + 16000 = 16036; PCM format 1, one channel, 8000 Hz, 16000 bytes a second,
        // 2-byte frames of 16 bits.
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++)
        {
            // Peaks of 8000 stay well inside the 16-bit range.
            b.putShort((short) (Math.sin(i / 10.0) * 8000));
        }
        Files.write(file.toPath(), b.array());
    }

    /**
     * The e: drive, emptied but for an empty rings folder; and the ALSA null device in HOME.
     */
    private static File drive() throws IOException
    {
        File home = new File(System.getProperty("user.home"));
        File e = new File(home, ".microemulator/filesystem/e:");
        // Removes everything an earlier class left on the drive, so each start sees only the songs
        // passed in.
        delete(e.toPath());
        new File(e, "KuGou/rings").mkdirs();
        // The null PCM device lets audio play with no sound card; any .asoundrc in the home folder
        // is overwritten.
        try (FileOutputStream out = new FileOutputStream(new File(home, ".asoundrc")))
        {
            out.write("pcm.!default { type null }\nctl.!default { type hw card 0 }\n".getBytes("UTF-8"));
        }
        return e;
    }

    static File file(String path)
    {
        return new File(new File(System.getProperty("user.home"), ".microemulator/filesystem/e:"), path);
    }

    /**
     * Starts the stand-in on a copy of the sample data; tests may add or remove files in data.
     */
    private static StubServer serve() throws IOException
    {
        // A new folder for each start, so files that tests delete or rewrite never reach the next
        // class or stubs/data.
        data = new File("target/test-data/" + System.nanoTime());
        Path from = Paths.get("stubs/data");
        try (Stream<Path> files = Files.walk(from))
        {
            // Files.walk yields a folder before its contents, so each parent exists before its
            // files are copied.
            for (Path source : (Iterable<Path>) files::iterator)
            {
                Path target = data.toPath().resolve(from.relativize(source).toString());
                if (Files.isDirectory(source))
                {
                    Files.createDirectories(target);
                }
                else
                {
                    Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        server = StubServer.start(0, data.getPath());
        // With the proxy set, HTTP requests go to the stub server, which records them as host and
        // path.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        return server;
    }

    /**
     * A file of the stand-in's data, for host m.ringtones.example.
     */
    static File served(String path)
    {
        return new File(data, "m.ringtones.example/" + path);
    }

    private static void startMidlet()
    {
        org.microemu.app.Headless.main(new String[]{"--usesystemclassloader", "--impl", "org.microemu.cldc.file.FileSystem", "KuGouPlayer"});
        // Tests begin only once the engine is the current screen.
        waitFor("the engine on screen", () -> KuGouPlayer.engine != null && KuGouPlayer.display.getCurrent() == KuGouPlayer.engine);
    }

    static void key(int code)
    {
        KuGouPlayer.engine.keyPressed(code);
        KuGouPlayer.engine.keyReleased(code);
        // Gives the program a quarter second to act on the key before the next step checks its
        // state.
        pause(250);
    }

    static void keys(int... codes)
    {
        for (int code : codes)
        {
            key(code);
        }
    }

    static void waitFor(String what, BooleanSupplier condition)
    {
        // Polls every 50 ms for at most 20 seconds, so a test fails instead of hanging.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
            {
                Assert.fail("timed out waiting for " + what);
            }
            pause(50);
        }
    }

    static void pause(long millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch (InterruptedException e)
        {
            // An interrupt ends the test with an unchecked exception instead of being swallowed.
            throw new RuntimeException(e);
        }
    }

    /**
     * A private field of the program (a static one when owner is its class), read for an
     * assertion.
     */
    static Object field(Object owner, String name)
    {
        try
        {
            Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
            // Walks up through the superclasses, since the field may be declared in a parent of
            // the runtime class.
            while (!java.util.Arrays.stream(type.getDeclaredFields()).anyMatch(f -> f.getName().equals(name)))
            {
                type = type.getSuperclass();
            }
            java.lang.reflect.Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            // A null receiver reads a static field.
            return field.get(owner instanceof Class ? null : owner);
        }
        catch (ReflectiveOperationException e)
        {
            throw new AssertionError(e);
        }
    }

    /**
     * Fires a command of the current screen at its listener, as the host's soft keys do.
     */
    static void command(javax.microedition.lcdui.Command command)
    {
        javax.microedition.lcdui.Displayable screen = KuGouPlayer.display.getCurrent();
        ((javax.microedition.lcdui.CommandListener) field(screen, "listener")).commandAction(command, screen);
        pause(250);
    }

    /**
     * A reply that sends the request on to another path.
     */
    static final String REDIRECT = "HTTP/1.1 302 Found\r\nLocation: /moved\r\nConnection: close\r\nContent-Length: 5\r\n\r\nmoved";

    /**
     * Sets as the HTTP proxy a server that answers every request with reply and closes, until
     * unproxy.
     */
    static ServerSocket proxy(String reply) throws IOException
    {
        ServerSocket proxy = new ServerSocket(0);
        Thread serve = new Thread(() -> {
            // Closing the socket in unproxy makes accept throw; the loop then sees it closed and
            // the thread ends.
            while (!proxy.isClosed())
            {
                try (Socket socket = proxy.accept())
                {
                    BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
                    // Reads the request up to the blank line that ends its headers, so the client
                    // has finished sending before the reply.
                    for (String line = request.readLine(); line != null && line.length() > 0; line = request.readLine())
                    {
                    }
                    // ISO-8859-1 maps each char to one byte, so the reply's length in chars is its
                    // length in bytes.
                    socket.getOutputStream().write(reply.getBytes("ISO-8859-1"));
                }
                catch (IOException e)
                {
                }
            }
        });
        serve.start();
        System.setProperty("http.proxyPort", String.valueOf(proxy.getLocalPort()));
        return proxy;
    }

    static void unproxy(ServerSocket proxy) throws IOException
    {
        // Puts the stub server's port back before closing, so new requests never go to a closed
        // port.
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        proxy.close();
    }

    private static void delete(Path path) throws IOException
    {
        if (Files.exists(path))
        {
            try (Stream<Path> files = Files.walk(path))
            {
                // Reverse order puts every path after its children, so each folder is already
                // empty when it is deleted.
                files.sorted((a, b) -> b.compareTo(a)).forEach(p -> p.toFile().delete());
            }
        }
    }
}
