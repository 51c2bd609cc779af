/*
 * Builds and drives a full-screen TV playback screen: it inflates one layout holding a video
 * SurfaceView, top and bottom info panels, a fast channel-number box, a server message label and a
 * three-checkbox video size panel. The hosting activity is cast to VideoViewEventListener and is
 * told whenever a panel shows or hides; it also supplies the stored video size mode. All sizing
 * goes through the six-argument calculateVideoView, which caches the last screen size, frame size
 * and aspect flag so changeVideoScale and the two-argument overload can redo the layout with only
 * the mode or the screen size changed. configureViews has to be called after construction, because
 * the focus, click and surface listeners are installed only there.
 */
package tv.pelvelix.view.video;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import tv.pelvelix.R;

public class VideoViewTv implements VideoView {
    private View videoView;
    private ProgressBar progressBar;
    private TextView currentTv;
    private TextView channelName;
    private TextView secondTv;
    private TextView thirdTv;
    private RelativeLayout topMenu;
    private Animation hideTopInfoPanel;
    private Animation hideBottomInfoPanel;
    private Animation showTopInfoPanel;
    private Animation showBottomInfoPanel;
    private RelativeLayout bottomMenu;
    /**
     * Starts true, so the first toggleInfoPanel call hides the panels.
     */
    private boolean isChannelInfoVisible = true;
    private TextView channelNumber;
    private TextView time;
    private View fastChannelView;
    private TextView fastChannelText;
    private TextView serverMessage;
    private VideoViewEventListener listener;
    private SurfaceView videoSurfaceView;
    private View videoSizePanel;
    private CheckBox normalVideoCheckBox;
    private CheckBox fullVideoCheckBox;
    private CheckBox cropVideoCheckBox;

    public VideoViewTv(LayoutInflater inflater, ViewGroup container, Activity activity) {
        videoView = inflater.inflate(R.layout.activity_video_tv, container, false);
        // Throws ClassCastException if the activity does not implement VideoViewEventListener;
        // setVideoViewListener can replace this listener later.
        listener = (VideoViewEventListener) activity;

        videoSurfaceView = videoView.findViewById(R.id.surfaceView);
        progressBar = videoView.findViewById(R.id.video_progres_bar);
        currentTv = videoView.findViewById(R.id.video_current_tv_prog);
        channelName = videoView.findViewById(R.id.video_name_of_channel);
        secondTv = videoView.findViewById(R.id.video_next_tv_prog);
        thirdTv = videoView.findViewById(R.id.video_last_tv_prog);

        topMenu = videoView.findViewById(R.id.video_top_menu);
        bottomMenu = videoView.findViewById(R.id.video_bottom_menu);

        channelNumber = videoView.findViewById(R.id.video_position);

        time = videoView.findViewById(R.id.time);

        fastChannelView = videoView.findViewById(R.id.next_channel_box);
        fastChannelText = videoView.findViewById(R.id.next_channel_text);

        serverMessage = videoView.findViewById(R.id.server_massage);

        videoSizePanel = videoView.findViewById(R.id.video_size_menu);
        normalVideoCheckBox = videoView.findViewById(R.id.normalVideoCheckBox);
        fullVideoCheckBox = videoView.findViewById(R.id.fullVideoCheckBox);
        cropVideoCheckBox = videoView.findViewById(R.id.cropVideoCheckBox);

        configureAnimation(activity);

        // The clock text is formatted once here with the configuration locale; showInfoPanel
        // rewrites it each time the panels are shown again.
        SimpleDateFormat timeFormat = new SimpleDateFormat("EEE d MMM HH:mm", inflater.getContext().getResources().getConfiguration().locale);
        time.setText(timeFormat.format(new Date()));
    }

    /**
     * Hide animations set their panel to GONE when they end, so the panel stays hidden once it has
     * slid out. Show animations set VISIBLE when they start, so the panel is drawn while it slides
     * in.
     */
    private void configureAnimation(Activity activity) {
        hideBottomInfoPanel = AnimationUtils.loadAnimation(activity, R.anim.video_bottom);
        hideBottomInfoPanel.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                bottomMenu.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });
        hideTopInfoPanel = AnimationUtils.loadAnimation(activity, R.anim.video_top_panel);
        hideTopInfoPanel.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                topMenu.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });

        showTopInfoPanel = AnimationUtils.loadAnimation(activity, R.anim.video_top_panel_show);
        showTopInfoPanel.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                topMenu.setVisibility(View.VISIBLE);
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
                bottomMenu.setVisibility(View.VISIBLE);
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
        // Seeds currentVideoSize so that showVideoSizePanel knows which checkbox to focus. A value
        // that matches none of the three constants leaves all checkboxes as they are.
        currentVideoSize = listener.getVideoSize();
        // 0 - normal, 1 - full, 2 - crop
        switch (listener.getVideoSize()) {
            case NORMAL_VIDEO:
                normalVideoCheckBox.setChecked(true);
                fullVideoCheckBox.setChecked(false);
                cropVideoCheckBox.setChecked(false);
                break;
            case FIT_VIDEO:
                fullVideoCheckBox.setChecked(true);
                normalVideoCheckBox.setChecked(false);
                cropVideoCheckBox.setChecked(false);
                break;
            case CROP_VIDEO:
                cropVideoCheckBox.setChecked(true);
                normalVideoCheckBox.setChecked(false);
                fullVideoCheckBox.setChecked(false);
                break;
        }

        // Focus acts as selection. Moving D-pad focus onto a box checks it, unchecks the other
        // two, rescales the video at once and notifies the listener. Losing focus re-checks the
        // box only when neither other box is checked, so one box always stays checked. The focused
        // box grows to 1.2x over 250 ms and shrinks back when focus leaves.
        normalVideoCheckBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Without a listener this returns before the scale animation too, so the
                // checkboxes neither change nor animate.
                if (listener == null) {
                    return;
                }

                if (hasFocus) {
                    normalVideoCheckBox.setChecked(true);
                    fullVideoCheckBox.setChecked(false);
                    cropVideoCheckBox.setChecked(false);
                    changeVideoScale(NORMAL_VIDEO);
                    listener.onInfoPanelShow();
                    currentVideoSize = NORMAL_VIDEO;
                    listener.onVideoSizePanelShow();

                } else if (!fullVideoCheckBox.isChecked() && !cropVideoCheckBox.isChecked()) {
                    normalVideoCheckBox.setChecked(true);
                }

                if (hasFocus) {
                    v.animate().scaleX(1.2f).scaleY(1.2f).setDuration(250).start();
                } else {
                    v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(250).start();
                }
            }
        });

        // Same focus-as-selection handling, for the FIT_VIDEO mode.
        fullVideoCheckBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (listener == null) {
                    return;
                }

                if (hasFocus) {
                    fullVideoCheckBox.setChecked(true);
                    normalVideoCheckBox.setChecked(false);
                    cropVideoCheckBox.setChecked(false);
                    changeVideoScale(FIT_VIDEO);
                    listener.onInfoPanelShow();
                    currentVideoSize = FIT_VIDEO;
                    listener.onVideoSizePanelShow();
                } else if (!normalVideoCheckBox.isChecked() && !cropVideoCheckBox.isChecked()) {
                    fullVideoCheckBox.setChecked(true);
                }

                if (hasFocus) {
                    v.animate().scaleX(1.2f).scaleY(1.2f).setDuration(250).start();
                } else {
                    v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(250).start();
                }
            }
        });

        // Same focus-as-selection handling, for the CROP_VIDEO mode.
        cropVideoCheckBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (listener == null) {
                    return;
                }

                if (hasFocus) {
                    cropVideoCheckBox.setChecked(true);
                    normalVideoCheckBox.setChecked(false);
                    fullVideoCheckBox.setChecked(false);
                    changeVideoScale(CROP_VIDEO);
                    listener.onInfoPanelShow();
                    currentVideoSize = CROP_VIDEO;
                    listener.onVideoSizePanelShow();
                } else if (!fullVideoCheckBox.isChecked() && !normalVideoCheckBox.isChecked()) {
                    cropVideoCheckBox.setChecked(true);
                }

                if (hasFocus) {
                    v.animate().scaleX(1.2f).scaleY(1.2f).setDuration(250).start();
                } else {
                    v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(250).start();
                }
            }
        });

        // A click anywhere on the root layout shows or hides both info panels.
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleInfoPanel();
            }
        });

        // Tracks the surface lifecycle so that isSurfaceExist reports whether the surface can be
        // drawn to right now.
        videoSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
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
    }

    @Override
    public Bundle getViewState() {

        // No view state is saved; callers always get null.
        return null;
    }

    /**
     * The old* fields hold the inputs of the last six-argument calculateVideoView call. They are
     * zero and false until that first call. A currentVideoSize of -1 means the mode has not yet
     * been read from the listener.
     */
    boolean oldIsWide;
    private boolean isSurfaceExist = false;
    int currentVideoSize = -1;
    float oldScreenWidth, oldScreenHeight, oldVideoWidth, oldVideoHeight;

    @Override
    public boolean isSurfaceExist() {
        return isSurfaceExist;
    }

    @Override
    public void toggleVideoSizePanel() {
        if (videoSizePanel.getVisibility() == View.VISIBLE) {
            hideVideoSizePanel();
        } else {
            showVideoSizePanel();
        }
    }

    @Override
    public boolean isShowVideoSizePanel() {
        return videoSizePanel.getVisibility() == View.VISIBLE;
    }

    @Override
    public void hideVideoSizePanel() {
        // INVISIBLE rather than GONE, so the panel keeps its layout space; isShowVideoSizePanel
        // treats both the same, as not shown.
        videoSizePanel.setVisibility(View.INVISIBLE);
        if (listener != null) {
            listener.onVideoSizePanelHide();
        }
    }

    public void showVideoSizePanel() {
        // Moving focus to the box for the current mode fires that box's focus listener, which
        // re-checks it and reapplies the same scale. While currentVideoSize is -1 no box is
        // focused.
        switch (currentVideoSize) {
            case NORMAL_VIDEO:
                normalVideoCheckBox.requestFocus();
                break;
            case FIT_VIDEO:
                fullVideoCheckBox.requestFocus();
                break;
            case CROP_VIDEO:
                cropVideoCheckBox.requestFocus();
                break;
        }

        videoSizePanel.setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.onVideoSizePanelShow();
        }
    }

    @Override
    public void toggleInfoPanel() {
        if (isChannelInfoVisible) {
            hideInfoPanel();
        } else {
            showInfoPanel();
        }
    }

    @Override
    public void calculateVideoView(float screenWidth, float screenHeight) {
        // Only the screen size is new; the cached frame size, mode and aspect flag are reused.
        calculateVideoView(screenWidth, screenHeight, oldVideoWidth, oldVideoHeight, currentVideoSize, oldIsWide);
    }

    @Override
    public void hideInfoPanel() {
        if (listener != null) {
            listener.onInfoPanelHide();
        }
        // The flag flips right away, not when the animations end, so a second toggle during the
        // slide-out starts the show animations at once.
        bottomMenu.startAnimation(hideBottomInfoPanel);
        topMenu.startAnimation(hideTopInfoPanel);
        isChannelInfoVisible = false;
    }

    @Override
    public boolean isShowInfoPanel() {
        return isChannelInfoVisible;
    }

    @Override
    public void showInfoPanel() {
        // Uses the default locale, unlike the constructor, which takes the configuration locale.
        SimpleDateFormat timeFormat = new SimpleDateFormat("EEE d MMM HH:mm");
        time.setText(timeFormat.format(new Date()));
        if (listener != null) {
            listener.onInfoPanelShow();
        }
        topMenu.startAnimation(showTopInfoPanel);
        bottomMenu.startAnimation(showBottomInfoPanel);
        isChannelInfoVisible = true;

        if (listener != null) {
            listener.onInfoPanelShow();
        }
    }

    /**
     * Redoes the layout with the cached sizes and the given mode, but does not store that mode;
     * the focus listeners set currentVideoSize after calling this.
     */
    public void changeVideoScale(int videoScaleType) {
        //1- full; 2- crop; 0- default
        calculateVideoView(oldScreenWidth, oldScreenHeight, oldVideoWidth, oldVideoHeight, videoScaleType, oldIsWide);
    }

    @Override
    public void calculateVideoView(float screenWidth, float screenHeight, float videoWidth, float videoHeight, boolean isWide) {
        // The mode is read from the listener lazily, on the first calculation. With no listener it
        // stays -1, which the switch below treats as a fill with zero margins.
        if (currentVideoSize == -1) {
            if (listener != null) {
                currentVideoSize = listener.getVideoSize();
            }
        }
        calculateVideoView(screenWidth, screenHeight, videoWidth, videoHeight, currentVideoSize, isWide);
    }

    @Override
    public void calculateVideoView(float screenWidth, float screenHeight, float frameWidth, float frameHeight, int videoScaleType, boolean isWide) {
        // These cached values let changeVideoScale and the two-argument overload recompute the
        // layout later without the caller passing the sizes again.
        this.oldScreenWidth = screenWidth;
        this.oldScreenHeight = screenHeight;
        this.oldVideoWidth = frameWidth;
        this.oldVideoHeight = frameHeight;
        this.oldIsWide = isWide;


        // The display width comes from frameHeight and the aspect flag alone; frameWidth is only
        // cached. For example, a frame height of 576 gives 1024 when wide and 768 when 4:3.
        float videoWidth;
        if (isWide)
            videoWidth = 16 * frameHeight / 9;
        else
            videoWidth = 4 * frameHeight / 3;

        float scale = 1.0f;
        int leftMargin = 0, topMargin = 0;
        // FIT_VIDEO and any unknown value keep scale 1 and zero margins, so the surface fills its
        // parent.
        switch (videoScaleType) {
            // Takes the smaller of the width and height scales. For example, on a 1920x1080 screen
            // with a 4:3 frame of height 576, videoWidth is 768, so scale is 1920/768 = 2.5 and
            // tempScale is 1080/576 = 1.875. The result is 1.875, which gives a 1440 px wide
            // picture with 240 px side margins and a top margin of 0.
            case NORMAL_VIDEO:
                // fit inside the screen
                scale = screenWidth / videoWidth;

                float tempScale = screenHeight / frameHeight;
                if (!(scale < tempScale)) {
                    scale = tempScale;
                }
                leftMargin = (int) ((screenWidth - videoWidth * scale) / 2);
                topMargin = (int) ((screenHeight - frameHeight * scale) / 2);
                break;
            // Takes the larger scale instead. With the same numbers scale stays 2.5, the picture
            // becomes 1920x1440 and topMargin is (1080 - 1440) / 2 = -180. The negative margins
            // push the surface past the top and bottom edges, and that overflow is cut off.
            case CROP_VIDEO:
                // fill the screen, cropping the overflow
                scale = screenWidth / videoWidth;

                tempScale = screenHeight / frameHeight;
                if (!(scale > tempScale)) {
                    scale = tempScale;
                }
                leftMargin = (int) ((screenWidth - videoWidth * scale) / 2);
                topMargin = (int) ((screenHeight - frameHeight * scale) / 2);
                break;
        }

        // Margins are applied equally on opposite sides to center the surface. The cast needs the
        // surface's parent to be a RelativeLayout, and setting the params back is what triggers
        // the new layout.
        RelativeLayout.LayoutParams videoPosition = (RelativeLayout.LayoutParams) videoSurfaceView.getLayoutParams();
        videoPosition.setMargins(leftMargin, topMargin, leftMargin, topMargin);
        videoSurfaceView.setLayoutParams(videoPosition);
    }

    @Override
    public void hideLoader() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showLoader() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public View getVideoView() {
        // Returns the surface that the player renders into, not the inflated root; getRootView
        // returns the root.
        return videoSurfaceView;
    }

    @Override
    public void setVideoViewListener(VideoViewEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void setPanelInfoText(String channelName, int channelNumber, String currentTvShowText, String secondTvShowText, String thirdTvShowText) {
        this.channelName.setText(channelName);
        this.currentTv.setText(currentTvShowText);
        this.secondTv.setText(secondTvShowText);
        this.thirdTv.setText(thirdTvShowText);
        // Zero-pads to at least two digits, so 7 shows as "07". Locale.US keeps the digits ASCII
        // whatever the device locale is.
        this.channelNumber.setText(String.format(Locale.US, "%02d", channelNumber));
    }

    @Override
    public void showFastChangeChannel(int channelNumber) {
        // A number of zero or below hides the fast-channel box while keeping its layout space.
        if (channelNumber > 0) {
            fastChannelView.setVisibility(View.VISIBLE);
            fastChannelText.setText(String.format(Locale.US, "%d", channelNumber));
        } else {
            fastChannelView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showMessageFromServer(String text) {
        // The text is parsed as HTML markup. Null or empty text removes the label from the layout.
        if (text != null && !text.isEmpty()) {
            serverMessage.setText(Html.fromHtml(text));
            serverMessage.setVisibility(View.VISIBLE);
        } else {
            serverMessage.setVisibility(View.GONE);
        }
    }

    @Override
    public View getRootView() {
        return videoView;
    }
}
