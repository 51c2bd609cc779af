/*
 * Stand-in for the vendor's native library "video_thread_lib" behind tv.elvelio.VideoDataThread:
 * a Robolectric shadow of the Java front's native methods (tv.elvelio is instrumented, so its
 * System.loadLibrary is a no-op and the front runs as written). It fetches the stream URL it is
 * given, reports FIRST_DATA at the first bytes, buffDone once it holds enough to start and
 * SOURCE_LOST when the fetch fails or ends; it serves what it holds on its local HTTP port
 * (/video.ts) in HTTP mode, or hands it to the OpenMax stand-in in buffer mode; it honours stop,
 * pause, status and clear. See stubs/README.md.
 */
package stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import tv.elvelio.VideoDataThread;

@Implements(value = VideoDataThread.class, isInAndroidSdk = false)
public class ShadowVideoDataThread {
    /** Bytes held before buffDone. */
    static final int START_BYTES = 64 * 1024;
    private static final byte[] END = new byte[0];
    private static final AtomicLong handles = new AtomicLong(0x1000);
    static final Map<Long, ShadowVideoDataThread> threads = new ConcurrentHashMap<>();

    @RealObject
    private VideoDataThread real;
    final Map<String, String> params = new ConcurrentHashMap<>();
    /** What has been fetched and not yet read by the player; END closes a stream. */
    private volatile BlockingQueue<byte[]> buffer = new ArrayBlockingQueue<>(512);
    private volatile int status = VideoDataThread.STOP_STATE;
    private volatile Thread fetcher;
    private volatile String url;
    private ServerSocket http;

    @Implementation
    protected long nCreate(Object context) {
        long handle = handles.incrementAndGet();
        threads.put(handle, this);
        return handle;
    }

    @Implementation
    protected void nSetTypeOfDataGetting(int type, int port, long handle) throws IOException {
        if (type == VideoDataThread.PUT_DATA_IN_HTTP_SERVER && http == null) {
            http = new ServerSocket();
            http.bind(new InetSocketAddress(port));
            Thread server = new Thread(this::serve, "VideoDataThread:http");
            server.setDaemon(true);
            server.start();
        }
    }

    @Implementation
    protected int nGetHttpPort(long handle) {
        return http == null ? 0 : http.getLocalPort();
    }

    @Implementation
    protected void nRunThread(long handle) {
    }

    @Implementation
    protected void nStopThreadAndDestroy(long handle) throws IOException {
        nStop(handle);
        threads.remove(handle);
        if (http != null) http.close();
        http = null;
    }

    @Implementation
    protected void nSetParam(String param, String value, long handle) {
        params.put(param, value);
    }

    @Implementation
    protected void nLoadDataFromUrl(String url, long handle) {
        this.url = url;
        fetch();
    }

    @Implementation
    protected void nPause(long handle) {
        halt();
        status = VideoDataThread.PAUSE_STATE;
    }

    @Implementation
    protected void nUnpause(long handle) {
        if (status == VideoDataThread.PAUSE_STATE && url != null) fetch();
    }

    @Implementation
    protected void nStop(long handle) {
        halt();
        status = VideoDataThread.STOP_STATE;
    }

    @Implementation
    protected int nGetStatus(long handle) {
        return status;
    }

    @Implementation
    protected void nClearBuffer(long handle) {
        buffer.clear();
    }

    private synchronized void halt() {
        fetcher = null;
        BlockingQueue<byte[]> old = buffer;
        buffer = new ArrayBlockingQueue<>(512);
        old.clear();
        old.offer(END);
    }

    private synchronized void fetch() {
        halt();
        final BlockingQueue<byte[]> queue = buffer;
        final String from = url;
        Thread thread = new Thread(() -> load(from, queue), "VideoDataThread:fetch");
        thread.setDaemon(true);
        fetcher = thread;
        thread.start();
    }

    private void load(String from, BlockingQueue<byte[]> queue) {
        Thread self = Thread.currentThread();
        long total = 0;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(from).openConnection();
            for (Map.Entry<String, String> param : params.entrySet()) {
                connection.setRequestProperty("X-" + param.getKey(), param.getValue());
            }
            try (InputStream in = connection.getInputStream()) {
                byte[] chunk = new byte[16 * 1024];
                int n;
                while (fetcher == self && (n = in.read(chunk)) > 0) {
                    while (fetcher == self && !queue.offer(Arrays.copyOf(chunk, n), 100, TimeUnit.MILLISECONDS)) {
                        // the player is behind: wait for room
                    }
                    synchronized (this) {
                        // a halt waits for a report under way; none comes after it
                        if (total == 0 && fetcher == self) {
                            status = VideoDataThread.PLAYING_STATE;
                            real.changeStatus(VideoDataThread.FIRST_DATA);
                        }
                        if (total < START_BYTES && total + n >= START_BYTES && fetcher == self) {
                            real.buffDone();
                        }
                    }
                    total += n;
                }
            }
        } catch (IOException | InterruptedException e) {
            // reported as a lost source below
        }
        synchronized (this) {
            if (fetcher == self) {
                queue.offer(END);
                if (total > 0 && total < START_BYTES) real.buffDone();
                status = VideoDataThread.SOURCE_LOST_STATE;
                real.changeStatus(VideoDataThread.SOURCE_LOST_STATE);
            }
        }
    }

    /** Reads what the data thread holds, as a stream that ends with the fetched stream. */
    InputStream open() {
        final BlockingQueue<byte[]> queue = buffer;
        return new InputStream() {
            private byte[] chunk = new byte[0];
            private int pos;

            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                while (pos >= chunk.length) {
                    if (chunk == END) return -1;
                    try {
                        chunk = queue.take();
                    } catch (InterruptedException e) {
                        throw new IOException(e);
                    }
                    pos = 0;
                    if (chunk == END) return -1;
                }
                int n = Math.min(len, chunk.length - pos);
                System.arraycopy(chunk, pos, b, off, n);
                pos += n;
                return n;
            }
        };
    }

    private void serve() {
        ServerSocket server = http;
        while (server != null && !server.isClosed()) {
            try (Socket client = server.accept()) {
                InputStream request = client.getInputStream();
                StringBuilder head = new StringBuilder();
                int c;
                while (!head.toString().endsWith("\r\n\r\n") && (c = request.read()) >= 0) {
                    head.append((char) c);
                }
                OutputStream out = client.getOutputStream();
                if (!head.toString().startsWith("GET /video.ts")) {
                    out.write("HTTP/1.0 404 Not Found\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    continue;
                }
                out.write("HTTP/1.0 200 OK\r\nContent-Type: video/mp2t\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                try (InputStream in = open()) {
                    in.transferTo(out);
                }
            } catch (IOException e) {
                // the player went away
            }
        }
    }
}
