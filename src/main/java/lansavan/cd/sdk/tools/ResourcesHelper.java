/*
 * Resolves resource IDs at run time from a name and a type folder in the app's own package, with
 * all three public lookups going through one getIdentifier call.
 */
package lansavan.cd.sdk.tools;

import android.content.Context;

/**
 * Looks the app's resources up by name; 0 when there is none.
 */
public class ResourcesHelper {

    public static int getStringId(Context context, String name) {
        return getId(context, name, "string");
    }

    public static int getDrableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    public static int getMipMapId(Context context, String name) {
        return getId(context, name, "mipmap");
    }

    private static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
