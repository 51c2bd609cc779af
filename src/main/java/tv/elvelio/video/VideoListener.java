package tv.elvelio.video;

/**
 * Receives the video size and the first rendered frame of the native player.
 */
public interface VideoListener {
    void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

    void onRenderedFirstFrame();
}
