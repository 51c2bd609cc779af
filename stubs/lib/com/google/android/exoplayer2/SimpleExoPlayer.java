/*
 * Stand-in for ExoPlayer 2.6 (not served at that API): only the members that the app calls. See
 * stubs/README.md. It plays a progressive YUV4MPEG2 (Y4M) stream: it reads the stream at the
 * media source's URI, reports the size that the stream header states and the first frame, and a
 * failed or broken stream as a player error.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.google.android.exoplayer2.source.ExtractorMediaSource;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements no Player interface, unlike ExoPlayer's SimpleExoPlayer, so only the methods shown
 * here exist.
 */
public class SimpleExoPlayer {

    public interface VideoListener {
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onRenderedFirstFrame();
    }

    private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private final List<VideoListener> videoListeners = new ArrayList<>();
    private final List<Player.EventListener> listeners = new ArrayList<>();
    private volatile Thread loader;
    private boolean playWhenReady;

    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    /**
     * Event listeners only ever get onPlayerError here, while ExoPlayer also reports state,
     * loading, track and timeline changes.
     */
    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    /**
     * Ignores the surface and draws no frames, while ExoPlayer renders the video onto it.
     */
    public void setVideoSurface(Surface surface) {
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    /**
     * Plays only a YUV4MPEG2 stream, read on its own thread; any other format ends in a player
     * error, where ExoPlayer's extractors would read formats such as MP4.
     */
    public void prepare(final ExtractorMediaSource source) {
        stop();
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                load(source, Thread.currentThread());
            }
        }, "ExoPlayer:Loader");
        loader = thread;
        thread.start();
    }

    private void load(ExtractorMediaSource source, Thread self) {
        try (InputStream in = new BufferedInputStream(new URL(source.getUri().toString()).openStream())) {
            DataInputStream data = new DataInputStream(in);
            byte[] signature = new byte[10];
            data.readFully(signature);
            if (!new String(signature, "US-ASCII").equals("YUV4MPEG2 ")) {
                throw new IOException("unknown format");
            }
            String header = readLine(data);
            int width = 0, height = 0;
            for (String field : header.split(" ")) {
                if (field.startsWith("W")) width = Integer.parseInt(field.substring(1));
                if (field.startsWith("H")) height = Integer.parseInt(field.substring(1));
            }
            final int w = width, h = height;
            byte[] frame = new byte[width * height * 3 / 2];
            boolean first = true;
            while (loader == self) {
                String frameHeader = readLine(data);
                if (frameHeader == null) break;
                data.readFully(frame);
                if (first && playWhenReady) {
                    first = false;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            for (VideoListener listener : new ArrayList<>(videoListeners)) {
                                listener.onVideoSizeChanged(w, h, 0, 1f);
                                listener.onRenderedFirstFrame();
                            }
                        }
                    }, self);
                }
            }
        } catch (final Exception e) {
            post(new Runnable() {
                @Override
                public void run() {
                    ExoPlaybackException error = new ExoPlaybackException("Source error: " + e.getMessage(), e);
                    for (Player.EventListener listener : new ArrayList<>(listeners)) {
                        listener.onPlayerError(error);
                    }
                }
            }, self);
        }
    }

    private static String readLine(DataInputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) != '\n') {
            if (c < 0) return line.length() == 0 ? null : line.toString();
            line.append((char) c);
        }
        return line.toString();
    }

    private void post(final Runnable event, final Thread self) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (loader == self) event.run();
            }
        });
    }

    public void stop() {
        Thread thread = loader;
        loader = null;
        if (thread != null) thread.interrupt();
    }

    public void release() {
        stop();
        videoListeners.clear();
        listeners.clear();
    }
}
