// Stand-in for the Tencent iLive SDK's ILiveCallBack: the answer of an iLive request.
package com.tencent.ilivesdk;

public interface ILiveCallBack<T> {

    void onSuccess(T data);

    void onError(String module, int errCode, String errMsg);
}
