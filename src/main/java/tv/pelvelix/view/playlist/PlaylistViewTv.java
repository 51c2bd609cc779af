/*
 * Builds the TV playlist screen: a paged CellLayout of channels with left and right arrows, three
 * menu buttons, and a box showing a channel number entered for fast switching. Menu buttons,
 * channel clicks and channel focus are forwarded to the PlaylistViewEventListener, while arrow
 * clicks page the CellLayout directly through nextPage and prevPage. When nextPage, prevPage or
 * selectChannel changes the page, checkArrowStatus then shows each arrow only if there is a page
 * in that direction. Both setPlaylistAdapter and selectChannel assume pages of 19 channels.
 */
package tv.pelvelix.view.playlist;

import android.os.Bundle;
import android.renderscript.RenderScript;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import tv.pelvelix.R;
import tv.pelvelix.classes.CellLayout;
import tv.pelvelix.view.playlist.adapter.RecyclerViewAdapter;

public class PlaylistViewTv implements PlaylistViewMvc {
    private View rootView;

    private CellLayout channelLayout;
    private View configureButton;
    private View messageButton;
    private View aboutAsButton;
    private View fastChannelView;
    private TextView fastChannelText;
    int focusedPosition = 0;
    String TAG = "PlaylistViewTv";

    final RenderScript renderScript;
    ImageView blurImg;



    /**
     * Null until setEventListener is called; every forwarded event checks it first.
     */
    private PlaylistViewEventListener listener;

    public PlaylistViewTv(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.activity_playlist_tv, container, false);
        blurImg = rootView.findViewById(R.id.blur_img);
        channelLayout = rootView.findViewById(R.id.channels_box);
        configureButton = rootView.findViewById(R.id.config);
        messageButton = rootView.findViewById(R.id.message_button);
        aboutAsButton = rootView.findViewById(R.id.about_button);
        fastChannelView = rootView.findViewById(R.id.next_channel_box);
        fastChannelText = rootView.findViewById(R.id.next_channel_text);
        // configureViews needs all the views looked up above.
        configureViews();

        this.renderScript = RenderScript.create(inflater.getContext());
        Log.i(TAG, "onDestroy");
    }

    private void configureViews() {

        // Shared by the three menu buttons and both arrows: gaining focus grows the view to 120%
        // over 250 ms, and losing it returns the view to normal size.
        View.OnFocusChangeListener focusAnimator = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    view.animate().scaleX(1.2f).scaleY(1.2f).setDuration(250).start();
                } else {
                    view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(250).start();
                }
            }
        };
        configureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PlaylistViewTv.this.listener != null) {
                    PlaylistViewTv.this.listener.showConfigs();
                }
            }
        });

        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PlaylistViewTv.this.listener != null) {
                    PlaylistViewTv.this.listener.showSendMessageDialog();
                }
            }
        });
        aboutAsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PlaylistViewTv.this.listener != null) {
                    PlaylistViewTv.this.listener.showAboutUs();
                }
            }
        });

        // The arrows page the layout themselves rather than going through the listener.
        rootView.findViewById(R.id.right_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextPage();
            }
        });
        rootView.findViewById(R.id.left_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prevPage();
            }
        });

        // The view starts on the first page, so there is no previous page to reach yet.
        rootView.findViewById(R.id.left_arrow).setVisibility(View.INVISIBLE);

        configureButton.setOnFocusChangeListener(focusAnimator);
        messageButton.setOnFocusChangeListener(focusAnimator);
        aboutAsButton.setOnFocusChangeListener(focusAnimator);
        rootView.findViewById(R.id.right_arrow).setOnFocusChangeListener(focusAnimator);
        rootView.findViewById(R.id.left_arrow).setOnFocusChangeListener(focusAnimator);


    }

    /**
     * Recomputes both arrows from the CellLayout, so it must run after each page change; INVISIBLE
     * keeps the arrows' space in the layout.
     */
    private void checkArrowStatus() {
        if (channelLayout.hasPrev()) {
            rootView.findViewById(R.id.left_arrow).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.left_arrow).setVisibility(View.INVISIBLE);
        }
        if (channelLayout.hasNext()) {
            rootView.findViewById(R.id.right_arrow).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.right_arrow).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Hooks callbacks and arrow state onto the adapter: clicks report the adapter position, and
     * focus reports the position stored in the item view's tag.
     */
    public void setPlaylistAdapter(RecyclerViewAdapter adapter) {
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (PlaylistViewTv.this.listener != null) {
                    PlaylistViewTv.this.listener.onClickChannel(i);
                }
            }

        });
        adapter.setOnItemFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    if (PlaylistViewTv.this.listener != null) {
                        // The tag under main_menu_current_tv_program must hold an Integer, or the
                        // unboxing cast fails; its value is taken as the channel position.
                        PlaylistViewTv.this.listener.selectChannel((int) view.getTag(R.id.main_menu_current_tv_program));
                    }
                }
            }
        });
        // With 19 or fewer channels everything fits on one page of 19, so the right arrow is
        // hidden; e.g. 19 items hide it, while 20 do not.
        if (adapter.getItemCount() <= 19) {
            rootView.findViewById(R.id.right_arrow).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    @Override
    public void dismissAllDialogs() {

    }

    @Override
    public Bundle getViewState() {
        return null;
    }

    @Override
    public void setEventListener(PlaylistViewEventListener eventListener) {
        this.listener = eventListener;
    }

    @Override
    public void showFastChangeChannel(int newChannelNumber) {
        // A number of 0 or below hides the box; Locale.US keeps the digits ASCII whatever the
        // device locale, e.g. 7 shows as "7".
        if (newChannelNumber > 0) {
            fastChannelView.setVisibility(View.VISIBLE);
            fastChannelText.setText(String.format(Locale.US, "%d", newChannelNumber));
        } else {
            fastChannelView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void nextPage() {
        // On the last page the call is ignored and the arrows are left as they are.
        if (channelLayout.hasNext()) {

            channelLayout.nextPage();
            checkArrowStatus();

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
    public void selectChannel(int num) {
        // Positions 19 and up select the page they are on (19 a page), the rest page index 0.
        if (channelLayout.hasPage()) {
            // Negative positions and positions at or beyond the layout's item count are ignored,
            // as is any call before the layout has a page.
            if (num >= 0 && num < channelLayout.getItemCount()) {

                if (num >= 19) {
                    // E.g. num 40 gives page 40 / 19 = 2, the third page counting from 0.
                    channelLayout.selectPage(num / 19, false);

                } else {
                    channelLayout.selectPage(0, false);

                }
                // Arrows are refreshed for the newly selected page before focus moves.
                checkArrowStatus();

                // getChildAt is indexed by the channel position across all pages, so a child must
                // exist for every position below getItemCount.
                View child = channelLayout.getChildAt(num);
                // The new cell is enlarged to 110%, and the previously focused cell, if different,
                // is returned to normal size before focus moves.
                child.setScaleX(1.1f);
                child.setScaleY(1.1f);
                if (channelLayout.getFocusedChild() != null && child != channelLayout.getFocusedChild()) {
                    channelLayout.getFocusedChild().setScaleX(1.0f);
                    channelLayout.getFocusedChild().setScaleY(1.0f);
                }
                child.requestFocus();

            }
        }
    }
}
