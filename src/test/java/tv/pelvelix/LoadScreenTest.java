/*
 * Only create() runs, so the loading layout is checked before the screen starts: the status shows
 * the loading label, and the progress bar is invisible with a max of 100.
 */
package tv.pelvelix;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tv.pelvelix.activity.LoadActivity;

@RunWith(RobolectricTestRunner.class)
public class LoadScreenTest {

    @Test
    public void launcherShowsLoadingLayout() {
        LoadActivity activity = Robolectric.buildActivity(LoadActivity.class).create().get();
        TextView status = activity.findViewById(R.id.status_text);
        ProgressBar progress = activity.findViewById(R.id.progress);
        assertEquals("Загрузка...", status.getText().toString());
        assertEquals(View.INVISIBLE, progress.getVisibility());
        assertEquals(100, progress.getMax());
    }
}
