/*
 * Declares what a video screen view must offer: sizing the video view from screen and video
 * dimensions, showing and hiding the loader, info panel and video size panel, and displaying
 * channel numbers, panel text and server messages. Its owner registers a VideoViewEventListener
 * through setVideoViewListener to hear about back clicks and panel visibility, and the listener
 * also supplies the current video size.
 */
package tv.pelvelix.view.video;

import android.view.View;

import tv.pelvelix.view.ViewMvc;

public interface VideoView extends ViewMvc {

    View getVideoView();

    void calculateVideoView(float screenWidth, float screenHeight, float videoWidth, float videoHeight, boolean isWide);

    void calculateVideoView(float screenWidth, float screenHeight, float videoWidth, float videoHeight, int videoScaleType, boolean isWide);

    void calculateVideoView(float screenWidth, float screenHeight);

    void configureViews();

    void hideInfoPanel();

    void hideLoader();

    void showInfoPanel();

    void showLoader();

    void toggleInfoPanel();

    interface VideoViewEventListener {
        void onClickBackButton();

        void onInfoPanelShow();

        void onInfoPanelHide();

        void onVideoSizePanelShow();

        void onVideoSizePanelHide();

        int getVideoSize();
    }

    void setVideoViewListener(VideoViewEventListener videoViewListener);

    boolean isSurfaceExist();

    void showFastChangeChannel(int channelNumber);

    void hideVideoSizePanel();

    boolean isShowInfoPanel();

    boolean isShowVideoSizePanel();

    void showMessageFromServer(String message);

    void toggleVideoSizePanel();

    void setPanelInfoText(String title, int id, String desc, String timeStart, String timeEnd);

    /**
     * Named int values 0 to 2 for the three ways of presenting the video: normal, fit and crop.
     */
    int NORMAL_VIDEO = 0;
    int FIT_VIDEO = 1;
    int CROP_VIDEO = 2;
}
