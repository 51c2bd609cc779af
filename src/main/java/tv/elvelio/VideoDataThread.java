/*
 * Wraps a native data thread. The static block loads the library once per process,
 * createDataThread obtains a native handle, and each control method forwards that handle to the
 * matching native call. needRest, buffDone and changeStatus carry events the other way, to the
 * registered VideoGetterEventListener, and do nothing while none is set. A handle must exist
 * before any other native call works, and stopThreadAndDestroy ends its use.
 */
package tv.elvelio;

import android.content.Context;
import android.util.Log;

/**
 * Java front for the "video_thread_lib" native data thread. Every native-backed method only logs
 * an error unless the library loaded and createDataThread has run.
 */
public class VideoDataThread {

    /**
     * Message of the UnsatisfiedLinkError when the library failed to load; it stays empty after a
     * successful load.
     */
    public static String LIBERROR = "";
    /**
     * Status codes; getStatus returns -1, outside this range, when the thread is not ready.
     */
    public final static int PLAYING_STATE = 1;
    public final static int PAUSE_STATE = 2;
    public final static int SOURCE_LOST_STATE = 3;
    public final static int FIRST_DATA = 4;
    public final static int STOP_STATE = 0;
    public final static int PUT_DATA_IN_BUFFER = 0;
    public final static int PUT_DATA_IN_HTTP_SERVER = 1;
    /**
     * Set by createDataThread and cleared by stopThreadAndDestroy; together with isLibLoaded it
     * gates every native call.
     */
    private boolean isInit = false;
    private String TAG = "VideoDataThread";
    /**
     * Written only by the static block, so it is fixed for the life of the process.
     */
    private static boolean isLibLoaded = false;
    /**
     * Native handle from nCreate, passed back to every native call; it is 0 until
     * createDataThread runs.
     */
    private Long nativeParom = 0L;
    /**
     * Local copy of the last type sent to native code; it stays 0 when setTypeOfDataGetting is
     * refused and is never read back from native code.
     */
    private int typeOfDataGetting = 0;
    private VideoGetterEventListener listener;

    public VideoDataThread() {
    }

    /**
     * Passes the Context to nCreate and marks the object ready; when the library is missing isInit
     * stays false, so every later native-backed call is refused.
     */
    public void createDataThread(Context context) {
        if (isLibLoaded) {
            nativeParom = nCreate(context);
            isInit = true;
        } else {
            Log.e(TAG, "Error: Can`t create data thread! Library is not loaded");
        }
    }

    /**
     * The port goes only to native code, while the type is also cached so getTypeOfDataGetting can
     * answer without a native call.
     */
    public void setTypeOfDataGetting(int type, int port) {
        if (isLibLoaded && isInit) {
            nSetTypeOfDataGetting(type, port, nativeParom);
            typeOfDataGetting = type;
        } else {
            Log.e(TAG, "Error: Can`t setTypeOfDataGetting! isLibLoaded = " + isLibLoaded + " isInit" + isInit);
        }
    }

    public int getTypeOfDataGetting() {
        return typeOfDataGetting;
    }

    public void setParam(String param, String value) {
        if (isLibLoaded && isInit) {
            nSetParam(param, value, nativeParom);
        } else {
            Log.e(TAG, "Error: Can`t setParam! isLibLoaded = " + isLibLoaded + " isInit" + isInit);
        }
    }

    /**
     * Returns 0 instead of logging when not ready, so a 0 result may mean either that or a native
     * answer of 0.
     */
    public int getHttpPort() {
        if (isLibLoaded && isInit) {
            return nGetHttpPort(nativeParom);
        } else {
            return 0;
        }
    }

    public void runThread() {
        if (isLibLoaded && isInit) {
            nRunThread(nativeParom);
        } else {
            Log.e(TAG, "Error: Can`t runThread! isLibLoaded = " + isLibLoaded + " isInit" + isInit);
        }
    }

    public void stopThreadAndDestroy() {
        if (isLibLoaded && isInit) {
            nStopThreadAndDestroy(nativeParom);
            // From here on, native calls are refused until createDataThread runs again.
            // getNativeObject still returns the old handle.
            isInit = false;
        } else {
            Log.e(TAG, "Error: Can`t stopThreadAndDestroy! isLibLoaded = " + isLibLoaded + " isInit" + isInit);
        }
    }

    public void loadDataFromUrl(String url) {
        if (isLibLoaded && isInit) {
            nLoadDataFromUrl(url, nativeParom);
        } else {
            Log.e(TAG, "Error: Can`t loadDataFromUrl! isLibLoaded = " + isLibLoaded + " isInit" + isInit);
        }
    }

    public void stop() {
        if (isLibLoaded && isInit) {
            nStop(nativeParom);
        } else {
            Log.e(TAG, "Error: Can`t stop! isLibLoaded = " + isLibLoaded + " isInit" + isInit);
        }
    }

    public void pause() {
        if (isLibLoaded && isInit) {
            nPause(nativeParom);
        } else {
            Log.e(TAG, "Error: Can`t pause! isLibLoaded = " + isLibLoaded + " isInit" + isInit);
        }
    }

    public void unpause() {
        if (isLibLoaded && isInit) {
            nUnpause(nativeParom);
        } else {
            Log.e(TAG, "Error: Can`t unpause! isLibLoaded = " + isLibLoaded + " isInit" + isInit);
        }
    }

    public long getNativeObject() {
        return nativeParom;
    }


    /**
     * These three event methods only forward to the listener; with no listener the event is
     * dropped without a log.
     */
    public void needRest() {
        if (listener != null) {
            listener.needRest();
        }

    }

    public void buffDone() {
        if (listener != null) {
            listener.buffDone();
        }
    }

    public void changeStatus(int status) {
        if (listener != null) {
            listener.changeStatus(status);
        }
    }

    /**
     * -1 means the library is missing or no handle is active, a value none of the status constants
     * above uses.
     */
    public int getStatus() {
        if (isLibLoaded && isInit) {
            return nGetStatus(nativeParom);
        }
        return -1;
    }

    /**
     * Replaces any earlier listener; passing null stops event delivery.
     */
    public void setEventListener(VideoGetterEventListener listener) {
        this.listener = listener;
    }

    public void clearBuffer() {
        if (isLibLoaded && isInit) {
            nClearBuffer(nativeParom);
        } else {
            Log.e(TAG, "Error: Can`t clearBuffer! isLibLoaded = " + isLibLoaded + " isInit" + isInit);
        }

    }


    static {
        // Runs once when the class loads, before any constructor; the error is kept in LIBERROR
        // and not rethrown, so the class still loads and its methods fall back to logging.
        try {
            System.loadLibrary("video_thread_lib");
            isLibLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            LIBERROR = e.getMessage();

            isLibLoaded = false;
            e.printStackTrace();
        }
    }

    private native long nCreate(Object object);

    private native void nSetTypeOfDataGetting(int type, int port, long nativeParom);

    private native int nGetHttpPort(long nativeParom);

    private native void nRunThread(long nativeParom);

    private native void nStopThreadAndDestroy(long nativeParom);

    private native void nSetParam(String param, String value, long nativeParom);

    private native void nLoadDataFromUrl(String url, long nativeParom);

    private native void nUnpause(long nativeParom);

    private native void nPause(long nativeParom);

    private native void nStop(long nativeParom);

    private native int nGetStatus(long nativeParom);

    private native void nClearBuffer(long nativeParom);


    /**
     * Receives the events handed to needRest, buffDone and changeStatus, on whatever thread called
     * those methods.
     */
    public interface VideoGetterEventListener {
        void changeStatus(int status);

        void buffDone();

        void needRest();
    }
}
