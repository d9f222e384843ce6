/*
 * Keeps process-wide state in static fields so any class can reach it without a Context: the
 * application instance, the controller's device parameters, real-time data and version info, the
 * selected profile index, and tablet and logging flags. The constructor stores the instance and
 * onCreate sets the tablet flag, so getContext and isTablet give their real values only after
 * Android has created the application. Each setter replaces the stored reference.
 */
package ru.lanriza.simplebgc32.app;

import android.app.Application;
import android.content.Context;

import ru.lanriza.simplebgc32.R;
import ru.lanriza.basecambgc32.protocol.DeviceParams;
import ru.lanriza.basecambgc32.protocol.Profile;
import ru.lanriza.basecambgc32.protocol.RealTimeData;
import ru.lanriza.basecambgc32.protocol.VersionInfo;

public class MyApplication extends Application {
    private static MyApplication instance;

    private static VersionInfo versionInfo;

    private static int selectedProfile = 0;

    private static final int version = 2500;

    /**
     * volatile makes a replacement set on one thread visible to reads on other threads;
     * getCurrentProfile reads through whichever object is current at that moment. The other static
     * fields have no such guarantee.
     */
    private static volatile DeviceParams deviceParams = new DeviceParams();

    private static RealTimeData curRealtimeData = new RealTimeData();
    private static boolean tablet = false;
    private static boolean logEnabled = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // The match is exact and case-sensitive, so any other resource value leaves tablet false.
        tablet = getString(R.string.layout_type).equals("tablet");
    }

    public static RealTimeData getCurRealtimeData() {
        return curRealtimeData;
    }

    public static boolean isTablet() {
        return tablet;
    }

    public static void setCurRealtimeData(RealTimeData rtData) {
        curRealtimeData = rtData;
    }

    public MyApplication() {
        // Android calls this constructor, so getContext returns null until the application object
        // exists.
        instance = this;
    }

    public static Context getContext() {
        return instance;
    }

    public static Profile getCurrentProfile() {
        return deviceParams.getCurrentProfile();
    }

    public static void setDeviceParams(DeviceParams deviceParams) {
        MyApplication.deviceParams = deviceParams;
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

    public static int getSelectedProfile() {
        return selectedProfile;
    }

    public static void setSelectedProfile(int selectedProfile) {
        MyApplication.selectedProfile = selectedProfile;
    }

    public static int getVersion() {
        return version;
    }

    public static boolean isLogEnabled() {
        return logEnabled;
    }

    public static void setLogEnabled(boolean logEnabled) {
        MyApplication.logEnabled = logEnabled;
    }
}
