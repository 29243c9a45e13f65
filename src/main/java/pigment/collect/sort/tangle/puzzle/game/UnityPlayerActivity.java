/*
 * Hosts the Unity player inside a RelativeLayout and forwards each lifecycle step, new intent,
 * activity result, permission result and memory signal it overrides to the SDKManager singleton.
 * Each call is forwarded after the platform's own handling, except onDestroy.
 */
package pigment.collect.sort.tangle.puzzle.game;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import lansavan.cd.sdk.SDKManager;

/**
 * The game's activity: lays out the Unity player and hands the lifecycle to SDKManager.
 */
public class UnityPlayerActivity extends com.unity3d.player.UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The player is wrapped in a layout that is handed to the SDK, so other views can sit over
        // it in this window; the ad tests find their banners there.
        RelativeLayout layout = new RelativeLayout(this);
        layout.addView(mUnityPlayer);
        setContentView(layout);
        // The manager learns the activity before it is given the player and the layout.
        SDKManager.getInstance().onCreate(this);
        SDKManager.getInstance().initUnityPlayer(mUnityPlayer, layout);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SDKManager.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKManager.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKManager.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKManager.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        // The SDK is told before super tears the activity down, so its cleanup still runs against
        // a live activity.
        SDKManager.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first because IntentCenter reads activity.getIntent(); otherwise a push
        // or link arriving while the game runs would be read from the old launch intent.
        setIntent(intent);
        SDKManager.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SDKManager.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        SDKManager.getInstance().onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // The trim level is not passed on, so the SDK gets the same call at every level.
        SDKManager.getInstance().onTrimMemory();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        SDKManager.getInstance().onLowMemory();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SDKManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
