// Stand-in for the Tencent live SDK's ILVLiveManager: live rooms kept in this process, with the
// ids of the users (ILiveLoginManager) in each. Creating a room that exists fails with 10021;
// joining always succeeds (and makes the room if it is missing); quitting leaves the room this
// process entered last, and a room that nobody is in any more is gone. Callbacks come on the
// main thread.
package com.tencent.livesdk;

import android.os.Handler;
import android.os.Looper;

import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.core.ILiveLoginManager;
import com.tencent.ilivesdk.view.AVRootView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ILVLiveManager {

    private static final ILVLiveManager instance = new ILVLiveManager();

    private final Map<Integer, Set<String>> rooms = new HashMap<>();
    private Integer curRoom;

    private ILVLiveManager() {
    }

    public static ILVLiveManager getInstance() {
        return instance;
    }

    /** Accepted; no video is drawn into the view. */
    public void setAvVideoView(AVRootView view) {
    }

    public int createRoom(int roomId, ILVLiveRoomOption option, final ILiveCallBack callBack) {
        synchronized (this) {
            if (rooms.containsKey(roomId)) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onError("ILVLiveManager", 10021, "room already exists");
                    }
                });
                return 0;
            }
            enter(roomId);
        }
        return succeed(callBack);
    }

    public int joinRoom(int roomId, ILVLiveRoomOption option, ILiveCallBack callBack) {
        synchronized (this) {
            enter(roomId);
        }
        return succeed(callBack);
    }

    public int quitRoom(ILiveCallBack callBack) {
        synchronized (this) {
            if (curRoom != null) {
                Set<String> users = rooms.get(curRoom);
                if (users != null) {
                    users.remove(ILiveLoginManager.getInstance().getMyUserId());
                    if (users.isEmpty()) {
                        rooms.remove(curRoom);
                    }
                }
                curRoom = null;
            }
        }
        return succeed(callBack);
    }

    private void enter(int roomId) {
        Set<String> users = rooms.get(roomId);
        if (users == null) {
            users = new HashSet<>();
            rooms.put(roomId, users);
        }
        users.add(ILiveLoginManager.getInstance().getMyUserId());
        curRoom = roomId;
    }

    private static int succeed(final ILiveCallBack callBack) {
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(0);
            }
        });
        return 0;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
