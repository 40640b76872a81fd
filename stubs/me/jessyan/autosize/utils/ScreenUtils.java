// Stand-in for AndroidAutoSize (me.jessyan.autosize), not the library.
package me.jessyan.autosize.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtils {

    /**
     * Width and height of the display in pixels.
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }
}
