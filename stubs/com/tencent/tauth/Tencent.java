// Stand-in for the QQ Connect SDK (com.tencent.tauth), not the SDK: the app is registered with no
// QQ service, so every share ends in onError.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {
    private static final int ERROR_NOT_REGISTERED = -6;
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context, String authorities) {
        return new Tencent(appId);
    }

    /**
     * Does nothing here; the SDK records whether the user has granted the app its privacy
     * permission.
     */
    public static void setIsPermissionGranted(boolean granted, String model) {
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        notRegistered(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        notRegistered(listener);
    }

    private void notRegistered(IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(ERROR_NOT_REGISTERED, "app not registered", "appId " + appId));
        }
    }
}
