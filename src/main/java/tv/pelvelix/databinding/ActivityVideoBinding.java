/*
 * Holds typed references to the views of the activity_video layout, plus a bindable VolumeManager
 * variable that drives the volume bar. The static inflate and bind methods build an instance from
 * the layout resource or from an already inflated view, and each one delegates to ViewDataBinding.
 * The constructor receives the located views and stores them. ActivityVideoBindingImpl implements
 * the abstract setter and copies the manager's values into the views. Callers get an instance from
 * inflate or bind and then call setVolumeManager so that the seek bar and volume bar get values.
 */
package tv.pelvelix.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import tv.pelvelix.view.VolumeManager;

public abstract class ActivityVideoBinding extends ViewDataBinding {
    public final CheckBox cropVideoCheckBox;
    public final CheckBox fullVideoCheckBox;
    public final ImageView imageMenu;
    public final CheckBox normalVideoCheckBox;
    public final SeekBar seekBar;
    public final TextView serverMassage;
    public final SurfaceView surfaceView;
    public final RelativeLayout videoBackButton;
    public final TextView videoBackButtonText;
    public final RelativeLayout videoBottomMenu;
    public final TextView videoCurrentTvProg;
    public final TextView videoLastTvProg;
    public final RelativeLayout videoMenuButton;
    public final TextView videoNameOfChannel;
    public final TextView videoNextTvProg;
    public final ProgressBar videoProgresBar;
    public final LinearLayout videoSizeMenu;
    public final RelativeLayout videoTopMenu;
    public final LinearLayout volumeBar;
    /**
     * Null until setVolumeManager runs. The subclass setter writes it, getVolumeManager returns
     * it, and the subclass's bind pass and seek-bar listener read it.
     */
    @Bindable
    protected VolumeManager mVolumeManager;

    /**
     * Takes views that the subclass has already found in the inflated tree and stores each one
     * unchanged. _localFieldCount tells the base class how many observable slots to track; the
     * subclass passes 3, one for each VolumeManager field it watches.
     */
    protected ActivityVideoBinding(Object _bindingComponent, View _root, int _localFieldCount,
        CheckBox cropVideoCheckBox, CheckBox fullVideoCheckBox, ImageView imageMenu,
        CheckBox normalVideoCheckBox, SeekBar seekBar, TextView serverMassage,
        SurfaceView surfaceView, RelativeLayout videoBackButton, TextView videoBackButtonText,
        RelativeLayout videoBottomMenu, TextView videoCurrentTvProg, TextView videoLastTvProg,
        RelativeLayout videoMenuButton, TextView videoNameOfChannel, TextView videoNextTvProg,
        ProgressBar videoProgresBar, LinearLayout videoSizeMenu, RelativeLayout videoTopMenu,
        LinearLayout volumeBar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cropVideoCheckBox = cropVideoCheckBox;
        this.fullVideoCheckBox = fullVideoCheckBox;
        this.imageMenu = imageMenu;
        this.normalVideoCheckBox = normalVideoCheckBox;
        this.seekBar = seekBar;
        this.serverMassage = serverMassage;
        this.surfaceView = surfaceView;
        this.videoBackButton = videoBackButton;
        this.videoBackButtonText = videoBackButtonText;
        this.videoBottomMenu = videoBottomMenu;
        this.videoCurrentTvProg = videoCurrentTvProg;
        this.videoLastTvProg = videoLastTvProg;
        this.videoMenuButton = videoMenuButton;
        this.videoNameOfChannel = videoNameOfChannel;
        this.videoNextTvProg = videoNextTvProg;
        this.videoProgresBar = videoProgresBar;
        this.videoSizeMenu = videoSizeMenu;
        this.videoTopMenu = videoTopMenu;
        this.volumeBar = volumeBar;
    }

    /**
     * The implementation stores the manager, marks the bound values dirty and schedules a rebind,
     * so the views change on the next bind pass and not at once.
     */
    public abstract void setVolumeManager(VolumeManager volumeManager);

    public VolumeManager getVolumeManager() {
        return mVolumeManager;
    }

    /**
     * Uses the default component and goes through the four-argument overload, so both reach the
     * same inflateInternal call.
     */
    public static ActivityVideoBinding inflate(LayoutInflater inflater,
        ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ActivityVideoBinding inflate(LayoutInflater inflater,
        ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        // inflateInternal inflates activity_video into root, attaching it only when attachToRoot
        // is true, and returns the binding created for the new view tree.
        return ViewDataBinding.<ActivityVideoBinding>inflateInternal(inflater, tv.pelvelix.R.layout.activity_video, root, attachToRoot, bindingComponent);
    }
    public static ActivityVideoBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ActivityVideoBinding inflate(LayoutInflater inflater,
        Object bindingComponent) {
        // Passes no parent and false, so the returned root is detached and the caller must add it
        // to a container.
        return ViewDataBinding.<ActivityVideoBinding>inflateInternal(inflater, tv.pelvelix.R.layout.activity_video, null, false, bindingComponent);
    }
    /**
     * For a view already inflated from activity_video; uses the default component.
     */
    public static ActivityVideoBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ActivityVideoBinding bind(View view, Object bindingComponent) {
        // The base bind returns ViewDataBinding, so the cast holds only when view really comes
        // from the activity_video layout.
        return (ActivityVideoBinding)bind(bindingComponent, view, tv.pelvelix.R.layout.activity_video);
    }
}
