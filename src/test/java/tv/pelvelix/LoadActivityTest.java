/*
 * Tests the loading screen against the backend stub. A normal load fetches the playlist once,
 * fills the application's playlist and settings, then finishes and opens LaunchActivity. A server
 * error shows an alert whose positive button retries. With no active network, an alert appears at
 * once and its negative button finishes the activity without any request.
 */
package tv.pelvelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Paths;

import stubs.BackendServer;
import tv.pelvelix.activity.LoadActivity;
import tv.pelvelix.model.playlist.PlanerPlaylist;

@RunWith(RobolectricTestRunner.class)
public class LoadActivityTest {
    private BackendServer server;
    private PlanerApplication app;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer().start(80);
        app = (PlanerApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads the host's own address for an interface from sysfs, trimmed, and returns an empty
     * string when the file can't be read, so the expected value can be computed on any machine.
     */
    private static String mac(String name) {
        try {
            return new String(Files.readAllBytes(Paths.get("/sys/class/net/" + name + "/address"))).trim();
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    public void loadsPlaylistThenOpensInterfaceChoice() {
        LoadActivity activity = Robolectric.buildActivity(LoadActivity.class).setup().get();
        // awaitStarted keeps running the main looper until the background load has started the
        // next screen.
        Intent next = Host.awaitStarted(activity);

        assertEquals(LaunchActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        PlanerPlaylist playlist = app.getPlaylist();
        // Channel count, first name, update interval and current programme text all come from the
        // stub's playlist data.
        assertEquals(5, playlist.getChannelsCount());
        assertEquals("Первый", playlist.getChannelByPosition(0).getName());
        assertEquals(3600, playlist.getUpdateInterval());
        // Only the size of the time shift is bounded, because the exact value depends on the
        // test's timing.
        assertTrue(Math.abs(playlist.getTimeShift()) < 5000);
        assertEquals("Первый: утро", playlist.getChannelByPosition(0).getCurrentTvProgText());
        assertEquals(1, server.requests("/api/playlist.json").size());
        String eth = mac("eth0"), wifi = mac("wlan0");
        assertEquals(Build.MODEL, app.getSettings().getBoard());
        // eth0's address is preferred, and wlan0's is used when eth0 gives none; the app's
        // settings must choose the same way.
        assertEquals(eth.isEmpty() ? wifi : eth, app.getSettings().getMac());
    }

    @Test
    public void serverFailureShowsDialogAndRestartRetries() {
        // The stub answers this path with status 500; setting 0 later clears the failure, as the
        // retry then succeeds.
        server.fail("/api/playlist.json", 500);
        LoadActivity activity = Robolectric.buildActivity(LoadActivity.class).setup().get();
        Host.await("the error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());

        server.fail("/api/playlist.json", 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = Host.awaitStarted(activity);
        assertEquals(LaunchActivity.class.getName(), next.getComponent().getClassName());
        // Two requests: the failed load and the retry started by the alert's positive button.
        assertEquals(2, server.requests("/api/playlist.json").size());
    }

    @Test
    public void offlineShowsDialogAndExitFinishes() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the alert is already shown after setup, without waiting, and no
        // request ever reaches the stub.
        shadowOf(cm).setActiveNetworkInfo(null);
        LoadActivity activity = Robolectric.buildActivity(LoadActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(0, server.requests().size());
    }
}
