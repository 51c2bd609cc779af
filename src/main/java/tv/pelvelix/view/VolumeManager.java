package tv.pelvelix.view;

import android.app.Activity;
import android.content.Context;
import android.databinding.Observable;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableInt;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Method;

/**
 * Vertical swipes adjust the music stream volume. Visibility and level are observables so a bound
 * layout can show a volume bar.
 */
public class VolumeManager implements View.OnTouchListener {

    float width = 0;
    float height = 0;
    /**
     * Replaced in the constructor by 25 dp in pixels; at density 3.0 this is 75 px of travel per
     * volume unit.
     */
    float step = 100;
    public final ObservableBoolean isVolumeBarVisible = new ObservableBoolean(false);
    public final ObservableInt maxValue = new ObservableInt(100);
    public final ObservableInt currentValue = new ObservableInt(0);
    int changesToSkip = 0;
    Handler handler = new Handler();
    Runnable hideVolumeBar = new Runnable() {
        @Override
        public void run() {
            isVolumeBarVisible.set(false);
        }
    };
    Activity activity;
    AudioManager audioManager;

    public VolumeManager(Activity activity){
        this.activity = activity;
        step = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,25,activity.getResources().getDisplayMetrics());
        Log.e("step","step "+step);
        audioManager = (AudioManager) activity.getSystemService (Context.AUDIO_SERVICE);
        maxValue.set( audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        currentValue.set(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Each accepted change goes to STREAM_MUSIC with no flags and shows the bar for 3 seconds.
        // While changesToSkip is positive, a change is skipped and the counter is decremented instead.
        // ObservableInt notifies only when the value changes, so a swipe past a limit neither
        // shows the bar nor restarts the timer.
        currentValue.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                if(changesToSkip>0){
                    changesToSkip--;
                    return;
                }
                ObservableInt data = (ObservableInt) sender;
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, data.get(), 0);
                startHideTimer();
                isVolumeBarVisible.set(true);
            }
        });
        initScreenSize();
    }

    // зона регулировки: экран без полей по 20% с каждой стороны
    private boolean isActiveVolumeZone(float x, float y){
        float vborder = 0.2f*height;
        float hborder = 0.2f*width;
        return !(y<=vborder||y>=height-vborder||x<=hborder||x>=width-hborder);
    }

    /**
     * Uses the full physical size, system bars included. If both paths fail, width and height stay
     * 0 and no touch falls inside the zone.
     */
    public void initScreenSize() {
        Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics realMetrics = new DisplayMetrics();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                //new pleasant way to get real metrics
                display.getRealMetrics(realMetrics);
                width = realMetrics.widthPixels;
                height = realMetrics.heightPixels;

            } else {
                //older versions: hidden methods via reflection
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                width = (Integer) mGetRawW.invoke(display);
                height = (Integer) mGetRawH.invoke(display);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void changeVolume(int direction){
        // The base is the current system volume rather than currentValue, so changes made
        // elsewhere are respected. The result is clamped to 0..max.
        int value = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)+direction;
        if(value>maxValue.get())value=maxValue.get();
        if(value<0)value=0;
        currentValue.set(value);
    }


    private void startHideTimer(){
        // Removing the pending hide first restarts the 3-second countdown instead of stacking
        // hides.
        handler.removeCallbacks(hideVolumeBar);
        handler.postDelayed(hideVolumeBar,3000);
    }

    private float yPosition = 0;
    private boolean isMoved = false;


    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            yPosition = event.getY();
        }
        // Each step of travel changes the volume by one unit: downward lowers it, upward raises
        // it. yPosition resets each time, so one long swipe gives several units.
        if(event.getAction() == MotionEvent.ACTION_MOVE && Math.abs(event.getY()-yPosition)>step && isActiveVolumeZone(event.getX(), event.getY())){
            if(event.getY()-yPosition>0){
                changeVolume(-1);
            } else {
                changeVolume(1);
            }
            yPosition = event.getY();
            isMoved = true;
        }
        // The UP is consumed when isMoved is set, which every volume change does; yPosition then
        // resets for the next gesture.
        if(event.getAction() == MotionEvent.ACTION_UP && isMoved){
            isMoved = false;
            yPosition = 0;
            return true;
        }
        return false;
    }

    /**
     * Returns true only when it actually hid the bar, so callers can tell whether the event was
     * used.
     */
    public boolean hideView(){
        if(isVolumeBarVisible.get()){
            isVolumeBarVisible.set(false);
            return true;
        }
        return false;
    }
}
