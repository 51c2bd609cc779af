/*
 * Callbacks a back end raises to its owner: loader visibility, video size and error text.
 */
package tv.pelvelix.video_players;

public interface VideoPlayerEvents {
    void showLoader(boolean show);
    void videoPlayerChangeVideoSize(int width, int height);
    void showPlayerError(String error);
}
