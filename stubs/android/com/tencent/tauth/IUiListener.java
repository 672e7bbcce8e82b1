// Stand-in for the QQ SDK's callback type (the SDK is not served): the plain interface that
// ShopPortalActivity implements. Nothing here calls it.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError uiError);

    void onCancel();
}
