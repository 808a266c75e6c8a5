package android.app.wallpaper;

/**
 * Test classpath only: Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class in its methods,
 * and the SDK 35 android-all has no such class, so WallpaperManager could not load under Robolectric at all.
 */
public final class WallpaperDescription {
}
