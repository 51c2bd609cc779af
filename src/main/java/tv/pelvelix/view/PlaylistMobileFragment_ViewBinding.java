/*
 * Connects PlaylistMobileFragment to its inflated layout: the constructor fills the fragment's
 * grid and header fields and routes menu button clicks to showToolbarMenu, and unbind reverses all
 * of it, once.
 */
package tv.pelvelix.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tv.pelvelix.R;

public class PlaylistMobileFragment_ViewBinding implements Unbinder {
  private PlaylistMobileFragment target;

  private View menuButtonView;

  public PlaylistMobileFragment_ViewBinding(final PlaylistMobileFragment target, View source) {
    this.target = target;

    View view;
    // A required lookup throws, naming the field, when the layout lacks the id, rather than
    // leaving the field null.
    target.gridView = Utils.findRequiredViewAsType(source, R.id.menuGridView, "field 'gridView'", RecyclerView.class);
    target.header = Utils.findRequiredView(source, R.id.header, "field 'header'");
    view = Utils.findRequiredView(source, R.id.playlist_menu_button, "method 'showToolbarMenu'");
    menuButtonView = view;
    // Debouncing drops repeat clicks until the current one is handled, so a double tap opens a
    // single menu.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.showToolbarMenu(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    PlaylistMobileFragment target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.gridView = null;
    target.header = null;

    menuButtonView.setOnClickListener(null);
    menuButtonView = null;
  }
}
