/*
 * Wraps one private preferences file opened by name. The get overloads read straight from the
 * file, while the put overloads only stage values in one editor made at construction, so nothing
 * put is stored or readable until apply() is called.
 */
package lansavan.cd.sdk.persistence;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One preferences file. Values put are kept in an editor until apply() writes them.
 */
public class SharedPreferencesUtils {

    private final SharedPreferences mPreferences;
    private final SharedPreferences.Editor mEditor;

    public SharedPreferencesUtils(Context context, String fileName) {
        mPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // One editor serves every put on this instance; two instances of the same file each commit
        // only what was put through them, when their own apply() runs.
        mEditor = mPreferences.edit();
    }

    public String get(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public long get(String key, long defValue) {
        return mPreferences.getLong(key, defValue);
    }

    public int get(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public boolean get(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public void put(String key, String value) {
        mEditor.putString(key, value);
    }

    public void put(String key, long value) {
        mEditor.putLong(key, value);
    }

    public void put(String key, int value) {
        mEditor.putInt(key, value);
    }

    public void put(String key, boolean value) {
        mEditor.putBoolean(key, value);
    }

    /**
     * Commits every staged value to memory at once and writes the file in the background, so a get
     * right after the call already sees the values.
     */
    public void apply() {
        mEditor.apply();
    }
}
