/*
 * Fetches an HTTP resource with GET, either straight or through a fixed gateway that receives the
 * real host in an X-Online-Host header; the mode argument chooses, and 1 means straight. open()
 * reads the whole reply, capped at 900001 bytes, into a buffer that the caller takes with
 * isLoaded() and getData() and releases with clear(). openStream() hands back the live body stream
 * instead. Both methods share one connection field under the object's lock and close any
 * connection still held before each try. They follow a 302 or drop a markup reply by trying again,
 * and give up after two such retries.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * HTTP downloader holding at most one open connection at a time; open() closes it on every path,
 * openStream() leaves it open for its caller.
 */
public final class HttpFetcher {
    private HttpConnection connection = null;
    /**
     * Set true only when open() gets past its body-reading step without a failure or an early
     * return.
     */
    private boolean loaded = false;
    private byte[] data;

    public final boolean isLoaded() {
        return this.loaded;
    }

    public final byte[] getData() {
        return this.data;
    }

    /**
     * Drops the buffer so a large reply can be garbage-collected, and marks the fetcher unloaded.
     */
    public final void clear() {
        this.data = null;
        this.loaded = false;
    }

    /**
     * A second call finds the field null and does nothing. An IOException on close is printed, and
     * the field is still cleared.
     */
    public final void close() {
        try {
            if (this.connection != null) {
                this.connection.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            this.connection = null;
        }
    }

    public final synchronized void open(String url, int mode) throws IOException {
        int offset;
        int size;
        int count;

        System.out.println(url);
        // Cleared first, so a failed call never leaves the previous reply looking loaded.
        this.loaded = false;
        this.data = null;
        InputStream inputStream = null;
        try {
            int attempt = 0;
            do {
                // At most two tries: each 302 or markup reply uses one. A third redirect is never
                // followed, and the loop then ends with no connection.
                if (attempt >= 2) break;
                if (this.connection != null) {
                    this.connection.close();
                    this.connection = null;
                }
                if (mode == 1) {
                    this.connection = (HttpConnection)Connector.open(url, Connector.READ);
                    if (this.connection == null) {
                        return;
                    }
                } else {
                    // go through the gateway and pass the real host in a header
                    int hostStart = url.indexOf("://") + 3;
                    int pathStart = url.indexOf('/', hostStart);
                    String host = url.substring(hostStart, pathStart);
                    String path = url.substring(pathStart + 1);
                    this.connection = (HttpConnection)Connector.open(new StringBuffer().append("http://10.0.0.172/").append(path).toString(), Connector.READ);
                    if (this.connection == null) {
                        return;
                    }
                    this.connection.setRequestProperty("X-Online-Host", host);
                }
                this.connection.setRequestProperty("Cache-Control", "no-cache");
                this.connection.setRequestMethod("GET");
                // Asking for a range lets a server answer 206 with the body, so both 200 and 206
                // are accepted below.
                this.connection.setRequestProperty("Range", "bytes=0-900000");
                this.connection.setRequestProperty("Accept", "*/*");
                this.connection.setRequestProperty("Connection", "close");
                // Any status other than 200, 206 or 302 ends the loop with no connection, so the
                // method returns without data.
                if (this.connection.getResponseCode() != 200 && this.connection.getResponseCode() != 206) {
                    if (this.connection.getResponseCode() != 302) {
                        this.connection.close();
                        this.connection = null;
                        break;
                    }
                    // The Location header is appended to a fixed host, so its value is used as a
                    // path on that host.
                    url = new StringBuffer().append("http://mkg.kugou.com").append(this.connection.getHeaderField("location")).toString();
                    this.connection.close();
                    this.connection = null;
                    ++attempt;
                    continue;
                }
                String type = this.connection.getHeaderField("Content-Type");
                System.out.println(new StringBuffer().append("header:").append(type).toString());
                // A reply whose Content-Type starts with the WML or HTML type is closed, and the
                // current URL is requested again.
                if (type == null || (!type.startsWith("text/vnd.wap.wml") && !type.startsWith("text/html"))) break;
                this.connection.close();
                this.connection = null;
                ++attempt;
            } while (true);
            size = 0;
            offset = 0;
            if (this.connection != null) {
                inputStream = this.connection.openInputStream();
                long length = this.connection.getLength();
                // the request asks for bytes 0-900000, so no more than 900001 bytes are taken
                size = length > 900001L ? 900001 : (int)length;
                // The connection stays open while the body is read; the finally block closes it.
            }
            // No connection after the loop means every try failed. Returning here skips loaded =
            // true, and the finally block still runs.
            if (inputStream == null) return;
            if (size > 0) {
                count = 0;
                // For example, a reported length of 1,200,000 gives a 900001-byte buffer.
                this.data = new byte[size];
                while (offset != size && count != -1) {
                    count = inputStream.read(this.data, offset, size - offset);
                    // When read returns -1, offset is decremented once and the loop ends, leaving
                    // the array short-filled.
                    offset += count;
                }
            }
            inputStream.close();
        } catch (Throwable e) {
            // Failures only return with loaded false.
            return;
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            if (this.connection != null) {
                this.connection.close();
                this.connection = null;
            }
        }
        // Reached only after the body has been read, never after either return above.
        this.loaded = true;
    }

    /**
     * Follows the same retry rules as open(), with these differences: in mode 1 no request headers
     * are set, the Range is open-ended, only a WML type triggers a retry, and exceptions are not
     * caught, so they reach the caller. When lengthOut is given, it receives getLength(), which is
     * -1 when the server sends no length.
     */
    public final synchronized InputStream openStream(String url, int size, int[] lengthOut, int mode) throws IOException {
        int attempt = 0;
        InputStream inputStream = null;
        while (attempt < 2) {
            if (this.connection != null) {
                this.connection.close();
                this.connection = null;
            }
            if (mode == 1) {
                this.connection = (HttpConnection)Connector.open(url, Connector.READ);
                if (this.connection == null) {
                    return null;
                }
            } else {
                int hostStart = url.indexOf("://") + 3;
                int pathStart = url.indexOf('/', hostStart);
                String host = url.substring(hostStart, pathStart);
                String path = url.substring(pathStart + 1);
                // Unlike open(), this uses the one-argument Connector.open, which opens the
                // connection in read-write mode.
                this.connection = (HttpConnection)Connector.open(new StringBuffer().append("http://10.0.0.172/").append(path).toString());
                if (this.connection == null) {
                    return null;
                }
                this.connection.setRequestProperty("X-Online-Host", host);
                this.connection.setRequestProperty("Cache-Control", "no-cache");
                this.connection.setRequestProperty("Range", "bytes=0-");
                this.connection.setRequestProperty("Accept", "*/*");
                this.connection.setRequestProperty("Connection", "close");
            }
            if (this.connection.getResponseCode() != 200 && this.connection.getResponseCode() != 206) {
                if (this.connection.getResponseCode() != 302) {
                    this.connection.close();
                    this.connection = null;
                    break;
                }
                url = new StringBuffer().append("http://mkg.kugou.com").append(this.connection.getHeaderField("location")).toString();
                this.connection.close();
                this.connection = null;
                attempt++;
            } else {
                String type = this.connection.getHeaderField("Content-Type");
                if (type == null || !type.startsWith("text/vnd.wap.wml")) {
                    break;
                }
                this.connection.close();
                this.connection = null;
                attempt++;
            }
        }
        if (this.connection != null) {
            inputStream = this.connection.openInputStream();
            if (lengthOut != null) {
                lengthOut[0] = (int) this.connection.getLength();
            }
            // The connection stays open for the caller to read the stream; the next request or
            // close() ends it.
        }
        return inputStream;
    }
}
