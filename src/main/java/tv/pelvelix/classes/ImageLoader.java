package tv.pelvelix.classes;

import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.Executor;

/**
 * Singleton executor that runs submitted tasks one at a time, in submission order, on
 * AsyncTask.SERIAL_EXECUTOR.
 */
public class ImageLoader implements Executor {

  private static ImageLoader instance;
  final Queue<Runnable> tasks = new ArrayDeque<>();
  ImageLoader(Executor executor) {
    this.executor = executor;
  }

  public static ImageLoader getInstance(){
    if(instance==null){
      instance=new ImageLoader(AsyncTask.SERIAL_EXECUTOR);
    }
    return instance;
  }

  final Executor executor;
  Runnable active;

  // Queues tasks and runs them one after another on the wrapped executor
  public synchronized void execute(final Runnable r) {
    tasks.offer(new Runnable() {
      public void run() {
        try {
          r.run();
        } finally {
          // This runs in finally so that a task that throws still starts the next one. Without it
          // the queue would stall.
          scheduleNext();
        }
      }
    });
    // The next task is only started when nothing is running. Otherwise the running task's finally
    // block picks it up.
    if (active == null) {
      scheduleNext();
    }
  }

  protected synchronized void scheduleNext() {
    if ((active = tasks.poll()) != null) {
      executor.execute(active);
    }
  }

  /**
   * Deletes files in path whose names contain clearFoldFilter, downloads url to path/nameFile,
   * then sends msg. If the file already exists, the download is skipped but msg is still sent. On
   * any exception msg is never sent, and a file it was writing is removed.
   */
  public static void loadImage(String path, String nameFile, String clearFoldFilter, String url, Message msg) {
    try {
      removeFiles(path,clearFoldFilter);
      File file = new File(path + "/" + nameFile);
      URLConnection con = new URL(url).openConnection();
      con.connect();
      try (InputStream is = con.getInputStream()) {
        if (file.createNewFile()) {
          try (FileOutputStream fos = new FileOutputStream(file)) {
            byte buffer[] = new byte[1024];
            int size = 0;
            while ((size = is.read(buffer, 0, buffer.length)) >= 0) {
              fos.write(buffer, 0, size);
            }
            fos.flush();
          } catch (Exception e) {
            // A partly written file is removed, so that the next call downloads it again.
            file.delete();
            throw e;
          }
        }
      }

      msg.sendToTarget();
    } catch (Exception ex) {
      Log.e("ss", "msg " + ex.getMessage());
    }
  }

  public static void  removeFiles(String dir, String filter){
    // An empty filter must be rejected, because indexOf("") returns 0 for every name and would delete
    // the whole directory.
    if(dir.equals("") || filter.equals("") ){return;}
    File rootPath = new File(dir);
    if(!rootPath.isDirectory())return;
    String[] names = rootPath.list();
    int len = names.length;

    for(int i=0;i<len;i++){
      if(names[i].indexOf(filter)>-1){ 
        File removedFile = new File( rootPath, names[i] );
        removedFile.delete();  
      }
    }
  }
}
