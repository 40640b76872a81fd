// Stand-in for MobPush (com.mob.pushsdk), not the SDK.
package com.mob.pushsdk;

import java.util.HashMap;

/**
 * Only the badge and extras are kept; MobPush's message also carries a title and content.
 */
public class MobPushNotifyMessage {
    private final int androidBadge;
    private final HashMap<String, String> extrasMap;

    public MobPushNotifyMessage(int androidBadge, HashMap<String, String> extrasMap) {
        this.androidBadge = androidBadge;
        this.extrasMap = extrasMap;
    }

    public int getAndroidBadge() {
        return androidBadge;
    }

    public HashMap<String, String> getExtrasMap() {
        return extrasMap;
    }

    @Override
    public String toString() {
        return "MobPushNotifyMessage{badge=" + androidBadge + ", extras=" + extrasMap + "}";
    }
}
