/*
 * Calls addActivity on the application object when an activity starts and removeActivity when it
 * stops, so each subclass reports both ends of its visible period.
 */
package tv.pelvelix.activity;

import android.support.v7.app.AppCompatActivity;

import tv.pelvelix.PlanerApplication;

public class BaseActivity extends AppCompatActivity {

    @Override
    public void onStop() {
        super.onStop();
        ((PlanerApplication)getApplication()).removeActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
        ((PlanerApplication)getApplication()).addActivity();
    }
}
