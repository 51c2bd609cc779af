/*
 * Adapts the native OpenMaxPlayer to the VideoPlayer interface. The constructor creates and
 * initialises the native player and registers this object as both its status and its video
 * listener. Stream data comes from a getter handle set through setDataGetter, not from a URL, so
 * playUrl only starts playback. Size and first-frame callbacks go to the VideoPlayerEvents
 * listener when one is set, and status changes are ignored.
 */
package tv.pelvelix.video_players;

import android.view.SurfaceHolder;

import tv.elvelio.video.OpenMaxPlayer;
import tv.elvelio.video.PlayerListener;
import tv.elvelio.video.VideoListener;

public class OpenMaxVideoPLayer implements VideoPlayer, PlayerListener, VideoListener {

    private SurfaceHolder holder;

    private OpenMaxPlayer openMaxPlayer;
    private VideoPlayerEvents listener;

    public OpenMaxVideoPLayer() {
        openMaxPlayer = new OpenMaxPlayer();
        openMaxPlayer.initPlayer();
        // This object is passed twice, once as PlayerListener and once as VideoListener.
        openMaxPlayer.setVideoPlayerStatusListener(this, this);
    }

    /**
     * Takes the native handle of the data source; PlanerVideoPlayer passes
     * VideoDataThread.getNativeObject() right after construction.
     */
    public void setDataGetter(long parom){
        openMaxPlayer.setDataGetter(parom);
    }

    @Override
    public void setHolder(SurfaceHolder holder) {
        this.holder = holder;
        // The holder goes to the native side at once, unlike ExoVideoPlayer, which waits until
        // playUrl.
        openMaxPlayer.setVideoWindow(holder);

    }

    @Override
    public void setListener(VideoPlayerEvents listener) {
        this.listener = listener;
    }

    @Override
    public void playUrl(String url) {
        // The url argument is ignored; data arrives through the getter set in setDataGetter.
        openMaxPlayer.play();
    }

    @Override
    public void stopPlay() {
        openMaxPlayer.stop();
    }

    @Override
    public void destroy() {
        // Destroys the native player without calling stop first; this object cannot be reused
        // afterwards.
        openMaxPlayer.destroy();
    }

    @Override
    public void videoPlayerChangeStatus(int status) {

    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelRatio) {
        if (listener != null){
            listener.videoPlayerChangeVideoSize(width, height);
        }
    }

    @Override
    public void onRenderedFirstFrame() {
        if (listener != null){
            listener.showLoader(false);
        }
    }
}
