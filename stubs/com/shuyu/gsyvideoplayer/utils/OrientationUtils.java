// Stand-in for GSYVideoPlayer's OrientationUtils (not the library): turns the activity between
// portrait and landscape on request.
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class OrientationUtils {
    private final Activity mActivity;
    private int mScreenType = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    /**
     * The player argument is ignored here; the library keeps it and consults it when the
     * orientation changes.
     */
    public OrientationUtils(Activity activity, StandardGSYVideoPlayer player) { mActivity = activity; }

    /** Switches landscape to portrait and anything else to landscape. */
    public void resolveByClick() {
        mScreenType = mScreenType == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        mActivity.setRequestedOrientation(mScreenType);
    }

    /** The orientation last asked for, as an ActivityInfo.SCREEN_ORIENTATION_* value. */
    public int getScreenType() { return mScreenType; }

    /** No sensor listener is registered by this stand-in, so there is nothing to release. */
    public void releaseListener() { }
}
