/*
 * One program-guide entry built from a positional array [start seconds, end seconds, name], with
 * times stored in milliseconds and formatted as H:mm. Channel reads the package-private fields
 * directly.
 */
package tv.pelvelix.model.playlist;

import com.google.gson.JsonArray;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Program {
    long timeStart;                 // начало, мс
    long timeEnd;                   // конец, мс
    String name;

    String startTimeString;
    String endTimeString;

    public Program(){

    }

    public void setData(JsonArray jsonProgramItem){
        // A null or shorter array leaves every field at its default, 0 or null.
        if (jsonProgramItem != null && jsonProgramItem.size() >= 3) {
            timeStart = jsonProgramItem.get(0).getAsLong() * 1000;   //секунды в миллисекунды
            timeEnd = jsonProgramItem.get(1).getAsLong() * 1000;     //the same
            name = jsonProgramItem.get(2).getAsString();
            // No time zone is set, so the device zone applies; for example, 3600 s becomes 3600000
            // ms, which shows as "1:00" under UTC.
            startTimeString = new SimpleDateFormat("H:mm", Locale.US).format(new Date(timeStart));
            endTimeString = new SimpleDateFormat("H:mm", Locale.US).format(new Date(timeEnd));
        }
    }

    public long getTimeStart() {
        return timeStart;
    }

    public long getTimeEnd() {
        return timeEnd;
    }

    public String getName() {
        return name;
    }


    public String getStartTimeString() {
        return startTimeString;
    }

    public String getEndTimeString() {
        return endTimeString;
    }

}
