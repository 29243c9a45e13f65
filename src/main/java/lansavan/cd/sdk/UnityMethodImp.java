/*
 * Declares the callbacks the game's activity forwards to the SDK: the lifecycle steps from
 * onCreate to onDestroy, plus new intents, activity and permission results, configuration, window
 * focus and memory events, most mirroring the Activity callback of the same name.
 */
package lansavan.cd.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import androidx.annotation.NonNull;

/**
 * Lifecycle callbacks that the game's activity hands on to the SDK.
 */
public interface UnityMethodImp {

    void onCreate(Activity activity);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onConfigurationChanged(Configuration newConfig);

    void onWindowFocusChanged(boolean b);

    void onTrimMemory();

    void onLowMemory();

    void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);
}
