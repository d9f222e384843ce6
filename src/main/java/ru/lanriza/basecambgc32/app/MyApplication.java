/*
 * Android Application subclass that keeps process-wide static state: persisted settings, a
 * tablet-layout flag, device parameters, board version info, the latest real-time data and a
 * runtime logging switch. The framework constructs it first, which stores the instance that
 * getContext returns. attachBaseContext then starts ACRA, and onCreate loads the settings and
 * installs a crash handler. Other code reads and writes the shared state through the static
 * accessors.
 */
package ru.lanriza.basecambgc32.app;

import android.app.Application;
import android.content.Context;

import java.io.IOException;

import org.acra.ACRA;

import ru.lanriza.basecambgc32.protocol.DeviceParams;
import ru.lanriza.basecambgc32.protocol.Profile;
import ru.lanriza.basecambgc32.protocol.RealTimeData;
import ru.lanriza.basecambgc32.protocol.VersionInfo;
import ru.lanriza.basecambgc32.settings.Settings;
import ru.lanriza.basecambgc32.utils.LogUtils;
import ru.lanriza.simplebgc32.R;

public class MyApplication extends Application {
    private static MyApplication instance;
    private static volatile DeviceParams deviceParams = new DeviceParams();
    private static VersionInfo versionInfo;
    private static RealTimeData curRealtimeData = new RealTimeData();
    private static boolean tablet = false;
    public static Settings Settings;

    // currents user level of app
    private static int viewLevel = ViewLevel.User;
    private static boolean logEnabled = false;
    private static final int version = 2604;

    private static boolean _isLogEnabled = false;


    @Override
    public void onCreate() {
        super.onCreate();
        // Settings come from the private preferences file "app_settings"; mode 0 is
        // Context.MODE_PRIVATE.
        Settings = new Settings(getSharedPreferences("app_settings", 0));

        // True only when this configuration's layout_type string resource is exactly "tablet".
        tablet = this.getString(R.string.layout_type).equals("tablet");
        // Replaces the default handler for every thread, so any uncaught exception goes through
        // handleUncaughtException.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                handleUncaughtException(thread, ex);
            }
        });
    }

    public void handleUncaughtException(Thread thread, Throwable ex) {
        LogUtils.LOGE("MaApp", "handleUncaughtException", ex);
        // Logs the throwable and then ends the process with status 1 instead of passing the
        // exception on.
        System.exit(1);
    }

    public static int getBoardVer() {
        // Returns 0 until setVersionInfo has stored a non-null VersionInfo.
        if (versionInfo != null)
            return versionInfo.getBoardVer();
        return 0;
    }

    public static RealTimeData getCurRealtimeData() {
        return curRealtimeData;
    }

    public static boolean isTablet(){
        return tablet;
    }

    public static void setCurRealtimeData(RealTimeData curRealtimeData) {
        // Null is ignored, so getCurRealtimeData always returns an object, the initial empty one
        // at first.
        if (curRealtimeData != null)
            MyApplication.curRealtimeData = curRealtimeData;
    }

    public MyApplication() {
        // Runs before onCreate, so getContext returns this instance from then on.
        instance = this;

    }

    public static Context getContext() {
        return instance;
    }

    public static Profile getCurrentProfile(){
        return deviceParams.getCurrentProfile();
    }

    public static DeviceParams getDeviceParams() {
        return deviceParams;
    }

    public static VersionInfo getVersionInfo() {
        return versionInfo;
    }

    public static void setVersionInfo(VersionInfo versionInfo) {
        MyApplication.versionInfo = versionInfo;
    }

    public static boolean isLogEnabled() {
        return _isLogEnabled;
    }

    /** Enables logging at runtime */
    public static void enableLog() {
        _isLogEnabled = true;
    }


    public boolean isHelpProvided(String page) {
        try {
            // Names in the assets folder "help" are compared case-insensitively, so page "Main" is
            // found as "main.HTM". An IOException while listing gives false.
            String[] files = getApplicationContext().getAssets().list("help");
            for (int i = 0; i < files.length; i++) {
                if ((page + ".html").toUpperCase().equals(files[i].toUpperCase()))
                    return true;
                if ((page + ".htm").toUpperCase().equals(files[i].toUpperCase()))
                    return true;
            }
        }
        catch (IOException e) {
            LogUtils.printStackTrace(e);
            return false;
        }
        return false;
    }



    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // ACRA is initialised here, once the base context exists and before onCreate runs.
        ACRA.init(this);
    }

    public static int getVersion(){
        return version;
    }
}
