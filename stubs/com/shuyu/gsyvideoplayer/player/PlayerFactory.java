// Stand-in for GSYVideoPlayer's PlayerFactory (not the library): remembers the chosen player kind.
package com.shuyu.gsyvideoplayer.player;

public class PlayerFactory {
    private static Class<?> sPlayManager;

    public static void setPlayManager(Class<?> playManager) { sPlayManager = playManager; }
}
