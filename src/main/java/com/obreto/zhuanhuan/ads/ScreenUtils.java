package com.obreto.zhuanhuan.ads;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Screen sizes for ad requests: express ad sizes are asked in dp, image sizes in pixels. The splash
 * ad fills the whole screen, so the real size (with system bars) is used.
 */
public class ScreenUtils {

    private static DisplayMetrics realMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // getRealMetrics counts the status and navigation bars, so the size is the whole screen.
        wm.getDefaultDisplay().getRealMetrics(dm);
        return dm;
    }

    /**
     * Screen width in dp.
     */
    public static float getExpressWidth(Context context) {
        DisplayMetrics dm = realMetrics(context);
        // For example, 1080 px at density 3.0 is 360 dp.
        return dm.widthPixels / dm.density;
    }

    /**
     * Screen width in pixels.
     */
    public static int getImageWidth(Context context) {
        return realMetrics(context).widthPixels;
    }

    /**
     * Screen height in pixels.
     */
    public static int getImageHeight(Context context) {
        return realMetrics(context).heightPixels;
    }

    /**
     * A height in pixels (e.g. from getImageHeight) given in dp.
     */
    public static float getExpressHeight(Context context, int heightPixels) {
        // For example, 2340 px at density 3.0 is 780 dp.
        return heightPixels / realMetrics(context).density;
    }
}
