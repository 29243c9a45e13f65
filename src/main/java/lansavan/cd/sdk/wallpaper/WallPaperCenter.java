package lansavan.cd.sdk.wallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import lansavan.cd.sdk.log.LogCenter;

public class WallPaperCenter {

    /**
     * Sets the image file at path as the system wallpaper. False when the file does not decode as
     * an image or the system refuses it.
     */
    public static boolean SetWallPapar(String path, Activity activity) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            LogCenter.e("wallpaper image can't be decoded: " + path);
            return false;
        }
        try {
            WallpaperManager.getInstance(activity).setBitmap(bitmap);
            return true;
        } catch (Exception e) {
            LogCenter.e("set wallpaper failed: " + e.getMessage());
            return false;
        }
    }
}
