/*
 * Carries a single flag for showing the map in 3D; it defaults to false.
 */
package com.belrerio.mema.eventbus;

/**
 * 切换地图样式
 */
public class ChangeMapFaceEvent {
    private boolean isShow3d;

    public boolean isShow3d() {
        return isShow3d;
    }

    public void setShow3d(boolean show3d) {
        isShow3d = show3d;
    }
}
