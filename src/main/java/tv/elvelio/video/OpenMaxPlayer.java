/*
 * Drives a native video player. initPlayer creates the player and keeps its address, and
 * setDataGetter and setVideoWindow supply the data source and the surface. play starts a
 * background task that waits for the surface before handing it to native code and starting
 * playback. stop cancels that task and then stops the native player, and destroy releases it.
 * changeStatus and updateTextureSize relay status and size to the two listeners.
 */
package tv.elvelio.video;

import android.os.AsyncTask;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * Java front for the "tv_lib" native player. Methods check only that the library loaded, not that
 * initPlayer ran, so before initPlayer playerAddress is 0.
 */
public class OpenMaxPlayer {

    private static String LIBERROR = "";
    private static String TAG = "OpenMaxPlayer";
    /**
     * Native address from nInit; every native call receives it without a check.
     */
    private long playerAddress;
    private static boolean isLibLoaded = false;


    public void initPlayer() {
        if (isLibLoaded) {
            playerAddress = nInit();
        }
    }

    /**
     * Returns the loader message from the static block, empty when the library loaded.
     */
    public String getLibError() {
        return LIBERROR;
    }

    private VideoListener videoListener;
    private PlayerListener playerListener;
    private SurfaceHolder surfaceHolder;

    public void setDataGetter(long nativeParom) {
        if (isLibLoaded) {
            nSetDataGettingObject(nativeParom, playerAddress);
        }
    }

    /**
     * Only videoListener decides whether native callbacks are connected, so a null playerListener
     * alone leaves them connected; both fields are stored even when the library is missing.
     */
    public void setVideoPlayerStatusListener(VideoListener videoListener, PlayerListener playerStatusListener) {
        if (isLibLoaded) {
            if (videoListener == null) {
                nDisConnectCallbacks(playerAddress);
            } else {
                nConnectCallbacks(playerAddress);
            }
        }
        this.videoListener = videoListener;
        this.playerListener = playerStatusListener;
    }

    /**
     * Only stored here; AsyncPlay reads the holder when it runs, not at this call.
     */
    public void setVideoWindow(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
    }

    private AsyncPlay playTask = null;

    /**
     * Each call starts a new task and overwrites playTask, so stop can cancel only the most recent
     * one.
     */
    public void play() {
        playTask = new AsyncPlay();
        playTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void stop() {
        if (playTask != null) {
            try {
                // cancel(true) interrupts the task thread, which ends the surface wait below
                // without starting playback.
                playTask.cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (isLibLoaded) {
            nstop(playerAddress);
        }

    }

    /**
     * -1 means the library did not load; other values come from the native player.
     */
    public int getStatus() {
        if (isLibLoaded) {
            return ngetPlayerStatus(playerAddress);
        } else {
            return -1;
        }
    }

    public void destroy() {
        if (isLibLoaded) {
            ndestroy(playerAddress);
        }
    }


    private class AsyncPlay extends AsyncTask<Object, Object, Boolean> {

        @Override
        protected Boolean doInBackground(Object... params) {
            // With the library missing the task does nothing, and the result is true whether or
            // not playback started.
            if (isLibLoaded) {
                if (surfaceHolder != null) {
                    // Wait for the surface to become valid, a few attempts at most
                    int attempts = 3;
                    do {
                        if (surfaceHolder.getSurface().isValid()) {
                            nsetSurface(surfaceHolder.getSurface(), playerAddress);
                            nplay(playerAddress);
                            return true;
                        } else {
                            try {
                                // Trace: attempts goes 3, 2, 1, 0 over three invalid checks, each
                                // followed by a 200 ms sleep, so the task gives up and logs after
                                // about 600 ms.
                                Thread.sleep(200);
                                attempts--;
                            } catch (InterruptedException e) {
                                // stop() cancelled the task, so it must not start playing.
                                return true;
                            }
                        }
                    } while (attempts > 0);
                    Log.e(TAG, "Surface is not valid!!!!");
                } else {
                    Log.e(TAG, "Holder is null!!!!");
                }

            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
        }
    }


    public void updateTextureSize(int width, int height) {
        if (videoListener != null) {
            videoListener.onVideoSizeChanged(width, height, 0, width / height);
        }
    }

    public void changeStatus(int status) {
        // Status 2 is taken as the first rendered frame, and every status, 2 included, still goes
        // to playerListener.
        if (status == 2) {
            if (videoListener != null) {
                videoListener.onRenderedFirstFrame();
            }
        }
        if (playerListener != null) {
            playerListener.videoPlayerChangeStatus(status);
        }
    }

    static {
        // Runs once at class load; the error is stored, not rethrown, so each method checks
        // isLibLoaded and then does nothing or returns -1.
        try {
            System.loadLibrary("tv_lib");
            isLibLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            LIBERROR = e.getMessage();
            isLibLoaded = false;
            e.printStackTrace();
        }
    }

    private native long nInit();

    private native void nsetSurface(Surface surface, long nativeParom);

    private native void nplay(long playerAddress);

    private native void ndestroy(long playerAddress);

    private native void nstop(long playerAddress);

    private native int ngetPlayerStatus(long playerAddress);

    private native long nConnectCallbacks(long playerAddress);

    private native long nDisConnectCallbacks(long playerAddress);

    private native void nSetDataGettingObject(long nativeParom, long playerAddress);
}
