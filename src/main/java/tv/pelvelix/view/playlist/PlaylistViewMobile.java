/*
 * Builds the phone playlist screen: a grid of channels whose column count depends on orientation,
 * a header that follows scrolling, and a menu button that opens a popup with three entries. Grid
 * clicks, grid selections and popup entries go to the PlaylistViewEventListener given through
 * setEventListener; until one is set, these events are dropped. The controller supplies the
 * adapter through setPlaylistAdapter. selectChannel reads that adapter, so it expects it to be set
 * first, while updateView returns early without one. The popup is rebuilt on each menu press
 * around a single layout inflated once in the constructor.
 */
package tv.pelvelix.view.playlist;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;

import tv.pelvelix.R;
import tv.pelvelix.classes.CustomGridView;

public class PlaylistViewMobile implements PlaylistViewMvc {
    private View mainView = null;
    /**
     * Popup content, inflated once without a parent and reused by every popup built in
     * showPopupMenu.
     */
    View layout;
    private PopupWindow popup;
    private CustomGridView gridView = null;
    private View menuButton = null;
    /**
     * Grid column count: 3 in portrait and 5 in any other orientation, fixed when the view is
     * built.
     */
    private int countCalls;

    private PlaylistViewEventListener listener = null;

    public PlaylistViewMobile(LayoutInflater inflater, ViewGroup container) {
        mainView = inflater.inflate(R.layout.activity_playlist_mobile, container, false);
        layout = inflater.inflate(R.layout.popup_menu, null);
        gridView = mainView.findViewById(R.id.menuGridView);
        menuButton = mainView.findViewById(R.id.playlist_menu_button);
        if (inflater.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            countCalls = 3;
        } else {
            countCalls = 5;
        }
        // Must run after the lookups above, since configureViews attaches listeners to gridView
        // and menuButton and reads countCalls.
        configureViews();
    }

    /**
     * Redraws one channel cell in place by handing its existing child view back to the adapter's
     * getView as the view to reuse; positions not on screen are skipped and get bound when
     * scrolled into view.
     */
    public void updateView(final int position){
        int fv = gridView.getFirstVisiblePosition();
        int lv = gridView.getLastVisiblePosition();

        // Grid children cover only the visible cells, so the child index is the offset from the
        // first visible position, e.g. position 12 with first visible 10 gives child 2; an index
        // outside the children gives null.
        View root = gridView.getChildAt(position-fv);

        // The view returned by getView is not used, so the refresh depends on getView updating the
        // passed view itself.
        if (position < fv || position > lv || root == null || gridView.getAdapter() == null)
            return;
        else
            gridView.getAdapter().getView(position, root, gridView);
    }

    private void configureViews(){
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(PlaylistViewMobile.this.listener != null){
                    PlaylistViewMobile.this.listener.onClickChannel(position);
                }
            }
        });
        // Selection changes are reported separately from clicks, through the listener's
        // selectChannel.
        gridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(PlaylistViewMobile.this.listener != null){
                    PlaylistViewMobile.this.listener.selectChannel(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(v);
            }
        });

        gridView.setNumColumns(countCalls);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Each time the grid scrolls, the header's Y is set to the value from the grid's
                // computeVerticalScrollOffset2.
                mainView.findViewById(R.id.header).setY(gridView.computeVerticalScrollOffset2());

            }
        });
        gridView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // With no selected cell there is no focus marker to toggle.
                if (gridView.getSelectedView() == null)
                    return;
                // Each cell must carry its marker view under the focus_view tag; the marker is
                // shown only while the grid itself holds focus.
                View focusView = (View) gridView.getSelectedView().getTag(R.id.focus_view);
                if (hasFocus) {
                    focusView.setVisibility(View.VISIBLE);
                } else {
                    focusView.setVisibility(View.INVISIBLE);
                }
            }
        });



    }


    @Override
    public View getRootView() {
        return mainView;
    }

    @Override
    public void dismissAllDialogs() {
        // The menu popup is the only window this view opens.
        if(popup != null)
            popup.dismiss();
    }

    @Override
    public Bundle getViewState() {
        return null;
    }

    public void setPlaylistAdapter(BaseAdapter adapter) {
        gridView.setAdapter(adapter);
    }

    @Override
    public void setEventListener(PlaylistViewEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void selectChannel(int position) {
        // Negative or too large positions are ignored; the count comes from the adapter set in
        // setPlaylistAdapter.
        if (position >= 0 && position < gridView.getAdapter().getCount()) {
            gridView.setSelection(position);
        }
    }

    /**
     * Dismissing the previous popup first keeps at most one on screen, since every popup shares
     * the same layout.
     */
    private void showPopupMenu(View v){
        if(popup != null)
            popup.dismiss();

        // The view given here is replaced by setContentView below; the final true makes the popup
        // focusable.
        popup = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // Entry listeners are reattached on every show and dismiss through the popup field, which
        // by then refers to this newly built popup.
        layout.findViewById(R.id.menu1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null)
                    listener.showConfigs();
                PlaylistViewMobile.this.popup.dismiss();
            }
        });
        layout.findViewById(R.id.menu2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    listener.showSendMessageDialog();
                }
                PlaylistViewMobile.this.popup.dismiss();
            }
        });

        layout.findViewById(R.id.menu3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null)
                    listener.showAboutUs();
                PlaylistViewMobile.this.popup.dismiss();
            }
        });
        popup.setContentView(layout);
        popup.setTouchable(true);
        // A background drawable lets outside touches dismiss the popup on older platform versions,
        // and transparent keeps the layout's own look.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);

        // Anchored just below the menu button.
        popup.showAsDropDown(v);
    }

    @Override
    public void showFastChangeChannel(int number) {

    }

    @Override
    public void nextPage() {

    }

    @Override
    public void prevPage() {

    }
}
