/*
 * Builds a full-screen settings dialog whose radio buttons and checkbox write each choice straight
 * into the application's shared PlanerSettings, while onResume sets those controls from the stored
 * values. The settings object is fetched in onActivityCreated, which runs after onCreateView, so
 * the listeners wired in onCreateView only use it when they are clicked later. Each radio handler
 * unchecks its sibling buttons itself, which keeps one choice per group. Changing the interface
 * mode offers to restart the app, done by scheduling LoadActivity through AlarmManager and then
 * ending the process.
 */
package tv.pelvelix.classes;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import tv.pelvelix.PlanerApplication;
import tv.pelvelix.PlanerSettings;
import tv.pelvelix.R;
import tv.pelvelix.activity.LoadActivity;
import tv.pelvelix.video_players.VideoPlayer;
import tv.pelvelix.view.video.VideoView;

public class ConfigureDialog extends DialogFragment{
  private String LOG_TAG ="ConfigureDialog";
  /**
   * Shared settings from the application; null until onActivityCreated, and onResume closes the
   * dialog if it is still null then.
   */
  PlanerSettings settings;

  RadioButton quality1000;
  RadioButton quality500;
  RadioButton mobileInterface;
  RadioButton tvInterface;
  RadioButton cropVideo;
  RadioButton fitVideo;
  RadioButton normalVideo;
  CheckBox video4_3;

  RadioButton openMaxPlayer;
  RadioButton standartPlayer;
  RadioButton exoPlayer;


  @Override
  public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle bundle) {
    // requestFeature has to be called before the dialog's content is set, which is why the window
    // is configured before inflating.
    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    getDialog().getWindow().setFlags(
        WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    View v = inflater.inflate(R.layout.settings_dialog_view, null);


    //4:3 display
    video4_3 = v.findViewById(R.id.tv4_3);
    // The checkbox uses a checked-change listener, so the setChecked call in onResume fires it
    // whenever the stored value differs from the current state, writing that same value back.
    video4_3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        settings.setTv4_3(isChecked);
      }
    });

    //Quality
    quality1000  = v.findViewById(R.id.quality1000);
    quality500   = v.findViewById(R.id.quality500);

    // Quality is stored as 1000 or 500, and each handler clears the other button before saving.
    quality1000.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        quality500.setChecked(false);
        settings.setQuality(1000);
      }
    });

    quality500.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        quality1000.setChecked(false);
        settings.setQuality(500);
      }
    });
    //Quality end
    //TvInterface
    mobileInterface  = v.findViewById(R.id.mobileInterface);
    tvInterface      = v.findViewById(R.id.tvInterface);

    // Interface changes only take effect after a restart, so each of these handlers saves the new
    // mode first and then offers one.
    mobileInterface.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        tvInterface.setChecked(false);
        settings.setMobile(true);
        showRestartDialog();

      }
    });

    tvInterface.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        mobileInterface.setChecked(false);
        settings.setMobile(false);
        showRestartDialog();

      }
    });
    //TVInterface end

    //Videotype
    normalVideo = v.findViewById(R.id.settings_normal_video);
    // These radio buttons use click listeners rather than checked-change listeners, so the
    // setChecked calls in onResume never write back to settings.
    normalVideo.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        fitVideo.setChecked(false);
        cropVideo.setChecked(false);
        // The video types must match the switch in onResume.
        settings.setVideoType(VideoView.NORMAL_VIDEO);
      }
    });

    fitVideo    = v.findViewById(R.id.settings_fit_video);
    fitVideo.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        normalVideo.setChecked(false);
        cropVideo.setChecked(false);
        settings.setVideoType(VideoView.FIT_VIDEO);
      }
    });

    cropVideo   = v.findViewById(R.id.settings_crop_video);
    cropVideo.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        fitVideo.setChecked(false);
        normalVideo.setChecked(false);
        settings.setVideoType(VideoView.CROP_VIDEO);
      }
    });

    //close button
    View closeButton = v.findViewById(R.id.config_close_button);
    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dismiss();
      }
    });

    //player type
    openMaxPlayer = v.findViewById(R.id.settings_open_max_player);
    // Unlike the video-type handlers, the player handlers also check their own button explicitly.
    openMaxPlayer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        standartPlayer.setChecked(false);
        exoPlayer.setChecked(false);
        openMaxPlayer.setChecked(true);
        // The player types must match the switch in onResume.
        settings.setVideoPlayerType(VideoPlayer.OPEN_MAX);
      }
    });

    standartPlayer = v.findViewById(R.id.settings_standart_player);
    standartPlayer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        openMaxPlayer.setChecked(false);
        exoPlayer.setChecked(false);
        standartPlayer.setChecked(true);
        settings.setVideoPlayerType(VideoPlayer.STANDART);
      }
    });

    exoPlayer = v.findViewById(R.id.settings_exo_player);
    exoPlayer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        openMaxPlayer.setChecked(false);
        standartPlayer.setChecked(false);
        exoPlayer.setChecked(true);
        settings.setVideoPlayerType(VideoPlayer.EXO);
      }
    });

    return v;
  }

  /**
   * Shows a yes/no prompt; "no" only closes the prompt, because the chosen setting was already
   * saved before it was shown.
   */
  private void showRestartDialog(){
    new AlertDialog.Builder(getActivity())
            .setTitle(getActivity().getString(R.string.app_name))
            .setMessage("Изменения вступят в силу после перезапуска приложения.\nПерезапустить приложение?")
            .setNegativeButton("Нет", new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
              }
            })
            .setPositiveButton("Да", new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {
                // Restart works by arming an alarm that launches LoadActivity about 100 ms from
                // now and then ending the process with System.exit; the alarm must be set first,
                // since nothing runs after exit.
                Intent restartIntent = new Intent(getActivity(), LoadActivity.class);
                int requestCode = 123456;
                // FLAG_CANCEL_CURRENT drops any pending intent already registered under the same
                // request code, so this intent is the one delivered.
                PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), requestCode,    restartIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager alarmManager = (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);
                alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
                System.exit(0);
              }
            }).show();

  }

  @Override
  public  void onActivityCreated(Bundle bundle) {
    super.onActivityCreated(bundle);
    // This runs after onCreateView, so settings is still null while the views are being built.
    settings = ((PlanerApplication) getActivity().getApplication()).getSettings();

  }

  @Override
  public void onResume() {
    super.onResume();
    // Without settings the controls cannot be filled, so the dialog closes instead.
    if (settings == null){
      dismiss();
      return;
    }
    int quality = settings.getQuality();
    boolean mobileInterfaceBool = settings.isMobile();
    int videoType = settings.getVideoType();
    int videoPlayerType  = settings.getVideoPlayerType();

    // No default branch: an unrecognised player type leaves all three buttons in whatever state
    // the layout or an earlier resume gave them.
    switch (videoPlayerType){
      case VideoPlayer.STANDART:
        openMaxPlayer.setChecked(false);
        standartPlayer.setChecked(true);
        exoPlayer.setChecked(false);
        break;
      case VideoPlayer.OPEN_MAX:
        openMaxPlayer.setChecked(true);
        standartPlayer.setChecked(false);
        exoPlayer.setChecked(false);
        break;
      case VideoPlayer.EXO:
        openMaxPlayer.setChecked(false);
        standartPlayer.setChecked(false);
        exoPlayer.setChecked(true);
        break;
    }

    video4_3.setChecked(settings.isTv4_3());

    // Only exactly 1000 checks the 1000 button; any other stored value, for example 700, shows the
    // 500 button checked.
    if (quality == 1000){
     quality1000.setChecked(true);
    }else{
     quality500.setChecked(true);
    }

    if (mobileInterfaceBool){
      mobileInterface.setChecked(true);
    }else{
      tvInterface.setChecked(true);
    }

    // default sits before NORMAL_VIDEO, so any unrecognised video type falls through to the normal
    // button.
    switch (videoType){
      default:
      case VideoView.NORMAL_VIDEO:
        normalVideo.setChecked(true);
        break;

      case VideoView.CROP_VIDEO:
        cropVideo.setChecked(true);
        break;

      case VideoView.FIT_VIDEO:
        fitVideo.setChecked(true);
        break;
    }
  }

  /**
   * Only delegates to the superclass.
   */
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
  }
  public void onCancel(DialogInterface dialog){
    super.onCancel(dialog);
  }
}
