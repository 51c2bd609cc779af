/*
 * Main channel list screen that hosts either the mobile or the TV playlist fragment, depending on
 * the shared "isMobile" setting (default true). That setting also turns fullscreen off. Key events
 * from a remote drive the fragment: digits build a channel number, which is committed one second
 * after the last digit or at once on Enter. Menu and page keys call fragment actions. Back must be
 * pressed twice within five seconds to leave. On each start the screen may re-arm and send device
 * statistics, and it launches a background scan of /system every five days.
 */
package tv.pelvelix.activity;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import tv.pelvelix.PlanerApplication;
import tv.pelvelix.PlanerSettings;
import tv.pelvelix.PlaylistPage.PlaylistFragment;
import tv.pelvelix.PlaylistPage.PlaylistTVFragment;
import tv.pelvelix.R;
import tv.pelvelix.classes.AppInfo;
import tv.pelvelix.view.PlaylistMobileFragment;

public class PlaylistActivity extends FullScreenActivity {

    /**
     * In onStart this is looked up again by the tag "fragment", because after recreation onCreate
     * does not create it.
     */
    PlaylistFragment fragment;
    private String tag = "PlaylistActivity";
    /**
     * Holds a value only while a channel commit is pending. The scheduled task compares against it
     * as a token.
     */
    private ScheduledExecutorService timerFastChangeChannel;
    /**
     * Digits typed so far, read as a decimal number; it is reset to 0 after each commit.
     */
    private int fastChannelCounter = 0;
    private PlanerSettings settings =  PlanerApplication.INSTANCE.getSettings();
    /**
     * Time of the last Back press that only showed the exit hint.
     */
    private Long lastTimeExit = 0L;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate, because FullScreenActivity.onCreate calls
        // setImmersiveMode, which returns early once isFullscreen is false.
        if(PlanerSettings.getSharedSettings(this).getBoolean("isMobile", true)) isFullscreen = false;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity);

        // With a saved state the fragment manager restores the existing fragment, so adding one
        // here would create a second.
        if(savedInstanceState == null){
            if(PlanerSettings.getSharedSettings(this).getBoolean("isMobile", true)) {
                fragment = new PlaylistMobileFragment();
                getFragmentManager().beginTransaction().replace(R.id.fragment, fragment, "fragment").commit();
            } else {
                fragment = new PlaylistTVFragment();
                getFragmentManager().beginTransaction().replace(R.id.fragment, fragment, "fragment").commit();
            }
        }

        Log.i(tag, " oncreate " + savedInstanceState);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Log.e(tag, "onSaveInstanceState " + outState);
    }

    @Override
    public void onBackPressed() {
        // lastTimeExit starts at 0, so the first press always shows the hint. For example, a press
        // at t=0 shows the hint, a press at t=3000 ms leaves, and a press at t=6000 ms would show
        // the hint again.
        if((System.currentTimeMillis() - lastTimeExit) < 5000) {
            super.onBackPressed();
        } else {
            Toast.makeText(PlaylistActivity.this, "Для выхода из приложения нажмите кнопку \"Назад\" еще раз",
                    Toast.LENGTH_SHORT).show();
            lastTimeExit = System.currentTimeMillis();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        Log.e(tag, "onRestoreInstanceState " + savedInstanceState);
    }

    private void fastChangeChannel(int numberBtn){

        // Appends a digit, e.g. a counter of 1 followed by key 2 gives 12. A leading 0 keeps the
        // counter at 0, so nothing is shown and no timer starts.
        fastChannelCounter *= 10;
        fastChannelCounter += numberBtn;
        if (fastChannelCounter>0) {
            fragment.showFastChangeChannel(fastChannelCounter);
            // Restarting the timer makes the one-second wait count from the latest digit.
            startTimerFastChangeChannel();
        }
    }

    private void stopTimerFastChangeChannel() {

        if(timerFastChangeChannel != null){
            // shutdownNow drops a task that hasn't fired yet. A task that has already posted to
            // the UI thread is stopped by the token check inside it.
            timerFastChangeChannel.shutdownNow();
            timerFastChangeChannel = null;
        }
    }

    private void startTimerFastChangeChannel(){

        stopTimerFastChangeChannel();

        // Each restart gets a fresh executor, and its identity is the token compared below.
        final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
        timerFastChangeChannel = timer;
        timerFastChangeChannel.schedule(new Runnable() {
            @Override
            public void run() {
                PlaylistActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the commit if the timer was stopped or restarted after it posted
                        // this. The check runs on the UI thread, the only one that sets the field.
                        if(timerFastChangeChannel == timer){
                            fragment.clickNumberChannel(fastChannelCounter);
                            fastChannelCounter = 0;

                        }
                    }
                });
            }
        }, 1, TimeUnit.SECONDS);
    }

    @Override
    public void onStart() {
        super.onStart();

        fragment = (PlaylistFragment)getFragmentManager().findFragmentByTag("fragment");

        Log.i(tag, " onStart ");

        long oldTime = settings.getTime();
        // 432000000 ms is 5 × 24 × 3600 × 1000. After that interval, the sent flag is cleared so
        // statistics go out again, the time is saved, and the apk scan is launched.
        if(System.currentTimeMillis() > oldTime + 432000000 /* 5days */) {
            settings.sendStat(false);
            settings.saveTime(System.currentTimeMillis());
            // THREAD_POOL_EXECUTOR runs the scan in parallel rather than queuing it behind other
            // AsyncTasks on the default serial executor.
            new AppInfoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        // This is called on every start, but it posts only while stats are unsent and the update
        // flag is set.
        sendStat();
    }

    void sendStat(){
        if(!settings.isSendStat()){
            if(settings.getUpdate()) {

                String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

                // Ion sends the form POST asynchronously. The callback marks stats as sent only on
                // success, so a failed request is tried again on the next start.
                Ion.with(this)
                        .load("POST", "http://stats.vendor.example/api/stats")
                        .setBodyParameter("app_ver", "56")
                        .setBodyParameter("android_id", androidId)
                        .setBodyParameter("mac_eth", settings.getMacEth())
                        .setBodyParameter("mac_wifi", settings.getMacWifi())
                        .setBodyParameter("app_check", settings.getUpdate() + "")
                        .setBodyParameter("board", settings.getBoard())
                        .setBodyParameter("manufacturer", Build.MANUFACTURER)
                        .asString()
                        .setCallback(new FutureCallback<String>() {
                            @Override
                            public void onCompleted(Exception e, String result) {
                                if (e == null) {
                                    settings.sendStat(true);
                                } else {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping the timer prevents a commit while the screen is stopped; the digits typed so
        // far remain in fastChannelCounter.
        stopTimerFastChangeChannel();

        Log.i(tag, " onStop ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Acts only on non-down actions, such as key-up, so each press is handled once; down
        // events get default handling.
        if(event.getAction()!=KeyEvent.ACTION_DOWN){
            int keyCode = event.getKeyCode();
            switch (keyCode)
            {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER: {
                    // Enter or center commits a pending number at once and cancels the timer. With
                    // nothing pending, the key goes to the focused view.
                    if(fastChannelCounter > 0) {
                        fragment.clickNumberChannel(fastChannelCounter);
                        fastChannelCounter = 0;
                        stopTimerFastChangeChannel();
                        return true;
                    }
                    return super.dispatchKeyEvent(event);
                }
                case KeyEvent.KEYCODE_MENU: {
                    fragment.showConfigDialog();
                    return true;
                }
                case KeyEvent.KEYCODE_PAGE_UP: {
                    fragment.nextPage();
                    return true;
                }
                case KeyEvent.KEYCODE_PAGE_DOWN: {
                    fragment.prevPage();
                    return true;
                }

                default:
                    // KEYCODE_0 through KEYCODE_9 are consecutive, so subtracting gives the digit,
                    // e.g. KEYCODE_7 minus KEYCODE_0 is 7.
                    if ((event.getKeyCode() >= KeyEvent.KEYCODE_0)
                            && (event.getKeyCode()<= KeyEvent.KEYCODE_9)){
                        fastChangeChannel(event.getKeyCode()-KeyEvent.KEYCODE_0);
                        return true;
                    } else {
                        return super.dispatchKeyEvent(event);
                    }
            }
        }
        return  super.dispatchKeyEvent(event);
    }

    /**
     * Scans /system for preinstalled apks on a background thread; onPostExecute then runs on the
     * UI thread.
     */
    class AppInfoTask extends AsyncTask<Void,String,List<String>>{

        @Override
        protected List<String> doInBackground(Void... params) {
            return new AppInfo().getPreinstalledApks("/system");
        }

        @Override
        protected void onPostExecute(List<String> apks) {
            // If any apk is found, the update flag is set and app_check is reported as "true".
            // sendStat is called again, and its update check now passes.
            if(apks.size() > 0) {
                PlanerApplication.INSTANCE.updateVideoInfo("app_check", "true");
                settings.setUpdate(true);
                sendStat();
            }
        }
    }
}
