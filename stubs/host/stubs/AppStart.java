/*
 * The start: the host's part of running the app, which a device does and Robolectric does not.
 * It starts the stand-in server, launches the app from its launcher activity, runs the main
 * looper, starts each activity that the app starts with the app's own intent, prints each
 * screen's activity as it comes, saves a PNG of each screen under target/screens, and stops after
 * -Dstart.seconds (stubs/start runs it). See stubs/README.md.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private final List<ActivityController<? extends Activity>> running = new ArrayList<>();
    private int screens = 0;

    @Test
    public void run() throws Exception {
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 30);
        BackendServer server = new BackendServer().start(80);
        HostMedia.install();
        try {
            Application app = RuntimeEnvironment.getApplication();
            start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Intent next = shadowOf(app).getNextStartedActivity();
                for (ActivityController<? extends Activity> controller : new ArrayList<>(running)) {
                    Activity activity = controller.get();
                    if (next == null) next = shadowOf(activity).getNextStartedActivity();
                    if (activity.isFinishing()) {
                        running.remove(controller);
                        controller.pause().stop().destroy();
                    }
                }
                // At most one started intent is taken per pass, so several start one pass apart,
                // where a device starts each as asked.
                if (next != null) start(next);
                Thread.sleep(20);
            }
            for (ActivityController<? extends Activity> controller : running) {
                screenshot(controller.get());
            }
        } finally {
            server.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) throws Exception {
        // Only an intent that names its component is started here, by loading that class directly;
        // a device also resolves an implicit intent through the package manager.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        running.add(controller);
        // Only the SurfaceViews in the window right after setup get a surface; a device also gives
        // one to each SurfaceView added and shown later.
        showSurfaces(controller.get().getWindow().getDecorView());
        System.out.println("screen: " + type.getName());
        screenshot(controller.get());
    }

    /** A device gives each shown SurfaceView its surface. */
    private static void showSurfaces(View view) {
        if (view instanceof SurfaceView) ShadowHostSurfaceView.create((SurfaceView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                showSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private void screenshot(Activity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() == 0 || root.getHeight() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", ++screens, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved: " + file);
    }
}
