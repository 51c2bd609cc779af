package tv.pelvelix;

import android.databinding.BindingAdapter;
import android.view.View;

/**
 * Binding adapters of the app's layouts.
 */
public class DataBinding {

    /**
     * Shows the view, or removes it from the layout.
     */
    @BindingAdapter("visible")
    public static void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
