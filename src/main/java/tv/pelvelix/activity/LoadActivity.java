/*
 * Startup screen that loads the playlist and then either installs an update or opens
 * LaunchActivity. The first instance to run creates the shared playlist on the application object
 * and records the board model and MAC addresses in settings. Every onStart checks connectivity and
 * asks the playlist to load, with this activity as its listener. loadPlaylistSuccess hands the
 * server's version code to checkUpdate. loadPlaylistError shows a retry-or-exit dialog. onStop
 * cancels the updater, and it also cancels the playlist load when the activity is finishing.
 */
package tv.pelvelix.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import tv.pelvelix.LaunchActivity;
import tv.pelvelix.PlanerApplication;
import tv.pelvelix.PlanerSettings;
import tv.pelvelix.model.playlist.PlanerPlaylist;
import tv.pelvelix.model.playlist.Updater;
import tv.pelvelix.view.LoadActivityView;

public class LoadActivity extends AppCompatActivity implements PlanerPlaylist.PlanerPlaylistEventListener {

    private String tag = "LoadActivity";
    private PlanerPlaylist playlist;
    private PlanerSettings settings;
    private LoadActivityView activityView;
    private Updater updater;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(tag, "onCreate "+ LoadActivity.this);

        activityView = new LoadActivityView(getLayoutInflater(),null);
        setContentView( activityView.getRootView());

        PlanerApplication application = (PlanerApplication) getApplication();
        // The playlist is kept on the application object, so hardware detection runs only when no
        // playlist exists yet; a recreated LoadActivity reuses the stored one.
        if(application.getPlaylist() == null) {
            application.setPlaylist(new PlanerPlaylist());
            this.playlist = application.getPlaylist();
            this.settings = application.getSettings();
            this.updater = new Updater();
            // This must come after settings is assigned, because configureVideoThread writes into
            // it.
            configureVideoThread();
        }
        // These assignments run on both paths, so the fields are set the same way whether or not
        // the playlist was just created.
        this.playlist = application.getPlaylist();
        this.updater = new Updater();
        this.settings = application.getSettings();
        // Routes the results of loadPlayList to loadPlaylistSuccess and loadPlaylistError below.
        this.playlist.setEventListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e(tag, "onStart "+ LoadActivity.this);

        // Runs on every start, so coming back to this screen starts a new load.
        loadPlaylist();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e(tag, "onStop "+ LoadActivity.this);

        // The load is cancelled only when the activity is finishing; a stop for recreation or
        // backgrounding leaves it alone here.
        if(this.isFinishing()) playlist.cancelLoadPlaylist();
        updater.cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(tag, "onDestroy "+ LoadActivity.this);
    }

    private void loadPlaylist(){
        if (!isOnline()){
            this.loadPlaylistError("Нет подключения к интеренету!");
        } else {
            playlist.loadPlayList(LoadActivity.this);
        }
    }

    private void checkUpdate(int versionCode){
        // The version code from the server is compared with the installed one, e.g. 57 against 56
        // downloads the update, while an equal or lower code moves straight on.
        if (versionCode > settings.appVersion){
            activityView.setStatusText("Загрузка обновления...");
            updater.loadUpdate(LoadActivity.this, activityView.getProgressBar());
        } else {
            this.startActivity(new Intent(this,LaunchActivity.class));
            // Finishing removes this screen from the back stack once the launch screen has opened.
            finish();
        }
    }

    /**
     * Reads the whole sysfs file in 1024-char chunks and trims the trailing newline. Any
     * IOException, such as no eth0 interface, yields an empty string.
     */
    private String  loadEthernetMac(){
        String result = "";
        StringBuffer stringBuffer = new StringBuffer(1000);
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader("/sys/class/net/eth0/address"));
            char[] buf = new char[1024];
            int numRead=0;
            while ((numRead=bufferedReader.read(buf)) != -1) {
                String readData = String.valueOf(buf, 0, numRead);
                stringBuffer.append(readData);
            }
            bufferedReader.close();
            result = stringBuffer.toString().trim();
        } catch (IOException e) {
        }
        return result;
    }

    /**
     * Same as loadEthernetMac but for wlan0; a missing interface or read error gives an empty
     * string.
     */
    private String  loadWiFiMac(){
        String result = "";
        StringBuffer stringBuffer = new StringBuffer(1000);
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader("/sys/class/net/wlan0/address"));
            char[] buf = new char[1024];
            int numRead=0;
            while ((numRead=bufferedReader.read(buf)) != -1) {
                String readData = String.valueOf(buf, 0, numRead);
                stringBuffer.append(readData);
            }
            bufferedReader.close();
            result = stringBuffer.toString().trim();
        } catch (IOException e) {
        }
        return result;
    }

    private String loadBoardInfo(){
        return Build.MODEL;
    }

    private void configureVideoThread() {
        String macEthernet = loadEthernetMac();
        String macWifi = loadWiFiMac();
        String board = loadBoardInfo();

        // without ethernet the wifi address is stored in its place
        if (macEthernet.isEmpty()) macEthernet = loadWiFiMac();

        settings.setBoard(board);
        // With eth0 present, mac is its address. Without it, mac and macEth both hold the Wi-Fi
        // address through the fallback above. If neither file can be read, all three values are
        // empty.
        settings.setMac(macEthernet.isEmpty() ? macWifi : macEthernet);
        settings.setMacEth(macEthernet);
        settings.setMacWifi(macWifi);
    }


    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A connection that is still being set up counts as online; with no active network the
        // result is false.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
//events
    @Override
    public void loadPlaylistSuccess(int versionCode) {
        // Runs after a successful load, and either starts the update download or opens
        // LaunchActivity.
        checkUpdate(versionCode);
    }

    @Override
    public void loadPlaylistError(String message) {
        // The dialog can't be dismissed, so the user must pick. Выход finishes the activity;
        // Рестарт calls loadPlaylist, which checks connectivity again and may show this dialog
        // once more.
        new AlertDialog.Builder(this).setCancelable(false)
                .setNegativeButton("Выход", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LoadActivity.this.finish();
                    }
                })
                .setPositiveButton("Рестарт", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LoadActivity.this.loadPlaylist();
                    }
                })
                .setMessage(message)
                .show();
    }
}
