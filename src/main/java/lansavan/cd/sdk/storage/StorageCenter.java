/*
 * Saves images given as bytes and videos given as a file path into the device gallery, and reports
 * each outcome through OnStorageListener; it also owns the write-storage permission request that
 * ShareCenter reuses. When permission is missing, the save's data, activity and listener are
 * parked in static fields and getPermission issues request 9111. onRequestPermissionsResult then
 * hands the grant or denial to both this class and ShareCenter, and onResume retries parked work.
 * From Android 10 media go through MediaStore into Pictures/<app_name> or Movies/<app_name>; below
 * that, they are written as files and a media scan is requested. Repeated "don't ask again"
 * denials lead to the app's settings page.
 */
package lansavan.cd.sdk.storage;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Objects;

import lansavan.cd.sdk.log.LogCenter;
import lansavan.cd.sdk.share.ShareCenter;
import lansavan.cd.sdk.storage.dao.OnScannerListener;
import lansavan.cd.sdk.storage.dao.OnStorageListener;
import lansavan.cd.sdk.tools.ResourcesHelper;
import lansavan.cd.sdk.tools.Tools;

public class StorageCenter {
    ///存储写入权限请求码
    public static final int REQUEST_EXTERNAL_STORAGE = 9111;

    public static final String TAG="UnityStorageCenter";
    /// 存储回调接口，主要用于处理异步回调
    public static OnStorageListener mCurListener;
    //是否触发了永不显示
    public static boolean mIsTriggerDenied = false;
    //是否触发了永不显示的显示次数
    public static int mTriggerShowCount = 0;

    // 保存视频路径
    public static String mVideoPath;
    /**
     * Pending Base64 image text, cleared by base64ToBitmap after a decode that doesn't throw.
     */
    public static String mCurBitMapData = "";
    /**
     * Pending image bytes; a non-null value tells checkStoragePermissionResult and onResume that
     * an image save, not a video save, is waiting.
     */
    public static byte[] mCurBitMapByteData = null;
    /**
     * Activity kept for replaying a parked save once permission is granted.
     */
    public static Activity mCurActivity = null;

    /**
     * 打开项目的应用信息设置（也就是设置手动开启权限）
     */
    public static void OpenProjectSettings(Activity pActivity){
        // Opens this package's app-details page in system settings so the user can grant storage
        // permission by hand; onResume can then pick up parked work when the user comes back.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromParts("package", pActivity.getPackageName(), null);
        intent.setData(uri);
        pActivity.startActivityForResult(intent, 0);
    }

    public static Bitmap base64ToBitmap(String base64Data) {
        Bitmap bitmap = null;
        try{
            // Bad Base64 throws and is caught, returning null. Bytes that aren't an image decode
            // to null without throwing, and the pending text is cleared in that case too.
            byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            mCurBitMapData = "";
        }catch (Exception e){
            e.printStackTrace();
        }
        return bitmap;
    }

    public static Bitmap byteToBitMap(byte[] pByteData){
        Bitmap bitmap = null;
        try{
            // Null input throws inside the try and returns null. The pending bytes are cleared
            // whenever decoding doesn't throw, so any save through saveImage(Activity, byte[])
            // consumes the parked image, whether or not it succeeds.
            bitmap = BitmapFactory.decodeByteArray(pByteData, 0, pByteData.length);
            mCurBitMapByteData = null;
        }catch (Exception e){
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 检测保存存储权限结果
     * @param pAuthorityState 当前权限值
     */
    public static void checkStoragePermissionResult(int pAuthorityState)
    {
        ///手动授权后保存当前数据逻辑
        if(pAuthorityState == 1){
            // On a grant, null pending bytes select the video save; saveVideoToGallery returns at
            // once, without a result, when no activity was stored.
            if(mCurBitMapByteData == null){
                saveVideoToGallery(mVideoPath, mCurActivity, mCurListener);
            }else{
                saveImageToGallery(mCurActivity, mCurBitMapByteData, mCurListener);
            }
        }else {
            // A denial passes the state itself, -1 from onRequestPermissionsResult, to the
            // listener; that value lies outside the 0/1 save codes.
            if(mCurListener != null)
            {
                mCurListener.onStorageResult(pAuthorityState);
            }
        }
    }

    /**
     * 申请存储写入权限
     * Android 6.0版本后，存储权限是动态管理的
     * @param activity 需要申请权限的Activity
     */
    public static void getPermission(Activity activity)
    {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The result comes back to onRequestPermissionsResult with request code 9111; ShareCenter
        // requests through this same method, so both share one code.
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_EXTERNAL_STORAGE);
    }

    //申请权限回调处理
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        //判空
        if (activity == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE://存储权限返回处理
                //检测申请结果
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //检测保存存储权限结果
                    checkStoragePermissionResult(1);
                    // Both centers receive every grant; each acts only on the work it has parked.
                    ShareCenter.checkStoragePermissionResult(1);
                } else {
                    //以下为部分关键源码分析：
                    //如果在进行第一次权限申请弹窗时即选择了“禁止并不再询问”，ActivityCompat.shouldShowRequestPermissionRationale()的值会为false
                    //如果用户中途同意给权限，权限将会正常申请成功，但是ActivityCompat.shouldShowRequestPermissionRationale()的值会始终为false
                    //只要用户在进行第二次权限申请弹窗时即选择了“禁止并不再询问”，ActivityCompat.shouldShowRequestPermissionRationale()的值就会始终为false
                    //经上述分析可得出shouldShowRequestPermissionRationale的使用时机为：
                    //1、在每次申请权限后都进行判断，若为false，则说明权限未授权成功，此时可根据grantResults的值来判断用户是拒绝还是选择了不再询问
                    //2、注意该方法是在onRequestPermissionsResult()中调用的，若在再次申请权限前调用，其shouldShowRequestPermissionRationale的值是不准确的
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        //首先需要确保程序内保存的用户选择是否为“永不显示”的记录值，若自身记录值为未选择“永不显示”，则直接打开应用设置页
                        //若自身记录值为已选择“永不显示”，第一次只传递失败结果，之后再触发则打开应用设置页
                        if (mIsTriggerDenied) {
                            // The post-increment makes the first pass after a recorded plain
                            // denial report -1 (the count goes from 0 to 1). Every later pass
                            // opens settings, since the count is never reset.
                            if (mTriggerShowCount++ > 0) {
                                //用户选择了禁止弹出提示，OpenProjectSettings应用信息设置（也就是设置手动开启权限的入口）
                                OpenProjectSettings(activity);
                            }else{
                                // Reported to both centers, as with a plain denial.
                                checkStoragePermissionResult(-1);
                                ShareCenter.checkStoragePermissionResult(-1);

                            }
                        } else {
                            //用户选择了禁止弹出提示，OpenProjectSettings应用信息设置（也就是设置手动开启权限的入口）
                            OpenProjectSettings(activity);
                        }
                    } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        //检测保存存储权限结果
                        checkStoragePermissionResult(-1);
                        ShareCenter.checkStoragePermissionResult(-1);
                        // Recording a plain denial means the next "don't ask again" result reports
                        // failure once before later ones open settings; without a prior plain
                        // denial, that case opens settings at once and sends no result. An empty
                        // grantResults while the rationale is still allowed reaches neither branch
                        // and reports nothing.
                        mIsTriggerDenied = true;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Retries parked work when the activity resumes with permission now held, e.g. after the
     * settings page. It needs a parked listener, and parked image bytes take priority over a
     * parked video path.
     */
    public static void onResume(Activity pActivity) {
        //判空
        if (pActivity == null) {
            return;
        }
        //检测SD卡读写权限是否通过
        if (pActivity != null && null != mCurListener && Tools.checkPermission(pActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            //恢复图片存储逻辑
            if(mCurBitMapByteData != null && mCurBitMapByteData.length > 0){
                LogCenter.eTest("恢复图片存储逻辑");
                saveImageToGallery(pActivity, mCurBitMapByteData, mCurListener);
            }else if (!TextUtils.isEmpty(mVideoPath)) {
                //恢复视频存储逻辑
                LogCenter.eTest("恢复视频存储逻辑");
                saveVideoToGallery(mVideoPath, pActivity, mCurListener);
            }
        }
    }

    //保存图片
    public static boolean saveImage(Activity pActivity, byte[] pByteData) {
        // Returns false on IOException or bytes that don't decode. byteToBitMap also clears the
        // pending image bytes.
        boolean res = false;
        try {
            Bitmap bmp = byteToBitMap(pByteData);
            // The file name is the current time in milliseconds plus .jpg; a bitmap that didn't
            // decode short-circuits to false without writing.
            res = bmp != null && saveImage(pActivity, bmp, System.currentTimeMillis() + ".jpg");
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return res;
    }

    public static void saveImageToGallery(Activity pActivity, byte[] pByteData, OnStorageListener pListener) {
        // The listener is stored before any check so that a parked save can still report through
        // it after the permission request.
        mCurListener = pListener;
        if(pActivity != null)
        {
            //检测SD卡读写权限
            if(Tools.checkPermission(pActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // 图片保存结果：0 成功，1 失败
                int err = 1;
                // saveImage also clears the parked bytes, so a later onResume won't repeat this
                // save.
                if(saveImage(pActivity, pByteData)){
                    err = 0;
                }
                // pListener is the object just stored in mCurListener; with a null listener the
                // result is dropped.
                if(pListener != null)
                {
                    mCurListener.onStorageResult(err);
                    mCurListener = null;
                }
            }else {
                //触发权限申请动作
                getPermission(pActivity);
                // The bytes and activity are parked after the request is issued; the permission
                // answer arrives later through onRequestPermissionsResult, by which time these
                // fields are set.
                mCurBitMapByteData =  pByteData;
                mCurActivity = pActivity;
            }
        }else {
            // With no activity nothing can be saved, so failure (1) is reported directly.
            if(pListener != null)
            {
                mCurListener.onStorageResult(1);
                mCurListener = null;
            }
        }
    }

    public static void saveVideoToGallery(String pVideoPath, Activity pActivity, OnStorageListener pListener) {
        // Path, activity and listener are stored first so a permission grant or onResume can
        // replay this save.
        mCurListener = pListener;
        mVideoPath = pVideoPath;
        mCurActivity = pActivity;
        // A null activity ends here with no result sent, leaving the path and listener parked.
        if(pActivity == null){
            return;
        }
        //检测SD卡读写权限
        if(Tools.checkPermission(pActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // An empty path reports 0, which means failure for video saves, and clears all parked
            // video state.
            if(TextUtils.isEmpty(pVideoPath)){
                mCurListener.onStorageResult(0);
                mCurListener = null;
                mVideoPath = null;
                mCurActivity = null;
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The app's "app_name" string becomes the gallery subfolder, giving
                // Movies/<app_name>.
                String appName = pActivity.getResources().getString(ResourcesHelper.getStringId(pActivity, "app_name"));
                ContentResolver resolver = pActivity.getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.Video.Media.DISPLAY_NAME, String.format("%s.mp4", System.currentTimeMillis()));
                contentValues.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                contentValues.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + "/" + appName);

                boolean res = false;
                // A null insert result makes requireNonNull throw a NullPointerException; the
                // IOException catches below don't handle it, so it leaves this method.
                Uri contentUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
                //关闭流
                try(OutputStream outputStream = resolver.openOutputStream(Objects.requireNonNull(contentUri));
                    FileInputStream fileInputStream = new FileInputStream(pVideoPath)){
                    // A null output stream skips the copy and leaves res false.
                    if (outputStream != null && fileInputStream != null) {
                        // The file is copied in 1 KB chunks rather than read whole; res becomes
                        // true only after the loop reaches end of file without an exception.
                        byte[] buffer = new byte[1024];
                        int byteCount = 0;
                        while ((byteCount = fileInputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, byteCount);
                        }
                        res = true;
                    }
                }catch (FileNotFoundException e){
                    e.printStackTrace();
                    res = false;
                }catch (IOException e){
                    e.printStackTrace();
                    res = false;
                }
                if(contentUri != null && contentUri.getPath() != "" && res)
                {
                    // Video results use 1 for success and 0 for failure, the reverse of
                    // saveImageToGallery.
                    mCurListener.onStorageResult(1);
                    mCurListener = null;
                }else
                {
                    // The failed copy's entry is removed so no empty video stays in the gallery.
                    resolver.delete(contentUri, null, null);
                    mCurListener.onStorageResult(0);
                    mCurListener = null;
                }
                // Clearing the path keeps onResume from repeating this save; the parked activity
                // stays set.
                mVideoPath = null;
                return;
            } else {
                // Below Android 10 the video is copied as a file into <external storage
                // root>/<app_name>/ and then scanned.
                File file = new File(pVideoPath);
                if (file.exists()) {
                    File destDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + pActivity.getResources().getString(ResourcesHelper.getStringId(pActivity, "app_name")) + File.separator);
                    if (!destDir.exists()) {
                        destDir.mkdir();
                    }
                    // The copy is named with the current time in milliseconds, e.g. 1234.mp4.
                    File dest = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + pActivity.getResources().getString(ResourcesHelper.getStringId(pActivity, "app_name")) + File.separator + System.currentTimeMillis() + ".mp4");
                    if (Tools.copyFile(pVideoPath, dest.getAbsolutePath())) {
                        // Success is reported only from the scan callback, so on this path the
                        // listener hears back once the scan completes, not when this method
                        // returns.
                        scanFile(dest, pActivity, scanResult -> {
                            mCurListener.onStorageResult(1);
                            mCurListener = null;
                        });
                    }else{
                        mCurListener.onStorageResult(0);
                        mCurListener = null;
                    }
                }else{
                    // A missing source file reports 0 (failure).
                    mCurListener.onStorageResult(0);
                    mCurListener = null;
                }
                // The path is cleared at once, even while the scan callback is still pending.
                mVideoPath = null;
            }
        }else if(pActivity != null) {
            //触发权限申请动作
            getPermission(pActivity);
        }
    }

    //通知媒体库扫描文件
    public static void scanFile(File file, Context context, OnScannerListener listener) {
        // The callback ignores the scanned path and URI and always reports 1 to the listener.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, (String path, Uri uri) -> {
            listener.onScanResult(1);
        });
    }

    /**
     * From Android 10, the image is written into MediaStore under Pictures/<app_name>. Below 10,
     * it is written as a file named imageFileName in the public Pictures/<app_name> folder. A null
     * bitmap throws on compress.
     */
    public static boolean saveImage(Activity pActivity, Bitmap bitmap, @NonNull String imageFileName) throws IOException {
        boolean saved = false;
        String appName = pActivity.getResources().getString(ResourcesHelper.getStringId(pActivity, "app_name"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = pActivity.getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, imageFileName);
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + appName);
            // As in saveVideoToGallery, a null insert result throws from requireNonNull rather
            // than returning false.
            Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            try (OutputStream fos = resolver.openOutputStream(Objects.requireNonNull(imageUri))) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            }
            // saved becomes true once the stream closes without an exception; the return value of
            // compress isn't consulted.
            saved = true;
        } else {
            File imageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + "/" + appName);
            //检测文件夹是否存在，不存在则创建
            if (!imageDir.exists())
            {
                // mkdir creates only the last folder level; if it fails, false is returned and
                // nothing is written.
                if(!imageDir.mkdir())
                {
                    return false;
                }
            }
            File file = new File(imageDir, imageFileName);
            try (FileOutputStream fos = new FileOutputStream(file)) {
                // Opening the FileOutputStream has already created the file, so this check is true
                // whenever the open succeeded, and saved is set before compress runs.
                if (file.exists()) {
                    saved = true;
                }
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            }
            // The scan is asked for once the image is written.
            Uri uri = Uri.fromFile(file);
            pActivity.getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        }
        return saved;
    }

}
