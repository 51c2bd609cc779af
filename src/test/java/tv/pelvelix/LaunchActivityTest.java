/*
 * Tests the interface-choice screen. On first launch it stays open with its choice buttons
 * visible; clicking the TV button stores a non-mobile choice and starts PlaylistActivity. A second
 * LaunchActivity finishes at once and goes straight to PlaylistActivity, because a choice is now
 * stored.
 */
package tv.pelvelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.pelvelix.activity.PlaylistActivity;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @Test
    public void choiceIsStoredAndSkippedNextTime() {
        LaunchActivity first = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertEquals(View.VISIBLE, first.findViewById(R.id.phone).getVisibility());
        assertFalse(first.isFinishing());

        first.findViewById(R.id.tv).performClick();
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(PlaylistActivity.class.getName(), next.getComponent().getClassName());
        PlanerSettings settings = ((PlanerApplication) RuntimeEnvironment.getApplication()).getSettings();
        assertTrue(settings.containViewInterface());
        assertFalse(settings.isMobile());

        // Both activities share one application and its settings, so the choice stored through the
        // first is seen by the second.
        LaunchActivity second = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertTrue(second.isFinishing());
        assertEquals(PlaylistActivity.class.getName(),
                shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }
}
