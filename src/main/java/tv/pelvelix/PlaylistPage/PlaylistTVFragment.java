/*
 * Shows the playlist as a paged grid of channel cells on a TV screen and turns remote input into
 * channel choices. onCreate takes the shared playlist from the application object and wraps it in
 * a PresenterPlaylist, which feeds the adapter. onViewCreated attaches the view and adapter. Each
 * onStart starts the presenter's reload timer plus a 37-second progress refresh, and onStop
 * cancels both. A chosen channel is stored through the presenter before VideoActivity opens, and
 * the arrows page the grid while their visibility follows the layout's page state. When the
 * application has no playlist, the fragment opens LoadActivity and finishes its host.
 */
package tv.pelvelix.PlaylistPage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.DimenRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import tv.pelvelix.PlanerApplication;
import tv.pelvelix.R;
import tv.pelvelix.activity.LoadActivity;
import tv.pelvelix.activity.VideoActivity;
import tv.pelvelix.classes.AboutDialog;
import tv.pelvelix.classes.CellLayout;
import tv.pelvelix.classes.ConfigureDialog;
import tv.pelvelix.classes.SendDialog;
import tv.pelvelix.model.playlist.PlanerPlaylist;
import tv.pelvelix.view.playlist.adapter.MobileRecyclerViewAdapter;

/**
 * Фрагмент плейлиста для телевизоров
 */

public class PlaylistTVFragment extends PlaylistFragment implements PlaylistView {

    String TAG = "PlaylistViewTv";

    /**
     * Set to true only by an onCreate without saved state, and reset to false in every onStop.
     */
    private boolean isNewFragment = false;
    ArrayList<RecyclerView> viewLists;

    /**
     * These view fields are filled by the binding in onCreateView and set back to null by unbind
     * in onDestroyView, so they are only usable between those two callbacks.
     */
    CellLayout channelLayout;

    View leftArrow;
    View rightArrow;

    View configButton;
    View messageButton;
    View aboutButton;

    View fastChannelView;
    TextView fastChannelText;

    private Unbinder unbinder;
    /**
     * A new executor is created in every onStart because onStop shuts the previous one down, and a
     * shut-down executor cannot be reused.
     */
    private ScheduledExecutorService updateChannelViewTimer;


    /**
     * The presenter and adapter are created once in onCreate, and the retained instance keeps them
     * across view re-creation, while the view reference inside the presenter is swapped.
     */
    private PresenterPlaylist presenter;

    MobileRecyclerViewAdapter adapter;

    PlanerPlaylist planerPlaylist;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "Oncreate " + savedInstanceState);
        // A retained instance is not re-created on configuration changes, so savedInstanceState is
        // null only on the first creation, which is what isNewFragment records.
        setRetainInstance(true);
        if (savedInstanceState == null) {
            isNewFragment = true;
        }

        viewLists = new ArrayList<>(2);

        setRetainInstance(true);

        // May be null when the application has no loaded playlist; the presenter then ignores it,
        // and the check below leaves the screen.
        planerPlaylist = ((PlanerApplication) getActivity().getApplication()).getPlaylist();

        presenter = new PresenterPlaylist();
        presenter.setPlaylist(planerPlaylist);


        adapter = new MobileRecyclerViewAdapter();
        adapter.setPresenter(presenter);

        // Runs after the presenter and adapter exist, so the lifecycle callbacks that still fire
        // while the host finishes find non-null fields.
        if (planerPlaylist == null) {
           toLoaderActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With a null parent, the layout root gets no layout params from the container.
        View view = inflater.inflate(R.layout.activity_playlist_tv, null);
        // The returned Unbinder is kept so that onDestroyView can release the bound views.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.i(TAG, "onViewCreated ");

        // The presenter gets the view before any load result arrives, so its success callback can
        // refresh this grid.
        presenter.setView(this);
        channelLayout.setAdapter(adapter);

        configureGridView();


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i(TAG, "onDestroyView ");
        // Unbinding nulls the view fields, and clearing the presenter's view makes timer ticks and
        // load callbacks skip the destroyed view.
        unbinder.unbind();
        presenter.setView(null);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart ");
        presenter.onStart();
        updateChannelViewTimer = Executors.newSingleThreadScheduledExecutor();
        // An initial delay of 0 recomputes programme progress at once and then every 37 seconds;
        // the work is posted to the UI thread because the adapter must be notified there.
        updateChannelViewTimer.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        presenter.calculateProgress();
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }, 0, 37, TimeUnit.SECONDS);

        // Each time the screen becomes visible, this restores the page, scale and focus of the
        // playlist's current channel.
        selectChannel(presenter.getNumberOfCurrentChannel());
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "onStop ");
        isNewFragment = false;
        presenter.onStop();
        // shutdownNow stops future ticks, but a refresh already posted to the UI thread still
        // runs.
        updateChannelViewTimer.shutdownNow();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy ");
        presenter.onDestroy();
    }


    /**
     * Out-of-range positions are handled first: a negative pos becomes 0, and a pos at or past the
     * item count does nothing. The page is pos / 19, so pos 25 selects page 1.
     */
    public void selectChannel(int pos) {
        if (pos < 0) {
            pos = 0;
        }
        if (pos >= channelLayout.getItemCount()) {
            return;
        }
        // 19 ячеек на первой странице
        if (pos >= 19) {
            // For example, position 18 stays on page 0, position 19 is the first cell of page 1
            // and position 38 the first of page 2.
            channelLayout.selectPage(pos / 19, false);
        } else {
            channelLayout.selectPage(0, false);
        }
        checkArrowStatus();

        // The chosen cell gets the same 1.1 scale that a focused cell animates to. Every other
        // cell is reset to 1 so that no stale highlight remains, and focus then moves to the
        // chosen cell.
        channelLayout.getChildAt(pos).setScaleX(1.1f);
        channelLayout.getChildAt(pos).setScaleY(1.1f);
        for (int i=0; i< channelLayout.getItemCount(); ++i) {
            if (i == pos) {
                continue;
            }
            channelLayout.getChildAt(i).setScaleX(1f);
            channelLayout.getChildAt(i).setScaleY(1f);
        }
        channelLayout.getChildAt(pos).requestFocus();
    }

    private void configureGridView() {
        // The grid starts on the first page, so there is nothing to go back to.
        leftArrow.setVisibility(View.INVISIBLE);

        // Cell clicks go through clickOnChannel so the bounds check applies, and a focused cell
        // grows to 1.1 over 250 ms.
        adapter.setListener(new MobileRecyclerViewAdapter.AdapterListener() {
            @Override
            public void onClick(int position) {
                clickOnChannel(position);
            }

            @Override
            public void onFocus(int position, View view, boolean isFocus) {
                if (isFocus) {
                    view.animate().scaleX(1.1f).scaleY(1.1f).setDuration(250).start();
                } else {
                    view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(250).start();
                }
            }
        });

        // Arrows and buttons grow to 1.2, larger than channel cells, so focus on a control stands
        // out.
        View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocus) {
                if (isFocus) {
                    view.animate().scaleX(1.2f).scaleY(1.2f).setDuration(250).start();
                } else {
                    view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(250).start();
                }
            }
        };
        leftArrow.setOnFocusChangeListener(focusListener);
        rightArrow.setOnFocusChangeListener(focusListener);
        configButton.setOnFocusChangeListener(focusListener);
        messageButton.setOnFocusChangeListener(focusListener);
        aboutButton.setOnFocusChangeListener(focusListener);
    }

    /**
     * Переключиться на экран загрузки
     */
    private void toLoaderActivity() {
        Intent intent = new Intent(getActivity(), LoadActivity.class);
        // The loader starts in a new task and the current activity is finished, so back does not
        // return to an empty playlist.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        getActivity().finish();
    }


    /**
     * Показать диалог настройки
     */
    @Override
    public void showConfigDialog() {
        ConfigureDialog configureDialog = new ConfigureDialog();
        configureDialog.show(getFragmentManager(), "configDialog");
    }

    /**
     * Показать диалог отправки сообщения
     */
    public void showSendDialog() {
        SendDialog sendDialog = new SendDialog();
        sendDialog.show(getFragmentManager(), "sendDialog");
    }

    /**
     * Показать диалог о нас
     */
    public void showAboutDialog() {
        AboutDialog aboutDialog = new AboutDialog();
        aboutDialog.show(getFragmentManager(), "AboutDialog");
    }

    /**
     * Обновить представление плейлиста
     */
    @Override
    public void updatePlaylistView() {
        // The presenter calls this after each successful load. It only hides the right arrow when
        // all items fit on one page (19 or fewer); checkArrowStatus is what shows it again.
        adapter.notifyDataSetChanged();


        if (adapter.getItemCount() <= 19) {
            rightArrow.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public void clickOnChannel(int number) {
        // With no playlist, the presenter reports size 0, so every click is ignored.
        if (number < 0 ||  number >= presenter.getPlaylistSize()) {
            return;
        }

        // The position is stored in the shared playlist before VideoActivity is started.
        presenter.onClickChannel(number);


        Intent intent = new Intent(getActivity(), VideoActivity.class);
        startActivity(intent);
    }

    @Override
    public void clickNumberChannel(int number) {
        // The typed number is 1-based, so typing 5 opens index 4; the overlay is hidden whether or
        // not the number was in range.
        if (number > 0 && number <= channelLayout.getChildCount()) {
            clickOnChannel(number - 1);
        }
        fastChannelView.setVisibility(View.GONE);
    }


    @Override
    public void showFastChangeChannel(int number) {
        // A number of 0 or less means no digits are pending, so the overlay is hidden.
        if (number > 0) {
            fastChannelView.setVisibility(View.VISIBLE);
            fastChannelText.setText("" + number);
        } else {
            fastChannelView.setVisibility(View.GONE);
        }
    }

    @Override
    public void prevPage() {
        if (channelLayout.hasPrev()) {
            channelLayout.prevPage();
            checkArrowStatus();
        }
    }

    @Override
    public void nextPage() {
        if (channelLayout.hasNext()) {
            channelLayout.nextPage();
            checkArrowStatus();
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the arrows' space, so the grid does not shift when an arrow
     * disappears.
     */
    private void checkArrowStatus() {
        if (channelLayout.hasPrev()) {
            leftArrow.setVisibility(View.VISIBLE);
        } else {
            leftArrow.setVisibility(View.INVISIBLE);
        }
        if (channelLayout.hasNext()) {
            rightArrow.setVisibility(View.VISIBLE);
        } else {
            rightArrow.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Отступ ресайклера
     */
    public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

        /**
         * Offset in pixels applied to every side of each item.
         */
        private int mItemOffset;

        public ItemOffsetDecoration(int itemOffset) {
            mItemOffset = itemOffset;
        }

        /**
         * Resolves a dimension resource to whole pixels for the constructor above.
         */
        public ItemOffsetDecoration(@NonNull Context context, @DimenRes int itemOffsetId) {
            this(context.getResources().getDimensionPixelSize(itemOffsetId));
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // The same offset is applied on all four sides, so the gap between neighbours is twice
            // the offset; an offset of 8 px gives 16 px.
            outRect.set(mItemOffset, mItemOffset, mItemOffset, mItemOffset);
        }
    }

}
