/*
 * Robolectric tests of the channel list screen in phone and TV modes, run against a backend stub
 * that setUp starts on port 80. Each test loads a playlist through Host.playlist. It then calls
 * open(), which sets the mobile flag and touch mode before building PlaylistActivity and draining
 * the main looper. channels() rewrites the stub's playlist.json to a chosen channel count, and
 * reload() makes a loaded playlist fetch that file again. key() sends a key-up event and drains
 * the looper, so assertions see the finished result. tearDown destroys a still-live activity and
 * then stops whichever stub the server field holds at that point.
 */
package tv.pelvelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.BackendServer;
import tv.pelvelix.activity.LoadActivity;
import tv.pelvelix.activity.PlaylistActivity;
import tv.pelvelix.activity.VideoActivity;
import tv.pelvelix.classes.CellLayout;
import tv.pelvelix.classes.ImageLoader;
import tv.pelvelix.model.playlist.PlanerPlaylist;

@RunWith(RobolectricTestRunner.class)
public class PlaylistScreensTest {
    /**
     * Reassigned inside the icon retry test, so tearDown stops the stub that test started last.
     */
    private BackendServer server;
    private PlanerApplication app;
    /**
     * Stays null in tests that never call open(), which is what the tearDown guard checks for.
     */
    private ActivityController<PlaylistActivity> controller;
    private PlaylistActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer().start(80);
        app = (PlanerApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // The controller check comes first, so the activity field is never read when no activity
        // was built. An activity that has already finished and been destroyed is not driven
        // through pause again.
        if (controller != null && !activity.isDestroyed()) controller.pause().stop().destroy();
        server.stop();
    }

    /** The server's playlist with its channels repeated up to the count. */
    private void channels(int count) {
        // The stub's playlist holds placeholders such as {{now-600}} that are not valid JSON. The
        // regex turns each one into a string such as "@now-600" so Gson can parse the file, and
        // the reverse regex below restores the placeholders before the stub serves it. [^}]* stops
        // at the first closing brace, so each placeholder is matched on its own.
        JsonObject playlist = JsonParser.parseString(server.get("playlist.json").replaceAll("\\{\\{(now[^}]*)}}", "\"@$1\""))
                .getAsJsonObject();
        JsonArray base = playlist.getAsJsonArray("channels"), all = new JsonArray();
        for (int i = 0; i < count; i++) {
            // Channel i copies base entry i modulo the base size, so the stub's channels repeat in
            // order. deepCopy keeps the per-copy id, number and name from changing the shared base
            // entries.
            JsonObject channel = base.get(i % base.size()).getAsJsonObject().deepCopy();
            // Ids start at 1000 and numbers start at 1. With 25 channels, digits 2 then 1
            // therefore name number 21, which sits at position 20.
            channel.addProperty("id", 1000 + i);
            channel.addProperty("number", i + 1);
            channel.addProperty("name", "Канал " + (i + 1));
            all.add(channel);
        }
        playlist.add("channels", all);
        server.set("playlist.json", playlist.toString().replaceAll("\"@(now[^\"]*)\"", "{{$1}}"));
    }

    private void open(boolean mobile) {
        // The mobile flag is set before the activity is built, because it decides which layout the
        // screen builds.
        app.getSettings().setMobile(mobile);
        // a TV box is driven by its remote control, not by touch
        InstrumentationRegistry.getInstrumentation().setInTouchMode(mobile);

        // setup() takes the activity through create, start and resume. The looper idle then runs
        // work those steps posted, such as binding the grid.
        controller = Robolectric.buildActivity(PlaylistActivity.class).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void key(int code) {
        // Only ACTION_UP is sent, so these tests depend on the screen acting on key release.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void phoneGridShowsChannelsWithIconsAndOpensTheVideo() {
        PlanerPlaylist playlist = Host.playlist(server);
        open(true);
        RecyclerView grid = activity.findViewById(R.id.menuGridView);
        // In portrait the phone grid has three columns; the landscape test expects five.
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        View first = grid.getLayoutManager().findViewByPosition(0);
        assertEquals("Первый", ((TextView) first.findViewById(R.id.channel_name)).getText().toString());
        assertEquals("Первый: утро",
                ((TextView) first.findViewById(R.id.main_menu_current_tv_program)).getText().toString());
        // The cached icon's file name joins channel id 101 with the same value the icon request
        // carries as its query string.
        File icon = new File(activity.getCacheDir(), "101_1700000001");
        Host.await("the icon", icon::exists);
        Host.await("the icon shown", () -> ((ImageView) grid.getLayoutManager().findViewByPosition(0)
                .findViewById(R.id.channel_icon)).getDrawable() != null);
        assertEquals("1700000001", server.requests("/images/3/101.png").get(0).query);
        // The thumbnail must be requested exactly once, not once per bind.
        Host.await("the thumbnail", () -> server.requests("/thumbnails/101.jpg").size() == 1);

        grid.getLayoutManager().findViewByPosition(1).performClick();
        // Clicking the second cell makes position 1 current before the video screen starts.
        assertEquals(1, playlist.getCurrentChannelPosition());
        assertEquals(VideoActivity.class.getName(), Host.awaitStarted(activity).getComponent().getClassName());

        // On the phone grid a lone digit opens the video directly. Channel number 3 maps to
        // position 2 because numbers count from 1 and positions from 0.
        key(KeyEvent.KEYCODE_3);
        assertEquals(VideoActivity.class.getName(), Host.awaitStarted(activity).getComponent().getClassName());
        assertEquals(2, playlist.getCurrentChannelPosition());
    }

    @Test
    public void phoneGridLoadsAgainAnIconWhoseDownloadBrokeOff() throws Exception {
        Host.playlist(server);
        // Stopping the stub frees port 80 for the raw socket server below.
        server.stop();
        File icon = new File(app.getCacheDir(), "101_1700000001");
        // a media server that breaks off every answer after its first bytes
        ServerSocket media = new ServerSocket(80);
        AtomicInteger answered = new AtomicInteger();
        Thread answers = new Thread(() -> {
            while (true) {
                try (Socket client = media.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
                    // Reads the request headers up to the blank line, so the reply is not written
                    // before the client has sent its request.
                    for (String line = request.readLine(); line != null && !line.isEmpty(); line = request.readLine()) { }
                    // The chunked reply announces a chunk of hex a, which is 10 bytes, and sends
                    // it. It never sends the closing zero-size chunk, and try-with-resources then
                    // closes the socket, so the client sees a body that breaks off.
                    client.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\na\r\n0123456789\r\n"
                            .getBytes(StandardCharsets.US_ASCII));
                    answered.incrementAndGet();
                } catch (IOException closed) {
                    return;
                }
            }
        });
        answers.start();
        open(true);
        // The loader's private active field, read by reflection, must be null after at least one
        // broken reply; the test takes that as no download still running.
        Host.await("the downloads", () -> answered.get() > 0
                && ReflectionHelpers.getField(ImageLoader.getInstance(), "active") == null);
        media.close();
        // the port is free once the thread has left accept
        answers.join();
        // A download that broke off must leave no file in the cache.
        assertFalse(icon.exists());

        // A fresh stub on the same port serves the whole icon. notifyDataSetChanged rebinds the
        // cells, so the icon is asked for again and this time must land in the cache.
        server = new BackendServer().start(80);
        ((RecyclerView) activity.findViewById(R.id.menuGridView)).getAdapter().notifyDataSetChanged();
        Host.await("the icon", icon::exists);
    }

    @Test
    public void phoneGridHasFiveColumnsInLandscape() {
        Host.playlist(server);
        // The qualifier has to change before open(), because the column count is read when the
        // activity is built.
        RuntimeEnvironment.setQualifiers("+land");
        open(true);
        RecyclerView grid = activity.findViewById(R.id.menuGridView);
        assertEquals(5, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
    }

    @Test
    public void phoneMenuOpensTheDialogs() {
        Host.playlist(server);
        open(true);
        // The tags and menu items are paired by index: menu1 opens the config dialog, menu2 the
        // send dialog, menu3 the about dialog.
        String[] tags = {"configDialog", "sendDialog", "AboutDialog"};
        int[] items = {R.id.menu1, R.id.menu2, R.id.menu3};
        for (int i = 0; i < 3; i++) {
            activity.findViewById(R.id.playlist_menu_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The popup is a private field of the fragment tagged "fragment", so reflection is the
            // only way to reach it.
            PopupWindow popup = ReflectionHelpers.getField(
                    activity.getFragmentManager().findFragmentByTag("fragment"), "popup");
            assertTrue(popup.isShowing());
            popup.getContentView().findViewById(items[i]).performClick();
            // Runs the dialog's pending fragment commit now, so findFragmentByTag can see it.
            activity.getFragmentManager().executePendingTransactions();
            assertFalse(popup.isShowing());
            assertNotNull(tags[i], activity.getFragmentManager().findFragmentByTag(tags[i]));
        }
        // the retained fragment builds the popup from the screen that shows it
        controller.recreate();
        activity = controller.get();
        activity.findViewById(R.id.playlist_menu_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = ReflectionHelpers.getField(activity.getFragmentManager().findFragmentByTag("fragment"), "popup");
        // After recreate, the popup's content must carry the new activity as its context, not the
        // destroyed one.
        assertSame(activity, popup.getContentView().getContext());
    }

    @Test
    public void tvPagesArrowsAndDigits() {
        // With 25 channels the TV grid needs two pages. Position 3 is made current before the
        // screen opens.
        channels(25);
        PlanerPlaylist playlist = Host.playlist(server);
        playlist.setCurrentChannelPosition(3);
        open(false);
        CellLayout cells = activity.findViewById(R.id.channels_box);
        View left = activity.findViewById(R.id.left_arrow), right = activity.findViewById(R.id.right_arrow);
        assertEquals(25, cells.getChildCount());
        // The first page shows cells 0 to 18, nineteen cells, so cell 19 starts the second page.
        assertEquals(View.VISIBLE, cells.getChildAt(18).getVisibility());
        assertEquals(View.INVISIBLE, cells.getChildAt(19).getVisibility());
        // The left arrow hides on the first page, and the right arrow shows because a further page
        // exists.
        assertEquals(View.INVISIBLE, left.getVisibility());
        assertEquals(View.VISIBLE, right.getVisibility());
        // The current channel's cell is drawn scaled to 1.1.
        assertEquals(1.1f, cells.getChildAt(3).getScaleX(), 0.001f);
        // back from the video screen, off touch mode, the current channel's cell has the focus
        controller.pause().stop().restart().start().resume();
        assertTrue(cells.getChildAt(3).hasFocus());

        // The right arrow moves to the second page (cells 19 to 24). On the last page the right
        // arrow hides and the left one shows.
        right.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, cells.getChildAt(24).getVisibility());
        assertEquals(View.INVISIBLE, cells.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, left.getVisibility());
        assertEquals(View.INVISIBLE, right.getVisibility());
        // PAGE_DOWN goes back to the first page and PAGE_UP forward to the second, the reverse of
        // the arrow sides.
        key(KeyEvent.KEYCODE_PAGE_DOWN);
        assertEquals(View.VISIBLE, cells.getChildAt(0).getVisibility());
        key(KeyEvent.KEYCODE_PAGE_UP);
        assertEquals(View.VISIBLE, cells.getChildAt(19).getVisibility());

        // Two digits build up "21" in the next-channel box instead of switching at once.
        key(KeyEvent.KEYCODE_2);
        key(KeyEvent.KEYCODE_1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.next_channel_box).getVisibility());
        assertEquals("21", ((TextView) activity.findViewById(R.id.next_channel_text)).getText().toString());
        // Enter takes number 21, that is position 20, starts the video screen and hides the box
        // again.
        key(KeyEvent.KEYCODE_ENTER);
        assertEquals(20, playlist.getCurrentChannelPosition());
        assertEquals(VideoActivity.class.getName(), Host.awaitStarted(activity).getComponent().getClassName());
        assertEquals(View.GONE, activity.findViewById(R.id.next_channel_box).getVisibility());

        // A lone digit also switches without Enter: channel number 5 becomes position 4.
        key(KeyEvent.KEYCODE_5);
        assertEquals(VideoActivity.class.getName(), Host.awaitStarted(activity).getComponent().getClassName());
        assertEquals(4, playlist.getCurrentChannelPosition());
    }

    /** The server's playlist grows to the count and is loaded again. */
    private void reload(PlanerPlaylist playlist, int count) {
        // Rewrites the served playlist first, so the load reads the new count.
        channels(count);
        playlist.loadPlayList(activity);
        // The load finishes off the main thread, so the test waits for the count. The looper idle
        // then runs the screen updates the load posted.
        Host.await("the reload", () -> playlist.getChannelsCount() == count);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tvPagesFollowTheChannelCount() {
        // Twelve channels start on one page; later reloads grow the count to 19 and then 40.
        channels(12);
        PlanerPlaylist playlist = Host.playlist(server);
        open(false);
        CellLayout cells = activity.findViewById(R.id.channels_box);
        reload(playlist, 19);
        // Nineteen channels still fit on the first page, so cell 15 is shown there.
        assertEquals(View.VISIBLE, cells.getChildAt(15).getVisibility());

        reload(playlist, 40);
        // With 40 channels the pages are 0 to 18, 19 to 37 and 38 onwards. PAGE_UP moves to the
        // second page.
        key(KeyEvent.KEYCODE_PAGE_UP);
        assertEquals(View.VISIBLE, cells.getChildAt(19).getVisibility());
        assertEquals(View.INVISIBLE, cells.getChildAt(0).getVisibility());
        // the second page starts with a row of five large cells, like the first
        Host.await("the layout", () -> cells.getChildAt(39).getWidth() > 0);
        // Each second-page cell is compared with the cell 19 places earlier: 19 with 0, 23 with 4,
        // 24 with 5, 31 with 12, 37 with 18. Each pair must match in width and top and sit exactly
        // one container width further right, so the pages lie side by side with the same layout.
        for (int i : new int[] {19, 23, 24, 31, 37}) {
            View first = cells.getChildAt(i - 19), cell = cells.getChildAt(i);
            assertEquals(first.getWidth(), cell.getWidth());
            assertEquals(first.getTop(), cell.getTop());
            assertEquals(first.getLeft() + cells.getWidth(), cell.getLeft());
        }

        // back from the video screen on the third page's channel
        playlist.setCurrentChannelPosition(39);
        controller.pause().stop().restart().start().resume();
        assertEquals(View.VISIBLE, cells.getChildAt(39).getVisibility());
        assertTrue(cells.getChildAt(39).hasFocus());
    }

    @Test
    public void tvButtonsAndMenuKeyOpenTheDialogs() {
        Host.playlist(server);
        open(false);
        // The stub's own playlist fits on one page, so the right arrow is hidden.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.right_arrow).getVisibility());
        // On TV the menu key opens the config dialog; the message and about buttons open the other
        // two dialogs.
        key(KeyEvent.KEYCODE_MENU);
        activity.getFragmentManager().executePendingTransactions();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("configDialog"));
        activity.findViewById(R.id.message_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.about_button).performClick();
        activity.getFragmentManager().executePendingTransactions();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("sendDialog"));
        assertNotNull(activity.getFragmentManager().findFragmentByTag("AboutDialog"));
    }

    @Test
    public void withoutPlaylistBothScreensHandOverToLoading() {
        for (boolean mobile : new boolean[] {true, false}) {
            // The playlist is cleared before each open, so both the phone and the TV screen start
            // without one.
            app.setPlaylist(null);
            open(mobile);
            // Without a playlist the screen finishes itself and starts the loading screen.
            assertTrue(activity.isFinishing());
            assertEquals(LoadActivity.class.getName(), Host.awaitStarted(activity).getComponent().getClassName());
        }
    }

    @Test
    public void presenterReloadsOnTheServersIntervalAndMovesPastProgrammes() {
        // The reload interval drops from 3600 to 2 seconds. The first channel's first two times
        // move into the past, so the presenter must leave the programme it showed at load.
        server.set("playlist.json", server.get("playlist.json").replace("\"interval\": 3600", "\"interval\": 2")
                .replace("[\n     {{now-600}},\n     {{now+1200}},", "[\n     {{now-1200}},\n     {{now-60}},"));
        PlanerPlaylist playlist = Host.playlist(server);
        open(true);
        Host.await("the programme moving on",
                () -> playlist.getChannelByPosition(0).getCurrentTvProgText().equals("Первый: день"));
        // A manual load gives the first request's time, and the presenter's timed reload must
        // follow roughly 2 seconds later.
        playlist.loadPlayList(activity);
        Host.await("the load", () -> server.requests("/api/playlist.json").size() == 1);
        long loaded = System.currentTimeMillis();
        Host.await("the reload", () -> server.requests("/api/playlist.json").size() == 2);
        long waited = System.currentTimeMillis() - loaded;
        // The 1.5 to 6 second window allows for scheduling delay around the 2 second interval.
        assertTrue("reloaded after " + waited, waited > 1500 && waited < 6000);
        assertEquals(2, playlist.getUpdateInterval());
    }

    @Test
    public void presenterOffersTheUpdateWhenTheServerIsNewer() {
        // Raising version_code from 1 to 2 makes the server's app newer, so the load asks for the
        // APK download.
        server.set("playlist.json", server.get("playlist.json").replace("\"version_code\": 1", "\"version_code\": 2"));
        PlanerPlaylist playlist = Host.playlist(server);
        open(false);
        playlist.loadPlayList(activity);
        Host.await("the download", () -> server.requests("/download/app.apk").size() == 1);
    }

    @Test
    public void backTwiceWithinFiveSecondsLeaves() {
        Host.playlist(server);
        open(true);
        // The first back press only shows the exit hint toast; the second press, coming within the
        // window, finishes the screen.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals("Для выхода из приложения нажмите кнопку \"Назад\" еще раз", ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
