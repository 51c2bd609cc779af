/*
 * Downloads a PNG icon for each playlist channel into the activity's cache directory, on
 * AsyncTask's shared thread pool. loadImages copies the channel ids and icon time stamps from the
 * playlist, then starts the task. doInBackground fetches the icons one after another and skips any
 * already cached. onPostExecute then tells the listener on the UI thread. As with any AsyncTask,
 * an instance can be started only once, so each load needs a new instance.
 */
package tv.pelvelix.classes;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Locale;

import tv.pelvelix.model.playlist.PlanerPlaylist;

public class ChannelIconLoader extends AsyncTask<Void, Void, Void> {
    String TAG="ChannelIconLoader";
    private Activity activity;
    private ArrayList<Integer> channelIds=new ArrayList<Integer>(20);
    /**
     * Parallel to channelIds: entry i is the icon time stamp of channel i, used in both the cache
     * file name and the download URL.
     */
    private ArrayList<String> imageTime=new ArrayList<String>(20);

    public void loadImages(Activity activity,PlanerPlaylist planerPlaylist)   {
        channelIds.clear();
        imageTime.clear();
        for(int i=0;i<planerPlaylist.getChannelsCount(); i++)   {
            channelIds.add(planerPlaylist.getChannelByPosition(i).getId());
            imageTime.add(planerPlaylist.getChannelByPosition(i).getChannelIconTime());
        }
        this.activity=activity;
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public interface ImageLoaderListener   {
        void loadDone();
    };
    private ImageLoaderListener listener;

    public void setListener(ImageLoaderListener listener)  {
        this.listener=listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        for(int i=0;i<channelIds.size();i++)   {
            loadImage(i,channelIds.get(i),imageTime.get(i));
        }

        return null;
    }



    @Override
    protected void onCancelled() {
    }

    protected void onPostExecute(Void result) {
        if(listener!=null)
            listener.loadDone();
    }

    public void cancelLoadImages()  {
        // Clearing the listener first means loadDone is not called. After cancel, AsyncTask calls
        // onCancelled instead of onPostExecute.
        listener=null;
        try {
            cancel(true);
        }   catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadImage(int position,int channelId,String timeImage)    {
        String iconUrl = String.format(Locale.US, "%s/%d.png?%s", "http://app.media-portal.example/images",channelId,timeImage);
        try {
            // The time stamp is part of the cache name, so channel 42 with stamp 7 is cached as
            // 42_7, and a new stamp leads to a new download.
            String fileName=String.format(Locale.US,"%s/%d_%s",activity.getCacheDir(),channelId,timeImage);
            File iconFile = new File(fileName);
            if(iconFile.exists())
            {
                return;
            }

            URL url = new URL(iconUrl);
            URLConnection connection = url.openConnection();
            connection.connect();
            try (InputStream iconIS = connection.getInputStream()) {
                // If the file was created in the meantime, createNewFile returns false and nothing
                // is written.
                if(iconFile.createNewFile()) {
                    try (FileOutputStream fileOutputStream = new FileOutputStream(iconFile)) {
                        byte buffer[] = new byte[1024];
                        int len;
                        // read returns -1 at end of stream; a return of 0 writes nothing and the
                        // loop reads again.
                        while ((len = iconIS.read(buffer, 0, buffer.length)) >= 0) {
                            fileOutputStream.write(buffer, 0, len);
                        }
                        fileOutputStream.flush();
                    } catch (Exception e) {
                        // A partly written icon is removed, so that a later run downloads it again.
                        iconFile.delete();
                        throw e;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }
}
