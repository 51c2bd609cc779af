/*
 * Plays a URL with a fresh MediaPlayer each time and passes its events on to a VideoPlayerEvents
 * listener. playUrl first tears down any earlier player, registers this object for the prepared,
 * size, info and error callbacks, and prepares asynchronously; onPrepared then starts playback.
 * The first rendered frame hides the loader, and positive sizes are passed on. An error or a setup
 * exception releases the player and reports a message. setHolder has to come before playUrl,
 * because the display is bound from the stored holder.
 */
package tv.pelvelix.video_players;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

/**
 * The standard player: android.media.MediaPlayer on the data thread's local link. A new
 * MediaPlayer is made for every playUrl and released on stop.
 */
public class StandartVideoPlayer implements VideoPlayer, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnInfoListener, MediaPlayer.OnErrorListener {

    private SurfaceHolder holder;
    private MediaPlayer mediaPlayer;
    private VideoPlayerEvents listener;

    @Override
    public void setHolder(SurfaceHolder holder) {
        this.holder = holder;
    }

    @Override
    public void setListener(VideoPlayerEvents listener) {
        this.listener = listener;
    }

    @Override
    public void playUrl(String url) {
        // Releases the earlier player, so only one MediaPlayer holds the surface at a time.
        stopPlay();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            mediaPlayer.setDisplay(holder);
            mediaPlayer.setDataSource(url);
            // prepareAsync returns at once; playback begins only when onPrepared is called.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            stopPlay();
            if (listener != null) {
                listener.showPlayerError("Не удалось открыть видео! " + e.getMessage());
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // A width or height of 0 is not passed on, so the listener never lays out for an empty
        // size.
        if (listener != null && width > 0 && height > 0) {
            listener.videoPlayerChangeVideoSize(width, height);
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && listener != null) {
            listener.showLoader(false);
        }
        // false tells MediaPlayer the info event was not consumed here.
        return false;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        stopPlay();
        if (listener != null) {
            listener.showPlayerError("Ошибка плеера: " + what + " " + extra);
        }
        // Returning true marks the error as handled, so MediaPlayer does not go on to call a
        // completion listener.
        return true;
    }

    @Override
    public void stopPlay() {
        if (mediaPlayer != null) {
            // stop throws IllegalStateException on a player that is still preparing or already in
            // error; it is ignored so that release still runs.
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException ignored) {
            }
            mediaPlayer.release();
            // Clearing the reference makes later stopPlay or destroy calls do nothing.
            mediaPlayer = null;
        }
    }

    @Override
    public void destroy() {
        stopPlay();
    }
}
