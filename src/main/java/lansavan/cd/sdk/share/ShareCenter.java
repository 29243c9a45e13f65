/*
 * Shares a local image or video through the system share sheet built with Share2, and reports
 * share, permission and video-generation outcomes to Unity through SDKManager. The share methods
 * first check write-storage permission. When it is missing, they park the path, content type and
 * activity in static fields and ask StorageCenter to request it; that request's result
 * (checkStoragePermissionResult) or a later onResume then replays the share from those fields.
 * From Android 10 the media is first copied into MediaStore and the new content URI is shared;
 * below that, the original file's URI is shared. Share completion comes back through
 * onActivityResult, told apart by the two request codes.
 */
package lansavan.cd.sdk.share;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.lansavan.video.MediaCodecVideo;

import gdut.bsx.share2.FileUtil;
import gdut.bsx.share2.Share2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Objects;

import lansavan.cd.sdk.SDKManager;
import lansavan.cd.sdk.log.LogCenter;
import lansavan.cd.sdk.storage.StorageCenter;
import lansavan.cd.sdk.tools.Tools;

public class ShareCenter {
    /**
     * Request codes handed to Share2 so that onActivityResult can tell a finished image share
     * (791) from a video share (792); they must stay distinct for that branch to work.
     */
    public static final int NativeShareRequestCode_Image = 791;
    public static final int NativeShareRequestCode_Video = 792;
    ///当前正在分享的图片或视频路径
    public static String mCurSharePath;
    ///当前正在分享的内容类型
    public static String mCurShareContentType;
    /// 当前Activity
    public static Activity mCurActivity;
    //==================================分享图片逻辑=========================================
    /**
     * 根据图片路径分享图片，此逻辑依赖文件读写权限，无权限时触发安卓权限申请
     * @param pActivity 当前主Activity
     * @param pImagePath 当前分享图片路径
     */
    public static void shareImage(Activity pActivity, String pImagePath) {
        // A null or empty path returns at once, with no result sent to Unity.
        if (TextUtils.isEmpty(pImagePath)) {
            return;
        }
        // Any exception from the share, such as an unreadable file on Android 10 and above or a
        // failed MediaStore insert, is reported to Unity as "0" on OnSharePictureResult. The log
        // line below also runs when the call only asked for permission.
        try {
            //分享图片
            shareNativeImage(pActivity, pImagePath);
            LogCenter.eTest("share imgPath: " + pImagePath);
        }catch (Exception e) {
            e.printStackTrace();
            SDKManager.getInstance().send2Unity("OnSharePictureResult", "0");
        }
    }
    //分享本地图片逻辑，安卓10及以上版本先将图片写入系统相册目录，再进行分享
    public static void shareNativeImage(@Nullable Activity pActivity, @Nullable String pMediaPath) throws IOException {
        //检测SD卡读写权限
        if(Tools.checkPermission(pActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // The share runs only when permission is already held; otherwise the else branch parks
            // this request for replay.
            Uri uri = null;
            // From Android 10 the file is decoded to a Bitmap and re-encoded into a new MediaStore
            // image, so the shared URI points to a gallery copy rather than the source file. A
            // file that doesn't decode leaves bitmap null, and the compress call below then
            // throws, which shareImage reports as "0".
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Bitmap bitmap;
                try (FileInputStream inputStream = new FileInputStream(pMediaPath)) {
                    bitmap = BitmapFactory.decodeStream(inputStream);
                }
                ContentValues contentValues = new ContentValues();
                ContentResolver contentResolver = pActivity.getContentResolver();
                // Names use the current time in milliseconds, e.g. share_1234.jpg, so each share
                // adds a new gallery entry instead of reusing one.
                contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, String.format("share_%s.jpg", System.currentTimeMillis()));
                contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                // Placed directly in Pictures, whereas StorageCenter saves under
                // Pictures/<app_name>.
                contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                // A null insert result makes requireNonNull throw a NullPointerException, which
                // shareImage turns into a "0" result.
                uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                try (OutputStream outputStream = contentResolver.openOutputStream(Objects.requireNonNull(uri))) {
                    // Quality 100 re-encodes the source as JPEG whatever its original format was.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                }
            }else {
                // Below Android 10 no copy is made; the original file is shared through a URI
                // built by FileUtil.
                uri = FileUtil.getFileUri(pActivity, "image/*", new File(pMediaPath));
            }
            // A null URI skips the share sheet without telling Unity, yet the pending path below
            // is still cleared.
            if (uri != null) {
                Share2.Builder builder = new Share2.Builder(pActivity);
                builder.setContentType("image/*");
                builder.setOnActivityResult(NativeShareRequestCode_Image);
                builder.setShareFileUri(uri);
                builder.setTitle("Share Image");
                builder.build().shareBySystem();
            }
            // Clearing the pending path stops onResume from replaying a share that has already
            // been shown; the content type and activity fields are left as they are.
            mCurSharePath = null;
        }else{
            //触发权限申请动作
            mCurShareContentType = "image/*";
            mCurSharePath = pMediaPath;
            mCurActivity = pActivity;
            // The answer arrives at StorageCenter.onRequestPermissionsResult, which calls
            // checkStoragePermissionResult here with 1 or -1.
            StorageCenter.getPermission(pActivity);
        }
    }
    //分享本地视频逻辑，安卓10及以上版本先将视频写入系统视频目录，再进行分享
    public static void shareNativeVideo(@Nullable Activity pActivity, @Nullable String pMediaPath) throws IOException {
        //检测SD卡读写权限
        if(Tools.checkPermission(pActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Uri uri = null;
            // From Android 10 the whole video is read into memory by Tools.readFile and written in
            // one call to a new MediaStore entry under Movies; unlike the image path, nothing is
            // decoded or re-encoded.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                byte[] b = Tools.readFile(new File(pMediaPath));
                ContentValues contentValues = new ContentValues();
                ContentResolver contentResolver = pActivity.getContentResolver();
                contentValues.put(MediaStore.Video.Media.DISPLAY_NAME, String.format("share_%s.mp4", System.currentTimeMillis()));
                contentValues.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                contentValues.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);
                uri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
                OutputStream outputStream = contentResolver.openOutputStream(Objects.requireNonNull(uri));
                outputStream.write(b);
                Objects.requireNonNull(outputStream).close();
            }else {
                // Below Android 10 the original video file is shared through FileUtil's URI.
                uri = FileUtil.getFileUri(pActivity, "video/*", new File(pMediaPath));
            }
            if (uri != null) {
                Share2.Builder builder = new Share2.Builder(pActivity);
                builder.setContentType("video/*");
                // Ties the result to the video branch of onActivityResult.
                builder.setOnActivityResult(NativeShareRequestCode_Video);
                builder.setShareFileUri(uri);
                builder.setTitle("Share Video");
                builder.build().shareBySystem();
            }
            // Cleared for the same reason as in shareNativeImage.
            mCurSharePath = null;
        }else{
            //触发权限申请动作
            mCurShareContentType = "video/*";
            mCurSharePath = pMediaPath;
            mCurActivity = pActivity;
            StorageCenter.getPermission(pActivity);
        }
    }
    //==================================分享视频逻辑=========================================

    public static void GenerateVideoUnity(Activity pActivity, String pCfgPath, String pCdResPath, int pGifFPS, String pVideoPath){
        // Turns the generator's callbacks into Unity messages: OnCreateVideoResult on finish and
        // OnCreateVideoProgress for each progress report.
        MediaCodecVideo.IMuxerListener listener = new MediaCodecVideo.IMuxerListener() {

            @Override
            public void OnFinish(int pErr, String pInfo) {

                String err = "0";
                // An error code of 0 means success and is sent as "1"; any other code is sent as
                // "0", and pInfo is only logged.
                if (pErr == 0){
                    err = "1";
                }
                SDKManager.getInstance().send2Unity("OnCreateVideoResult", err);
                LogCenter.eTest("generate video info: ="+pInfo);
            }

            @Override
            public void OnProgress(float progress) {
                String value = String.valueOf(progress);
                if (value == null || value.isEmpty()){
                    return;
                }
                // The float is sent as its decimal text, e.g. 0.5f becomes "0.5".
                SDKManager.getInstance().send2Unity("OnCreateVideoProgress", value);
            }
        };
        // Starts generation with the config path, resource path, GIF frame rate, output path and
        // the listener; results come back only through the listener's callbacks.
        MediaCodecVideo.GetInstance().d(pActivity, pCfgPath, pCdResPath, pGifFPS, pVideoPath, listener);
        LogCenter.eTest("generate video");
    }

    /**
     * 根据视频路径分享视频，此逻辑依赖文件读写权限，无权限时触发安卓权限申请
     * @param pActivity 当前主Activity
     * @param pVideoPath 当前分享视频路径
     */
    public static void shareVideo(Activity pActivity, String pVideoPath) {
        // A null or empty path returns with no result sent.
        if (TextUtils.isEmpty(pVideoPath)) {
            return;
        }
        try {
            //分享视频
            shareNativeVideo(pActivity, pVideoPath);
            LogCenter.eTest("share imgPath: " + pVideoPath);
        }catch (Exception e) {
            e.printStackTrace();
            // Exceptions from the share are reported as "0" on OnShareVideoResult.
            SDKManager.getInstance().send2Unity("OnShareVideoResult", "0");
        }
    }

    /**
     * 检测保存存储权限结果
     * @param pAuthorityState 当前权限值
     */
    public static void checkStoragePermissionResult(int pAuthorityState)
    {
        // StorageCenter calls this for every result of its shared request code. mCurActivity is
        // only set when a share waited for permission, so a grant made for a gallery save replays
        // nothing and sends nothing. Exceptions are printed and nothing is sent to Unity.
        try {
            ///手动授权后继续当前分享逻辑
            if(pAuthorityState == 1
                    && mCurActivity != null){
                // Replays the parked share with the stored activity and path; the stored content
                // type picks the image or video method.
                if(!mCurShareContentType.isEmpty() && !mCurSharePath.isEmpty()) {
                    if (mCurShareContentType == "image/*") {
                        shareNativeImage(mCurActivity, mCurSharePath);
                    } else if (mCurShareContentType == "video/*") {
                        shareNativeVideo(mCurActivity, mCurSharePath);
                    }
                }
            }else if(pAuthorityState != 1) {
                // A denial is reported per pending type: "2" on OnSharePictureResult for images,
                // and an empty payload on OnShareVideoResult for anything else, including when no
                // share was pending.
                if(mCurShareContentType == "image/*") {
                    SDKManager.getInstance().send2Unity("OnSharePictureResult", "2");
                }else
                {
                    SDKManager.getInstance().send2Unity("OnShareVideoResult", "");
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Handles results for the two Share2 request codes. An image share sends an empty payload on
     * OnSharePictureResult, and a video share sends "1" on OnShareVideoResult. resultCode and data
     * are not read, so a cancelled share is reported the same way.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == NativeShareRequestCode_Image) {
            SDKManager.getInstance().send2Unity("OnSharePictureResult", "");
        }else if (requestCode == NativeShareRequestCode_Video) {
            SDKManager.getInstance().send2Unity("OnShareVideoResult", "1");
        }
    }

    /**
     * 恢复分享本地视频或者图片
     * @param pActivity 当前主Activity
     */
    public static void onResume(Activity pActivity) {
        if (pActivity == null) {
            return;
        }

        //检测SD卡读写权限是否通过
        if(pActivity != null && !TextUtils.isEmpty(mCurSharePath) && Tools.checkPermission(pActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            //恢复分享逻辑
            if (mCurShareContentType == "video/*") {
                LogCenter.eTest("恢复视频分享逻辑");
                try {
                    shareNativeVideo(pActivity, mCurSharePath);
                } catch (IOException e) {
                    // Only IOException is caught here; runtime exceptions such as a failed
                    // MediaStore insert propagate to the caller, and no Unity result is sent.
                    e.printStackTrace();
                }
            }else
            {
                LogCenter.eTest("恢复图片分享逻辑");
                try {
                    shareNativeImage(pActivity, mCurSharePath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
