package tv.pelvelix.PlaylistPage;

import android.app.Activity;

/**
 * Интерфейс фрагмента/активити плейлиста
 */
public interface PlaylistView {

    /**
     * Обновить отображение плейлиста
     */
    void updatePlaylistView();

    /**
     * Аналог метода фрагмента
     */
    Activity getActivity();

}
