package tv.pelvelix.model.playlist;

import android.graphics.Bitmap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class Channel {

    private String TAG = "Channel";

    private boolean wide;   //широкий канал
    private String name;
    private int id;
    private int number; //порядковый номер
    public boolean isUpdate = false;

    private String channelIconTime = "";     //временная метка для логотипа канала
    private Bitmap channelThumbnail = null;
    private boolean newBitmapTh = true;

    public long lastTimeUpdateTh = 0;     //для обновления кадра

    //для запросов к видеопотоку каналу
    private ArrayList<Stream> streamsList;

    //текущая (и ближайшие после) программы для карточки канала
    private ArrayList<Program> programsList;


    public Channel(){
        wide = false;
        streamsList = new ArrayList<>(2);
        programsList = new ArrayList<>(10);
    }

    //передаем JsonElement(JsonObject) - информацию по одному каналу
    public void setData(JsonObject jsonChannel){
        name = jsonChannel.get("name").getAsString();
        id = jsonChannel.get("id").getAsInt();
        number = jsonChannel.get("number").getAsInt();
        channelIconTime = jsonChannel.get("icon3").getAsString();
        wide =  jsonChannel.get("wide").getAsBoolean();

        updateStreams(jsonChannel.get("streams").getAsJsonArray());
        updatePrograms(jsonChannel.get("programs").getAsJsonArray());
    }

    //передаем JsonArray - список доступных потоков и их параметры для канала
    public void updateStreams(JsonArray jsonArrayStream){
        ArrayList<Stream> streamsListNew = new ArrayList<>(2);
        for (JsonElement jsonElement : jsonArrayStream) {
            Stream stream = new Stream();
            stream.setData(jsonElement.getAsJsonObject());
            streamsListNew.add(stream);
        }
        streamsList.clear();
        streamsList.addAll(streamsListNew);
    }

    private void updatePrograms(JsonArray jsonArrayProgram){
        ArrayList<Program> programsListTmp = new ArrayList<>(2);   //новая коллекция
        for (JsonElement jsonElement : jsonArrayProgram) {
            Program program = new Program();
            program.setData(jsonElement.getAsJsonArray());
            programsListTmp.add(program);
        }
        programsList.clear();
        programsList.addAll(programsListTmp);
    }


    //помещаем картинку кадра канала
    public void setThumbnailBitmap(Bitmap bitmap){
        if (channelThumbnail!=null && bitmap == null) return;   // если ранее уже установлена, а передали "пустую" - то выходим
        newBitmapTh = true;          //устанавливаем, что есть "свежий" кадр
        channelThumbnail = bitmap;
    }


    public boolean isWide() {
        return wide;
    }

    public void setWide(boolean wide) {
        this.wide = wide;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public int getNumber() {
        return number;
    }

    public String getChannelIconTime() {
        return channelIconTime;
    }

    public Bitmap getChannelThumbnail() {
        return channelThumbnail;
    }


    //Возврашаем доступный поток, битрейт которого минимально отличается от указанного
    // или null, если коллекция Stream канала пуста
    public Stream getDefaultStream(int bitrate){

        if (streamsList.size() > 0) {
                int indexStreamMinDeltaBitrate = 0;
                int bitrateMinDelta = 10000;

                for (int i = 0; i < streamsList.size(); i++) {
                    if (Math.abs(streamsList.get(i).getBitrate() - bitrate) < bitrateMinDelta) {
                        bitrateMinDelta = Math.abs(streamsList.get(i).getBitrate() - bitrate);
                        indexStreamMinDeltaBitrate = i;
                    }
                }
                return streamsList.get(indexStreamMinDeltaBitrate);
        }
        return null;
    }

    //есть ли доступный битрейт, ниже указанного
    public boolean hasLowerStream(int bitrate){
        if (streamsList.size() <= 1) return false; //потоков не больше одного

        int bitrateMinDeltaBuf = 0;                    //минимальное отличие среди потоков канала от битрейта
        int findBitrateMinDelta = 10000;
        for (Stream stream : streamsList){
            if (Math.abs(stream.getBitrate() - bitrate) < findBitrateMinDelta){
                bitrateMinDeltaBuf = (stream.getBitrate() - bitrate);        // со знаком:(-)ниже; (+)выше
                findBitrateMinDelta = Math.abs(bitrateMinDeltaBuf);
            }
        }
        for (Stream stream : streamsList){              //проверка, есть ли потоки со значениями, меньшими найденной дельта
            if ((stream.getBitrate()-bitrate) < bitrateMinDeltaBuf) return true;
        }
        return false;  //если не нашли - потока ниже найденного нет
    }



    // true - программа кончилась, пришло время обновить
    public boolean updateProgress(long timeShift) {
        if (programsList.isEmpty()) return false; //список пуст

        if (programsList.get(0).getTimeStart() <= 0) return false; // non-tv programm

        if ((float)(System.currentTimeMillis() - timeShift - programsList.get(0).getTimeStart()) / (programsList.get(0).getTimeEnd() - programsList.get(0).getTimeStart()) > 1) {
            // сместимся по списку программ; текущей станет следующая
            programsList.remove(0);
            updateProgress(timeShift);   //рекурсия на всякий
            return true;
        } else {
            return false;
        }
    }

    //для главного экрана
    public String getCurrentTvProgText(){
        if (programsList.isEmpty()) return "";
        return programsList.get(0).name;
    }

    public String getTvProgFullTextByIndex(int i){
        if (i < programsList.size() && i>=0) {
            return programsList.get(i).startTimeString + " " + programsList.get(i).name;
        }else{
            return "";
        }
    }

    public boolean isNewBitmapTh() {
        return newBitmapTh;
    }

    public void setNewBitmapTh(boolean newBitmapTh) {
        this.newBitmapTh = newBitmapTh;
    }
}
