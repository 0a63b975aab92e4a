package velleren.brembp.bodyshapethinfatslim.utils;

import android.content.Context;

public class DisplayUtils {

    /**
     * Scales by the screen density, so 2 dp is 2 px at mdpi and 6 px at xxhdpi.
     */
    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
