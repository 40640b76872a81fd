// Stand-in for GSYVideoPlayer's IjkPlayerManager (not the library): only names the player kind; the
// native player is not here.
package com.shuyu.gsyvideoplayer.player;

public class IjkPlayerManager {
}
