/*
 * Keeps the app's channel list and refreshes it from a JSON playlist fetched asynchronously with
 * Ion. When a request succeeds, the callback stores the server settings and the clock offset,
 * merges the channels by id into the existing Channel objects, and then notifies the listener.
 * Reusing the objects keeps per-channel state such as thumbnails across refreshes, and the
 * isUpdate flags mark which channels the latest response contained. updateTvProgramProgress later
 * uses the stored offset to move each channel to its current program.
 */
package tv.pelvelix.model.playlist;

import android.app.Activity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

public class PlanerPlaylist {

    private final String TAG = "PlanerPlaylist";

    /**
     * A value of zero or less means "not set yet"; getUpdateInterval turns it into 3600 seconds
     * until a response supplies "interval".
     */
    private int updateInterval = -3;                    // 1 hour = 3600 sec  - время в сек.  (по умолчанию, дефолт)
    private long lastTimeUpdateThumbs = 0;
    /**
     * Defaults to 180 seconds; each successful load replaces it with "thumbrefresh".
     */
    private int timeoutUpdateThumbs = 60 * 3;       //время в сек.

    /**
     * Milliseconds of local time minus server time. For example, local 1000500 and server 1000000
     * give 500, which Channel.updateProgress subtracts from the clock to judge programs in server
     * time.
     */
    private long timeShift = 0;                          //разница местного и серверного времени
    private long lastTimeUpdatePlaylist = 0;            //для определения таймаута

    /**
     * Holds the request in flight, so loadPlayList ignores repeat calls while it runs and
     * cancelLoadPlaylist can stop it.
     */
    private Future playlistLoader;

    /**
     * Index into channelsList; the setter does not range-check it, and getCurrentChannel relies on
     * it being valid.
     */
    private int currentChannelPosition = 0;

    //Список каналов
    private ArrayList<Channel> channelsList = new ArrayList<>(16);

    //для взаимодействия с внешним миром
    public interface PlanerPlaylistEventListener{
        /**
         * version comes from the response's "version_code".
         */
        void loadPlaylistSuccess(int version);
        /**
         * Gets "Error load playlist: " followed by the exception message, or by nothing when the
         * reply simply lacked "now".
         */
        void loadPlaylistError(String error);
    }

    //IoC
    private PlanerPlaylist.PlanerPlaylistEventListener listener;


    //Конструктор
    public PlanerPlaylist(){

    }


    //возвращаем канал по порядкому номеру или null (!может Null)
    public Channel getChannelByPosition(int position) {
        if (position >=0 && position < channelsList.size()) {
            return channelsList.get(position);
        }
        return null;
    }


    //количество каналов
    public int getChannelsCount() {
        return channelsList.size();
    }

    public long getLastTimeUpdateThumbs() {
        return lastTimeUpdateThumbs;
    }

    public void setLastTimeUpdateThumbs(long lastTimeUpdateThumbs) {
        this.lastTimeUpdateThumbs = lastTimeUpdateThumbs;
    }


    /**
     * Clears every isUpdate flag and then merges, so channels still false afterwards were missing
     * from this response; they stay in the list and are not removed.
     */
    public void parseJson(JsonArray jsonArray){

        // Stamped before parsing, so a parse that throws still counts as an update time.
        lastTimeUpdatePlaylist = System.currentTimeMillis();

        //Пробегаемся по скачанному списку, и выставляем флаг isUpdate = false, чтобы найти "пропавшие" каналы
        for (Channel channel : channelsList){
            channel.isUpdate = false;
        }

        updateChannels(jsonArray);
    }


    //Формируем массив каналов
    private void updateChannels(JsonArray jsonArray) {
        // Each element must be a JSON object with an "id"; otherwise getAsJsonObject or getAsInt
        // throws and the remaining elements are skipped.
        for (JsonElement jsonElement : jsonArray) {

            Channel newChannel;
            JsonObject jsonObject = jsonElement.getAsJsonObject();

            int id = jsonObject.get("id").getAsInt();
            // An existing channel keeps its index, and unknown ids are appended, so the list
            // follows first-seen order rather than the order of the latest response.
            newChannel = getChannelById(id);                            //пытаемся найти по id канал в коллекции уже созданных
            if (newChannel == null) {                                                     //если не нашли - добавляем в коллекцию новый
                newChannel = new Channel();
                channelsList.add(newChannel);
            }
            // Overwrites the name, number and flags and replaces the streams and programs
            // wholesale.
            newChannel.setData(jsonObject);
            newChannel.isUpdate = true;

        }
    }


    //находим канал в коллекции по ID
    private Channel getChannelById(int id) {
        // Linear search returning the first match; if a response repeats an id, the same Channel
        // is updated twice and the later entry wins.
        for (Channel channel : channelsList) {
            if (channel.getId() == id) return channel;
        }
        return null;
    }


    //сдвигаем текущие программы всех каналов
    public void updateTvProgramProgress() {
        // The boolean that reports whether a program ended is ignored here.
        for (Channel channel : channelsList) {
            channel.updateProgress(timeShift);
        }
    }


    //выдаем интервал обновления списка программ
    public int getUpdateInterval() {
        if (updateInterval>0) {
            return updateInterval;
        }else{
            return 60 * 60; //по умолчанию час
        }
    }

    //выдаем интервал обновления картинок канала
    public int getTimeoutUpdateThumbs(){
        return timeoutUpdateThumbs;
    }

    //скачиваем плейлист, получаем настройки (время сервера, по которому сверяем часы, интервал обновления)
    public void loadPlayList(Activity context) {

        // Skips a new request while the previous one is still pending.
        if (playlistLoader != null && !playlistLoader.isDone()) return;

        String url = "http://app.tv.example/api/playlist.json?package_name=tv.pelvelix&brand=example";
        playlistLoader = Ion.with(context)
                .load(url).noCache().asJsonObject().setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // e is checked first, so result is read only after a request without an
                        // exception; a reply lacking "now" is handled as an error.
                        if(e==null && result.has("now")){
                            // The server sends seconds; multiplying by 1000 gives milliseconds,
                            // the same unit as System.currentTimeMillis.
                            long now = result.get("now").getAsLong() * 1000;
                            int version = result.get("version_code").getAsInt();
                            updateInterval = result.get("interval").getAsInt();
                            timeoutUpdateThumbs = result.get("thumbrefresh").getAsInt();
                            timeShift = System.currentTimeMillis() - now;       //разница местное время минус серверное
                            // The channels are parsed before the listener is called, so
                            // loadPlaylistSuccess already sees the new list.
                            parseJson(result.getAsJsonArray("channels"));
                            if (listener != null) {
                                listener.loadPlaylistSuccess(version);
                            }
                        } else {
                            String errText = e!=null ? e.getMessage() : "";
                            if (listener != null) {
                                listener.loadPlaylistError("Error load playlist: " + errText);
                            }
                        }
                    }
                });

    }

    public void cancelLoadPlaylist() {
        if (playlistLoader != null && !playlistLoader.isDone()) {
            try {
                // Any exception from cancel is swallowed, so cancelling never fails for the
                // caller.
                playlistLoader.cancel(true);
            } catch (Exception ignored) {
            }
        }
    }

    public void setEventListener(PlanerPlaylistEventListener listener){
        this.listener = listener;
    }

    public long getLastTimeUpdatePlaylist() {
        return lastTimeUpdatePlaylist;
    }

    public int getCurrentChannelPosition() {
        return currentChannelPosition;
    }

    public void setCurrentChannelPosition(int currentChannelPosition) {
        this.currentChannelPosition = currentChannelPosition;
    }

    public long getTimeShift() {
        return timeShift;
    }

    public Channel getCurrentChannel() {
        // The empty check only covers an empty list; a non-empty list still needs
        // currentChannelPosition to be inside its range.
        if (channelsList.isEmpty()) return null;   //на всякий случай
        return channelsList.get(currentChannelPosition);
    }
}
