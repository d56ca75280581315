/*
 * StubServer: a stand-in for the servers the MIDlet talks to (the list
 * server, the operator gateway and the redirect host). It is not part of
 * the program. It answers every request from files in a data folder and
 * refuses every billing (Order.aspx) request unless a test has called
 * setPaid(true).
 *
 * The program reaches it as its HTTP proxy, so requests arrive in absolute
 * form ("GET http://host/path?query HTTP/1.1"). The file served is
 *   <dataDir>/<host><rawPath>             when there is no query,
 *   <dataDir>/<host><rawPath>/<rawQuery>  when there is one.
 *
 * Command line:  java StubServer <port> <dataDir>
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer implements HttpHandler
{
    private static final String GATEWAY = "10.0.0.172";
    // The message is Russian for "payment not received: order refused"; it is
    // escaped so that this file stays ASCII and compiles under any encoding.
    private static final String REFUSAL =
        "<?xml version=\"1.0\" encoding=\"utf-8\"?><root>"
        + "<errcode val=\"900001\" desc=\"unpaid\"/>"
        + "<OrderInfo message=\"\u041e\u043f\u043b\u0430\u0442\u0430 \u043d\u0435 \u043f\u043e\u043b\u0443\u0447\u0435\u043d\u0430: \u0437\u0430\u043a\u0430\u0437 \u043e\u0442\u043a\u043b\u043e\u043d\u0451\u043d\"/></root>";

    private final File dataDir;
    private final HttpServer server;
    private final ExecutorService pool;
    private final Vector<String> requests = new Vector<String>();
    private volatile boolean paid = false;

    private StubServer(int port, String dataDir) throws IOException
    {
        this.dataDir = new File(dataDir);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        pool = Executors.newCachedThreadPool();
        server.setExecutor(pool);
    }

    public static StubServer start(int port, String dataDir) throws IOException
    {
        StubServer stub = new StubServer(port, dataDir);
        stub.server.start();
        return stub;
    }

    public static void main(String[] args) throws IOException
    {
        if (args.length != 2)
        {
            System.err.println("usage: java StubServer <port> <dataDir>");
            System.exit(2);
        }
        StubServer stub = start(Integer.parseInt(args[0]), args[1]);
        System.out.println("stub server on 127.0.0.1:" + stub.getPort() + ", data " + args[1]);
    }

    public int getPort()
    {
        return server.getAddress().getPort();
    }

    public void stop()
    {
        server.stop(0);
        pool.shutdownNow();
    }

    public void setPaid(boolean paid)
    {
        this.paid = paid;
    }

    /** Request URLs received so far, as Strings "host/path[?query]". */
    public Vector getRequests()
    {
        return requests;
    }

    public void handle(HttpExchange ex) throws IOException
    {
        try
        {
            URI uri = ex.getRequestURI();
            String host = uri.getHost();
            if (host == null || host.equals(GATEWAY))
            {
                String header = ex.getRequestHeaders().getFirst(host == null ? "Host" : "X-Online-Host");
                host = (header != null) ? header : "";
            }
            int colon = host.indexOf(':');
            if (colon >= 0)
            {
                host = host.substring(0, colon);
            }
            String path = uri.getRawPath();
            if (path == null || path.length() == 0)
            {
                path = "/";
            }
            String query = uri.getRawQuery();
            String url = host + path + (query != null ? "?" + query : "");
            requests.addElement(url);

            int status;
            if (path.endsWith("Order.aspx") && !paid)
            {
                status = send(ex, 200, "text/xml; charset=utf-8", REFUSAL.getBytes("UTF-8"));
            }
            else
            {
                status = serveFile(ex, host, path, query);
            }
            System.out.println("stub: " + url + " -> " + status);
        }
        finally
        {
            ex.close();
        }
    }

    private int serveFile(HttpExchange ex, String host, String path, String query) throws IOException
    {
        String name = host + path + (query != null ? "/" + query : "");
        if (host.length() == 0 || name.contains(".."))
        {
            return send(ex, 404, null, null);
        }
        File file = new File(dataDir, name);
        if (!file.isFile())
        {
            return send(ex, 404, null, null);
        }
        return send(ex, 200, contentType(path), Files.readAllBytes(file.toPath()));
    }

    private static String contentType(String path)
    {
        String last = path.substring(path.lastIndexOf('/') + 1).toLowerCase();
        String ext = (last.indexOf('.') < 0) ? "" : last.substring(last.lastIndexOf('.') + 1);
        if (ext.equals("xml") || ext.equals("aspx"))
        {
            return "text/xml; charset=utf-8";
        }
        if (ext.equals("mp3"))
        {
            return "audio/mpeg";
        }
        if (ext.equals("wav"))
        {
            return "audio/x-wav";
        }
        if (ext.equals("png"))
        {
            return "image/png";
        }
        if (ext.equals("lrc") || ext.equals("txt"))
        {
            return "text/plain; charset=utf-8";
        }
        return "application/octet-stream";
    }

    /** Sends a whole response (body null = empty) and returns its status. */
    private static int send(HttpExchange ex, int status, String type, byte[] body) throws IOException
    {
        if (type != null)
        {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        if (body == null || body.length == 0)
        {
            ex.sendResponseHeaders(status, -1);
            return status;
        }
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
        return status;
    }
}
