package tv.pelvelix.classes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Alerts shared by the screens.
 */
public class Messages {

    /**
     * An alert that can't be cancelled; its button finishes the activity.
     */
    public static void showFinishAlertDialog(final Activity activity, String title, String message) {
        new AlertDialog.Builder(activity).setCancelable(false)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .show();
    }
}
