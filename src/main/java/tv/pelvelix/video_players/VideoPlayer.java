/*
 * Common contract for the three playback back ends, chosen by the type codes below.
 */
package tv.pelvelix.video_players;

import android.view.SurfaceHolder;

public interface VideoPlayer {
    int OPEN_MAX = 1;
    int STANDART = 2;
    int EXO = 3;

    void setHolder(SurfaceHolder holder);

    void setListener(VideoPlayerEvents videoPlayerEvents);

    void playUrl(String url);

    void stopPlay();

    void destroy();
}
