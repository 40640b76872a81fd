// Stand-in for the QQ Connect SDK (com.tencent.tauth), not the SDK.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
