/*
 * Sits between a PlaylistView and the shared PlanerPlaylist. setPlaylist registers a load
 * listener, setView attaches or detaches the screen, and onStart and onStop start and stop a
 * periodic reload whose first run is timed from the playlist's last update. Each successful load
 * refreshes the view, may start an app update when the reported version code is newer than the
 * installed one, and restarts the timer. The other methods pass channel lookups and the current
 * position to the view and adapter, with defaults when no playlist is set.
 */
package tv.pelvelix.PlaylistPage;

import android.util.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import tv.pelvelix.model.playlist.Channel;
import tv.pelvelix.model.playlist.PlanerPlaylist;
import tv.pelvelix.model.playlist.Updater;

/**
 * Презентер списка каналов
 */
public class PresenterPlaylist {

    /**
     * Null between onDestroyView and the next onViewCreated; every use checks it.
     */
    PlaylistView view;

    private ScheduledExecutorService loadPlaylistTimer;

    /**
     * Плейлист
     */
    PlanerPlaylist playlist;

    /**
     * Only stored and returned here.
     */
    int currentFocus = 0;

    public void setPlaylist(PlanerPlaylist playlist) {
        // A null playlist is ignored and no listener is registered, so later calls fall back to 0,
        // null or no-op.
        if (playlist == null) {
            return;
        }
        this.playlist = playlist;
        this.playlist.setEventListener(new PlanerPlaylist.PlanerPlaylistEventListener() {

            @Override
            public void loadPlaylistSuccess(int versionApp) {
                if (view != null) {
                    view.updatePlaylistView();

                    // If the version lookup fails, the installed code stays 0, so any positive
                    // versionApp starts the update. For example, versionApp 12 against an
                    // installed 10 also starts it.
                    int currentVersionCode = 0;
                    try {
                        currentVersionCode = view.getActivity().getPackageManager()
                                .getPackageInfo(view.getActivity().getPackageName(), 0).versionCode;
                    } catch (Exception e) {
                    }
                    if (versionApp > currentVersionCode) {
                        Updater updater = new Updater();
                        updater.loadUpdate(view.getActivity(), null);
                    }
                }
                // The timer is restarted even when no view is attached, so the next delay is
                // recomputed from the fresh update time.
                startTimerUpdatePlaylist();
            }

            @Override
            public void loadPlaylistError(String errorMessage) {

            }
        });
    }

    public void setView(PlaylistView view) {
        this.view = view;
    }


    /**
     * Событие старта системы
     */
    public void onStart() {
        startTimerUpdatePlaylist();
    }

    /**
     * Событие стопа системы
     */
    public void onStop() {
        stopTimerUpdatePlaylist();
    }

    /**
     * Событие закрытия плейлиста
     */
    public void onDestroy() {
        if (playlist != null) {
            playlist.cancelLoadPlaylist();
        }
    }

    /**
     * Получить номер текущего канала
     * @return номер канала
     */
    public int getNumberOfCurrentChannel() {
        if (playlist != null) {
            return playlist.getCurrentChannelPosition();
        } else {
            return 0;
        }
    }

    /**
     * Метод обрабатывает событие клика на канал
     * @param channelPosition позиция канала в плейлисте
     */
    public void onClickChannel(int channelPosition) {
        Log.e("ss", "onClickChannel " + channelPosition);
        if (playlist != null) {
            // Positions outside 0 to count minus 1 leave the current channel unchanged.
            if (channelPosition >= 0 && channelPosition < playlist.getChannelsCount()) {
                playlist.setCurrentChannelPosition(channelPosition);
            }
        }
    }


    /**
     * Стартовать таймер обновление плейлиста
     */
    private void startTimerUpdatePlaylist() {
        if (playlist == null) {
            return;
        }
        // Stopping first ensures that only one reload executor runs at a time.
        stopTimerUpdatePlaylist();

        // The last update time is in milliseconds and the interval in seconds. With an interval of
        // 600 and the last update 150 s ago, the delay is 450 s; with no previous update (0) or an
        // interval already elapsed, loading starts at once.
        long startDelay = 0;
        if (playlist.getLastTimeUpdatePlaylist() > 0 && System.currentTimeMillis() -
                playlist.getLastTimeUpdatePlaylist() < playlist.getUpdateInterval() * 1000) {
            startDelay = (playlist.getUpdateInterval() -
                    (System.currentTimeMillis() - playlist.getLastTimeUpdatePlaylist()) / 1000);
        }

        loadPlaylistTimer = Executors.newSingleThreadScheduledExecutor();
        loadPlaylistTimer.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // Ticks while no view is attached are skipped, because loading needs the view's
                // activity.
                if (view != null) {
                    playlist.loadPlayList(view.getActivity());
                }
            }
        }, startDelay, playlist.getUpdateInterval(), TimeUnit.SECONDS);
    }

    /**
     * Отменить загрузку плейлиста по таймеру
     */
    private void stopTimerUpdatePlaylist() {
        if (playlist == null) {
            return;
        }
        if (loadPlaylistTimer != null) {
            loadPlaylistTimer.shutdownNow();
            loadPlaylistTimer = null;
            // Besides stopping future ticks, this cancels a load already in progress.
            playlist.cancelLoadPlaylist();
        }
    }

    /**
     * Получить размер плейлиста
     * @return размер плейлиста
     */
    public int getPlaylistSize() {
        if (playlist == null) {
            return 0;
        }
        return playlist.getChannelsCount();
    }

    /**
     * Получить канал по позиции из списка
     * @param position позиция канала
     * @return канал по порядковому набору
     */
    public Channel getChannelItemByPosition(int position) {
        if (playlist == null) {
            return null;
        }
        // Returns null when no playlist is set.
        return playlist.getChannelByPosition(position);
    }



    /**
     * Рассчитать данные по прогрессу
     */
    public void calculateProgress() {
        if (playlist == null) {
            return;
        }
        playlist.updateTvProgramProgress();
    }


    public int getLastFocusPos() {
        return currentFocus;
    }

    public void setLastFocusPos(int pos) {
        currentFocus = pos;
    }
}
