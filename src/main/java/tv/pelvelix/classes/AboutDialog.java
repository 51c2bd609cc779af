/*
 * Builds the about dialog's view: a title-less, full-screen window with the app name, the version
 * number read from the application's settings, and a close button that dismisses the fragment.
 */
package tv.pelvelix.classes;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import tv.pelvelix.PlanerApplication;
import tv.pelvelix.R;

/**
 * About dialog: the app's name and version, and a close button.
 */
public class AboutDialog extends DialogFragment {

  @Override
  public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle bundle) {
    // The window feature has to be requested before the dialog's content is set, so it is done
    // here, before the view is inflated and returned.
    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    getDialog().getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
    View v = inflater.inflate(R.layout.about_dialog_view, null);

    ((TextView) v.findViewById(R.id.about_name)).setText(R.string.app_name);
    // appVersion is an int, appended after the label, so a version of 1 reads "Версия 1".
    int version = ((PlanerApplication) getActivity().getApplication()).getSettings().appVersion;
    ((TextView) v.findViewById(R.id.about_version)).setText("Версия " + version);
    v.findViewById(R.id.about_close_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dismiss();
      }
    });
    return v;
  }
}
