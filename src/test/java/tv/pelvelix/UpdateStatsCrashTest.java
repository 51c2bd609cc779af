/*
 * Robolectric tests of the update download, the preinstalled-APK scan, stats posting and crash
 * reports, run against the backend stub that setUp starts on port 80. setUp also raises the served
 * version_code from 1 to 2, so every load in these tests sees a newer app, and tearDown stops the
 * stub. apk() uses the aapt tool to build a minimal APK for the scan test. The crash test runs in
 * a sandbox of its own, so the app's ACRA setup is the first in that process.
 */
package tv.pelvelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.acra.ACRA;
import org.acra.sender.SenderService;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import stubs.BackendServer;
import stubs.ShadowHostJobScheduler;
import tv.pelvelix.activity.LoadActivity;
import tv.pelvelix.activity.PlaylistActivity;
import tv.pelvelix.classes.AppInfo;

@RunWith(RobolectricTestRunner.class)
public class UpdateStatsCrashTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private BackendServer server;
    private PlanerApplication app;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer().start(80);
        app = (PlanerApplication) RuntimeEnvironment.getApplication();
        server.set("playlist.json", server.get("playlist.json").replace("\"version_code\": 1", "\"version_code\": 2"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        // FileProvider keeps its roots for the process; tests share one, with other folders
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // 64 KiB of 'a' is the APK body. Each ASCII character is one byte, so the written file
        // must be exactly 64 * 1024 bytes long.
        char[] apk = new char[64 * 1024];
        Arrays.fill(apk, 'a');
        server.set("app.apk", new String(apk));
        LoadActivity activity = Robolectric.buildActivity(LoadActivity.class).setup().get();
        // LoadActivity sees the newer version, downloads the APK and starts the install intent
        // without any user step.
        Intent install = Host.awaitStarted(activity);

        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        // The installer gets a content URI from the app's FileProvider together with a read grant,
        // not a raw file path.
        assertEquals("content", install.getData().getScheme());
        assertEquals("tv.pelvelix.provider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File written = new File(activity.getExternalCacheDir(), "planer.apk");
        assertEquals(64 * 1024, written.length());
        assertEquals("Загрузка обновления...", ((TextView) activity.findViewById(R.id.status_text)).getText());
        ProgressBar progress = activity.findViewById(R.id.progress);
        // The progress bar reaches 100 and is then hidden while the activity finishes.
        assertEquals(100, progress.getProgress());
        assertEquals(View.INVISIBLE, progress.getVisibility());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedDownloadShowsTheFinishAlert() {
        // The stub is set to fail requests under /download/, so the download ends in the error
        // alert.
        server.fail("/download/", -1);
        LoadActivity activity = Robolectric.buildActivity(LoadActivity.class).setup().get();
        Host.await("the alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error load update", shadowOf(alert).getMessage().toString());
        // The activity stays open until the alert's positive button is pressed.
        assertFalse(activity.isFinishing());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    private void apk(File file, String packageName) throws Exception {
        // The manifest carries only a package name, which is all the scan reads.
        File manifest = new File(folder.newFolder(), "AndroidManifest.xml");
        Files.writeString(manifest.toPath(), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
                + packageName + "\"/>");
        // mkdirs creates nested paths such as app/Extra before aapt writes the file there.
        file.getParentFile().mkdirs();
        // aapt packages the manifest against the framework resources into the file. inheritIO puts
        // its output in the test log, and exit code 0 proves the APK was built before the scan
        // runs.
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I",
                "/usr/share/android-framework-res/framework-res.apk", "-F", file.getPath()).inheritIO().start();
        assertEquals(0, aapt.waitFor());
    }

    @Test
    public void preinstalledScanListsOwnPackagesAndSkipsUnreadableOnes() throws Exception {
        File system = folder.newFolder("system");
        // The tree holds an own-package APK one folder deep, another package's APK, and a file
        // that is not a zip.
        apk(new File(system, "app/Extra/Extra.apk"), "tv.pelvelix.extra");
        apk(new File(system, "priv-app/Other.apk"), "com.other.app");
        Files.writeString(new File(system, "app/broken.apk").toPath(), "not a zip");
        List<String> found = new AppInfo().getPreinstalledApks(system.getPath());
        // Only the own package is listed: the other package is left out, and the broken file is
        // skipped without failing the scan.
        assertEquals(Arrays.asList("tv.pelvelix.extra"), found);
        // the scan leaves no APK open
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                assertFalse(Files.readSymbolicLink(fd.toPath()).startsWith(system.getCanonicalPath()));
            } catch (IOException closedMeanwhile) {
            }
        }
        // A folder that does not exist gives an empty list rather than an error.
        assertTrue(new AppInfo().getPreinstalledApks(new File(system, "missing").getPath()).isEmpty());
    }

    @Test
    public void statsArePostedOnceAndRetriedAfterAFailure() {
        Host.playlist(server);
        PlanerSettings settings = app.getSettings();
        settings.setUpdate(true);
        // Stats posts are set to fail at first.
        server.fail("/api/stats", -1);
        ActivityController<PlaylistActivity> controller = Robolectric.buildActivity(PlaylistActivity.class).setup();
        Host.await("the failed post", () -> server.requests("/api/stats").size() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        // A failed post leaves the sent flag off but still stores a time above zero.
        assertFalse(settings.isSendStat());
        assertTrue(settings.getTime() > 0);

        // With the failure lifted, the next resume must post again and set the sent flag.
        server.fail("/api/stats", 0);
        controller.pause().stop().restart().start().resume();
        Host.await("the post", settings::isSendStat);
        List<BackendServer.Request> posts = server.requests("/api/stats");
        BackendServer.Request post = posts.get(posts.size() - 1);
        assertEquals("true", post.form.get("app_check"));
        assertEquals(settings.getBoard(), post.form.get("board"));
        // The form carries app_check, the board from the settings and the app version "56".
        assertEquals("56", post.form.get("app_ver"));

        // A further resume after a successful post must send nothing, so the request count stays
        // the same.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(posts.size(), server.requests("/api/stats").size());
    }

    // ACRA is set up once a process: a sandbox of its own gives this test a process where the
    // app's ACRA.init is the first
    @Test
    @Config(instrumentedPackages = {"tv.elvelio", "org.acra"})
    public void crashReportReachesTheCrashForm() {
        assertTrue(ACRA.isInitialised());
        // The app's ACRA setup sends crash forms to the /api/crash path of the backend and adds
        // logcat with the given arguments.
        assertEquals("http://app.example/api/crash", ACRA.getConfig().formUri());
        assertEquals(Arrays.asList("-t", "1000", "-v", "time"), ACRA.getConfig().logcatArguments());

        // The shadow scheduler's work list is cleared first, so the job taken below is the one
        // this report queued.
        ShadowHostJobScheduler.WORK.clear();
        ACRA.getErrorReporter().handleSilentException(new IllegalStateException("stand-in crash"));
        Host.await("the queued report", () -> !ShadowHostJobScheduler.WORK.isEmpty());
        // The queued job's intent is handed straight to SenderService's onHandleWork through
        // reflection, which carries the report to the stub.
        Intent send = ShadowHostJobScheduler.WORK.remove(0).getIntent();
        SenderService sender = Robolectric.buildService(SenderService.class).create().get();
        ReflectionHelpers.callInstanceMethod(sender, "onHandleWork", ReflectionHelpers.ClassParameter.from(Intent.class, send));
        Host.await("the crash report", () -> server.requests("/api/crash").size() == 1);
        // The posted STACK_TRACE field must contain the exception's message.
        assertTrue(server.requests("/api/crash").get(0).form.get("STACK_TRACE").contains("stand-in crash"));
    }
}
