/*
 * Downloads the app package into a cache folder with Ion and shows progress on an optional
 * ProgressBar. On success it launches the package installer and finishes the activity; on Android
 * N and later the file is passed through FileProvider, and on older versions as a file URI. If
 * launching the installer throws, a web page opens instead. startInstallDialog depends on the
 * activity and filePath that loadUpdate sets beforehand.
 */
package tv.pelvelix.model.playlist;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ProgressBar;

import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;

import java.io.File;

import tv.pelvelix.classes.Messages;

public class Updater {

    private Future future;
    private ProgressBar progressBar;
    private Activity activity;
    private String filePath;

    public void loadUpdate(Activity context, ProgressBar progressBar) {
        this.activity = context;
        this.progressBar = progressBar;

        // The external cache is preferred; the internal cache is used when getExternalCacheDir
        // returns null.
        if (context.getExternalCacheDir() != null) {
            filePath = context.getExternalCacheDir().getAbsolutePath();
        } else {
            filePath = context.getCacheDir().getAbsolutePath();
        }
        // The timestamp query makes every request URL unique, which together with noCache avoids
        // reusing an old download.
        String url = "http://app.tv.example/download/app.apk?" + System.currentTimeMillis();

        // show progress
        if(this.progressBar !=null) {
            this.progressBar.setProgress(0);
            this.progressBar.setVisibility(View.VISIBLE);
        }

        future = Ion.with(context)
                .load(url)
                .noCache()
                .progressHandler(new ProgressCallback(){
                    @Override
                    public void onProgress(long downloaded, long total) {
                        if (Updater.this.progressBar !=null) {
                            try {
                                // Integer percent: for example, 512000 of 1024000 bytes gives
                                // total/100 = 10240, and 512000/10240 = 50. When total is under
                                // 100, total/100 is 0, the division throws, and the catch below
                                // shows 0.
                                Updater.this.progressBar.setProgress((int) (downloaded / (total / 100)));
                            }catch (Exception e){
                                Updater.this.progressBar.setProgress(0);
                            }
                        }
                    }
                }).write(new File(filePath+ File.separator+"planer.apk")).setCallback(new FutureCallback<File>() {
                    @Override
                    public void onCompleted(Exception e, File result) {
                        // download done...
                        // do stuff with the File or error
                        if(Updater.this.progressBar !=null){
                            // The bar is hidden whether the download succeeded or failed.
                            Updater.this.progressBar.setVisibility(View.INVISIBLE);
                        }
                        if (e==null) {
                            startInstallDialog(result);
                        }else{
                            // The failure is reported through Messages with the activity passed to
                            // loadUpdate.
                            Messages.showFinishAlertDialog(context, "Error", "Error load update");
                        }
                    }
                });
    }

    /**
     * This only acts while a download is pending; exceptions thrown by cancel are ignored.
     */
    public void cancel(){
        if (future != null && !future.isDone()) {
            try {
                future.cancel(true);
            } catch (Exception ignored) {
            }
        }
    }


    private void startInstallDialog(File file) {
        try {
            Intent intent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The authority must match a FileProvider the app declares, or getUriForFile
                // throws and the fallback below runs.
                Uri contentUri = FileProvider.getUriForFile(activity, "tv.pelvelix.provider", file);
                intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                intent.setData(contentUri);
                // The read grant lets the installer open the content URI.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent);
                activity.finish();
            } else {
                // The path is rebuilt from filePath; it equals the file the download wrote.
                intent = new Intent(Intent.ACTION_INSTALL_PACKAGE).setDataAndType(Uri.parse("file://" + filePath + File.separator + "planer.apk"), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent);
                activity.finish();
            }

        } catch (Exception e) {
            // Any failure while launching the installer falls back to opening a web page and still
            // finishes the activity.
            e.printStackTrace();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://tv.example"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
            activity.finish();
        }
    }
}
