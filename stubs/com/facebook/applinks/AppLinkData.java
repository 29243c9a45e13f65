// Stand-in for Facebook deferred app links (AppLinkData): no link waits unless the host set one
// in waitingTargetUri; a fetch hands it out once.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

public class AppLinkData {
    public static Uri waitingTargetUri;
    private final Uri targetUri;

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    public static void fetchDeferredAppLinkData(Context context, CompletionHandler handler) {
        Uri uri;
        synchronized (AppLinkData.class) {
            uri = waitingTargetUri;
            waitingTargetUri = null;
        }
        handler.onDeferredAppLinkDataFetched(uri == null ? null : new AppLinkData(uri));
    }

    public Uri getTargetUri() {
        return targetUri;
    }
}
