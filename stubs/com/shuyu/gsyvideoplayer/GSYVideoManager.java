// Stand-in for GSYVideoPlayer's GSYVideoManager (not the library). No media player exists here, so
// there is nothing to configure or release.
package com.shuyu.gsyvideoplayer;

import com.shuyu.gsyvideoplayer.model.VideoOptionModel;

import java.util.List;

public class GSYVideoManager {
    private static final GSYVideoManager INSTANCE = new GSYVideoManager();

    public static GSYVideoManager instance() { return INSTANCE; }

    /** The options are for a native player, which this stand-in does not have. */
    public void setOptionModelList(List<VideoOptionModel> list) { }

    public static void releaseAllVideos() { }
}
