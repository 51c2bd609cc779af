/*
 * Shows a full-screen feedback form and posts its name, email and text with Ion, together with
 * device and app details taken from PlanerSettings and android.os.Build. The send button runs
 * validate and only then sendData; every other registered button closes the dialog. The request
 * completes asynchronously. Its callback shows a toast and dismisses only on success, so a failed
 * send leaves the form filled in for another try.
 */
package tv.pelvelix.classes;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import tv.pelvelix.PlanerApplication;
import tv.pelvelix.PlanerSettings;
import tv.pelvelix.R;

public class SendDialog extends DialogFragment implements View.OnClickListener{
  private String LOG_TAG ="SendDialog";
  private EditText name,email,text;

  @Override
  public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle bundle) {
    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    getDialog().getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
    View v = inflater.inflate(R.layout.send_dialog_view, null);


    v.findViewById(R.id.send_close_button).setOnClickListener(this);
    v.findViewById(R.id.send_cancel_button).setOnClickListener(this);
    v.findViewById(R.id.send_message_button).setOnClickListener(this);

    name  = v.findViewById(R.id.name);
    email = v.findViewById(R.id.email);
    text  = v.findViewById(R.id.text);

    return v;
  }

  @Override
  public void onClick(View view) {
    if (view.getId() == R.id.send_message_button) {
      if (validate()) {
        sendData();
      }
    } else {
      dismiss();
    }
  }

  /**
   * Email is optional: an empty field passes, and a non-empty one must match
   * Patterns.EMAIL_ADDRESS. The message text is required. Errors left from the previous attempt
   * are cleared first.
   */
  private boolean validate(){
    boolean result = true;

    View focusView = null;
    String emailText = email.getText().toString();
    String messageText = text.getText().toString();

    email.setError(null);
    text.setError(null);

    if(!emailText.isEmpty() && !Patterns.EMAIL_ADDRESS.matcher(emailText).matches()) {
      email.setError("Не правильный email адрес");
      focusView = email;
      result = false;
    }

    if(messageText.isEmpty()) {
      text.setError("Вы забыли ввести текст");
      focusView = text;
      result = false;
    }

    // When both checks fail, the text field gets focus because it is assigned last.
    if(focusView != null){
      focusView.requestFocus();
    }

    return result;
  }

  private void sendData(){
    PlanerSettings planerSettings = ((PlanerApplication) getActivity().getApplication()).getSettings();
    // Without settings the send is skipped silently, with no toast and the dialog left open.
    if (planerSettings == null){
      return;
    }
    // Body values must be strings, so numbers and booleans are joined to "", which gives "true" or
    // "false" for example; is_tv_interface is the inverse of isMobile.
    Ion.with(getActivity())
        .load("POST","http://app.service.example/api/feedback")
        .setBodyParameter("name",name.getText().toString())
        .setBodyParameter("email",email.getText().toString())
        .setBodyParameter("text",text.getText().toString())
        .setBodyParameter("app-mac",planerSettings.getMac())
        .setBodyParameter("app-board",planerSettings.getBoard())
        .setBodyParameter("app-version_code",""+planerSettings.appVersion)
        .setBodyParameter("app-android_version", android.os.Build.VERSION.RELEASE)
        .setBodyParameter("app-is_tv_box",""+planerSettings.isTvBox(getActivity()))
        .setBodyParameter("app-is_tv_interface",""+!planerSettings.isMobile())
        .setBodyParameter("app-manufacturer",android.os.Build.MANUFACTURER)
        .asString()
        .setCallback(new FutureCallback<String>() {
          @Override
          public void onCompleted(Exception e, String result) {
            // The response may arrive after the fragment has left its activity; then there is no
            // context for a toast, and the result is dropped.
            if (SendDialog.this.getActivity() == null) return;
            if(e == null)
            {
              Toast.makeText(SendDialog.this.getActivity(), "Спасибо! Ваше сообщение успешно отправлено.", Toast.LENGTH_LONG).show();
              SendDialog.this.dismiss();
            }
            else
            {
              Toast.makeText(SendDialog.this.getActivity(), "Ошибка: "+e.getMessage()+"\n Повторите ваш запрос немноно позже", Toast.LENGTH_LONG).show();
            }
          }
        });
  }

  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
  }
  public void onCancel(DialogInterface dialog){
    super.onCancel(dialog);
  }
}
