package com.zalvotec.ImageSearchActivity.helpers;

import android.app.WallpaperManager;
import android.content.Context;
import android.util.DisplayMetrics;

public class WallpaperHelper {

    /** The size a wallpaper image should have */
    public static class WallpaperSizeInfo {
        /** The widest the wallpaper is used (scrolling home screens use more than the screen) */
        public int idealWidthMax;
        public int idealHeight;
    }

    /** The launcher's desired wallpaper size, at least the screen's longer side both ways */
    public static WallpaperSizeInfo getWallpaperIdealSize(Context context) {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenMax = Math.max(dm.widthPixels, dm.heightPixels);
        WallpaperSizeInfo info = new WallpaperSizeInfo();
        info.idealWidthMax = Math.max(wallpaperManager.getDesiredMinimumWidth(), screenMax);
        info.idealHeight = Math.max(wallpaperManager.getDesiredMinimumHeight(), screenMax);
        return info;
    }
}
