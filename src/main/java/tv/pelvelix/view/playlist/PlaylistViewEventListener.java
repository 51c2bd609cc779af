/*
 * Callbacks the playlist views use to report channel clicks, channel selection and menu actions to
 * their controller.
 */
package tv.pelvelix.view.playlist;

public interface PlaylistViewEventListener {
    void onClickChannel(int position);
    void selectChannel(int position);

    void showConfigs();

    void showAboutUs();

    void showSendMessageDialog();
    void onClickBackButton();
}
