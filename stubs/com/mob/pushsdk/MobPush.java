// Stand-in for MobPush (com.mob.pushsdk), not the SDK: the device is not registered with any push
// service, so no message ever arrives.
package com.mob.pushsdk;

import java.util.ArrayList;
import java.util.List;

public class MobPush {
    private static final List<MobPushReceiver> receivers = new ArrayList<>();

    public static void setShowBadge(boolean show) {
    }

    /**
     * The alias is dropped here, where MobPush registers it with its push service.
     */
    public static void setAlias(String alias) {
    }

    public static void setBadgeCounts(int count) {
    }

    /**
     * Not registered: the id is null.
     */
    public static void getRegistrationId(MobPushCallback<String> callback) {
        callback.onCallback(null);
    }

    /**
     * No connection to a push service.
     */
    public static void checkTcpStatus(MobPushCallback<Boolean> callback) {
        callback.onCallback(false);
    }

    public static void addPushReceiver(MobPushReceiver receiver) {
        receivers.add(receiver);
    }
}
