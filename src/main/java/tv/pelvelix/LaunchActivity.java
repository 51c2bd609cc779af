/*
 * Launch screen that picks the phone or TV interface once. If a choice is stored it goes straight
 * to the playlist; otherwise it waits for one of two buttons, saves the choice and then continues.
 */
package tv.pelvelix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import tv.pelvelix.activity.PlaylistActivity;

public class LaunchActivity extends AppCompatActivity {

    PlanerSettings settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        settings = ((PlanerApplication) getApplication()).getSettings();
        // containViewInterface is true once setMobile has stored a value, so the buttons appear
        // only until the first choice.
        if (settings.containViewInterface()) {
            startPlaylistActivity();
        } else {
            // Let the user choose the phone or TV interface
            findViewById(R.id.phone).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    settings.setMobile(true);
                    startPlaylistActivity();
                }
            });
            findViewById(R.id.tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    settings.setMobile(false);
                    startPlaylistActivity();
                }
            });
        }
    }

    private void startPlaylistActivity() {
        Intent intent = new Intent(LaunchActivity.this, PlaylistActivity.class);
        // Clearing the task and finishing leaves PlaylistActivity as the only activity, so Back
        // does not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
