/*
 * Static helpers the SDK calls from many places: package and manifest queries, a reflective
 * advertising ID lookup on its own thread, calendar arithmetic for day gaps and scheduled times,
 * small file I/O that logs failures and returns false or null, and int values kept in the
 * share_data preferences file. Nothing is held between calls except SDKManager's static fields and
 * that preferences file.
 */
package lansavan.cd.sdk.tools;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import lansavan.cd.sdk.SDKManager;
import lansavan.cd.sdk.base.OnCallBackListener;
import lansavan.cd.sdk.log.LogCenter;
import lansavan.cd.sdk.persistence.SharedPreferencesUtils;

public class Tools {

    private static final String SHARE_DATA = "share_data";
    /**
     * Meta-data key of the plugin (SDK) version in the manifest.
     */
    private static final String PLUGIN_VERSION_KEY = "vvvvvvvv";

    /**
     * Fetches the advertising ID off the main thread and hands it to the listener on the main
     * thread; "" when the device has no advertising ID provider or the user limited it.
     */
    public static void requestAdvertisingId(final Application application, final OnCallBackListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String id = "";
                try {
                    // The client is reached by reflection, so there is no compile-time link to the
                    // ads identifier library; when the class is absent the lookup throws, and the
                    // Throwable catch leaves id as "". getAdvertisingIdInfo blocks and refuses to
                    // run on the main thread, which is why this work runs on a new thread.
                    Object info = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
                            .getMethod("getAdvertisingIdInfo", Context.class).invoke(null, application);
                    id = (String) info.getClass().getMethod("getId").invoke(info);
                } catch (Throwable e) {
                    LogCenter.e("no advertising id: " + e);
                }
                // The result is posted to the main looper, so the listener runs on the main thread
                // even when the lookup failed.
                final String advertisingId = id == null ? "" : id;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onCallBack(advertisingId);
                    }
                });
            }
        }).start();
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Returns the package's versionName, or "" when the package can't be read or has none;
     * getAppVersionName returns the same value.
     */
    public static String getGameVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getGameBuildCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getAppVersionName(Activity activity) {
        return getGameVersionCode(activity);
    }

    public static String getPluginVersion(Context context) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            // The value comes from a meta-data entry in the manifest's application element; a
            // missing entry, or no meta-data at all, gives "".
            String version = metaData == null ? null : metaData.getString(PLUGIN_VERSION_KEY);
            return version == null ? "" : version;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The plugin version's digits as one number, e.g. 1.2.3 gives 123.
     */
    public static int getPluginVersionCode(Context context) {
        // Every non-digit is dropped before parsing, so 1.10.0 gives 1100 and 2.0 gives 20. A
        // version with no digits gives 0, and digits beyond the int range fail the parse and also
        // give 0.
        String digits = getPluginVersion(context).replaceAll("[^0-9]", "");
        try {
            return digits.isEmpty() ? 0 : Integer.parseInt(digits);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String getSysCountry() {
        return Locale.getDefault().getCountry();
    }

    public static void setUserId(Activity activity, String userId) {
        // Stored process-wide in SDKManager's static UserID.
        SDKManager.UserID = userId;
    }

    /**
     * Calendar days from start to end: 0 on the same day, 1 from one day to the next.
     */
    public static int getDataGapCount(long startTime, long endTime) {
        // Both times are first moved to noon of their own day in the default time zone. So 23:00
        // one day and 01:00 the next end up 24 hours apart, giving 1, and an end before the start
        // gives a negative count.
        return (int) TimeUnit.MILLISECONDS.toDays(startOfDay(endTime) - startOfDay(startTime));
    }

    private static long startOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * True when the running game is a debuggable build.
     */
    public static boolean isApkInDebug() {
        // This is null while SDKManager has no activity, and the two-argument form answers null
        // with false.
        return isApkInDebug(SDKManager.getInstance().getUnityActivity());
    }

    public static boolean isApkInDebug(Context context) {
        return context != null
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean checkPermission(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean write2File(String path, String contents) {
        try {
            File file = new File(path);
            // Missing parent folders are created first; Files.write then creates the file or
            // truncates an existing one. Any failure, including a null path or null contents, is
            // logged and returned as false.
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            Files.write(file.toPath(), contents.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            LogCenter.e("write file failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * Each call opens the file afresh and applies at once, so the value can be read straight away.
     * getShareIntData can't tell a stored 0 from a key that was never saved.
     */
    public static void saveShareIntData(Context context, String key, int value) {
        SharedPreferencesUtils sp = new SharedPreferencesUtils(context, SHARE_DATA);
        sp.put(key, value);
        sp.apply();
    }

    public static int getShareIntData(Context context, String key) {
        return new SharedPreferencesUtils(context, SHARE_DATA).get(key, 0);
    }

    /**
     * Today at hour:min:sec, moved by dayOffset days; null when that time has already passed.
     */
    public static Date getTargetTime(int hour, int min, int sec, int dayOffset) {
        Calendar calendar = Calendar.getInstance();
        // The day is moved before the time fields are set, and Calendar is lenient, so an hour of
        // 24 or more rolls into later days. At 10:00, (9, 0, 0, 0) gives null, (9, 0, 0, 1) gives
        // 09:00 tomorrow and (11, 0, 0, 0) gives 11:00 today.
        calendar.add(Calendar.DAY_OF_YEAR, dayOffset);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, sec);
        calendar.set(Calendar.MILLISECOND, 0);
        Date target = calendar.getTime();
        return target.getTime() > System.currentTimeMillis() ? target : null;
    }

    public static byte[] readFile(File file) {
        try {
            // Reads the whole file into memory; null means it could not be read.
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            LogCenter.e("read file failed: " + e.getMessage());
            return null;
        }
    }

    public static boolean copyFile(String srcPath, String destPath) {
        File dest = new File(destPath);
        if (dest.getParentFile() != null) {
            dest.getParentFile().mkdirs();
        }
        try {
            // An existing destination is overwritten; a missing source or an unwritable
            // destination is logged and returns false.
            Files.copy(new File(srcPath).toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            LogCenter.e("copy file failed: " + e.getMessage());
            return false;
        }
    }
}
