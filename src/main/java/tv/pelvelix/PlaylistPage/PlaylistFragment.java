package tv.pelvelix.PlaylistPage;

import android.app.Fragment;

/**
 * Интерфейс фрагмента плейлиста
 */
public abstract class PlaylistFragment extends Fragment {

    /**
     * Показать диалог настройки
     */
    public abstract void showConfigDialog();

    /**
     * Клик на канал
     */
    public abstract void clickOnChannel(int number);

    /**
     * Переключиться на канал с номером
     */
    public abstract void clickNumberChannel(int number);

    /**
     * Показать номер набранного канала
     */
    public abstract void showFastChangeChannel(int number);


    /**
     * Перейти на предыдущую страницу
     */
    public abstract void prevPage();

    /**
     * Перейти на следующую страницу
     */
    public abstract void nextPage();
}
