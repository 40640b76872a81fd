// Stand-in for MobPush (com.mob.pushsdk), not the SDK.
package com.mob.pushsdk;

public interface MobPushCallback<T> {
    void onCallback(T data);
}
