/*
 * Downloads a JPEG thumbnail for each playlist channel and keeps the decoded bitmaps in memory, in
 * channel order. loadThumbs copies the channel ids, clears earlier bitmaps and starts the task on
 * the thread pool. doInBackground loads each thumbnail in turn and reports its index, then
 * onPostExecute signals that all are done. getBitmap reads whatever has arrived so far, and like
 * any AsyncTask an instance can be started only once.
 */
package tv.pelvelix.classes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import tv.pelvelix.model.playlist.PlanerPlaylist;

public class ChannelThumbLoader extends AsyncTask<Void, Void, Void> {
    String TAG="ChannelThumbLoader";
    // Filled by the worker thread while the UI thread reads it.
    private List<Bitmap> bitmaps=Collections.synchronizedList(new ArrayList<Bitmap>(20));
    private ArrayList<Integer> channelIds=new ArrayList<Integer>(20);

    public void loadThumbs(PlanerPlaylist planerPlaylist)   {
        channelIds.clear();
        bitmaps.clear();
        for(int i=0;i<planerPlaylist.getChannelsCount(); i++)   {
            channelIds.add(planerPlaylist.getChannelByPosition(i).getId());
        }
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public interface ChannelThumbLoaderEvent   {
        void loadDone();
        /**
         * Called on the worker thread after each channel, with that channel's index, so a listener
         * that touches views must hand off to the UI thread. loadDone() comes at the end, on the
         * UI thread.
         */
        void loadDone(int pos);
    }
    private ChannelThumbLoaderEvent listener;

    public void setListener(ChannelThumbLoaderEvent listener)  {
        this.listener=listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        for(int i=0;i<channelIds.size();i++)   {
            loadImage(channelIds.get(i));
            // the listener may be cleared by cancelLoadImages() while loading
            ChannelThumbLoaderEvent currentListener=listener;
            if(currentListener!=null)
                currentListener.loadDone(i);
        }

        return null;
    }

    protected void onPostExecute(Void result) {
        if(listener!=null)
            listener.loadDone();
    }

    private void loadImage(int channelId)    {
        String iconUrl = String.format(Locale.US, "%s/thumbnails/%d.jpg", "http://app.media-portal.example",channelId);
        try {

            URL url = new URL(iconUrl);
            URLConnection connection = url.openConnection();
            connection.connect();
            InputStream iconIS = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(iconIS);
            iconIS.close();
            // Each call adds exactly one entry, a bitmap or null, so index i in bitmaps stays
            // channel i. decodeStream gives null for data it cannot decode.
            bitmaps.add(bitmap);
        } catch (Exception e) {
            Log.e(TAG, "load bitmap error = "+ e.getMessage());
            bitmaps.add(null);
        }
    }

    public void cancelLoadImages()  {
        listener=null;
        try {
            cancel(true);
        }   catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Bitmap getBitmap(int position)   {
        // Returns null for a position that is out of range, not loaded yet, or whose download or
        // decoding failed.
        if(position>=0&&position<bitmaps.size())
            return bitmaps.get(position);
        return null;
    }
}
