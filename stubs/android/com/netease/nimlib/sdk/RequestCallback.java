// Stand-in for the NetEase IM SDK (com.netease.nimlib.sdk): callback of a service call, run on the main thread.
package com.netease.nimlib.sdk;

public interface RequestCallback<T> {
    void onSuccess(T param);

    void onFailed(int code);

    void onException(Throwable exception);
}
