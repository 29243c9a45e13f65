/*
 * Bridges calls from a game engine to Android services: each public method takes the Activity or
 * helper object it needs, delegates to platform APIs or helper classes, and returns plain strings,
 * numbers or booleans. Work that finishes later, such as saving an image or a video, reports back
 * through SDKManager.send2Unity instead of a return value. Shared state is small: mCurSavePicData
 * gathers chunked picture data from BeginSavePicture to the last SavePicture chunk, while mTimer,
 * mPause, mActivity and mCurrentAlpha drive the periodic mask view started by preventFreeze.
 */
package lansavan.cd.sdk.other;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.adControler.AdControler;
import com.plugins.lib.base.HookInspect;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Timer;
import java.util.TimerTask;

import lansavan.cd.sdk.SDKManager;
import lansavan.cd.sdk.analytics.AnalyticsControl;
import lansavan.cd.sdk.firecrashlytics.FireCrashlyticsCenter;
import lansavan.cd.sdk.intent.IntentCenter;
import lansavan.cd.sdk.log.LogCenter;
import lansavan.cd.sdk.storage.StorageCenter;
import lansavan.cd.sdk.storage.StorageQueryUtil;
import lansavan.cd.sdk.tools.ResourcesHelper;
import lansavan.cd.sdk.tools.Tools;
import lansavan.cd.sdk.vibrator.VibratorCenter;
import lansavan.cd.sdk.wallpaper.WallPaperCenter;

public class OtherCenter {

    /**
     * Set by preventFreeze and read by its timer task, which needs an Activity to post work to the
     * UI thread.
     */
    public Activity mActivity;

    public void ApplyStoragePermission(@NonNull Activity activity) {
        StorageCenter.getPermission(activity);
    }

    public boolean CheckStoragePermission(@NonNull Activity activity) {
        return Tools.checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The market scheme opens the store app; when no activity can handle it,
     * ActivityNotFoundException switches to the web page for the same package.
     */
    public void TurnToRate(@NonNull Activity activity) {
        String marketUrl = "market://details?id=";
        String webUrl = "https://play.google.com/store/apps/details?id=";
        String packageName = activity.getPackageName();

        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl + packageName)));
        } catch (ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl + packageName)));
        }
    }

    public void OpenUrl(@NonNull Activity activity, String fbId) {
        Intent intent = null;
        String urlContent = "";
        try {
            activity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            urlContent = "fb://page/" + fbId;
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlContent));
            LogCenter.e("used one");
        } catch (Exception e) {
            urlContent = "https://www.facebook.com/" + fbId;
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlContent));
            LogCenter.e("used two");
        }
        activity.startActivity(intent);
        LogCenter.e("call by native");
    }

    /**
     * Shows the message as a short toast rather than a dialog window.
     */
    public void ShowSystemMsgWindow(@NonNull Activity activity, String title, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        LogCenter.eTest("call system window: " + message);
    }

    /**
     * The chooser lets the user pick a mail app; a failure to start it is printed and swallowed,
     * so the caller gets no signal.
     */
    public void SendAndroidEMail(@NonNull Activity activity, String address, String subject, String body) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);

        Intent chooser = Intent.createChooser(emailIntent, "Please select a mail type");
        chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            activity.startActivity(chooser);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String GetOSVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public int GetOSIntVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    /**
     * Reads the string under the manifest meta-data key "vvvvvvvv"; "Unknown" comes back only when
     * the application info lookup fails, and a missing key makes Bundle.getString return null.
     */
    public String GetSDKVersion(@NonNull Activity activity) {
        ApplicationInfo appInfo = null;
        String version = "Unknown";
        try {
            appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (appInfo != null) {
            version = appInfo.metaData.getString("vvvvvvvv");
        }
        return version;
    }

    /**
     * Returns the external storage root path only when its state is mounted; otherwise, or on any
     * exception, the result is the empty string.
     */
    public String GetAvailablePath() {
        File sdDir = null;
        String str = "";
        try {
            boolean sdCardExist = Environment.getExternalStorageState()
                    .equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
            if (sdCardExist) {
                sdDir = Environment.getExternalStorageDirectory();//获取根目录
                str = sdDir.getPath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    public void Log(String text) {
        LogCenter.eTest(text);
    }

    public int GetPXByDP(@NonNull Activity activity, int dp) {
        return com.plugins.lib.base.Tools.dp2px(activity, dp);
    }


    /**
     * A null or empty version name is reported as the literal "empty" so the caller always
     * receives text.
     */
    public String GetAppVersion(@NonNull Activity activity) {
        String ver = Tools.getAppVersionName(activity);
        return ver != null && !ver.isEmpty() ? ver : "empty";
    }

    /**
     * Debug builds only log the signature and return an empty string, so any check against it sees
     * "" there.
     */
    public String GetSignature(@NonNull Activity activity) {
        if (Tools.isApkInDebug(activity)) {
            LogCenter.eTest("signature: " + com.plugins.lib.base.Tools.getSignature(activity));
            return "";
        } else {
            return com.plugins.lib.base.Tools.getSignature(activity);
        }
    }

    /**
     * Debug builds always report false; release builds defer to HookInspect.
     */
    public boolean IsHook(@NonNull Activity activity) {
        if (Tools.isApkInDebug(activity)) {
            return false;
        }
        return HookInspect.isHooked(activity);
    }

    public boolean IsInstallApp(@NonNull Activity activity, String packageName) {
        return com.plugins.lib.base.Tools.isAppInstalled(activity, packageName);
    }

    /**
     * Must be called before each new chunked save, because the final chunk does not clear
     * mCurSavePicData and a later series would otherwise append to old data.
     */
    public void BeginSavePicture() {
        mCurSavePicData = "";
    }

    /**
     * Chunks are appended in call order, and the save starts on the chunk whose index equals
     * totalPackageCount; with a total of 3 and indices 1, 2, 3, the first two only append and the
     * third appends and decodes the whole string.
     */
    public void SavePicture(@NonNull Activity activity, String imageStr, int curPackageIndex, int totalPackageCount) {
        if (curPackageIndex != totalPackageCount) {
            mCurSavePicData += imageStr;
        } else {
            mCurSavePicData += imageStr;
            SavePicture(activity, mCurSavePicData);
        }
    }

    /**
     * Base64.decode throws IllegalArgumentException on malformed input; that case sends result "1"
     * to the engine and saves nothing.
     */
    public void SavePicture(@NonNull Activity activity, String imageStr) {
        byte[] bytes;
        try {
            bytes = Base64.decode(imageStr, Base64.DEFAULT);
        } catch (Exception e) {
            LogCenter.e("picture data is not base64: " + e.getMessage());
            SDKManager.getInstance().send2Unity("OnSaveToPhotoAlbumResultMessage", "1");
            return;
        }
        SavePicture(activity, bytes);
    }

    /**
     * The gallery helper's result code is forwarded unchanged, as a string, under the same message
     * name used for decode failures.
     */
    public void SavePicture(@NonNull Activity activity, byte[] bytes) {
        StorageCenter.saveImageToGallery(activity, bytes, result -> {
            SDKManager.getInstance().send2Unity("OnSaveToPhotoAlbumResultMessage", String.valueOf(result));
        });
    }

    public boolean WriteFile(String path, String contents) {
        return Tools.write2File(path, contents);
    }

    /**
     * Ends the whole process at once, so no activity lifecycle callbacks run.
     */
    public void ForceExit() {
        System.exit(0);
    }

    /**
     * Reports available bytes on the data partition; -1 means the API level is below 18 or StatFs
     * threw.
     */
    public long GetFreeStorageSpace() {
        long freeSpace = -1L;
        try {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                freeSpace = stat.getAvailableBytes();
            }
        } catch (Throwable e) {
            LogCenter.e(e.getMessage());
        }
        return freeSpace;
    }

    /**
     * mPause starts true, so a scheduled mask task changes nothing until other code sets it to
     * false.
     */
    public Timer mTimer = new Timer();
    public boolean mPause = true;

    /**
     * Returns early when the drawable "mask" is not found; each successful call adds another 10x10
     * pixel view and another task on the shared timer, firing every 100 ms after a 100 ms delay.
     */
    public void preventFreeze(Activity activity) {
        mActivity = activity;
        int maskId = ResourcesHelper.getDrableId(activity, "mask");
        if (maskId == 0) {
            LogCenter.e("get mask id equal 0");
            return;
        }
        // Tiny, nearly transparent view in the bottom-right corner whose alpha is toggled periodically
        ImageView imageView = new ImageView(activity);
        imageView.setImageResource(maskId);
        imageView.setAlpha(mCurrentAlpha);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(10, 10);
        params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        activity.addContentView(imageView, params);
        TimerTask tt = new TimerTask() {

            @Override
            public void run() {
                // mPause is true until the game resumes and again while it is paused, so the
                // mask only changes while the game runs.
                if (!OtherCenter.this.mPause) {
                    // 播放
                    OtherCenter.this.mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Exact float comparison works as long as mCurrentAlpha only holds
                            // .004f or 0: .004 becomes 0, then .004 again, so the view changes
                            // every 100 ms and a full cycle takes 200 ms.
                            mCurrentAlpha = mCurrentAlpha == .004f ? 0 : .004f;
                            imageView.setAlpha(mCurrentAlpha);
                        }
                    });
                }
            }
        };
        mTimer.schedule(tt, 100, 100);
    }

    /**
     * A fresh deep link from AnalyticsControl replaces the stored deferred buffer; an absent one
     * keeps the earlier value, which is then URL-decoded, falling back to the raw text if decoding
     * fails.
     */
    public String getDeepLinkInfo(@NonNull Activity activity, @NonNull IntentCenter intentCenter) {
        String data = AnalyticsControl.getDeepLink();
        if (data != null && !data.isEmpty()) {
            intentCenter.setFbDeferredReceiveBuffer(data);
        }
        if (!TextUtils.isEmpty(intentCenter.getFbDeferredReceiveBuffer())) {
            String deepLinkUrl = "";
            try {
                deepLinkUrl = URLDecoder.decode(intentCenter.getFbDeferredReceiveBuffer(), "utf-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                deepLinkUrl = intentCenter.getFbDeferredReceiveBuffer();
                e.printStackTrace();
            }
            final Uri uri = Uri.parse(deepLinkUrl);
            if (uri == null || uri.getHost() == null || uri.getHost().isEmpty()) {
                final String packageName = activity.getPackageName();
                if (packageName != null && !packageName.isEmpty()) {
                    final String key = packageName + "://";
                    if (deepLinkUrl.contains(key)) {
                        String content = deepLinkUrl.replace(key, "");
                        intentCenter.setFbDeferredReceiveBuffer(content);
                    }
                }
            } else {
                intentCenter.setFbDeferredReceiveBuffer(uri.getHost());
            }
        }
        LogCenter.eTest("deeplink message: " + intentCenter.getFbDeferredReceiveBuffer());
        return intentCenter.getFbDeferredReceiveBuffer();
    }

    /**
     * availMem is in bytes; -1 means the memory query threw.
     */
    public long GetFreeMemorySpace(@NonNull Activity act) {
        long m = -1;
        try {
            ActivityManager am = (ActivityManager) act.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            m = mi.availMem;
        } catch (Exception e) {
            LogCenter.e(e.getMessage());
        }
        return m;
    }

    /**
     * API level 24 or lower always counts as low; above that, total RAM at or under
     * kLowDeviceMemoryMaxSize counts as low, and a failed query counts as not low.
     */
    public boolean isLowDevice(@NonNull Activity act) {
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.N) {
            return true;
        }
        long m = -1;
        try {
            ActivityManager am = (ActivityManager) act.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            m = mi.totalMem;
            if (m <= kLowDeviceMemoryMaxSize) {
                return true;
            }
        } catch (Exception e) {
            LogCenter.e(e.getMessage());
        }
        return false;
    }

    public long GetDeviceTotalBytes(Activity activity) {
        return StorageQueryUtil.queryWithStorageManager(activity);
    }

    /**
     * Exceptions from the batch upload are logged and swallowed so reporting errors never reach
     * the engine.
     */
    public void SendUnityExceptionBatch(@NonNull FireCrashlyticsCenter fireCrashlyticsCenter, String jsonStrings) {
        try {
            fireCrashlyticsCenter.send2CrashlyticsBatch(jsonStrings);
        } catch (Exception e) {
            LogCenter.e(e.getMessage());
        }
    }

    /**
     * Same swallowing as the batch form, for a single reported exception.
     */
    public void SendUnityException(@NonNull FireCrashlyticsCenter fireCrashlyticsCenter, String reason, String type, String errorMessage, String stack) {
        try {
            fireCrashlyticsCenter.send2Crashlytics(reason, type, errorMessage, stack);
        } catch (Exception e) {
            LogCenter.e(e.getMessage());
        }
    }

    /**
     * The engine sees an empty string for result 1 and "2" for any other code, so a result of 0
     * also arrives as "2".
     */
    public void SaveVideo(@NonNull Activity activity, String videoPath) {
        StorageCenter.saveVideoToGallery(videoPath, activity, result -> {
            String msgResult = "";
            if (result != 1) {
                msgResult = "2";
            }
            SDKManager.getInstance().send2Unity("OnSaveVideoToAlbumResultMessage", msgResult);
        });
    }

    /**
     * Reads the static flag IsNativeLoad, shared by all instances; it defaults to false.
     */
    public boolean IsNativeLoadSuccess() {
        return IsNativeLoad;
    }

    public boolean SetWallPaper(@NonNull Activity activity, String path) {
        // An empty path returns false without calling the wallpaper code, and exceptions also
        // give false.
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        try {
            return WallPaperCenter.SetWallPapar(path, activity);
        } catch (Exception e) {
            return false;
        }
    }

    public void vibrator(@NonNull Activity activity, @NonNull VibratorCenter vibrator, int length) {
        // Duration scales with length. For example, length 4 gives 140.
        vibrator.makeVibrator(activity, 30, length * 35, 1, 14);
    }

    /**
     * The distinct id is logged before being returned.
     */
    public String GetUserId(@NonNull Activity activity) {
        String id = AnalyticsControl.getUserDistinctId(activity);
        LogCenter.eTest(id);
        return id;
    }

    public String GetEnterArgs(@NonNull IntentCenter intentCenter) {
        return intentCenter.getLaunchContent();
    }

    public String GetDetailInfoFromFacebook(@NonNull IntentCenter intentCenter) {
        return intentCenter.getFbReceiveOriData();
    }

    /**
     * Returns the plain receive buffer, which is separate from the deferred buffer that
     * getDeepLinkInfo rewrites.
     */
    public String GetFbBuffer(@NonNull IntentCenter intentCenter) {
        return intentCenter.getFbReceiveBuffer();
    }

    /**
     * The launch type is an int code whose meaning IntentCenter defines.
     */
    public int GetEnterType(@NonNull IntentCenter intentCenter) {
        return intentCenter.getLaunchType();
    }

    /**
     * Forwards the consent choice straight to AdControler without storing it here.
     */
    public void SetPersonalizedAds(boolean isPersonalAds) {
        AdControler.setPersonalizedAds(isPersonalAds);
    }

    /**
     * Static, so its value is shared by every OtherCenter instance.
     */
    public static boolean IsNativeLoad;

    /**
     * Holds the chunks appended so far; BeginSavePicture resets it.
     */
    public String mCurSavePicData = "";

    /**
     * 2147483648 bytes is 2 GiB; isLowDevice compares totalMem to it inclusively.
     */
    public final long kLowDeviceMemoryMaxSize = 2147483648L;
    /**
     * Initial alpha of the mask view and one of the two values the timer alternates between.
     */
    public float mCurrentAlpha = .004f;
}
