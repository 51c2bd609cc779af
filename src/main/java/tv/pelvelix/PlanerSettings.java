/*
 * Holds app settings in two ways. userHash, mac, board, lang and screen size live only in fields
 * and are lost with the object, while the rest go straight through the private SharedPreferences
 * file planerInfo. Stored values are written with apply, which updates the in-memory preferences
 * at once and saves to disk in the background, so a following getter sees the new value. Getters
 * for stored values return a fixed default when the key was never written.
 */
package tv.pelvelix;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;

import tv.pelvelix.video_players.VideoPlayer;

public class PlanerSettings {
    public final static String os = "android";
    public final static String domain = "http://app.example";
    public final static String profile = "planer";
    public final static String apkName = "planer.apk";
    /**
     * Held in memory only; each starts empty and is never saved.
     */
    private String userHash = "", mac = "", board = "", lang = "";
    private SharedPreferences settings = null;
    /**
     * Start at 1, not 0, until set.
     */
    private int screenWidth = 1, screenHeight = 1;
    public int appVersion = 1;
    public PlanerSettings(Context appContext) {
        settings = appContext.getSharedPreferences("planerInfo", Context.MODE_PRIVATE);
        try {
            // versionCode of this package; appVersion stays 1 if the lookup fails.
            appVersion = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {

        }
    }

    /**
     * Opens the same planerInfo file, for callers that have an Activity but no PlanerSettings
     * instance.
     */
    public static SharedPreferences getSharedSettings(Activity context) {
        return context.getSharedPreferences("planerInfo", Context.MODE_PRIVATE);
    }

    public String getUserHash() {
        return userHash;
    }

    public void setUserHash(String hash) {
        this.userHash = hash;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    /**
     * Ethernet and Wi-Fi addresses are persisted separately from the in-memory mac field.
     */
    public void setMacEth(String mac) {
        settings.edit().putString("mac_eth", mac).apply();
    }

    public String getMacEth() {
        return settings.getString("mac_eth", "");
    }

    public void setMacWifi(String mac) {
        settings.edit().putString("mac_wifi", mac).apply();
    }

    public String getMacWifi() {
        return settings.getString("mac_wifi", "");
    }


    public String getBoard() {
        return board;
    }

    public void setBoard(String board) {
        this.board = board;
    }

    /**
     * Treats any device whose configuration reports D-pad navigation as a TV box.
     */
    public boolean isTvBox(Activity activity) {
        Configuration config = activity.getResources().getConfiguration();
        return config.navigation == Configuration.NAVIGATION_DPAD;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public int getVideoPlayerType() {
        // Default is EXO on API 25 and OPEN_MAX elsewhere, and a stored value always wins.
        // hasVideoPlayerType tells whether one was stored.
        int outType = VideoPlayer.OPEN_MAX;
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            outType = VideoPlayer.EXO;
        }
        return settings.getInt("videoPlayerType", outType);
    }

    public void setVideoPlayerType(int type) {
        settings.edit().putInt("videoPlayerType", type).apply();
    }

    public boolean hasVideoPlayerType() {
        return settings.contains("videoPlayerType");
    }

    public int getQuality() {
        // 1000 when never set.
        return settings.getInt("quality", 1000);
    }

    public void setQuality(int quality) {
        settings.edit().putInt("quality", quality).apply();
    }

    public boolean isMobile() {
        // Reads true when unset; containViewInterface tells an unset value from a stored true.
        return settings.getBoolean("isMobile", true);
    }

    public boolean containViewInterface() {
        return settings.contains("isMobile");
    }

    public void setMobile(boolean isMobile) {
        settings.edit().putBoolean("isMobile", isMobile).apply();
    }

    public int getVideoType() {
        return settings.getInt("videoType", 0);
    }

    public void setVideoType(int videoType) {
        settings.edit().putInt("videoType", videoType).apply();
    }

    public boolean isTv4_3() {
        return settings.getBoolean("tv4_3", false);
    }

    public void setTv4_3(boolean is4_3) {
        settings.edit().putBoolean("tv4_3", is4_3).apply();
    }

    public void setUpdate(boolean have){
        settings.edit().putBoolean("pl_update", have).apply();
    }

    public boolean getUpdate(){
        return settings.getBoolean("pl_update", false);
    }

    public void saveTime(long time) {
        settings.edit().putLong("update_time", time).apply();
    }

    public long getTime() {
        // 0 means no time has been saved.
        return settings.getLong("update_time", 0);
    }

    public void sendStat(boolean sent) {
        settings.edit().putBoolean("update_stat", sent).apply();
    }

    public boolean isSendStat() {
        return settings.getBoolean("update_stat", false);
    }
}
