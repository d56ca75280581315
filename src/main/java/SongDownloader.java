import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Works through a queue of playlist entries on one background thread, one download at a time, with
 * up to two retries per entry before a failure dialog.
 */
public final class SongDownloader implements Runnable {
    private Vector queue;
    private HttpFetcher connector;
    private Thread worker;
    private CacheFiles fileStore;
    private MainCanvas host;
    private boolean cancelled = false;

    public SongDownloader(MainCanvas host) {
        this.host = host;
        this.queue = new Vector();
        this.connector = new HttpFetcher();
        this.fileStore = new CacheFiles();
    }

    /**
     * Returns false for an entry already queued. A worker thread starts only when the queue goes
     * from empty to one element; while the queue is non-empty, the running worker picks up later
     * additions. The worker removes its last head and ends under the same lock.
     */
    public final synchronized boolean enqueue(PlaylistEntry entry) {
        if(this.queue.contains(entry)){
            return false;
        }
        this.queue.addElement(entry);
        if(this.queue.size() == 1){
            this.worker = new Thread(this);
            this.worker.start();
        }
        return true;
    }

    public final Vector getQueue() {
        return this.queue;
    }

    /**
     * Runs until the queue is empty. The head stays in the queue during its download so cancel(0)
     * can find it, and it is removed only after the attempt ends.
     */
    public final void run() {
        while(this.queue.size() != 0) {
            Painter.showStatus("连接中，请等待...", 20);
            PlaylistEntry entry = (PlaylistEntry)this.queue.elementAt(0);
            InputStream input = null;
            int[] length = new int[1];
            try {
                // length[0] receives the content length. On IOException input stays null, and the
                // entry falls through to the retry logic below.
                input = this.connector.openStream(entry.id, 0, length, AppState.fetchMode);
            }
            catch(IOException e) {
                e.printStackTrace();
            }
            if(input != null)
                try {
                    int fileSize = length[0];
                    int downloaded = 0;
                    // Buffer is the larger of 1% of the file and min(size, 5120). For example,
                    // 1,000,000 bytes gives max(10000, 5120) = 10000, and 3000 bytes gives 3000. A
                    // zero or missing length gives a zero buffer, so the loop never runs and the
                    // attempt fails.
                    int bufferSize = Math.max(fileSize / 100, Math.min(fileSize, 5120));
                    byte[] bytes = new byte[bufferSize];
                    String path = AppState.defaultDrive + AppState.ringsDir + fileName(entry.label) + ".mp3";
                    int read;
                    // Stops at the reported size, or when the buffer has shrunk to zero or the
                    // stream ends early.
                    while(downloaded < fileSize && bufferSize > 0 && (read = input.read(bytes)) != -1) {
                        CacheFiles.write(path, downloaded, bytes);
                        // Progress is computed before adding this chunk, so it lags one chunk and
                        // never shows 100 inside the loop.
                        entry.progress = (downloaded * 100) / fileSize;
                        downloaded += read;
                        Painter.showStatus("铃声下载:" + entry.progress + "%", 50);
                        KuGouPlayer.engine.repaint();
                        KuGouPlayer.engine.serviceRepaints();
                        if(this.cancelled)
                        {
                            break;
                        }
                        // Shrinks the last chunk so the write never goes past the reported size.
                        bufferSize = Math.min(fileSize - downloaded, bufferSize);
                        bytes = new byte[bufferSize];
                    }
                    input.close();
                    if(!this.cancelled && fileSize > 0 && downloaded == fileSize){
                        entry.done = true;
                        AppState.lastDownloaded = entry.label;
                        AppState.alerts.show(new DialogBox("下载完成", "「" + entry.label + "」下载成功,已添加到\"铃声分类\"\n储存路径:" + path, "确定", "本曲彩铃", 26));
                        LocalSong saved = new LocalSong(path);
                        LocalSongs.save(saved, AppState.storeFlag ? 1 : 0, true);
                        this.host.addLocal(saved);
                        this.host.refresh();
                    } else {
                        // A cancelled or short download removes its partial file so the half-written
                        // mp3 is not left in the ring folder.
                        CacheFiles.delete(path);
                    }
                }
                catch(IOException e) {
                    e.printStackTrace();
                    try {
                        input.close();
                    }
                    catch(IOException closeError) {
                    }
                }
            synchronized(this) {
                this.queue.removeElementAt(0);
                // Only uncancelled failures are retried. An entry goes to the tail up to twice, so it
                // gets three attempts in total.
                if(!entry.done && !this.cancelled){
                    if(entry.retries < 2)
                    {
                        entry.retries++;
                        this.queue.addElement(entry);
                        AppState.alerts.show(22);
                    } else {
                        AppState.alerts.show(new DialogBox("下载失败", "「" + entry.label + "」下载失败.", "确定", null, 26));
                    }
                }
                // The cancel flag applies to the current head only and is reset before the next entry.
                this.cancelled = false;
                if(this.queue.size() == 0){
                    return;
                }
            }
        }
    }

    /**
     * Replaces path separators so the label cannot create subdirectories. A null label becomes the
     * text "null".
     */
    private static String fileName(String label) {
        return String.valueOf(label).replace('/', '_').replace('\\', '_');
    }

    /**
     * Index 0 is the active download, so it is flagged rather than removed; the worker stops and
     * cleans up. Other indices are removed directly.
     */
    public final synchronized void cancel(int i) {
        if(i < 0 || i >= this.queue.size()){
            return;
        }
        if(i == 0)
        {
            if(this.queue.size() != 0){
                this.cancelled = true;
            }
        } else
        {
            this.queue.removeElementAt(i);
        }
    }
}
