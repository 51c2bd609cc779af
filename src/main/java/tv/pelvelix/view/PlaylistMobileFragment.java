/*
 * Shows the application's playlist as a scrolling grid of channels on phones and passes user
 * actions to a presenter. The fragment is retained across configuration changes, so the presenter,
 * adapter and playlist are built once in onCreate, while each new view is bound, registered with
 * the presenter and configured in onViewCreated, then released in onDestroyView. Between onStart
 * and onStop a background timer asks the presenter to recompute progress and redraws the grid on
 * the UI thread. Tapping a channel informs the presenter and opens the video screen; the toolbar
 * menu opens settings, send and about dialogs; with no playlist loaded it redirects to the loading
 * screen.
 */
package tv.pelvelix.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import tv.pelvelix.PlanerApplication;
import tv.pelvelix.PlaylistPage.PlaylistFragment;
import tv.pelvelix.PlaylistPage.PlaylistView;
import tv.pelvelix.PlaylistPage.PresenterPlaylist;
import tv.pelvelix.R;
import tv.pelvelix.activity.LoadActivity;
import tv.pelvelix.activity.VideoActivity;
import tv.pelvelix.classes.AboutDialog;
import tv.pelvelix.classes.ConfigureDialog;
import tv.pelvelix.classes.SendDialog;
import tv.pelvelix.model.playlist.PlanerPlaylist;
import tv.pelvelix.view.playlist.adapter.MobileRecyclerViewAdapter;

public class PlaylistMobileFragment extends PlaylistFragment implements PlaylistView {
    /**
     * Taken from the application object; null means nothing has been loaded yet.
     */
    PlanerPlaylist planerPlaylist;
    private PresenterPlaylist presenter;

    /**
     * Recreated in every onStart, because an executor stopped by shutdownNow in onStop cannot be
     * scheduled again.
     */
    private ScheduledExecutorService updateChannelViewTimer;//таймер обновления списка
    private boolean isNewFragment = false;
    String TAG = "PlaylistMobileFragment";

    MobileRecyclerViewAdapter adapter;
    RecyclerView gridView;
    View header;

    private Unbinder unbinder;
    private PopupWindow popup;
    private View popUpMenuLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate "+savedInstanceState);
        // Only a first creation has no saved state; onStop clears the flag again.
        if(savedInstanceState == null)isNewFragment = true;
        // Keeps this instance, and with it the presenter, adapter and playlist, across rotation,
        // so onCreate runs once while onCreateView and onViewCreated run for each new activity.
        setRetainInstance(true);
        planerPlaylist = ((PlanerApplication)getActivity().getApplication()).getPlaylist();
        presenter = new PresenterPlaylist();
        presenter.setPlaylist(planerPlaylist);

        adapter = new MobileRecyclerViewAdapter();
        adapter.setPresenter(presenter);
        // With no playlist in the application there is nothing to show, so control passes to the
        // loading screen and the host activity finishes.
        if(planerPlaylist==null){
            toLoaderActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_playlist_mobile, null);
        // Binding fills gridView and header and wires the menu button; configureGridView in
        // onViewCreated depends on these fields.
        unbinder = ButterKnife.bind(this, v);
        // Inflated with each view's activity, since the retained fragment outlives the first, and
        // reused as the content of every popup created by showToolbarMenu.
        popUpMenuLayout = inflater.inflate(R.layout.popup_menu, null);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.i(TAG, "onViewCreated");
        // The presenter can call back into this view only from here until onDestroyView clears it.
        presenter.setView(this);
        configureGridView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i(TAG, "onDestroyView");
        // Unbinding nulls gridView and header and removes the menu button listener; the presenter
        // then drops its reference, so nothing touches the old view hierarchy.
        unbinder.unbind();
        presenter.setView(null);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart");
        presenter.onStart();
        updateChannelViewTimer = Executors.newSingleThreadScheduledExecutor();
        // An initial delay of 0 recalculates progress as soon as the fragment starts, then every
        // 37 seconds at a fixed rate; the work moves to the UI thread because the adapter must be
        // notified there.
        updateChannelViewTimer.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                PlaylistMobileFragment.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        presenter.calculateProgress();
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }, 0, 37, TimeUnit.SECONDS);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "onStop");
        isNewFragment=false;
        presenter.onStop();
        // Dismissed here so the menu does not stay attached to a window going off screen.
        if(popup!=null)popup.dismiss();
        // Cancels pending repetitions; onStart builds a fresh executor next time.
        updateChannelViewTimer.shutdownNow();

    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        // Because the instance is retained, this runs only when the fragment is finally removed,
        // not on rotation.
        presenter.onDestroy();
    }


    private void configureGridView(){
        int spanCount;
        // Any orientation other than portrait, including undefined, uses five columns; a phone
        // turned sideways shows 5 channels per row instead of 3.
        int orientation = getActivity().getResources().getConfiguration().orientation;
        if(orientation == Configuration.ORIENTATION_PORTRAIT){//портрет 3 в ряд
            spanCount=3;
        } else {//ландшафт 5 в в ряд
            spanCount=5;
        }
        gridView.setLayoutManager(new GridLayoutManager(getActivity(), spanCount));
        gridView.setAdapter(adapter);
        // Each new grid gets exactly one decoration, since configureGridView runs once per created
        // view.
        gridView.addItemDecoration(new ItemOffsetDecoration(getActivity(), R.dimen.mobile_item_space));
        gridView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Moves the header up by the grid's total scroll distance so it scrolls away with
                // the content; after 120 px of scrolling the header sits at y = -120.
                header.setY(-gridView.computeVerticalScrollOffset());
            }
        });
        adapter.setListener(new MobileRecyclerViewAdapter.AdapterListener() {
            @Override
            public void onClick(int position) {
                clickOnChannel(position);
            }

            @Override
            public void onFocus(int position, View channelView, boolean hasFocus) {
                // Shows the item's focus_view overlay only while that item holds focus.
                if(hasFocus){
                    channelView.findViewById(R.id.focus_view).setVisibility(View.VISIBLE);
                } else {
                    channelView.findViewById(R.id.focus_view).setVisibility(View.INVISIBLE);
                }
            }
        });
    }

	@Override
    public void nextPage() {

    }

    @Override
    public void prevPage() {

    }

    @Override
    public void showFastChangeChannel(int numberChannel) {

    }


	//обработка клика на кнопку меню. Показываем контекстное меню
    void showToolbarMenu(View view){
        // Only one menu popup exists at a time; the previous window is dismissed before a new one
        // is made.
        if(popup!=null)popup.dismiss();
        popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Listeners on the shared layout are reassigned on each call; they close the popup through
        // the field, which then holds the window just created.
        popUpMenuLayout.findViewById(R.id.menu1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfigDialog();
                popup.dismiss();
            }
        });
        popUpMenuLayout.findViewById(R.id.menu2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSendDialog();
                popup.dismiss();
            }
        });
        popUpMenuLayout.findViewById(R.id.menu3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAboutDialog();
                popup.dismiss();
            }
        });

        // The shared menu layout replaces the button passed to the constructor as the popup's
        // content.
        popup.setContentView(popUpMenuLayout);
        popup.setTouchable(true);
        // A background drawable together with outside-touchable lets a touch outside the menu
        // dismiss it, while transparency leaves only the layout's own drawing visible.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));// hide background
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        popup.showAsDropDown(view);
    }

    private void toLoaderActivity(){
        // NEW_TASK starts the loading screen in a fresh task, and finish removes the playlist
        // screen from the back stack.
        Intent intent = new Intent(getActivity(), LoadActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        getActivity().finish();
    }

    @Override
    public void showConfigDialog() {
        new ConfigureDialog().show(getFragmentManager(),"configDialog");
    }

    @Override
    public void clickNumberChannel(int numberChannel) {
        // Typed numbers are 1-based, like on the TV fragment.
        clickOnChannel(numberChannel - 1);
    }

    public void showSendDialog(){
        new SendDialog().show(getFragmentManager(), "sendDialog");
    }

    public void showAboutDialog(){
        new AboutDialog().show(getFragmentManager(),"AboutDialog");
    }

	//обновления вью каналов
    @Override
    public void updatePlaylistView() {
        adapter.notifyDataSetChanged();
    }

	//клик по каналу
    @Override
    public void clickOnChannel(int numberChannel) {
        // Positions outside 0 to size-1 are ignored, so a stray number opens nothing; with 10
        // channels, 9 is the last accepted position and typed 0 becomes -1 and is rejected.
        if(numberChannel>=0&&numberChannel<presenter.getPlaylistSize()){
            // The presenter is told first, then VideoActivity opens with an intent carrying no
            // channel data.
            presenter.onClickChannel(numberChannel);
            Intent intent = new Intent(getActivity(), VideoActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Pads every item equally on all four sides, so neighbouring items end up twice the offset
     * apart while grid edges get it once; with 8 px, cells are 16 px apart and 8 px from the
     * border.
     */
    public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

        private int mItemOffset;

        public ItemOffsetDecoration(int itemOffset) {
            mItemOffset = itemOffset;
        }

        public ItemOffsetDecoration(Context context, int itemOffsetId) {
            // Converts a dimension resource to whole pixels for the current screen density.
            this(context.getResources().getDimensionPixelSize(itemOffsetId));
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.set(mItemOffset, mItemOffset, mItemOffset, mItemOffset);

        }
    }
}
