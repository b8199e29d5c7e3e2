/*
 * Placeholder, not the platform class: Robolectric 4.18.1's ShadowWallpaperManager names
 * android.app.wallpaper.WallpaperDescription, a class of SDK 36 that SDK 35 lacks, so every use
 * of the phone's WallpaperManager failed with NoClassDefFoundError. This empty class lets the
 * shadow load; nothing here calls it.
 */
package android.app.wallpaper;

public class WallpaperDescription {
}
