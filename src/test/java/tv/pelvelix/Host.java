package tv.pelvelix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.BackendServer;
import tv.pelvelix.model.playlist.PlanerPlaylist;

/**
 * The host's part in tests: runs the main looper while the app's background work goes on.
 */
public final class Host {

    /** The playlist that LoadActivity would have loaded from the server's data. */
    public static PlanerPlaylist playlist(BackendServer server) {
        PlanerPlaylist playlist = new PlanerPlaylist();
        playlist.parseJson(JsonParser.parseString(BackendServer.times(server.get("playlist.json")))
                .getAsJsonObject().getAsJsonArray("channels"));
        ((PlanerApplication) RuntimeEnvironment.getApplication()).setPlaylist(playlist);
        return playlist;
    }

    /** The intent of the next activity that this one starts. */
    public static Intent awaitStarted(Activity from) {
        await("the next screen", () -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
