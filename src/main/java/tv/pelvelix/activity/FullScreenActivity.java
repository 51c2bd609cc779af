package tv.pelvelix.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * Для поддержки полноэкранного режима должн быть унаследован от этого activity
 */

public class FullScreenActivity extends BaseActivity implements Runnable{

    /**
     * RUNNING keeps the default 0 and STOP is 1, so the two states differ.
     */
    public static int RUNNING;
    public static int STOP =1;
    private Handler handler = new Handler();
    public int state = STOP ;
    /**
     * нужно ли переводить в фулскрин
     */
    public boolean isFullscreen = true;

    /**
     * Посмотреть в каком состояние сейчас находится активити
     */
    public int getState(){
        return state;
    }
    @Override
    public void onStart() {
        super.onStart();
        state  = RUNNING;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The state is STOP once instance state is saved, and goes back to RUNNING at the next
        // onStart.
        state = STOP;
    }

    /**
     * Does nothing when isFullscreen is false. Subclasses must set it before onCreate runs.
     */
    public void setImmersiveMode () {
        if(!isFullscreen) return;
        //переводим в фуллскрин
        getWindow().getDecorView().setSystemUiVisibility(
                  View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN);     // hide status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * The activity posts itself to handler, so each delayed run just re-applies immersive mode.
     */
    public void run() {
        setImmersiveMode();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // Removing first leaves only one pending run, 500 ms after the last volume key in a
            // burst.
            handler.removeCallbacks(this);
            handler.postDelayed(this, 500);
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus){
            handler.removeCallbacks(this);
            handler.postDelayed(this, 300);
        }else{
            // Losing focus cancels a pending run, so immersive mode is not applied while another
            // window has focus.
            handler.removeCallbacks(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setImmersiveMode();
        // if the user changes the System UI, for example if he pulls down the status bar,
        // we ensure that we're back in full screen, immersive mode.
        this.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // Re-applies only when the fullscreen flag has been cleared.
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            setImmersiveMode();
                        }
                    }
                });
    }
}
