/*
 * End-to-end tests of VideoActivity against the backend stub and HostMedia. open() stores the
 * player type (1, 2 or 3), puts the playlist into the application, builds the activity and gives
 * its SurfaceView a surface. The tests then wait for the loader to hide, the surface to be
 * resized, the stream fetch and the channel check. Other tests change the stub's channel or
 * playlist data to drive maintenance messages, stream changes, source-lost dialogs and their
 * restart limit, missing network, and player errors. tearDown stops the activity and the
 * application's video data thread.
 */
package tv.pelvelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicBoolean;

import stubs.BackendServer;
import stubs.HostMedia;
import stubs.ShadowHostSurfaceView;
import tv.elvelio.VideoDataThread;
import tv.pelvelix.activity.VideoActivity;
import tv.pelvelix.classes.SourceLostDialog;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private BackendServer server;
    private PlanerApplication app;
    private VideoActivity activity;
    private ActivityController<VideoActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer().start(80);
        app = (PlanerApplication) RuntimeEnvironment.getApplication();
        // sourceLostCount is static and would carry over between tests in one JVM; resetting it
        // makes the restart-limit test count from zero.
        ReflectionHelpers.setStaticField(VideoActivity.class, "sourceLostCount", 0);
        HostMedia.install();
    }

    @After
    public void tearDown() {
        // The isDestroyed check skips tearing down an activity a test has already ended.
        if (controller != null && !activity.isDestroyed()) controller.pause().stop().destroy();
        // The video data thread belongs to the application rather than the activity, so it has to
        // be stopped on its own or it outlives the test.
        if (app.getVideoGetter() != null) app.getVideoGetter().stopThreadAndDestroy();
        server.stop();
    }

    /** Opens the video screen on the first channel and gives it its surface. */
    private void open(int playerType) {
        app.getSettings().setVideoPlayerType(playerType);
        Host.playlist(server);
        controller = Robolectric.buildActivity(VideoActivity.class).setup();
        activity = controller.get();
        // The loader is visible right after setup, before any frame has been rendered.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_progres_bar).getVisibility());
        // The surface is created only after setup, once the activity's views exist.
        ShadowHostSurfaceView.create(activity.findViewById(R.id.surfaceView));
    }

    private void assertPlays(int playerType) {
        open(playerType);
        // The loader turns invisible on the first rendered frame, as StandartVideoPlayer's onInfo
        // shows.
        Host.await("the first frame",
                () -> activity.findViewById(R.id.video_progres_bar).getVisibility() == View.INVISIBLE);
        SurfaceView surface = activity.findViewById(R.id.surfaceView);
        // A positive top margin shows that the surface has been laid out for the reported video
        // size.
        Host.await("the video size",
                () -> ((RelativeLayout.LayoutParams) surface.getLayoutParams()).topMargin > 0);
        // Exactly one fetch of the first channel's stream at quality 1000.
        assertEquals(1, server.requests("/streams/1-1000.y4m").size());
        // the channel check goes out beside the stream fetch, so it may reach the server after the first frame
        Host.await("the channel check", () -> !server.requests("/api/channels/101.json").isEmpty());
        BackendServer.Request check = server.requests("/api/channels/101.json").get(0);
        // The check posts the current stream id (11 for this stream) and the board stored in the
        // settings.
        assertEquals("11", check.form.get("stream_id"));
        assertEquals(app.getSettings().getBoard(), check.form.get("board"));
    }

    @Test
    public void openMaxPlaysFromTheDataThreadsBuffer() {
        assertPlays(1);
        // Player type 1 reads data from the thread's buffer; type 2 uses the thread's local HTTP
        // server instead.
        assertEquals(VideoDataThread.PUT_DATA_IN_BUFFER, app.getVideoGetter().getTypeOfDataGetting());
    }

    @Test
    public void standardPlayerPlaysTheLocalLink() {
        assertPlays(2);
        assertEquals(VideoDataThread.PUT_DATA_IN_HTTP_SERVER, app.getVideoGetter().getTypeOfDataGetting());
    }

    @Test
    public void exoPlayerPlaysTheLocalLink() {
        // For type 3 only playback is checked, not the data mode.
        assertPlays(3);
    }

    @Test
    public void channelCheckShowsMessageAndMaintenanceStops() {
        // A maintenance reply: the message is shown with its markup stripped, and the data thread
        // reaches STOP_STATE.
        server.set("channel-101.json", "{\"channel\":{\"message\":\"<b>Профилактика</b>\","
                + "\"maintenance\":true,\"nostream\":false,\"streams\":[]}}");
        open(1);
        TextView message = activity.findViewById(R.id.server_massage);
        Host.await("the message", () -> message.getVisibility() == View.VISIBLE);
        assertEquals("Профилактика", message.getText().toString());
        Host.await("the stop", () -> app.getVideoGetter().getStatus() == VideoDataThread.STOP_STATE);
    }

    @Test
    public void channelCheckWithNoStreamTakesTheNewStreams() {
        String normal = server.get("channel-101.json");
        // nostream with a new stream 77: the app restarts on the new URL, and its next check posts
        // stream_id 77.
        server.set("channel-101.json", "{\"channel\":{\"message\":\"\",\"maintenance\":false,\"nostream\":true,"
                + "\"streams\":[{\"id\":77,\"bitrate\":1000,\"url\":\"http://app.streamhub.example/streams/new.y4m\"}]}}");
        open(3);
        Host.await("the new stream", () -> server.requests("/streams/new.y4m").size() > 0);
        // the restart posts its channel check and fetches the stream at once, in either order
        Host.await("the second check", () -> server.requests("/api/channels/101.json").size() > 1);
        // The normal data is restored once the second check is recorded; the recorded request
        // still holds what was posted.
        server.set("channel-101.json", normal);
        assertEquals("77", server.requests("/api/channels/101.json").get(1).form.get("stream_id"));
    }

    /**
     * The count is cumulative over the test, so shown 2 means the second appearance. The latest
     * dialog must also be showing before it is returned.
     */
    private SourceLostDialog awaitSourceLost(int shown) {
        Host.await("source lost " + shown, () -> ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof SourceLostDialog).count() >= shown
                && ShadowDialog.getLatestDialog().isShowing());
        return (SourceLostDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void sourceLostCountsDownAndRestartsByItself() {
        // Adding frames=30 to the stream URL makes the stub stream end early, so the source is
        // lost.
        server.set("playlist.json", server.get("playlist.json").replace("1-1000.y4m?w=320&h=180",
                "1-1000.y4m?w=320&h=180&frames=30"));
        open(1);
        SourceLostDialog dialog = awaitSourceLost(1);
        // On the first loss, the lower-quality restart button is offered.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.sourcelost_low_restart_button).getVisibility());
        Button restart = dialog.findViewById(R.id.sourcelost_restart_button);
        // the restart is UI work: it runs on the UI thread
        AtomicBoolean onUiThread = new AtomicBoolean();
        // The listener is replaced to record whether restartButton runs on the main looper, then
        // hands over to the activity's own restart.
        dialog.setListener(new SourceLostDialog.SourceLostEventListener() {
            public void restartButton() {
                onUiThread.set(Looper.myLooper() == Looper.getMainLooper());
                activity.restartButton();
            }
            public void lowRestartButton() { }
            public void playlistButton() { }
        });
        // The button label counts down, and when the count runs out the app restarts by itself:
        // the stream is fetched again and the dialog closes without a click.
        Host.await("the countdown", () -> restart.getText().toString().equals("Повтор (9)"));
        Host.await("the restart", () -> server.requests("/streams/1-1000.y4m").size() >= 2);
        Host.await("the dialog closing", () -> !dialog.isShowing());
        assertTrue(onUiThread.get());
    }

    @Test
    public void sourceLostOffersLowerQualityAndStopsRestartingAfterThree() {
        // Every stream request fails with 500, so each start ends in a source-lost dialog.
        server.fail("/streams/", 500);
        open(1);
        SourceLostDialog first = awaitSourceLost(1);
        // The first dialog restarts automatically; the lower-quality button sets quality 500 and
        // fetches the 500 stream once.
        assertTrue(ReflectionHelpers.<Boolean>getField(first, "autoRestart"));
        first.findViewById(R.id.sourcelost_low_restart_button).performClick();
        assertEquals(500, app.getSettings().getQuality());
        Host.await("the lower stream", () -> server.requests("/streams/1-500.y4m").size() == 1);

        SourceLostDialog second = awaitSourceLost(2);
        // After quality has been lowered, the button is no longer offered.
        assertEquals(View.GONE, second.findViewById(R.id.sourcelost_low_restart_button).getVisibility());
        second.findViewById(R.id.sourcelost_restart_button).performClick();
        awaitSourceLost(3).findViewById(R.id.sourcelost_restart_button).performClick();
        SourceLostDialog fourth = awaitSourceLost(4);
        // After three restarts the fourth dialog stops restarting by itself, and its playlist
        // button finishes the activity.
        assertFalse(ReflectionHelpers.<Boolean>getField(fourth, "autoRestart"));

        fourth.findViewById(R.id.sourcelost_playlist_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noInternetShowsTheErrorDialog() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the dialog shows the no-connection message and the stub gets no
        // request.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.getSettings().setVideoPlayerType(1);
        Host.playlist(server);
        activity = Robolectric.buildActivity(VideoActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Нет подключения к интернету!",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(0, server.requests().size());
    }

    @Test
    public void playerErrorShowsItsDialog() {
        // The stream path is switched to a .ts file; player type 3 then shows an error dialog
        // whose message starts with the codec text checked below.
        server.set("playlist.json", server.get("playlist.json").replace(
                "/streams/1-1000.y4m?w=320&h=180", "/streams/1-1000.ts"));
        open(3);
        Host.await("the player error", () -> ShadowDialog.getShownDialogs().stream().anyMatch(d ->
                d.findViewById(android.R.id.message) instanceof TextView && ((TextView) d.findViewById(
                        android.R.id.message)).getText().toString().startsWith("Не удалось найти видео кодек!")));
    }
}
