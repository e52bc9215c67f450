/*
 * Host stand-in (test class path, not part of the app): Robolectric 4.18.1's ShadowWallpaperManager
 * names this SDK 36 class, which the SDK 35 jar lacks, so WallpaperManager could not load without
 * it. Nothing here is called.
 */
package android.app.wallpaper;

/**
 * Empty body, unlike the Android SDK class of this name, which has members.
 */
public final class WallpaperDescription {
}
