// Stand-in for the QQ SDK's result listener (com.tencent.tauth), the type of LoginSdk.iUiListener
// that User/LoginActivity hands to Tencent.onActivityResultData; LoginSdk and ShareSdk implement it.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
