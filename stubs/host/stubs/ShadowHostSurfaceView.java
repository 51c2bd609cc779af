/*
 * The host's surface, which a device gives and Robolectric does not: a SurfaceView whose holder
 * has a surface, invalid until create() makes it valid and calls the holder's surfaceCreated
 * callbacks (the test or the start does that, as a device does once the view is shown). See
 * stubs/README.md.
 */
package stubs;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;

@Implements(SurfaceView.class)
public class ShadowHostSurfaceView extends ShadowSurfaceView {
    private final Holder holder = new Holder();

    static class Holder extends FakeSurfaceHolder {
        private Surface surface;

        Holder() {
            surface = new Surface();
            surface.release();
        }

        @Override
        public Surface getSurface() {
            return surface;
        }
    }

    @Override
    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    /** The surface becomes available: valid, and the holder's callbacks hear of it. */
    public static void create(SurfaceView view) {
        Holder holder = ((ShadowHostSurfaceView) Shadow.extract(view)).holder;
        holder.surface = new Surface();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }
}
