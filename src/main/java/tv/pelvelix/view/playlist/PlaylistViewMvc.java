/*
 * Shared by the phone and TV playlist views, so a controller can drive selection, paging and the
 * fast channel box.
 */
package tv.pelvelix.view.playlist;

import tv.pelvelix.view.ViewMvc;

public interface PlaylistViewMvc extends ViewMvc {


    void setEventListener(PlaylistViewEventListener eventListener);

    void showFastChangeChannel(int newChannelNumber);

    void nextPage();

    void prevPage();

    void selectChannel(int num);

    void dismissAllDialogs();
}
