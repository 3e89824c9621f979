/*
 * Stand-in for the EMUI framework class android.app.AbsWallpaperManager; only its blur-wallpaper
 * callback type is used (see com.huawei.android.app.WallpaperManagerEx).
 */
package android.app;

public abstract class AbsWallpaperManager {
    /** Told when the (blurred) wallpaper has changed. */
    public interface IBlurWallpaperCallback {
        void onBlurWallpaperChanged();
    }
}
