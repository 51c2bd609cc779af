/*
 * Wraps ExoPlayer behind the VideoPlayer interface. On the first playUrl it builds a
 * SimpleExoPlayer with adaptive track selection, binds it to the stored surface and prepares an
 * extractor-based source for the URL so playback starts by itself. Video size changes, the first
 * rendered frame and playback errors are passed to the VideoPlayerEvents listener when one is set,
 * and every other player event is ignored. stopPlay releases the player and drops it, so the next
 * playUrl builds a fresh one. setHolder must come before playUrl because the surface is read
 * there.
 */
package tv.pelvelix.video_players;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

public class ExoVideoPlayer implements VideoPlayer {

    /**
     * Only stored here, and read on every playUrl, so a new holder takes effect at the next
     * playUrl.
     */
    private SurfaceHolder holder;

    /**
     * Null until the first playUrl and again after stopPlay; when it is non-null it is a live,
     * unreleased player.
     */
    private SimpleExoPlayer player;

    /**
     * May be null or replaced at any time, so each callback checks it at the moment it fires.
     */
    private VideoPlayerEvents videoPlayerEvents;

    /**
     * Created in createExoPlayer and given to the media source as its event handler.
     */
    private Handler mainHandler;
    private DefaultBandwidthMeter bandwidthMeter;
    private Activity activity;

    public ExoVideoPlayer(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void setHolder(SurfaceHolder holder) {
        this.holder = holder;
    }

    @Override
    public void setListener(VideoPlayerEvents videoPlayerEvents) {
        this.videoPlayerEvents = videoPlayerEvents;
    }

    @Override
    public void playUrl(String url) {

        // Lazy creation also covers the case after stopPlay, which released the old player and
        // cleared the field.
        if (player == null){
            createExoPlayer(activity);
        }
        player.setVideoSurface(holder.getSurface());
        // The second argument is the user-agent string sent with HTTP requests.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(activity, "test");
        // With a null event listener, source load events are not reported; only the player
        // listeners added in createExoPlayer report.
        ExtractorMediaSource source = new ExtractorMediaSource(Uri.parse(url), dataSourceFactory, new DefaultExtractorsFactory(),
                mainHandler, null);
        // Setting play-when-ready before prepare makes playback start as soon as enough is
        // buffered, with no separate play call.
        player.setPlayWhenReady(true);
        player.prepare(source);

    }

    @Override
    public void stopPlay() {
        // This guard makes stopPlay harmless when called twice or before any playUrl.
        if (player != null) {
            player.stop();
            player.release();
            // Clearing the reference lets playUrl notice the released player and rebuild it.
            player = null;
        }
    }

    @Override
    public void destroy() {
        // Destroy does the same as stop, so this instance can still play again through playUrl.
        stopPlay();
    }

    private void createExoPlayer(Activity activity) {
        // new Handler() binds to the calling thread's Looper, so createExoPlayer, reached through
        // playUrl, must run on a thread that has one.
        mainHandler = new Handler();
        bandwidthMeter = new DefaultBandwidthMeter();
        // The bandwidth meter feeds the adaptive selection, which picks video track quality from
        // the measured throughput.
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        player = ExoPlayerFactory.newSimpleInstance(activity, new DefaultTrackSelector(videoTrackSelectionFactory));

        player.addVideoListener(new SimpleExoPlayer.VideoListener() {
            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                if (videoPlayerEvents != null){
                    videoPlayerEvents.videoPlayerChangeVideoSize(width, height);
                }
            }

            @Override
            public void onRenderedFirstFrame() {
                if (videoPlayerEvents != null) {
                    // The first drawn frame ends the waiting, so the loader is hidden.
                    videoPlayerEvents.showLoader(false);
                }

            }
        });

        player.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            // Every playback error gets the same fixed message prefix plus the exception text. The
            // player is not stopped or released here.
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                if (videoPlayerEvents != null){
                    videoPlayerEvents.showPlayerError("Не удалось найти видео кодек! " + error.getMessage());
                }
            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {

            }
        });

    }
}
