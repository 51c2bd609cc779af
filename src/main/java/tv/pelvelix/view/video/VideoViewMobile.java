/*
 * Drives a video playback screen: a surface for the picture, a seek bar, a loader, top and bottom
 * panels with channel and programme text, a server message, and a three-way choice of how the
 * picture is scaled. The constructor inflates the layout, takes the activity as the event listener
 * and loads the panel animations. configureViews must run after that, because it wires every
 * click, check and surface callback. Picking a scale option calls changeVideoScale, which reruns
 * the margin calculation with the sizes cached from the last calculateVideoView call. The listener
 * is told whenever the panels are shown or hidden.
 */
package tv.pelvelix.view.video;

import android.app.Activity;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import tv.pelvelix.R;
import tv.pelvelix.databinding.ActivityVideoBinding;
import tv.pelvelix.view.VolumeManager;

/**
 * Holds only view state. Playback and the stored scale choice live behind VideoViewEventListener.
 */
public class VideoViewMobile implements VideoView {

    private ActivityVideoBinding dataBinding;
    private VideoViewEventListener listener;
    /**
     * Set by the SurfaceHolder callback added in configureViews, so it reads false until the
     * surface is first created.
     */
    private boolean isSurfaceExist = false;
    private Animation hideBottomInfoPanel;
    private Animation hideTopInfoPanel;
    private Animation showTopInfoPanel;
    private Animation showBottomInfoPanel;
    /**
     * Starts true, so the first toggle hides the panels. It flips when an animation starts, not
     * when it ends.
     */
    private boolean isChannelInfoVisible = true;
    private VolumeManager volumeManager;
    /**
     * Inputs of the last successful calculateVideoView. A value of 0 means nothing has been
     * measured yet, and the six-argument overload then returns early. Note that oldVideoWidth
     * holds the derived aspect width, not the frame width.
     */
    float oldScreenWidth = 0;
    float oldScreenHeight = 0;
    float oldVideoWidth = 0;
    float oldVideoHeight = 0;
    /**
     * -1 means no scale type has been chosen yet. The five-argument overload then asks the
     * listener for it once.
     */
    int oldScaleType = -1;
    private boolean oldIsWide = false;

    /**
     * The activity must implement VideoViewEventListener, or the cast below throws
     * ClassCastException.
     */
    public VideoViewMobile(LayoutInflater inflater, ViewGroup container, Activity activity) {
        volumeManager = new VolumeManager(activity);
        // Replaces the activity's whole content with the video layout and returns the binding used
        // for every view access in this class.
        dataBinding = DataBindingUtil.setContentView(activity, R.layout.activity_video);
        VideoViewEventListener eventListener = (VideoViewEventListener) activity;
        setVideoViewListener(eventListener);
        listener = eventListener;
        configureAnimation(activity);
        dataBinding.setVolumeManager(volumeManager);
    }

    /**
     * A view animation does not change a view's visibility. So each hide animation sets its panel
     * GONE when it ends, or the panel would reappear. Each show animation sets its panel VISIBLE
     * when it starts, so the panel is drawn while it slides in.
     */
    private void configureAnimation(Activity activity) {
        hideBottomInfoPanel = AnimationUtils.loadAnimation(activity, R.anim.video_bottom);
        hideBottomInfoPanel.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dataBinding.videoBottomMenu.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        hideTopInfoPanel = AnimationUtils.loadAnimation(activity, R.anim.video_top_panel);
        hideTopInfoPanel.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dataBinding.videoTopMenu.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        showTopInfoPanel = AnimationUtils.loadAnimation(activity, R.anim.video_top_panel_show);
        showTopInfoPanel.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                dataBinding.videoTopMenu.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        showBottomInfoPanel = AnimationUtils.loadAnimation(activity, R.anim.video_bottom_panel_show);
        showBottomInfoPanel.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                dataBinding.videoBottomMenu.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void configureViews() {
        // SRC_IN keeps the drawable's alpha but paints every visible pixel the given colour. This
        // tints both the track and the thumb.
        dataBinding.seekBar.getProgressDrawable().setColorFilter(
                new PorterDuffColorFilter(Color.parseColor("#3cabdc"), PorterDuff.Mode.SRC_IN));
        dataBinding.seekBar.getThumb().setColorFilter(
                new PorterDuffColorFilter(Color.parseColor("#3cabdc"), PorterDuff.Mode.SRC_IN));
        // The boxes are checked here, before their change listeners are attached further down.
        // Because of that, this initial sync does not trigger changeVideoScale or onInfoPanelShow.
        // An unknown ID leaves all three unchecked.
        int videoSizeID = listener.getVideoSize();
        switch (videoSizeID) {
            case NORMAL_VIDEO:
                dataBinding.normalVideoCheckBox.setChecked(true);
                dataBinding.fullVideoCheckBox.setChecked(false);
                dataBinding.cropVideoCheckBox.setChecked(false);
                dataBinding.imageMenu.setImageResource(R.drawable.normal_100x80);
                break;
            case FIT_VIDEO:
                dataBinding.fullVideoCheckBox.setChecked(true);
                dataBinding.normalVideoCheckBox.setChecked(false);
                dataBinding.cropVideoCheckBox.setChecked(false);
                dataBinding.imageMenu.setImageResource(R.drawable.full_100x80);
                break;
            case CROP_VIDEO:
                dataBinding.cropVideoCheckBox.setChecked(true);
                dataBinding.normalVideoCheckBox.setChecked(false);
                dataBinding.fullVideoCheckBox.setChecked(false);
                dataBinding.imageMenu.setImageResource(R.drawable.crop_100x80);
                break;
            default:
                break;
        }//end of switch

        // Does the same as toggleVideoSizePanel: flips the size menu and reports the panel as
        // shown.
        dataBinding.videoMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dataBinding.videoSizeMenu.getVisibility() == View.VISIBLE) {
                    dataBinding.videoSizeMenu.setVisibility(View.INVISIBLE);
                    dataBinding.normalVideoCheckBox.requestFocus();
                } else {
                    dataBinding.videoSizeMenu.setVisibility(View.VISIBLE);
                }
                if (listener != null) {
                    listener.onInfoPanelShow();
                }
            }
        });

        // The three boxes act as a radio group. Checking one unchecks the other two. Unchecking
        // the only checked box re-checks it. For example, checking full first unchecks normal;
        // normal's listener then sees full already checked and does nothing. Tapping an already
        // checked normal box unchecks it, finds no other box checked, and checks it again.
        dataBinding.normalVideoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    dataBinding.fullVideoCheckBox.setChecked(false);
                    dataBinding.cropVideoCheckBox.setChecked(false);
                    dataBinding.imageMenu.setImageResource(R.drawable.normal_100x80);
                    // If no sizes have been cached yet, this ends in the early return of the
                    // six-argument calculateVideoView and only the cached scale type stays
                    // unchanged.
                    changeVideoScale(NORMAL_VIDEO);
                    if (listener != null) {
                        listener.onInfoPanelShow();
                    }
                } else {
                    if (!dataBinding.fullVideoCheckBox.isChecked() && !dataBinding.cropVideoCheckBox.isChecked()) {
                        dataBinding.normalVideoCheckBox.setChecked(true);
                    }
                }
            }
        });
        dataBinding.fullVideoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    dataBinding.normalVideoCheckBox.setChecked(false);
                    dataBinding.cropVideoCheckBox.setChecked(false);
                    dataBinding.imageMenu.setImageResource(R.drawable.full_100x80);
                    changeVideoScale(FIT_VIDEO);
                    if (listener != null) {
                        listener.onInfoPanelShow();
                    }
                } else {
                    if (!dataBinding.normalVideoCheckBox.isChecked() && !dataBinding.cropVideoCheckBox.isChecked()) {
                        dataBinding.fullVideoCheckBox.setChecked(true);
                    }
                }
            }
        });
        dataBinding.cropVideoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    dataBinding.normalVideoCheckBox.setChecked(false);
                    dataBinding.fullVideoCheckBox.setChecked(false);
                    dataBinding.imageMenu.setImageResource(R.drawable.crop_100x80);
                    changeVideoScale(CROP_VIDEO);
                    if (listener != null) {
                        listener.onInfoPanelShow();
                    }
                } else {
                    if (!dataBinding.fullVideoCheckBox.isChecked() && !dataBinding.normalVideoCheckBox.isChecked()) {
                        dataBinding.cropVideoCheckBox.setChecked(true);
                    }
                }
            }
        });

        dataBinding.videoBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClickBackButton();
                }
            }
        });

        // Only tracks whether the surface currently exists, which callers can read through
        // isSurfaceExist(). Size changes are ignored here.
        dataBinding.surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                isSurfaceExist = true;
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                isSurfaceExist = false;
            }
        });

        // A tap first lets the volume manager hide its own view. The info panels toggle only when
        // hideView() returns false.
        dataBinding.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!volumeManager.hideView()) {
                    toggleInfoPanel();
                }
            }
        });
        // Raw touches on the whole screen go to the volume manager, alongside the click listener
        // above.
        dataBinding.getRoot().setOnTouchListener(volumeManager);
    }

    @Override
    public void toggleVideoSizePanel() {
        // When the menu hides, focus moves to the normal checkbox.
        if (dataBinding.videoSizeMenu.getVisibility() == View.VISIBLE) {
            dataBinding.videoSizeMenu.setVisibility(View.INVISIBLE);
            dataBinding.normalVideoCheckBox.requestFocus();
        } else {
            dataBinding.videoSizeMenu.setVisibility(View.VISIBLE);
        }
        if (listener != null) {
            listener.onInfoPanelShow();
        }
    }

    @Override
    public boolean isShowVideoSizePanel() {
        return dataBinding.videoSizeMenu.getVisibility() == View.VISIBLE;
    }

    @Override
    public boolean isShowInfoPanel() {
        return false;
    }

    @Override
    public void hideVideoSizePanel() {

    }

    @Override
    public void toggleInfoPanel() {
        // Chooses by the flag rather than by the panels' actual visibility. A tap during an
        // animation therefore reverses the last request.
        if (isChannelInfoVisible) {
            hideInfoPanel();
        } else {
            showInfoPanel();
        }
    }

    @Override
    public void hideInfoPanel() {
        // The listener is notified before the animations start. The size menu is hidden at once,
        // without animation.
        if (listener != null) {
            listener.onInfoPanelHide();
        }
        dataBinding.videoBottomMenu.startAnimation(hideBottomInfoPanel);
        dataBinding.videoTopMenu.startAnimation(hideTopInfoPanel);
        isChannelInfoVisible = false;
        dataBinding.videoSizeMenu.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showInfoPanel() {
        if (listener != null) {
            listener.onInfoPanelShow();
        }
        // Both views get their show animation, and the start callbacks make them VISIBLE.
        dataBinding.videoTopMenu.startAnimation(showTopInfoPanel);
        dataBinding.videoBottomMenu.startAnimation(showBottomInfoPanel);
        isChannelInfoVisible = true;
    }

    /**
     * Recomputes for a new screen size while reusing the cached video height, aspect flag and
     * scale type. Passing the cached derived width as the frame width is harmless, because only
     * the height feeds the calculation. The volume manager is then told to remeasure the screen.
     */
    @Override
    public void calculateVideoView(float screenWidth, float screenHeight) {
        calculateVideoView(screenWidth, screenHeight, oldVideoWidth, oldVideoHeight, oldScaleType, oldIsWide);
        volumeManager.initScreenSize();
    }

    /**
     * Reapplies the layout with a new scale type and every cached size. It does nothing visible
     * until a real size has been calculated once.
     */
    public void changeVideoScale(int videoScaleType) {
        calculateVideoView(oldScreenWidth, oldScreenHeight, oldVideoWidth, oldVideoHeight, videoScaleType, oldIsWide);
    }


    @Override
    public void calculateVideoView(float screenWidth, float screenHeight, float videoWidth, float videoHeight, boolean isWide) {
        // Only the first call with no stored scale type reads it from the listener. Later calls
        // keep the last type used.
        if (oldScaleType == -1) {
            if (listener != null) {
                oldScaleType = listener.getVideoSize();
            }
        }
        calculateVideoView(screenWidth, screenHeight, videoWidth, videoHeight, oldScaleType, isWide);
    }

    /**
     * Fits the surface view into the screen for the given scale type by setting its margins.
     * The video width is derived from the height and the 16:9 or 4:3 aspect ratio.
     */
    @Override
    public void calculateVideoView(float screenWidth, float screenHeight, float frameWidth, float frameHeight, int videoScaleType, boolean isWide) {
        // Zero or negative sizes leave both the layout and the cache untouched. frameWidth is only
        // checked here and plays no other part.
        if (screenWidth <= 0 || screenHeight <= 0 || frameWidth <= 0 || frameHeight <= 0) return;
        float videoWidth;
        if (isWide) {
            videoWidth = frameHeight * 16 / 9;
        } else {
            videoWidth = frameHeight * 4 / 3;
        }
        // The cache is written only after validation, so later rescale calls always replay a
        // complete, valid set of inputs.
        oldIsWide = isWide;
        oldScreenWidth = screenWidth;
        oldScreenHeight = screenHeight;
        this.oldVideoWidth = videoWidth;
        this.oldVideoHeight = frameHeight;
        oldScaleType = videoScaleType;
        float xScale;
        float yScale;
        float scale;
        float scaledVideoWidth;
        float scaledVideoHeight;
        int xPadding = 0;
        int yPadding = 0;
        // Example with a 1920x1080 screen, a frame height of 576 and a 4:3 aspect, giving a video
        // width of 768: xScale is 2.5 and yScale is 1.875. NORMAL uses the smaller scale, 1.875,
        // for 1440x1080 and x margins of 240. CROP uses the larger, 2.5, for 1920x1440 and y
        // margins of -180, pushing the surface past the top and bottom edges.
        switch (videoScaleType) {
            case NORMAL_VIDEO: // Normal scale
                xScale = screenWidth / videoWidth;
                yScale = screenHeight / frameHeight;
                scale = xScale < yScale ? xScale : yScale;
                scaledVideoWidth = videoWidth * scale;
                scaledVideoHeight = frameHeight * scale;
                // The int cast truncates toward zero, so an odd leftover loses at most one pixel
                // in total.
                xPadding = (int) ((screenWidth - scaledVideoWidth) / 2);
                yPadding = (int) ((screenHeight - scaledVideoHeight) / 2);
                break;
            // FIT and any unknown type keep zero margins, so the surface takes whatever size its
            // layout gives it, whatever the aspect ratio.
            case FIT_VIDEO: // Fullscreen scale
                break;
            case CROP_VIDEO: //Crop scale
                xScale = screenWidth / videoWidth;
                yScale = screenHeight / frameHeight;
                scale = xScale > yScale ? xScale : yScale;
                scaledVideoWidth = videoWidth * scale;
                scaledVideoHeight = frameHeight * scale;
                xPadding = (int) ((screenWidth - scaledVideoWidth) / 2);
                yPadding = (int) ((screenHeight - scaledVideoHeight) / 2);
                break;
        }//end of switch
        // The surface's parent must use RelativeLayout params, or this cast throws. The margins
        // are applied equally on opposite sides, which keeps the picture centred.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) dataBinding.surfaceView.getLayoutParams();
        lp.setMargins(xPadding, yPadding, xPadding, yPadding);
        dataBinding.surfaceView.setLayoutParams(lp);
    }

    @Override
    public void hideLoader() {
        dataBinding.videoProgresBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showLoader() {
        dataBinding.videoProgresBar.setVisibility(View.VISIBLE);
    }

    @Override
    public View getVideoView() {
        return dataBinding.surfaceView;
    }

    @Override
    public void setVideoViewListener(VideoViewEventListener eventListener) {
        listener = eventListener;
    }

    @Override
    public void setPanelInfoText(String nameOfChannel, int numberOfChannel, String currentProg, String nextProg, String lastProg) {
        // The channel number is not displayed.
        dataBinding.videoNameOfChannel.setText(nameOfChannel);
        dataBinding.videoCurrentTvProg.setText(currentProg);
        dataBinding.videoNextTvProg.setText(nextProg);
        dataBinding.videoLastTvProg.setText(lastProg);
    }

    @Override
    public void showMessageFromServer(String message) {
        // A null or empty message removes the banner entirely.
        if (message == null || message.isEmpty()) {
            dataBinding.serverMassage.setVisibility(View.GONE);
        }else{
            // The message is parsed as HTML, so markup such as bold tags is rendered rather than
            // shown as text.
            dataBinding.serverMassage.setText(Html.fromHtml(message));
            dataBinding.serverMassage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean isSurfaceExist() {
        // Reflects the latest surface callback.
        return isSurfaceExist;
    }

    @Override
    public void showFastChangeChannel(int number) {

    }

    @Override
    public View getRootView() {
        // This is the root of the inflated layout, which also receives the tap and touch
        // listeners.
        return dataBinding.getRoot();
    }

    @Override
    public Bundle getViewState() {
        return null;
    }
}
