// Stand-in for the Tencent iLive SDK's ILiveRoomManager: the devices of the room this process is
// in, and pushing its stream out. There are no devices: the switches do nothing but remember the
// camera id, and a push succeeds on the main thread with a placeholder address (nothing is
// served there).
package com.tencent.ilivesdk.core;

import android.os.Handler;
import android.os.Looper;

import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.data.ILivePushRes;
import com.tencent.ilivesdk.data.ILivePushUrl;

import java.util.Collections;

public class ILiveRoomManager {

    private static final ILiveRoomManager instance = new ILiveRoomManager();

    private int curCameraId;
    private long lastChannel;

    private ILiveRoomManager() {
    }

    public static ILiveRoomManager getInstance() {
        return instance;
    }

    public int getCurCameraId() {
        return curCameraId;
    }

    public int enableCamera(int cameraId, boolean enable) {
        curCameraId = cameraId;
        return 0;
    }

    public int enableMic(boolean enable) {
        return 0;
    }

    public int enableSpeaker(boolean enable) {
        return 0;
    }

    public void startPushStream(ILivePushOption option, final ILiveCallBack<ILivePushRes> callBack) {
        final long channel = ++lastChannel;
        final ILivePushRes res = new ILivePushRes(channel, Collections.singletonList(
                new ILivePushUrl("http://live.example/" + channel + ".m3u8")));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(res);
            }
        });
    }

    public void stopPushStream(long chnlId, final ILiveCallBack callBack) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(null);
            }
        });
    }
}
