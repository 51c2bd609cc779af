package tv.pelvelix.view;

import android.os.Bundle;
import android.view.View;

/**
 * Contract for a view that wraps one inflated hierarchy.
 */
public interface ViewMvc {

    /**
     * Every View has a root ViewGroup which is the base of the View.
     */
    View getRootView();

    /**
     * ViewMvc state, e.g. for restoring previous views.
     *
     * @return Bundle
     */
    Bundle getViewState();
}
