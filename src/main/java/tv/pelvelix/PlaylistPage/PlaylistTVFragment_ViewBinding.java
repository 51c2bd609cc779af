/*
 * Connects PlaylistTVFragment to its inflated layout. The constructor, reached through
 * ButterKnife.bind in onCreateView, looks up each view by id, stores it in the fragment's fields
 * and routes clicks on the arrows and three buttons to the fragment's paging and dialog methods.
 * unbind, called from onDestroyView, clears those fields and listeners, and may run only once per
 * binding.
 */
package tv.pelvelix.PlaylistPage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import tv.pelvelix.R;
import tv.pelvelix.classes.CellLayout;

public class PlaylistTVFragment_ViewBinding implements Unbinder {
  private PlaylistTVFragment target;

  /**
   * These copies let unbind remove click listeners after the target's own fields have been nulled.
   */
  private View leftArrowView;
  private View rightArrowView;
  private View configView;
  private View messageView;
  private View aboutView;

  @UiThread
  public PlaylistTVFragment_ViewBinding(final PlaylistTVFragment target, View source) {
    this.target = target;

    // A required lookup throws when the id is missing from the layout, and the quoted description
    // names the field in the message.
    target.channelLayout = Utils.findRequiredViewAsType(source, R.id.channels_box, "field 'channelLayout'", CellLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.left_arrow, "field 'leftArrow' and method 'prevPage'");
    target.leftArrow = view;
    leftArrowView = view;
    // The debouncing listener ignores further clicks until the main thread re-enables it, so a
    // quick double press pages only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.prevPage();
      }
    });
    view = Utils.findRequiredView(source, R.id.right_arrow, "field 'rightArrow' and method 'nextPage'");
    target.rightArrow = view;
    rightArrowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nextPage();
      }
    });
    view = Utils.findRequiredView(source, R.id.config, "field 'configButton' and method 'showConfigDialog'");
    target.configButton = view;
    configView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showConfigDialog();
      }
    });
    view = Utils.findRequiredView(source, R.id.message_button, "field 'messageButton' and method 'showSendDialog'");
    target.messageButton = view;
    messageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showSendDialog();
      }
    });
    view = Utils.findRequiredView(source, R.id.about_button, "field 'aboutButton' and method 'showAboutDialog'");
    target.aboutButton = view;
    aboutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showAboutDialog();
      }
    });
    // The quick-channel overlay and its text have no click handling; the fragment only toggles and
    // fills them.
    target.fastChannelView = Utils.findRequiredView(source, R.id.next_channel_box, "field 'fastChannelView'");
    target.fastChannelText = Utils.findRequiredViewAsType(source, R.id.next_channel_text, "field 'fastChannelText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlaylistTVFragment target = this.target;
    // A second unbind on the same binding throws instead of failing on the already-nulled listener
    // views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.channelLayout = null;
    target.leftArrow = null;
    target.rightArrow = null;
    target.configButton = null;
    target.messageButton = null;
    target.aboutButton = null;
    target.fastChannelView = null;
    target.fastChannelText = null;

    // Removing the listeners drops the views' references to the fragment through the anonymous
    // listeners.
    leftArrowView.setOnClickListener(null);
    leftArrowView = null;
    rightArrowView.setOnClickListener(null);
    rightArrowView = null;
    configView.setOnClickListener(null);
    configView = null;
    messageView.setOnClickListener(null);
    messageView = null;
    aboutView.setOnClickListener(null);
    aboutView = null;
  }
}
