/*
 * Runs the full-screen playback screen: it takes the current channel from the shared playlist,
 * plays that channel's default stream through a video player drawn on a SurfaceView, and reacts to
 * remote keys, player events and a per-channel status reply from the server. onCreate builds a
 * mobile or TV view and the player. onStart wires the listeners, starts playback once the surface
 * is valid and starts the timers that refresh channel info, reload the playlist and auto-hide
 * panels; onStop tears all of these down. A channel switch first calls changeChannel to move the
 * playlist position and refresh the panel text, then toChannel to stop and restart playback. Timer
 * tasks run on their own executor threads and use runOnUiThread before they touch any view.
 */
package tv.pelvelix.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.acra.ACRA;

import tv.pelvelix.PlanerApplication;
import tv.pelvelix.PlanerSettings;
import tv.pelvelix.classes.SourceLostDialog;
import tv.pelvelix.model.playlist.Channel;
import tv.pelvelix.model.playlist.PlanerPlaylist;
import tv.pelvelix.model.playlist.Stream;
import tv.pelvelix.model.playlist.Updater;
import tv.pelvelix.video_players.PlanerVideoPlayer;
import tv.pelvelix.view.video.VideoView;
import tv.pelvelix.view.video.VideoViewMobile;
import tv.pelvelix.view.video.VideoViewTv;

public class VideoActivity extends FullScreenActivity implements SourceLostDialog.SourceLostEventListener, VideoView.VideoViewEventListener, PlanerPlaylist.PlanerPlaylistEventListener, PlanerVideoPlayer.VideoPlayerEventListener, SurfaceHolder.Callback {
    /**
     * Static, so the auto-restart budget in showSourceLost is shared by every instance of this
     * screen in the process and survives the activity being recreated.
     */
    private static long lastSourceLostTime;
    private static int sourceLostCount;

    private VideoView videoView;
    private PlanerPlaylist playlist;
    /**
     * Stays null when onCreate hands off to the loader, which is why onDestroy checks it.
     */
    private PlanerVideoPlayer videoPlayer = null;

    private PlanerSettings planerSettings;
    private String tag = "VideoActivity";

    /**
     * Each of these executors is single-threaded and null while its timer is not running; every
     * start method stops the previous one first, so at most one of each kind is alive.
     */
    private ScheduledExecutorService updateChannelInfoTimer;
    private ScheduledExecutorService timerFastChangeChannel;
    private ScheduledExecutorService hideTvResizePanel;
    private ScheduledExecutorService loadPlaylistTimer;
    /**
     * Channel number typed so far with digit keys, counted from 1, so position is this minus one;
     * 0 means no number is pending.
     */
    private int fastChannelCounter = 0;

    private SourceLostDialog sourceLostDialog;
    private Timer hideMenuTimer;
    /**
     * Last message from the channel status reply, also written into the saved instance state.
     */
    String serverMessage = "";
    private Future checkChannelFuture;

    private AlertDialog internetErrorDialog = null;
    /**
     * Read once when the activity object is built; here it only feeds the device fields of the
     * status request, while planerSettings drives everything else.
     */
    private PlanerSettings settings = PlanerApplication.INSTANCE.getSettings();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        PlanerApplication application = (PlanerApplication) getApplication();
        playlist = application.getPlaylist();
        planerSettings = application.getSettings();
        Log.e(tag, "onCreate " + this + " playlist " + playlist);
        // Without settings or a playlist nothing can be played, so control passes to the loader
        // and returns before videoView and videoPlayer are created; onStop and onDestroy guard on
        // playlist for this case.
        if (planerSettings == null || playlist == null) {
            toLoader();
            return;
        }
        if (planerSettings.isMobile()) {
            videoView = new VideoViewMobile(getLayoutInflater(), null, this);
        } else {
            videoView = new VideoViewTv(getLayoutInflater(), null, this);
        }
        videoPlayer = new PlanerVideoPlayer(this);
        // A false result means the player library failed to load; the error dialog is shown but
        // setup continues so the screen still has a view.
        if (!videoPlayer.create()) {
            showLibError();
        }
        videoView.setVideoViewListener(this);
        setContentView(videoView.getRootView());
        // The screen size goes into settings before any channel is shown, because the video size
        // calculations read it back from there.
        getScreenSize();
        // Only sets the position and panel text; playback itself starts in onStart.
        changeChannel(playlist.getCurrentChannelPosition());
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.e(tag, "onSaveInstanceState " + this);
        super.onSaveInstanceState(outState);
        outState.putString("serverMessage", serverMessage);
    }

    /**
     * Starts the loader in a new task and finishes this screen, so Back does not return to a
     * screen with no playlist.
     */
    private void toLoader() {
        Intent intent = new Intent(this, LoadActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Posts the current channel's id, its default stream id (0 when the channel has no stream for
     * the chosen quality) and device identifiers, then acts on the reply asynchronously. A
     * "maintenance" flag stops playback; a "nostream" flag replaces the channel's streams with the
     * ones sent back and restarts through toChannel, which sends another status request.
     */
    public void checkChannelStatus() {
        final Channel channel = playlist.getCurrentChannel();
        if (channel == null) return;
        final Stream stream = channel.getDefaultStream(planerSettings.getQuality());
        int streamId = stream != null ? stream.getId() : 0;
        String androidId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Kept so onStop can cancel a request still in flight and its reply cannot act on a
        // stopped player.
        checkChannelFuture = Ion.with(this)
                .load("POST", "http://app.streamhub.example/api/channels/" + channel.getId() + ".json")
                .setBodyParameter("stream_id", streamId + "")
                .setBodyParameter("brand", "streamhub")
                .setBodyParameter("app_ver", "56")
                .setBodyParameter("android_id", androidId)
                .setBodyParameter("mac_eth", settings.getMacEth())
                .setBodyParameter("mac_wifi", settings.getMacWifi())
                .setBodyParameter("app_check", settings.getUpdate() + "")
                .setBodyParameter("board", settings.getBoard())
                .setBodyParameter("manufacturer", Build.MANUFACTURER)
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // A failed request or a reply without a "channel" object is ignored, and
                        // playback goes on untouched.
                        if (e == null && result.has("channel")) {
                            JsonObject channel = result.get("channel").getAsJsonObject();
                            serverMessage = channel.get("message").getAsString();
                            videoView.showMessageFromServer(serverMessage);
                            if (channel.get("maintenance").getAsBoolean()) {
                                videoPlayer.stopPlay();
                            } else if (channel.get("nostream").getAsBoolean()) {
                                playlist.getCurrentChannel().updateStreams(channel.get("streams").getAsJsonArray());
                                videoPlayer.stopPlay();
                                toChannel();
                            }
                        }
                    }
                });
    }

    /**
     * The status check is sent before playback starts and runs in parallel with it, so its reply
     * may stop a stream that has just begun.
     */
    private void loadVideoFromDefaultStream() {
        Channel channel = playlist.getCurrentChannel();
        if (channel == null) return;
        checkChannelStatus();
        // The stream is picked by the quality in settings; lowRestartButton lowers that value to
        // get a smaller stream.
        Stream stream = channel.getDefaultStream(planerSettings.getQuality());
        if (stream != null) {
            videoPlayer.playUrl(stream.getUrl());
        } else {
            videoPlayer.stopPlay();
            Toast.makeText(this, "Streams are empty", Toast.LENGTH_LONG).show();
        }
    }

    private void showLibError() {
        // Sends the player's library error text to ACRA before showing a non-cancelable dialog
        // whose only button sends the task to the background.
        ACRA.getErrorReporter().handleException(new Exception("Error load lib \n" + videoPlayer.getLibError()));
        new AlertDialog.Builder(this)
                .setTitle("Error")
                .setCancelable(false)
                .setMessage("Ошибка загрузки библиотеки! Ваше устройство не поддерживается.")
                .setNegativeButton("Выход", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        moveTaskToBack(true);
                    }
                })
                .show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listeners are set again here because onStop clears them, and onStart runs again
        // after each stop.
        videoView.setVideoViewListener(this);
        playlist.setEventListener(this);
        videoView.configureViews();
        Log.e(tag, "onStart!!! " + videoView.getVideoView());
        startTimerUpdateChannelInfo();
        // The player must be bound to the view's SurfaceView before onStart and before any playUrl
        // call.
        videoPlayer.setVideoView((SurfaceView) videoView.getVideoView());
        videoPlayer.onStart(this);
        startOrRestartHideMenuPanelTimer();
        // When offline, no playback is attempted; the error dialog's restart button leads to
        // toChannel instead.
        if (!isOnline()) {
            showErrorInternet();
        } else {
            // If the surface does not exist yet, playback waits for surfaceCreated; otherwise it
            // starts at once. Without this wait, playUrl would get a surface that is not ready.
            if (!((SurfaceView) videoView.getVideoView()).getHolder().getSurface().isValid()) {
                ((SurfaceView) videoView.getVideoView()).getHolder().addCallback(this);
            } else {
                loadVideoFromDefaultStream();
            }
        }
        // The loader is shown in every branch; the player later hides it through
        // showLoader(false).
        videoView.showLoader();
        startTimerUpdatePlaylist();
        Log.e(tag, "onStart done");
    }

    /**
     * Posted with runOnUiThread so it can be called from any thread; the dialog is stored so
     * onStop can dismiss it. Restart goes through restartButton, which is toChannel.
     */
    private void showErrorInternet() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                internetErrorDialog = new AlertDialog.Builder(VideoActivity.this)
                        .setTitle("Ошибка")
                        .setCancelable(false)
                        .setMessage("Нет подключения к интернету!")
                        .setNegativeButton("Выход", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                moveTaskToBack(true);
                            }
                        })
                        .setPositiveButton("Рестарт", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                restartButton();
                            }
                        }).show();
            }
        });
    }

    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Counts a connecting network as online, and no active network as offline.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Marks the launching intent when the screen comes back after being stopped.
        getIntent().putExtra("unpause", true);
    }

    @Override
    public void onStop() {
        Log.e(tag, "onStop " + this);
        // onCreate may have returned early, leaving the view and player null, so only the base
        // call is made.
        if (playlist == null) {
            super.onStop();
            return;
        }
        stopHideTvResizePanel();
        videoView.setVideoViewListener(null);
        ((SurfaceView) videoView.getVideoView()).getHolder().removeCallback(this);
        if (checkChannelFuture != null) {
            try {
                checkChannelFuture.cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Every timer is shut down here; onStart restarts them, so the two methods must stay in
        // step.
        stopTimerUpdateChannelInfo();
        stopHideMenuPanelTimer();
        stopTimerFastChangeChannel();
        stopTimerUpdatePlaylist();
        videoPlayer.onStop();
        Log.e(tag, "onStop setEventListener(null);");
        if (internetErrorDialog != null) internetErrorDialog.dismiss();
        super.onStop();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(tag, "onDestroy " + this);
        if (playlist == null) {
            return;
        }
        // Dismissing a dialog that is still showing avoids leaking its window once the activity is
        // gone.
        if (sourceLostDialog != null && sourceLostDialog.isShowing()) {
            sourceLostDialog.dismiss();
        }
        if (videoPlayer != null) {
            videoPlayer.destroy();
        }
    }


    @Override
    public void onBackPressed() {
        // Back closes the info panel first, then the size panel, and only then leaves, returning
        // orientation to the user setting set in onCreate.
        if (videoView.isShowInfoPanel()) {
            videoView.hideInfoPanel();
        } else {
            if (videoView.isShowVideoSizePanel()) {
                videoView.toggleVideoSizePanel();
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                super.onBackPressed();
            }
        }
    }

    /**
     * From API 17 the real metrics include system bars; older versions reach the raw size by
     * reflection. Any reflection failure is only logged, and the settings keep their previous
     * size.
     */
    private void getScreenSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealMetrics(metrics);
                planerSettings.setScreenWidth(metrics.widthPixels);
                planerSettings.setScreenHeight(metrics.heightPixels);
            } else {
                // Raw display size is only reachable through hidden methods before API 17
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                try {
                    planerSettings.setScreenWidth((Integer) mGetRawW.invoke(display));
                    planerSettings.setScreenHeight((Integer) mGetRawH.invoke(display));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (planerSettings == null) return;
        getScreenSize();
        float height = planerSettings.getScreenHeight();
        float videoWidth = planerSettings.getScreenWidth();
        // With the tv4_3 option on, the width comes from the height at a 4:3 ratio, e.g. height
        // 1080 gives 1080 / 3 * 4 = 1440.
        boolean tv43 = PlanerSettings.getSharedSettings(this).getBoolean("tv4_3", false);
        if (tv43) videoWidth = height / 3 * 4;
        videoView.calculateVideoView(videoWidth, height);
    }



    /**
     * Hides the info panel 10 seconds after the last restart; the java.util.Timer runs on its own
     * thread, so the view call is posted to the UI thread and skipped while the activity is
     * finishing.
     */
    private void startOrRestartHideMenuPanelTimer() {
        stopHideMenuPanelTimer();
        hideMenuTimer = new Timer();
        hideMenuTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            videoView.hideInfoPanel();
                        }
                    });
                }
            }
        }, 10000);
    }

    private void stopHideMenuPanelTimer() {
        if (hideMenuTimer != null) {
            hideMenuTimer.cancel();
            // purge drops the cancelled tasks, and nulling the field lets the next start create a
            // fresh Timer, since a cancelled Timer cannot take new tasks.
            hideMenuTimer.purge();
            hideMenuTimer = null;
        }
    }

    /**
     * The lost-source dialog offers a low-quality restart only when the channel has a lower
     * stream. Automatic restart is allowed for three losses; the count resets once more than an
     * hour (3600000 ms) passes since the previous loss. For example, losses at 0, 5 and 10 minutes
     * auto-restart, one at 20 minutes does not, and a loss 61 minutes after that one auto-restarts
     * again.
     */
    private void showSourceLost() {
        Log.e(tag, "showSourceLost " + isFinishing() + " " + getState());
        if (isFinishing()) return;
        if (isOnline()) {
            Channel channel = playlist.getCurrentChannel();
            sourceLostDialog = new SourceLostDialog(this);
            sourceLostDialog.setListener(this);
            sourceLostDialog.setLowRestart(channel.hasLowerStream(planerSettings.getQuality()));
            long now = System.currentTimeMillis();
            // The auto-restart counter resets after an hour without losses
            if (now - lastSourceLostTime > 3600000) {
                sourceLostCount = 0;
            }
            if (sourceLostCount < 3) {
                sourceLostCount++;
                sourceLostDialog.setAutoRestart(true);
            } else {
                sourceLostDialog.setAutoRestart(false);
            }
            // Stored after the check, so the hour is always measured from the most recent loss,
            // not from the first.
            lastSourceLostTime = System.currentTimeMillis();
            sourceLostDialog.show();
        } else {
            showErrorInternet();
        }
    }


    /**
     * Fires first after 30 seconds and then every 30 seconds. Program progress is updated on the
     * executor thread using the playlist's time shift, and only the panel text update goes to the
     * UI thread.
     */
    private void startTimerUpdateChannelInfo() {
        stopTimerUpdateChannelInfo();
        Log.e(tag, "startTimerUpdateChannelInfo");
        updateChannelInfoTimer = Executors.newSingleThreadScheduledExecutor();
        updateChannelInfoTimer.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                if (playlist == null || isFinishing()) {
                    return;
                }
                playlist.getCurrentChannel().updateProgress(playlist.getTimeShift());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Channel channel = playlist.getCurrentChannel();
                        videoView.setPanelInfoText(channel.getName(), channel.getNumber(), channel.getCurrentTvProgText(), channel.getTvProgFullTextByIndex(1), channel.getTvProgFullTextByIndex(2));

                    }
                });

            }
        }, 30, 30, TimeUnit.SECONDS);
    }

    private void stopTimerUpdateChannelInfo() {
        if (updateChannelInfoTimer != null) {
            updateChannelInfoTimer.shutdownNow();
            updateChannelInfoTimer = null;
        }
        Log.e(tag, "stopTimerUpdateChannelInfo");
    }

    @Override
    public void restartButton() {
        toChannel();
    }

    @Override
    public void lowRestartButton() {
        // Stores the lower quality in settings, so it stays in force for later channels until
        // changed, then restarts the current channel.
        planerSettings.setQuality(500);
        restartButton();
    }

    @Override
    public void playlistButton() {
        onBackPressed();
    }

    @Override
    public void onVideoSizePanelHide() {
        stopHideTvResizePanel();
    }

    @Override
    public void onVideoSizePanelShow() {
        startHideTvResizePanel();
    }

    @Override
    public void onInfoPanelShow() {
        startOrRestartHideMenuPanelTimer();
    }

    @Override
    public void onInfoPanelHide() {
        stopHideMenuPanelTimer();
    }

    @Override
    public void onClickBackButton() {
        onBackPressed();
    }

    @Override
    public int getVideoSize() {
        return planerSettings.getVideoType();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Keys are handled on release; key-down events go straight to the default handling
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            // Down moves to the previous position and up to the next one; at either end of the
            // list the key is consumed and nothing changes.
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    int position = playlist.getCurrentChannelPosition() - 1;
                    if (position < 0)
                        return true;
                    changeChannel(position);
                    toChannel();
                    return true;
                case KeyEvent.KEYCODE_DPAD_UP:
                    position = playlist.getCurrentChannelPosition() + 1;
                    if (position >= playlist.getChannelsCount())
                        return true;
                    changeChannel(position);
                    toChannel();
                    return true;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    // With a typed number pending, Enter commits it at once if it is within the
                    // channel count and its timer is still pending, or clears it if it is too
                    // large. With nothing typed, Enter toggles the size panel when it is open,
                    // else the info panel.
                    if (fastChannelCounter > 0) {
                        // The counter counts from 1, so with 5 channels any value 1 to 5 is valid
                        // and 6 or more is rejected.
                        if (fastChannelCounter < playlist.getChannelsCount() + 1) {
                            if (timerFastChangeChannel != null && !timerFastChangeChannel.isTerminated() && !timerFastChangeChannel.isShutdown()) {
                                stopTimerFastChangeChannel();
                                changeChannel(fastChannelCounter - 1);
                                toChannel();
                            }
                        } else {
                            fastChannelCounter = 0;
                            videoView.showFastChangeChannel(fastChannelCounter);
                            stopTimerFastChangeChannel();
                        }
                    } else {
                        if (videoView.isShowVideoSizePanel()) videoView.toggleVideoSizePanel();
                        else videoView.toggleInfoPanel();
                    }
                    return true;
                case KeyEvent.KEYCODE_MENU:
                    // Menu toggles the size panel, then breaks out of the switch so the event
                    // still reaches the default handling.
                    videoView.toggleVideoSizePanel();
                    break;
            }
            // Digits are checked after the switch because KEYCODE_0 to KEYCODE_9 are not among its
            // cases.
            if (event.getKeyCode() >= KeyEvent.KEYCODE_0 && event.getKeyCode() <= KeyEvent.KEYCODE_9) {
                fastChangeChannel(event.getKeyCode() - KeyEvent.KEYCODE_0);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Builds at most a two-digit number: once the counter reaches 10, further digits are ignored.
     * For example, 1 then 2 gives 12, and a third digit is dropped. A leading 0 leaves the counter
     * at 0 and starts no timer. Each accepted digit restarts the 2-second commit timer.
     */
    private void fastChangeChannel(int digit) {
        if (fastChannelCounter >= 10) return;
        fastChannelCounter = fastChannelCounter * 10;
        fastChannelCounter += digit;
        if (fastChannelCounter > 0) {
            startTimerFastChangeChannel();
            videoView.showFastChangeChannel(fastChannelCounter);
        }
    }

    /**
     * An out-of-range position leaves the current channel as it is, but the typed number is still
     * cleared; false is returned only for an empty playlist.
     */
    private boolean changeChannel(int position) {
        if (playlist.getChannelsCount() <= 0) return false;
        if (position >= 0 && position < playlist.getChannelsCount()) {
            playlist.setCurrentChannelPosition(position);
            Channel channel = playlist.getCurrentChannel();
            videoView.setPanelInfoText(channel.getName(), channel.getNumber(), channel.getCurrentTvProgText(), channel.getTvProgFullTextByIndex(1), channel.getTvProgFullTextByIndex(2));
        }
        fastChannelCounter = 0;
        videoView.showFastChangeChannel(fastChannelCounter);
        return true;
    }

    /**
     * Commits the typed number 2 seconds after the last digit. The null and shutdown check inside
     * the UI task stops a second commit when Enter has already committed and stopped the timer
     * before this task ran. For example, typing 7 with 5 channels resets the number instead of
     * switching.
     */
    private void startTimerFastChangeChannel() {
        stopTimerFastChangeChannel();
        timerFastChangeChannel = Executors.newSingleThreadScheduledExecutor();
        timerFastChangeChannel.schedule(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (timerFastChangeChannel != null && !timerFastChangeChannel.isShutdown()) {
                            if (fastChannelCounter < playlist.getChannelsCount() + 1) {
                                changeChannel(fastChannelCounter - 1);
                                toChannel();
                            } else {
                                fastChannelCounter = 0;
                                videoView.showFastChangeChannel(fastChannelCounter);
                            }
                        }
                    }
                });
            }
        }, 2, TimeUnit.SECONDS);
    }

    private void stopTimerFastChangeChannel() {
        if (timerFastChangeChannel != null) {
            timerFastChangeChannel.shutdownNow();
            timerFastChangeChannel = null;
        }
    }


    private void startTimerUpdatePlaylist() {
        stopTimerUpdatePlaylist();
        long initialDelay = 0;
        // If the playlist was loaded less than one interval ago, the first reload waits out the
        // rest of it; the interval is in seconds and the last load time in milliseconds. For
        // example, with a 600 s interval and a load 200 s ago, the delay is 600 - 200 = 400 s.
        // Otherwise the first reload starts at once.
        if (playlist.getLastTimeUpdatePlaylist() > 0 && System.currentTimeMillis() - playlist.getLastTimeUpdatePlaylist() < playlist.getUpdateInterval() * 1000) {
            initialDelay = playlist.getUpdateInterval() - (System.currentTimeMillis() - playlist.getLastTimeUpdatePlaylist()) / 1000;
        }
        loadPlaylistTimer = Executors.newSingleThreadScheduledExecutor();
        Log.e(tag, "startTimerUpdatePlaylist " + initialDelay + " " + playlist.getUpdateInterval());
        loadPlaylistTimer.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // Runs on the executor thread; results come back through loadPlaylistSuccess and
                // loadPlaylistError.
                playlist.loadPlayList(VideoActivity.this);
            }
        }, initialDelay, playlist.getUpdateInterval(), TimeUnit.SECONDS);
    }

    private void stopTimerUpdatePlaylist() {
        if (loadPlaylistTimer != null) {
            loadPlaylistTimer.shutdownNow();
            loadPlaylistTimer = null;
            // Besides stopping the schedule, it cancels a load already under way so its callbacks
            // do not arrive after stop.
            playlist.cancelLoadPlaylist();
        }
    }


    /**
     * Hides the video size panel 20 seconds after it was shown; hiding it earlier stops this timer
     * through onVideoSizePanelHide.
     */
    private void startHideTvResizePanel() {
        stopHideTvResizePanel();
        hideTvResizePanel = Executors.newSingleThreadScheduledExecutor();
        hideTvResizePanel.schedule(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        videoView.hideVideoSizePanel();
                    }
                });
            }
        }, 20, TimeUnit.SECONDS);
    }

    private void stopHideTvResizePanel() {
        if (hideTvResizePanel != null) {
            hideTvResizePanel.shutdownNow();
            hideTvResizePanel = null;
        }
    }

    /**
     * Stops the current stream, then replays the current channel's default stream (sending a new
     * status check), and shows the info panel so the new channel is visible. Called from key
     * handling, timers, dialogs and the status callback.
     */
    public void toChannel() {
        videoPlayer.stopPlay();
        loadVideoFromDefaultStream();
        stopHideMenuPanelTimer();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                videoView.showInfoPanel();
            }
        });
    }


    @Override
    public void loadPlaylistSuccess(int version) {
        // A playlist version newer than the app's version starts an update download.
        if (version > planerSettings.appVersion) {
            Updater updater = new Updater();
            updater.loadUpdate(VideoActivity.this, null);
        }
    }

    /**
     * Load errors are ignored here; the next scheduled reload tries again.
     */
    @Override
    public void loadPlaylistError(String message) {

    }

    /**
     * Posted to the UI thread because the player may report a lost source from another thread and
     * the dialog must be built on the UI thread.
     */
    @Override
    public void sourceLost() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showSourceLost();
            }
        });
    }

    @Override
    public void showPlayerError(String res) {
        // The only button returns to the playlist through onBackPressed.
        new AlertDialog.Builder(this)
                .setTitle("Error")
                .setCancelable(false)
                .setMessage(res)
                .setNegativeButton("Плейлист", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onBackPressed();
                    }
                })
                .show();
    }

    @Override
    public void showLoader(boolean mode) {
        if (mode) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    videoView.showLoader();
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    videoView.hideLoader();
                }
            });
        }
    }

    /**
     * Uses the same 4:3 width rule as onConfigurationChanged, plus the decoded video size and the
     * channel's wide flag, to size the view on the UI thread.
     */
    @Override
    public void videoPlayerChangeVideoSize(final int w, final int h) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                float height = planerSettings.getScreenHeight();
                float videoWidth = planerSettings.getScreenWidth();
                boolean tv43 = PlanerSettings.getSharedSettings(VideoActivity.this).getBoolean("tv4_3", false);
                if (tv43) videoWidth = height / 3 * 4;
                videoView.calculateVideoView(videoWidth, height, w, h, playlist.getCurrentChannel().isWide());
            }
        });
    }

    /**
     * Reached only when onStart found the surface not yet valid and registered this callback; it
     * starts the deferred playback.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        loadVideoFromDefaultStream();
        Log.e("sur", "surfaceCreated ");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }
}
