/*
 * Shows a non-cancelable dialog with restart, low-restart and playlist buttons, each of which
 * closes the dialog and calls the matching method on a SourceLostEventListener. Callers set
 * autoRestart, lowRestart and the listener before show, which reads the flags to start a countdown
 * and to show or hide the low-restart button. The countdown runs on a java.util.Timer thread and
 * updates the restart label once a second through the activity's UI thread. After ten ticks it
 * calls restartButton and dismisses, and every dismiss stops the timer.
 */
package tv.pelvelix.classes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.Timer;
import java.util.TimerTask;

import tv.pelvelix.R;

public class SourceLostDialog extends Dialog implements android.view.View.OnClickListener {

    public interface SourceLostEventListener { 
      public void restartButton();
      public void lowRestartButton();
      public void playlistButton();
    }

    Activity activity;
    Button restartButton;
    Button lowRestartButton;
    Button toPlaylistButton;
    SourceLostEventListener listener;
    String tag = "SourceLostDialo";
    boolean autoRestart = false;
    boolean lowRestart = false;
    Timer autoRestartTimer = null;
    /**
     * Seconds left in the countdown; each show resets it to 10.
     */
    private int timeAutoRestart = 10;
    String restartText = "Повтор";

  public SourceLostDialog(Context context) {
    super(context);

    // The context must be an Activity, because the timer posts its label updates through
    // runOnUiThread.
    this.activity = (Activity)context;
    this.setContentView(R.layout.source_lost_dialog);
    restartButton = findViewById(R.id.sourcelost_restart_button);
    lowRestartButton = findViewById(R.id.sourcelost_low_restart_button);
    toPlaylistButton = findViewById(R.id.sourcelost_playlist_button);

    restartButton.setOnClickListener(this);
    lowRestartButton.setOnClickListener(this);
    toPlaylistButton.setOnClickListener(this);

    restartButton.setText(restartText);
  }

  public void show(){
    super.show();
    timeAutoRestart = 10;
    restartText = "Повтор";
    restartButton.setText(restartText);
    // The flags are read only here, so changing them while the dialog is showing has no effect
    // until the next show.
    if (autoRestart){
      startAutoRestartTimer();
    }else {
        stopAutoRestartTimer();
    }

    if (lowRestart){
      lowRestartButton.setVisibility(View.VISIBLE);
    }else{
      lowRestartButton.setVisibility(View.GONE);
    }
  }

  private void startAutoRestartTimer(){
    // Cancelling any earlier timer first keeps only one running when show is called again.
    stopAutoRestartTimer();
    autoRestartTimer = new Timer();
    autoRestartTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        // While the dialog is not showing, the tick is skipped but the timer keeps running.
        if (!isShowing())return;

        timeAutoRestart --;

        restartText = "Повтор (" + timeAutoRestart + ")";
        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            restartButton.setText(restartText);
          }
        });

        // Starting at 10, the first tick one second after show displays "(9)"; the tenth tick,
        // about ten seconds after show, reaches 0 and triggers the restart.
        if (timeAutoRestart==0) {
          stopAutoRestartTimer();
          // The restart is UI work, so it runs on the UI thread like the label.
          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              if (listener != null) {
                listener.restartButton();
              }
              dismiss();
            }
          });
        }
      }
    }, 1000, 1000);
  }

  private void stopAutoRestartTimer(){
    if (autoRestartTimer == null) return;
    autoRestartTimer.cancel();
    autoRestartTimer = null;
  }

  public void onCreate(Bundle savedInstanceState){
    super.onCreate(savedInstanceState);
    // Back presses and outside touches do not close the dialog; only the buttons or the countdown
    // do.
    this.setCancelable(false);
  }

  public void dismiss(){
    super.dismiss();
    stopAutoRestartTimer();
  }

  public void hide(){
    super.hide();
    dismiss();
  }

  public void onClick(View v) {
    // With no listener set, clicks are ignored and the dialog stays open.
    if (listener == null) { return; }
    dismiss();
    switch (v.getId()) {
      case R.id.sourcelost_restart_button:
        listener.restartButton();
        break;

      case R.id.sourcelost_low_restart_button:
        listener.lowRestartButton();
        break;

      case R.id.sourcelost_playlist_button:
        listener.playlistButton();
        break;
    }
  }

  public void setAutoRestart(boolean autoRestart) {
      this.autoRestart = autoRestart;
  }

    public void setLowRestart(boolean lowRestart) {
      this.lowRestart = lowRestart;
  }

  public void setListener(SourceLostEventListener listener) {
    this.listener = listener;
  }
}
