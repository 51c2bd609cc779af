/*
 * Application object holding process-wide state: the settings, the current playlist and the shared
 * VideoDataThread, plus a count of live activities. INSTANCE is set in onCreate and is null before
 * then. Crash reporting is set up in attachBaseContext, which runs before onCreate.
 */
package tv.pelvelix;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import org.acra.ACRA;
import org.acra.config.ConfigurationBuilder;

import tv.elvelio.VideoDataThread;
import tv.pelvelix.model.playlist.PlanerPlaylist;

public class PlanerApplication extends Application {

    public static PlanerApplication INSTANCE;
    private PlanerSettings settings;
    private PlanerPlaylist playlist;
    private VideoDataThread videoGetter;
    private int activityCount = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        INSTANCE = this;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Any exception from ACRA setup is swallowed so startup goes on without crash reports; the
        // logcat arguments attach the last 1000 lines with timestamps.
        try {
            ACRA.init(this, new ConfigurationBuilder(this)
                    .setLogcatArguments("-t", "1000", "-v", "time")
                    .setFormUri("http://app.example/api/crash")
                    .build());
        } catch (Exception e) {
        }
    }

    public PlanerSettings getSettings() {
        // Created on the first call with the application context, then reused.
        if (settings == null) {
            settings = new PlanerSettings(getApplicationContext());
        }
        return settings;
    }

    public void setPlaylist(PlanerPlaylist playlist) {
        Log.e("applicatin", "set playList = " + playlist);
        this.playlist = playlist;
    }

    public PlanerPlaylist getPlaylist() {
        Log.e("applicatin", "getPlaylist = " + playlist);
        return playlist;
    }

    public void setVideoGetter(VideoDataThread videoGetter) {
        Log.e("app", "setVideoGetter = " + videoGetter);
        this.videoGetter = videoGetter;
    }

    public VideoDataThread getVideoGetter() {
        return videoGetter;
    }

    /**
     * Does nothing while no thread is set; setParam itself logs when the thread is not ready.
     */
    public void updateVideoInfo(String name, String value) {
        if (videoGetter != null) {
            videoGetter.setParam(name, value);
        }
    }

    public void destroyApp() {
        Log.e("app", "destroyApp = " + videoGetter);
        if (videoGetter != null) {
        }
    }

    /**
     * addActivity and removeActivity must be paired; destroyApp runs when the count returns to 0.
     */
    public void addActivity() {
        activityCount++;
        Log.e("app", "activityCount ++ " + activityCount);
    }

    public void removeActivity() {
        activityCount--;
        Log.e("app", "activityCount -- " + activityCount);
        if (activityCount == 0) {
            destroyApp();
        }
    }
}
