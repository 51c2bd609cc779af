/*
 * Concrete binding for activity_video: it finds the views by slot index and keeps the volume seek
 * bar and volume bar in step with a VolumeManager. Changes are recorded as bits in mDirtyFlags,
 * which is guarded by synchronized(this). 0x1, 0x2 and 0x4 come from observers on
 * isVolumeBarVisible, maxValue and currentValue. 0x8 comes from setVolumeManager, and 0x10 from
 * invalidateAll. executeBindings takes a snapshot of the bits, re-reads only the affected fields
 * and pushes them into the views. When the user drags the seek bar, an inverse listener writes the
 * progress back into currentValue, which in turn sets bit 0x4.
 */
package tv.pelvelix.databinding;

import android.databinding.InverseBindingListener;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

public class ActivityVideoBindingImpl extends ActivityVideoBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to slots in the bindings array. Slots 0 to 2 (the root frame, volumeBar and
     * seekBar) are missing here because they are found through the tags that the constructor later
     * clears.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(tv.pelvelix.R.id.surfaceView, 3);
        sViewsWithIds.put(tv.pelvelix.R.id.video_top_menu, 4);
        sViewsWithIds.put(tv.pelvelix.R.id.video_back_button, 5);
        sViewsWithIds.put(tv.pelvelix.R.id.video_back_button_text, 6);
        sViewsWithIds.put(tv.pelvelix.R.id.video_name_of_channel, 7);
        sViewsWithIds.put(tv.pelvelix.R.id.video_menu_button, 8);
        sViewsWithIds.put(tv.pelvelix.R.id.imageMenu, 9);
        sViewsWithIds.put(tv.pelvelix.R.id.server_massage, 10);
        sViewsWithIds.put(tv.pelvelix.R.id.video_bottom_menu, 11);
        sViewsWithIds.put(tv.pelvelix.R.id.video_current_tv_prog, 12);
        sViewsWithIds.put(tv.pelvelix.R.id.video_next_tv_prog, 13);
        sViewsWithIds.put(tv.pelvelix.R.id.video_last_tv_prog, 14);
        sViewsWithIds.put(tv.pelvelix.R.id.video_progres_bar, 15);
        sViewsWithIds.put(tv.pelvelix.R.id.video_size_menu, 16);
        sViewsWithIds.put(tv.pelvelix.R.id.normalVideoCheckBox, 17);
        sViewsWithIds.put(tv.pelvelix.R.id.fullVideoCheckBox, 18);
        sViewsWithIds.put(tv.pelvelix.R.id.cropVideoCheckBox, 19);
    }
    /**
     * Root FrameLayout from slot 0, kept only so its lookup tag can be cleared.
     */
    private final android.widget.FrameLayout mboundView0;
    // Inverse Binding Event Handlers
    private InverseBindingListener seekBarandroidProgressAttrChanged = new InverseBindingListener() {
        // Runs when the seek bar's progress changes and stores that progress in
        // volumeManager.currentValue. It does nothing if the manager or its field is null, so a
        // drag before setVolumeManager is lost.
        @Override
        public void onChange() {
            // Inverse of volumeManager.currentValue.get()
            //         is volumeManager.currentValue.set(seekBar.getProgress())
            int callbackArg_0 = seekBar.getProgress();
            // localize variables for thread safety
            // volumeManager != null
            boolean callbackJavaLangObjectNull = false;
            // volumeManager
            tv.pelvelix.view.VolumeManager callback = mVolumeManager;
            // volumeManager.currentValue != null
            boolean currentValueJavaLangObjectNull = false;
            // volumeManager.currentValue
            android.databinding.ObservableInt currentValue = null;

            callbackJavaLangObjectNull = (callback) != (null);
            if (callbackJavaLangObjectNull) {

                currentValue = callback.currentValue;

                currentValueJavaLangObjectNull = (currentValue) != (null);
                if (currentValueJavaLangObjectNull) {

                    // ObservableInt.set notifies only when the value differs. The rebind it
                    // triggers sets the same progress back, which stops the round trip after one
                    // pass.
                    currentValue.set(callbackArg_0);
                }
            }
        }
    };


    /**
     * mapBindings walks the tree under root and fills a 20-element array, slots 0 to 19, by tag or
     * by the id table above.
     */
    public ActivityVideoBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }
    private ActivityVideoBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The array indexes must match the slots in sViewsWithIds; for example, slot 19 is
        // cropVideoCheckBox and slot 1 is volumeBar.
        super(bindingComponent, root, 3
            , (android.widget.CheckBox) bindings[19]
            , (android.widget.CheckBox) bindings[18]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.CheckBox) bindings[17]
            , (android.widget.SeekBar) bindings[2]
            , (android.widget.TextView) bindings[10]
            , (android.view.SurfaceView) bindings[3]
            , (android.widget.RelativeLayout) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.RelativeLayout) bindings[11]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[14]
            , (android.widget.RelativeLayout) bindings[8]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[13]
            , (android.widget.ProgressBar) bindings[15]
            , (android.widget.LinearLayout) bindings[16]
            , (android.widget.RelativeLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[1]
            );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        // Clears the lookup tags. setRootTag then stores this binding on the root, so a later
        // bind(root) can find it.
        this.mboundView0.setTag(null);
        this.seekBar.setTag(null);
        this.volumeBar.setTag(null);
        setRootTag(root);
        // Ensures the first bind pass writes every value and attaches the seek-bar listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs. 0x10 is part of every mask in executeBindings, so it
                // alone forces all sections to run.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Id 1 stands for volumeManager, the same id that setVolumeManager passes to
        // notifyPropertyChanged. Any other id is reported as not handled.
        if (1 == variableId) {
            setVolumeManager((tv.pelvelix.view.VolumeManager) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setVolumeManager(tv.pelvelix.view.VolumeManager VolumeManager) {
        this.mVolumeManager = VolumeManager;
        synchronized(this) {
            // 0x8 is in the masks 0x19, 0x1a and 0x1c, so all three fields are re-read from the
            // new manager. It is not in 0x10, so the listener is not reattached; the listener
            // reads mVolumeManager on each call anyway.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the first argument that executeBindings passed to updateRegistration: 0
        // for isVolumeBarVisible, 1 for maxValue and 2 for currentValue. Returning true asks the
        // base class to schedule a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeVolumeManagerIsVolumeBarVisible((android.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeVolumeManagerMaxValue((android.databinding.ObservableInt) object, fieldId);
            case 2 :
                return onChangeVolumeManagerCurrentValue((android.databinding.ObservableInt) object, fieldId);
        }
        return false;
    }
    private boolean onChangeVolumeManagerIsVolumeBarVisible(android.databinding.ObservableBoolean VolumeManagerIsVolumeBarVisible, int fieldId) {
        // fieldId 0 means the observable's own value changed. Bit 0x1 selects the visibility
        // section on the next pass.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVolumeManagerMaxValue(android.databinding.ObservableInt VolumeManagerMaxValue, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVolumeManagerCurrentValue(android.databinding.ObservableInt VolumeManagerCurrentValue, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are taken and cleared under the lock. A change that arrives while the
            // views are updating sets fresh bits for another pass and is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean VolumeManagerIsVolumeBarVisibleGet = false;
        tv.pelvelix.view.VolumeManager VolumeManager = mVolumeManager;
        int VolumeManagerCurrentValueGet = 0;
        int VolumeManagerMaxValueGet = 0;
        android.databinding.ObservableBoolean VolumeManagerIsVolumeBarVisible = null;
        android.databinding.ObservableInt VolumeManagerCurrentValue = null;
        android.databinding.ObservableInt VolumeManagerMaxValue = null;

        // 0x1f covers all five bits, so the reads are skipped only when nothing is dirty.
        if ((dirtyFlags & 0x1fL) != 0) {


            // 0x19 is 0x1, 0x8 and 0x10. For example, setVolumeManager leaves 0x8, and 0x8 & 0x19
            // = 0x8, so the flag is read again.
            if ((dirtyFlags & 0x19L) != 0) {
                    if (VolumeManager != null) {
                        // read volumeManager.isVolumeBarVisible
                        VolumeManagerIsVolumeBarVisible = VolumeManager.isVolumeBarVisible;
                    }
                    // Moves the slot-0 observer to the current field, or drops it when the field
                    // is null, so a previous manager's field no longer triggers rebinds.
                    updateRegistration(0, VolumeManagerIsVolumeBarVisible);


                    if (VolumeManagerIsVolumeBarVisible != null) {
                        // read volumeManager.isVolumeBarVisible.get()
                        VolumeManagerIsVolumeBarVisibleGet = VolumeManagerIsVolumeBarVisible.get();
                    }
            }
            // 0x1a is 0x2, 0x8 and 0x10; when the manager or maxValue is null, the max stays 0.
            if ((dirtyFlags & 0x1aL) != 0) {
                    if (VolumeManager != null) {
                        // read volumeManager.maxValue
                        VolumeManagerMaxValue = VolumeManager.maxValue;
                    }
                    updateRegistration(1, VolumeManagerMaxValue);


                    if (VolumeManagerMaxValue != null) {
                        // read volumeManager.maxValue.get()
                        VolumeManagerMaxValueGet = VolumeManagerMaxValue.get();
                    }
            }
            // 0x1c is 0x4, 0x8 and 0x10; a null manager or field gives progress 0.
            if ((dirtyFlags & 0x1cL) != 0) {
                    if (VolumeManager != null) {
                        // read volumeManager.currentValue
                        VolumeManagerCurrentValue = VolumeManager.currentValue;
                    }
                    updateRegistration(2, VolumeManagerCurrentValue);


                    if (VolumeManagerCurrentValue != null) {
                        // read volumeManager.currentValue.get()
                        VolumeManagerCurrentValueGet = VolumeManagerCurrentValue.get();
                    }
            }
        }
        if ((dirtyFlags & 0x1aL) != 0) {

            this.seekBar.setMax(VolumeManagerMaxValueGet);
        }
        if ((dirtyFlags & 0x1cL) != 0) {

            // The adapter calls setProgress only when the value differs from the bar's current
            // progress, so a write-back from the listener does not fire it again.
            android.databinding.adapters.SeekBarBindingAdapter.setProgress(this.seekBar, VolumeManagerCurrentValueGet);
        }
        // Only a full invalidation attaches the listener. In practice this is the constructor's
        // invalidateAll, and later calls to invalidateAll attach it again.
        if ((dirtyFlags & 0x10L) != 0) {

            android.databinding.adapters.SeekBarBindingAdapter.setOnSeekBarChangeListener(this.seekBar, null, null, null, seekBarandroidProgressAttrChanged);
        }
        if ((dirtyFlags & 0x19L) != 0) {

            // Receives false whenever the manager or isVolumeBarVisible is null.
            tv.pelvelix.DataBinding.setVisible(this.volumeBar, VolumeManagerIsVolumeBarVisibleGet);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
