/*
 * Stand-in for com.android.databinding:viewbinding (not served): the interface that the
 * data-binding library's ViewDataBinding implements. See stubs/README.md.
 */
package android.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
