package lansavan.cd.sdk.storage;

import android.app.Activity;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;

import lansavan.cd.sdk.log.LogCenter;

public class StorageQueryUtil {

    /**
     * Total bytes of the device's internal storage: the storage manager's figure for the primary
     * volume from Oreo on, the data partition's size before. -1 when the query fails.
     */
    public static long queryWithStorageManager(Activity activity) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                StorageStatsManager stats = (StorageStatsManager) activity.getSystemService(Context.STORAGE_STATS_SERVICE);
                return stats.getTotalBytes(StorageManager.UUID_DEFAULT);
            }
            return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
        } catch (Exception e) {
            LogCenter.e("query total storage failed: " + e.getMessage());
            return -1;
        }
    }
}
