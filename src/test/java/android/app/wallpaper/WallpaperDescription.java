// Stand-in, on the test class path only, for the Android 16 class that Robolectric's wallpaper
// shadow names: Android 15 (SDK 35) has no such class, so without it no WallpaperManager can be made.
package android.app.wallpaper;

public final class WallpaperDescription {
}
