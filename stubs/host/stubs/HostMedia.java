/*
 * The host's media for the standard player, which a device's MediaPlayer plays and Robolectric's
 * does not know: every data source is opened and its YUV4MPEG2 header read, and the shadow
 * MediaPlayer then reports, once started, the size that the stream states and the first rendered
 * frame. A source that can't be read is reported as a media error. See stubs/README.md.
 */
package stubs;

import android.media.MediaPlayer;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public final class HostMedia {

    public static void install() {
        ShadowMediaPlayer.setMediaInfoProvider(HostMedia::info);
    }

    private static ShadowMediaPlayer.MediaInfo info(DataSource source) {
        String uri = ReflectionHelpers.getField(source, "dataSource");
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(3600000, 0);
        int width = 0, height = 0;
        try (InputStream in = new URL(uri).openStream()) {
            int[] size = Y4m.size(Y4m.line(in));
            width = size[0];
            height = size[1];
        } catch (IOException | RuntimeException e) {
            // no size: an error below
        }
        if (width <= 0 || height <= 0) {
            info.scheduleErrorAtOffset(0, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            return info;
        }
        final int w = width, h = height;
        info.scheduleEventAtOffset(1, (player, shadow) -> {
            MediaPlayer.OnVideoSizeChangedListener sizeListener =
                    ReflectionHelpers.getField(player, "mOnVideoSizeChangedListener");
            if (sizeListener != null) sizeListener.onVideoSizeChanged(player, w, h);
            shadow.invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        });
        return info;
    }
}
