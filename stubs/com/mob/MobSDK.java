// Stand-in for MobSDK (com.mob), not the SDK: there is no vendor service here.
package com.mob;

public class MobSDK {

    /**
     * With no service to report the grant to, it completes at once.
     */
    public static void submitPolicyGrantResult(boolean granted, OperationCallback<Void> callback) {
        if (callback != null) {
            callback.onComplete(null);
        }
    }
}
