/*
 * Robolectric tests of the video screen: info panels, channel switching, video size modes, the
 * volume swipe and back handling, in phone and TV modes. setUp starts the backend stub and loads
 * its playlist. open() sets the mobile flag and player type 1 before building VideoActivity. key()
 * sends key-up events and drains the main looper, and text() and surface() read a view's text and
 * the surface's RelativeLayout params, whose margins are what the size modes set. tearDown
 * destroys a live activity, stops the app's video getter if one exists, and stops the stub.
 */
package tv.pelvelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Configuration;
import android.databinding.DataBindingUtil;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.BackendServer;
import tv.pelvelix.activity.VideoActivity;
import tv.pelvelix.databinding.ActivityVideoBinding;
import tv.pelvelix.model.playlist.PlanerPlaylist;

@RunWith(RobolectricTestRunner.class)
public class VideoControlsTest {
    private BackendServer server;
    private PlanerApplication app;
    private PlanerPlaylist playlist;
    private ActivityController<VideoActivity> controller;
    private VideoActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer().start(80);
        app = (PlanerApplication) RuntimeEnvironment.getApplication();
        playlist = Host.playlist(server);
    }

    @After
    public void tearDown() {
        if (controller != null && !activity.isDestroyed()) controller.pause().stop().destroy();
        // The video getter is reached through the application, not the activity, so destroying the
        // activity is not relied on to stop its thread.
        if (app.getVideoGetter() != null) app.getVideoGetter().stopThreadAndDestroy();
        server.stop();
    }

    private void open(boolean mobile) {
        app.getSettings().setMobile(mobile);
        app.getSettings().setVideoPlayerType(1);
        controller = Robolectric.buildActivity(VideoActivity.class).setup();
        activity = controller.get();
    }

    private void key(int code) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private RelativeLayout.LayoutParams surface() {
        return (RelativeLayout.LayoutParams) activity.findViewById(R.id.surfaceView).getLayoutParams();
    }

    @Test
    public void phoneInfoPanelShowsTheChannelAndTapToggles() {
        open(true);
        // The panel shows the current channel's name, its current programme, and a line ending
        // with the next programme.
        assertEquals("Первый", text(R.id.video_name_of_channel));
        assertEquals("Первый: утро", text(R.id.video_current_tv_prog));
        assertTrue(text(R.id.video_next_tv_prog).endsWith("Первый: день"));
        View bottom = activity.findViewById(R.id.video_bottom_menu);

        // Taps go to the binding's root view and toggle the bottom panel, first hiding it and then
        // showing it again.
        View root = DataBindingUtil.findBinding(bottom).getRoot();
        root.performClick();
        Host.await("the panel hiding", () -> bottom.getVisibility() == View.GONE);
        root.performClick();
        Host.await("the panel showing", () -> bottom.getVisibility() == View.VISIBLE);
    }

    @Test
    public void tvInfoPanelHidesItselfAfterTenSecondsAndEnterToggles() {
        open(false);
        // On TV the channel position is shown with two digits.
        assertEquals("01", text(R.id.video_position));
        assertFalse(text(R.id.time).isEmpty());
        long start = System.currentTimeMillis();
        View top = activity.findViewById(R.id.video_top_menu);
        Host.await("the panel hiding", () -> top.getVisibility() == View.GONE);
        // The panel hides on its own after the ten-second delay; the test asserts at least 9 s so
        // timer slack cannot fail it.
        assertTrue(System.currentTimeMillis() - start >= 9000);
        key(KeyEvent.KEYCODE_ENTER);
        Host.await("the panel showing", () -> top.getVisibility() == View.VISIBLE);
    }

    @Test
    public void tvChannelKeysAndDigitsSwitchChannels() {
        open(false);
        // DPAD_UP moves to the next position, shows its name and number "02", and requests that
        // channel's stream exactly once.
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(1, playlist.getCurrentChannelPosition());
        assertEquals("Новости 24", text(R.id.video_name_of_channel));
        assertEquals("02", text(R.id.video_position));
        Host.await("the new stream", () -> server.requests("/streams/2-1000.y4m").size() == 1);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        // Two DPAD_DOWN presses starting from position 1 must end at position 0.
        assertEquals(0, playlist.getCurrentChannelPosition());

        key(KeyEvent.KEYCODE_4);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.next_channel_box).getVisibility());
        // A typed digit waits in the next-channel box, and Enter takes number 4, which is position
        // 3.
        assertEquals("4", text(R.id.next_channel_text));
        key(KeyEvent.KEYCODE_ENTER);
        assertEquals(3, playlist.getCurrentChannelPosition());

        key(KeyEvent.KEYCODE_3);
        // A lone digit with no Enter switches after a delay, so the test waits for position 2.
        Host.await("the timed switch", () -> playlist.getCurrentChannelPosition() == 2);

        key(KeyEvent.KEYCODE_9);
        key(KeyEvent.KEYCODE_ENTER);
        // Number 9 with Enter leaves the position at 2 and hides the box.
        assertEquals(2, playlist.getCurrentChannelPosition());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.next_channel_box).getVisibility());
    }

    @Test
    public void phoneSizeModesSetTheSurfaceMargins() {
        app.getSettings().setTv4_3(false);
        open(true);
        // The player reports a 320x180 video. In normal mode it is scaled to fit, and the leftover
        // height is split into equal top and bottom margins. For a 480x800 screen: scale =
        // min(1.5, 4.44) = 1.5, so the top margin is (800 - 270) / 2 = 265.
        activity.videoPlayerChangeVideoSize(320, 180);
        shadowOf(Looper.getMainLooper()).idle();
        int width = app.getSettings().getScreenWidth(), height = app.getSettings().getScreenHeight();
        float scale = Math.min(width / 320f, height / 180f);
        assertEquals((int) ((height - 180 * scale) / 2), surface().topMargin);

        key(KeyEvent.KEYCODE_MENU);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_size_menu).getVisibility());
        CheckBox normal = activity.findViewById(R.id.normalVideoCheckBox);
        CheckBox full = activity.findViewById(R.id.fullVideoCheckBox);
        CheckBox crop = activity.findViewById(R.id.cropVideoCheckBox);
        // Only one size checkbox stays checked at a time.
        crop.performClick();
        assertTrue(crop.isChecked());
        assertFalse(normal.isChecked() || full.isChecked());
        // Crop scales the video past the screen, which shows as a negative margin.
        assertTrue(surface().leftMargin < 0 || surface().topMargin < 0);
        full.performClick();
        // Full mode stretches the surface to the screen with no margins.
        assertEquals(0, surface().leftMargin + surface().topMargin);
        // Clicking full a second time does not uncheck it.
        full.performClick();
        assertTrue(full.isChecked());
        normal.performClick();

        // With 4:3 on, the landscape layout is fitted into a box of height * 4 / 3. For height
        // 480: box 640, scale = min(2, 2.67) = 2, left margin (640 - 640) / 2 = 0, top margin (480
        // - 360) / 2 = 60.
        app.getSettings().setTv4_3(true);
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
        int landHeight = app.getSettings().getScreenHeight();
        float narrow = landHeight / 3f * 4;
        float landScale = Math.min(narrow / 320f, landHeight / 180f);
        assertEquals((int) ((narrow - 320 * landScale) / 2), surface().leftMargin);
        assertEquals((int) ((landHeight - 180 * landScale) / 2), surface().topMargin);
    }

    @Test
    public void tvSizeModesFollowTheFocusedBox() {
        // Video type 1 starts the screen in full mode, so the surface has no top margin and the
        // full box is checked.
        app.getSettings().setVideoType(1);
        open(false);
        activity.videoPlayerChangeVideoSize(320, 240);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, surface().topMargin);
        assertTrue(((CheckBox) activity.findViewById(R.id.fullVideoCheckBox)).isChecked());

        key(KeyEvent.KEYCODE_MENU);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_size_menu).getVisibility());
        CheckBox normal = activity.findViewById(R.id.normalVideoCheckBox);
        // On TV, moving the focus to a size box selects it; no click is needed.
        normal.requestFocus();
        assertTrue(normal.isChecked());
        assertFalse(((CheckBox) activity.findViewById(R.id.fullVideoCheckBox)).isChecked());
        int width = app.getSettings().getScreenWidth(), height = app.getSettings().getScreenHeight();
        // Normal mode on TV treats the 240-line video as 16:9, about 426.7 wide. For a 1920x1200
        // screen: scale = min(4.5, 5) = 4.5, so the top margin is (1200 - 1080) / 2 = 60.
        float scale = Math.min(width / (240 * 16 / 9f), height / 240f);
        assertEquals((int) ((height - 240 * scale) / 2), surface().topMargin);
        // A second menu press hides the size menu again.
        key(KeyEvent.KEYCODE_MENU);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.video_size_menu).getVisibility());
    }

    @Test
    public void phoneVolumeSwipeShowsTheBoundBar() {
        open(true);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        ActivityVideoBinding binding = DataBindingUtil.findBinding(activity.findViewById(R.id.video_top_menu));
        // Pending data-binding changes are applied before each visibility check, so the views show
        // the bound state.
        binding.executePendingBindings();
        assertEquals(View.GONE, binding.volumeBar.getVisibility());
        View root = binding.getRoot();
        // The swipe moves 25 dp plus 2 px upward, just past one step, so the volume rises by one,
        // from 5 to 6.
        float x = root.getWidth() / 2f, y = root.getHeight() / 2f, step = 25 * activity.getResources().getDisplayMetrics().density;
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y - step - 2, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y - step - 2, 0));
        binding.executePendingBindings();
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(View.VISIBLE, binding.volumeBar.getVisibility());
        // The bound bar appears and its seek bar mirrors the new volume.
        assertEquals(6, binding.seekBar.getProgress());

        // Dragging the seek bar sets the stream volume back, and the bar then hides on its own
        // after a while.
        binding.seekBar.setProgress(2);
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        Host.await("the bar hiding", () -> {
            binding.executePendingBindings();
            return binding.volumeBar.getVisibility() == View.GONE;
        });

        binding.seekBar.setProgress(3);
        binding.executePendingBindings();
        // A tap hides the volume bar and brings back the bottom panel.
        root.performClick();
        binding.executePendingBindings();
        assertEquals(View.GONE, binding.volumeBar.getVisibility());
        assertEquals(View.VISIBLE, binding.videoBottomMenu.getVisibility());
    }

    @Test
    public void tvBackHidesThePanelFirstThenCloses() {
        open(false);
        // The first back press hides the info panel instead of closing the screen.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        Host.await("the panel hiding", () -> activity.findViewById(R.id.video_top_menu).getVisibility() == View.GONE);
        // the size panel too is only hidden
        key(KeyEvent.KEYCODE_MENU);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.video_size_menu).getVisibility());
        // With both panels hidden, back finishes the screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
