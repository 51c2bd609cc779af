/*
 * Joins a shared VideoDataThread, which fetches stream data, with one of three VideoPlayer back
 * ends chosen from settings. create reads the type, reuses or starts the data thread kept in the
 * application, sets how it delivers data and builds the player; onStart, setVideoView and playUrl
 * must follow it. Callbacks from the data thread drive playback: FIRST_DATA starts the OPEN_MAX
 * player from its native buffer, while buffDone and needRest point the other players at the
 * thread's local HTTP server. Player events are passed on to the VideoPlayerEventListener set in
 * onStart, and onStop clears it.
 */
package tv.pelvelix.video_players;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import tv.elvelio.VideoDataThread;
import tv.pelvelix.PlanerApplication;
import tv.pelvelix.PlanerSettings;

public class PlanerVideoPlayer implements VideoDataThread.VideoGetterEventListener, VideoPlayerEvents {

    /**
     * Set by onStart and cleared by onStop; it is also read from data-thread callbacks.
     */
    private VideoPlayerEventListener listener;

    /**
     * Screen-side callbacks: the VideoPlayerEvents set plus sourceLost.
     */
    public interface VideoPlayerEventListener{
        void sourceLost();
        void showLoader(boolean show);
        void videoPlayerChangeVideoSize(int width, int height);
        void showPlayerError(String text);
    }

    private SurfaceHolder.Callback surfaceCallback;
    private VideoPlayer player;

    private SurfaceView videoView;
    private VideoDataThread videoDataThread;

    private boolean isSurfaceExist = false;
    /**
     * create() overwrites it.
     */
    private int playerType = VideoPlayer.OPEN_MAX; // 1- открс макс , 2- стандартный плеер
    private PlanerSettings planerSettings;

    String TAG = "PlanerVideoPlayer";

    private Activity activity;

    public PlanerVideoPlayer(Activity activity) {
        this.activity = activity;
        planerSettings = ((PlanerApplication) this.activity.getApplication()).getSettings();
    }

    /**
     * Order matters: playerType must be read before createParomThread because it chooses buffer or
     * HTTP delivery, and the thread must exist before the OPEN_MAX player, which needs its native
     * object. An unknown type only logs and leaves player unchanged. The result is always true.
     */
    public boolean create(){
        playerType = planerSettings.getVideoPlayerType();



        createParomThread();
        switch (playerType){
            case VideoPlayer.OPEN_MAX:
                OpenMaxVideoPLayer openMaxPlayer = new OpenMaxVideoPLayer();
                openMaxPlayer.setDataGetter(videoDataThread.getNativeObject());
                player = openMaxPlayer;
                Log.e("player", "create open max");
                break;
            case VideoPlayer.STANDART:
                player = new StandartVideoPlayer();
                Log.e("player", "create STANDART");
                break;
            case VideoPlayer.EXO:
                player = new ExoVideoPlayer(activity);
                Log.e("player", "create EXO");
                break;
            default:
                Log.e("player", "player not created");
        }
        return true;
    }

    /**
     * Wires both directions: player events come here to be passed on, and data-thread events come
     * here to drive playback. create must have run first.
     */
    public void onStart(VideoPlayerEventListener listener){
        this.listener = listener;
        player.setListener(this);
        videoDataThread.setEventListener(this);

    }

    /**
     * The listeners are detached before pausing, so callbacks during teardown do not reach the
     * screen. pausePlay pauses the data thread instead of stopping it.
     */
    public void onStop(){
        this.listener = null;
        videoDataThread.setEventListener(null);
        player.setListener(null);
        pausePlay();
    }

    /**
     * This only shows the loader and starts loading. Playback begins later, in changeStatus on
     * FIRST_DATA for OPEN_MAX or in buffDone otherwise.
     */
    public void playUrl(String url){
        Log.e(TAG, "playUrl = "+url + " videoDataThread =" + videoDataThread);
        if (listener != null){
            listener.showLoader(true);
        }
        videoDataThread.loadDataFromUrl(url);
    }

    /**
     * The back end is stopped fully (ExoVideoPlayer releases its player) while the data thread is
     * only paused.
     */
    public void pausePlay(){
        player.stopPlay();
        videoDataThread.pause();


    }

    public void stopPlay(){
        player.stopPlay();
        videoDataThread.stop();
    }

    /**
     * LIBERROR is static on VideoDataThread. The leading newline lets the caller append this to
     * another message.
     */
    public String getLibError(){
        return "\nParom = " + VideoDataThread.LIBERROR;
    }

    /**
     * Needs create first, because player is used directly.
     */
    public void setVideoView(SurfaceView videoView) {
        this.videoView = videoView;
        this.player.setHolder(videoView.getHolder());

    }

    /**
     * Releases only the back end. The data thread stays in the application, so the next create
     * reuses it.
     */
    public void destroy() {
        this.player.destroy();
        this.videoView = null;
    }

    /**
     * Only first data and source lost are acted on; any other status is ignored.
     */
    @Override
    public void changeStatus(int status) {
        switch (status){
            case VideoDataThread.FIRST_DATA:{
                Log.e("player", "FIRST_DATA");

                // For STANDART and EXO, FIRST_DATA does nothing; they wait for buffDone. The empty
                // URL is fine because OpenMaxVideoPLayer ignores it.
                if (playerType == VideoPlayer.OPEN_MAX) {
                    player.playUrl("");
                }
                break;
            }
            case VideoDataThread.SOURCE_LOST_STATE:{

                Log.e(TAG, "SOURCE_LOST_STATE ");

                // Stopping touches the player, so it is posted to the UI thread. The sourceLost
                // call below runs on the callback's own thread and may happen before the stop.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopPlay();
                    }
                });

                // Read once: onStop may clear the field on the UI thread meanwhile.
                VideoPlayerEventListener listener = this.listener;
                if (listener != null){
                    listener.sourceLost();
                }
                break;
            }

        }
    }

    @Override
    public void buffDone() {
        Log.e("player", "buffdone");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity != null) {
                    String link = "http://" + getIPAddress(true) + ":" + videoDataThread.getHttpPort() + "/video.ts";
                    Log.e("player", "buffdone play " + link);
                    player.playUrl(link);
                }
            }
        });

    }

    public static String getIPAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        boolean isIPv4 = sAddr.indexOf(':')<0;

                        if (useIPv4) {
                            if (isIPv4) return sAddr;
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                // For example, "fe80::1%wlan0" becomes "FE80::1".
                                return delim<0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) { }
        return "";
    }

    @Override
    public void needRest() {
        // Restarts the back end on the same local HTTP link, stopping and then playing on the UI
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                player.stopPlay();
                String link = "http://" + getIPAddress(true) + ":" + videoDataThread.getHttpPort() + "/video.ts";
                player.playUrl(link);
            }
        });
    }

    /**
     * These three methods pass back-end events unchanged to the listener set in onStart.
     */
    @Override
    public void showLoader(boolean show) {
        listener.showLoader(show);
    }

    @Override
    public void showPlayerError(String text) {
        listener.showPlayerError(text);
    }

    @Override
    public void videoPlayerChangeVideoSize(int width, int height) {
        listener.videoPlayerChangeVideoSize(width, height);

    }

    private void createParomThread(){
        // The thread is kept in the application object, so it outlives this instance; only the
        // first create builds, configures and starts one.
        videoDataThread = ((PlanerApplication) activity.getApplication()).getVideoGetter();

        if (videoDataThread == null){
            Log.e(TAG, "createParomThread " + videoDataThread );

            videoDataThread = new VideoDataThread();
            videoDataThread.createDataThread(activity);

            ((PlanerApplication) activity.getApplication()).setVideoGetter(videoDataThread);

            // All parameters are set before runThread starts the thread.
            videoDataThread.setParam("app-mac", planerSettings.getMac());
            videoDataThread.setParam("app-board", planerSettings.getBoard());
            videoDataThread.setParam("app-version_code", "" + planerSettings.appVersion);
            videoDataThread.setParam("app-android_version", Build.VERSION.RELEASE);
            videoDataThread.setParam("app-is_tv_box", ""+planerSettings.isTvBox(activity));
            videoDataThread.setParam("app-manufacturer", Build.MANUFACTURER);
            videoDataThread.setParam("app-package_name", "tv.pelvelix");
            videoDataThread.setParam("app-is_tv_interface", "" + !planerSettings.isMobile());
            videoDataThread.setParam("brand", "planer");
            videoDataThread.setParam("app_check", "" + planerSettings.getUpdate());
            videoDataThread.runThread();
        }

        // The delivery mode is applied again on every create, even when the thread is reused, so
        // it always matches the type just read from settings.
        if (playerType == VideoPlayer.OPEN_MAX) {
            Log.e(TAG, "createParomThread buffer");
            // OPEN_MAX takes the native buffer; STANDART and EXO read through local HTTP.
            videoDataThread.setTypeOfDataGetting(VideoDataThread.PUT_DATA_IN_BUFFER, 0);
        } else {
            Log.e(TAG, "createParomThread http");
            videoDataThread.setTypeOfDataGetting(VideoDataThread.PUT_DATA_IN_HTTP_SERVER, 0);
        }
    }
}
