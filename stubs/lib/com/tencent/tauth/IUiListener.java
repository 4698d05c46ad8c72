// Stand-in for the QQ Connect SDK: the callbacks of a login or user-info call; exactly one is called.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
