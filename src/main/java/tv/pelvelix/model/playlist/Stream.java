/*
 * One playable variant of a channel. setData copies the id, bitrate and url only when all three
 * keys are present; otherwise it leaves the previous values, initially 0 or null, in place.
 */
package tv.pelvelix.model.playlist;

import com.google.gson.JsonObject;

@SuppressWarnings("unused")
public class Stream {

    private int id;
    private int bitrate;
    private String url;


    public void setData(JsonObject jsonObject){
        if (jsonObject != null && jsonObject.has("id") && jsonObject.has("bitrate") && jsonObject.has("url")) {
            this.id = jsonObject.get("id").getAsInt();
            this.bitrate = jsonObject.get("bitrate").getAsInt();
            this.url = jsonObject.get("url").getAsString();
        }
    }


    public int getId() {
        return id;
    }

    public int getBitrate() {
        return bitrate;
    }

    public String getUrl() {
        return url;
    }
}
