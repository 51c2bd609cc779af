/*
 * Robolectric tests of the three dialogs shown over the playlist screen. Before each test a
 * backend stub starts on port 80 and its playlist is put into the application. show() then builds
 * a PlaylistActivity, adds the dialog fragment and runs pending work so the dialog's view exists.
 * The tests check that the settings controls write the shared PlanerSettings at once, and that
 * switching the interface schedules a relaunch alarm, with exit intercepted. They also check that
 * feedback is validated, posted and acknowledged by a toast, and that the about dialog shows its
 * name and version and closes.
 */
package tv.pelvelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

import stubs.BackendServer;
import tv.pelvelix.activity.LoadActivity;
import tv.pelvelix.activity.PlaylistActivity;
import tv.pelvelix.classes.AboutDialog;
import tv.pelvelix.classes.ConfigureDialog;
import tv.pelvelix.classes.SendDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private BackendServer server;
    private PlanerApplication app;
    private PlanerSettings settings;
    private PlaylistActivity activity;

    @Before
    public void setUp() throws Exception {
        // The stub serves the playlist data and records the feedback posts; tearDown stops it
        // after every test.
        server = new BackendServer().start(80);
        app = (PlanerApplication) RuntimeEnvironment.getApplication();
        settings = app.getSettings();
        // The playlist is in the application before show() builds PlaylistActivity.
        Host.playlist(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The activity is kept in the field so tests can query its fragment manager later.
     * executePendingTransactions commits the show synchronously, and idling the main looper runs
     * posted work, so getView returns the inflated view rather than null.
     */
    private View show(DialogFragment dialog, String tag) {
        activity = Robolectric.buildActivity(PlaylistActivity.class).setup().get();
        dialog.show(activity.getFragmentManager(), tag);
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog.getView();
    }

    /**
     * Casting to CompoundButton lets radio buttons and check boxes be read the same way.
     */
    private boolean checked(View view, int id) {
        return ((android.widget.CompoundButton) view.findViewById(id)).isChecked();
    }

    /** Keeps the test JVM alive where the app ends its process. */
    private static class ExitIntercepted extends SecurityException {
    }

    /**
     * Installs a SecurityManager that allows every permission check but turns System.exit into
     * ExitIntercepted. It runs the action and swallows that exception where the exit would have
     * ended the JVM. The previous manager is put back in finally whether or not the action exits.
     * Code in the action after the exit call does not run.
     */
    @SuppressWarnings("removal")
    private static void interceptExit(Runnable action) {
        SecurityManager before = System.getSecurityManager();
        // The empty checkPermission also lets the finally block reinstall the previous manager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitIntercepted();
            }
        });
        try {
            action.run();
        } catch (ExitIntercepted expected) {
            // the process would end here
        } finally {
            System.setSecurityManager(before);
        }
    }

    /**
     * The stored values (quality 500, video type 2, 4:3 on, player type 3) must show as checked:
     * type 2 maps to settings_crop_video and type 3 to settings_exo_player. Each click then writes
     * at once: quality1000 gives 1000, fit gives 1, normal gives 0, open max gives 1 and standart
     * gives 2, and each group keeps a single checked button.
     */
    @Test
    public void settingsShowTheStoredValuesAndStoreEachControlAtOnce() {
        settings.setQuality(500);
        settings.setVideoType(2);
        settings.setTv4_3(true);
        settings.setVideoPlayerType(3);
        ConfigureDialog dialog = new ConfigureDialog();
        View view = show(dialog, "configDialog");
        assertTrue(checked(view, R.id.quality500) && !checked(view, R.id.quality1000));
        // isMobile is not set in this test, so this reflects the settings' starting value.
        assertTrue(checked(view, R.id.mobileInterface));
        assertTrue(checked(view, R.id.settings_crop_video));
        assertTrue(checked(view, R.id.tv4_3));
        assertTrue(checked(view, R.id.settings_exo_player));

        view.findViewById(R.id.quality1000).performClick();
        assertEquals(1000, settings.getQuality());
        assertFalse(checked(view, R.id.quality500));
        view.findViewById(R.id.settings_fit_video).performClick();
        assertEquals(1, settings.getVideoType());
        assertFalse(checked(view, R.id.settings_crop_video) || checked(view, R.id.settings_normal_video));
        view.findViewById(R.id.settings_normal_video).performClick();
        assertEquals(0, settings.getVideoType());
        view.findViewById(R.id.settings_open_max_player).performClick();
        assertEquals(1, settings.getVideoPlayerType());
        view.findViewById(R.id.settings_standart_player).performClick();
        assertEquals(2, settings.getVideoPlayerType());
        assertFalse(checked(view, R.id.settings_open_max_player) || checked(view, R.id.settings_exo_player));
        ((CheckBox) view.findViewById(R.id.tv4_3)).setChecked(false);
        assertFalse(settings.isTv4_3());

        // Closing removes the fragment; executePendingTransactions makes that removal visible to
        // findFragmentByTag.
        view.findViewById(R.id.config_close_button).performClick();
        activity.getFragmentManager().executePendingTransactions();
        assertNull(activity.getFragmentManager().findFragmentByTag("configDialog"));
    }

    /**
     * Choosing the TV interface stores isMobile false at once and shows a restart alert, and its
     * negative button schedules nothing. Switching back and confirming schedules an RTC alarm that
     * opens LoadActivity and then ends the process, which interceptExit absorbs.
     */
    @Test
    public void changingTheInterfaceOffersTheRestart() {
        View view = show(new ConfigureDialog(), "configDialog");
        view.findViewById(R.id.tvInterface).performClick();
        assertFalse(settings.isMobile());
        assertFalse(checked(view, R.id.mobileInterface));
        AlertDialog restart = ShadowAlertDialog.getLatestAlertDialog();
        restart.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(restart.isShowing());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // No alarm means that declining the restart leaves nothing scheduled to relaunch the app.
        assertNull(shadowOf(alarms).getNextScheduledAlarm());

        view.findViewById(R.id.mobileInterface).performClick();
        assertTrue(settings.isMobile());
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // The looper is idled inside the action so that any posted work that reaches the exit is
        // intercepted too.
        interceptExit(() -> {
            again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        });
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        // The trigger time is at most 100 ms after the test's clock reading, so the relaunch is
        // due right away.
        assertTrue(alarm.getTriggerAtMs() - System.currentTimeMillis() <= 100);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(LoadActivity.class.getName(), intent.getComponent().getClassName());
    }

    /**
     * Validation and sending both start from the send click, so each call re-runs the whole check.
     */
    private void fill(View view, String name, String email, String text) {
        ((EditText) view.findViewById(R.id.name)).setText(name);
        ((EditText) view.findViewById(R.id.email)).setText(email);
        ((EditText) view.findViewById(R.id.text)).setText(text);
        view.findViewById(R.id.send_message_button).performClick();
    }

    @Test
    public void feedbackIsCheckedBeforeItIsSent() {
        View view = show(new SendDialog(), "sendDialog");
        // A name with empty email and text: the empty text gets an error.
        fill(view, "Иван", "", "");
        assertNotNull(((EditText) view.findViewById(R.id.text)).getError());
        // After the second fill the text is valid, so its earlier error is cleared, and the bad
        // email gets one.
        fill(view, "Иван", "not-an-email", "Нет звука");
        assertNotNull(((EditText) view.findViewById(R.id.email)).getError());
        assertNull(((EditText) view.findViewById(R.id.text)).getError());
        shadowOf(Looper.getMainLooper()).idle();
        // The looper is run first so that any queued send would have reached the stub; none did.
        assertEquals(0, server.requests("/api/feedback").size());
    }

    /**
     * A valid form is posted as a form with the user's fields plus the app's version code and
     * interface flag, a thanks toast appears, and the dialog closes.
     */
    @Test
    public void feedbackIsPostedAndThanked() {
        SendDialog dialog = new SendDialog();
        View view = show(dialog, "sendDialog");
        fill(view, "Иван", "ivan@mail.example", "Нет звука");
        // The reply arrives asynchronously, so the test polls for the toast instead of asserting
        // right away.
        Host.await("the thanks", () -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Спасибо!"));
        BackendServer.Request post = server.requests("/api/feedback").get(0);
        assertEquals("POST", post.method);
        assertEquals("Иван", post.form.get("name"));
        assertEquals("ivan@mail.example", post.form.get("email"));
        assertEquals("Нет звука", post.form.get("text"));
        assertEquals("1", post.form.get("app-version_code"));
        // false because the settings are in the mobile interface here.
        assertEquals("false", post.form.get("app-is_tv_interface"));
        activity.getFragmentManager().executePendingTransactions();
        assertNull(activity.getFragmentManager().findFragmentByTag("sendDialog"));
    }

    @Test
    public void feedbackServerFailureKeepsTheForm() {
        View view = show(new SendDialog(), "sendDialog");
        // With the stub stopped the post fails; an error toast appears and the dialog stays open
        // with its text intact.
        server.stop();
        fill(view, "Иван", "", "Нет звука");
        Host.await("the error", () -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Ошибка:"));
        assertNotNull(activity.getFragmentManager().findFragmentByTag("sendDialog"));
        assertEquals("Нет звука", ((EditText) view.findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void aboutShowsNameAndVersionAndCloses() {
        View view = show(new AboutDialog(), "AboutDialog");
        assertEquals(activity.getString(R.string.app_name), ((TextView) view.findViewById(R.id.about_name)).getText());
        // The label ends with appVersion, which is 1 here, the same value posted as
        // app-version_code.
        assertTrue(((TextView) view.findViewById(R.id.about_version)).getText().toString().contains("1"));
        view.findViewById(R.id.about_close_button).performClick();
        activity.getFragmentManager().executePendingTransactions();
        assertNull(activity.getFragmentManager().findFragmentByTag("AboutDialog"));
    }
}
