/*
 * Stand-in for the vendor's native library "tv_lib" behind tv.elvelio.video.OpenMaxPlayer: a
 * Robolectric shadow of the Java front's native methods. When playing it reads the data thread's
 * buffer (a YUV4MPEG2 stream), reports the size that the stream states and its first frame
 * (status 2), and goes on reading frames until stopped. See stubs/README.md.
 */
package stubs;

import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicLong;

import tv.elvelio.video.OpenMaxPlayer;

@Implements(value = OpenMaxPlayer.class, isInAndroidSdk = false)
public class ShadowOpenMaxPlayer {
    private static final AtomicLong handles = new AtomicLong(0x2000);

    @RealObject
    private OpenMaxPlayer real;
    private volatile ShadowVideoDataThread source;
    private volatile boolean connected;
    private volatile int status;
    private volatile Thread reader;
    Surface surface;

    @Implementation
    protected long nInit() {
        return handles.incrementAndGet();
    }

    @Implementation
    protected void nSetDataGettingObject(long dataThread, long player) {
        source = ShadowVideoDataThread.threads.get(dataThread);
    }

    @Implementation
    protected long nConnectCallbacks(long player) {
        connected = true;
        return 0;
    }

    @Implementation
    protected long nDisConnectCallbacks(long player) {
        connected = false;
        return 0;
    }

    @Implementation
    protected void nsetSurface(Surface surface, long player) {
        this.surface = surface;
    }

    /** A play while playing goes on as it is; the reader takes the data thread's buffer of now. */
    @Implementation
    protected synchronized void nplay(long player) {
        Thread playing = reader;
        if (source == null || (playing != null && playing.isAlive())) return;
        InputStream stream = source.open();
        Thread thread = new Thread(() -> play(stream), "OpenMaxPlayer");
        thread.setDaemon(true);
        reader = thread;
        status = 1;
        thread.start();
    }

    @Implementation
    protected synchronized void nstop(long player) {
        reader = null;
        status = 0;
    }

    @Implementation
    protected void ndestroy(long player) {
        nstop(player);
    }

    @Implementation
    protected int ngetPlayerStatus(long player) {
        return status;
    }

    private void play(InputStream stream) {
        Thread self = Thread.currentThread();
        try (DataInputStream in = new DataInputStream(stream)) {
            int[] size = Y4m.size(Y4m.line(in));
            int width = size[0], height = size[1];
            if (width <= 0 || height <= 0) throw new IOException("not a Y4M stream");
            byte[] frame = new byte[width * height * 3 / 2];
            boolean first = true;
            while (reader == self) {
                Y4m.line(in);
                in.readFully(frame);
                if (first && reader == self && connected) {
                    first = false;
                    real.updateTextureSize(width, height);
                    status = 2;
                    real.changeStatus(2);
                }
            }
        } catch (IOException e) {
            // the stream ended: the data thread reports the lost source
        }
    }
}
