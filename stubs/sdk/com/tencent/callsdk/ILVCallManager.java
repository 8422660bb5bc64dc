// Stand-in for the Tencent call SDK's ILVCallManager: calls between the users of this process.
// Listeners belong to the user logged in (ILiveLoginManager) when they are added. A call made to
// a user reaches that user's incoming listeners; accepting it joins the user to it; hanging up
// or refusing ends it as below. There is no video and no timeout. Listeners are called on the main thread.
package com.tencent.callsdk;

import android.os.Handler;
import android.os.Looper;

import com.tencent.ilivesdk.core.ILiveLoginManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ILVCallManager {

    private static final ILVCallManager instance = new ILVCallManager();

    /** ILVCallListener.onCallEnd's reasons. */
    private static final int END_CANCEL = 1;
    private static final int END_REFUSE = 3;
    private static final int END_HANGUP = 4;

    private final Map<String, List<ILVIncomingListener>> incomingListeners = new HashMap<>();
    private final Map<String, ILVCallNotificationListener> notificationListeners = new HashMap<>();
    private final Map<String, List<ILVCallListener>> callListeners = new HashMap<>();
    private final Map<Integer, Call> calls = new HashMap<>();
    private int lastCallId;

    private static class Call {
        final int id;
        final int type;
        final String sponsor;
        final String userInfo;
        /** Everybody invited. */
        final List<String> targets = new ArrayList<>();
        /** The caller and those who accepted, while they are in the call. */
        final Set<String> joined = new LinkedHashSet<>();
        /** Invited and not answered yet. */
        final Set<String> ringing = new LinkedHashSet<>();

        Call(int id, int type, String sponsor, String userInfo) {
            this.id = id;
            this.type = type;
            this.sponsor = sponsor;
            this.userInfo = userInfo;
        }
    }

    private ILVCallManager() {
    }

    public static ILVCallManager getInstance() {
        return instance;
    }

    /** Keeps the config's notification listener (if it has one) for the current user. */
    public synchronized int init(ILVCallConfig config) {
        if (config.notificationListener != null) {
            notificationListeners.put(me(), config.notificationListener);
        }
        return 0;
    }

    public synchronized int addIncomingListener(ILVIncomingListener listener) {
        listOf(incomingListeners, me()).add(listener);
        return 0;
    }

    public synchronized int addCallListener(ILVCallListener listener) {
        listOf(callListeners, me()).add(listener);
        return 0;
    }

    public synchronized int removeIncomingListener(ILVIncomingListener listener) {
        for (List<ILVIncomingListener> list : incomingListeners.values()) {
            list.remove(listener);
        }
        return 0;
    }

    public synchronized int removeCallListener(ILVCallListener listener) {
        for (List<ILVCallListener> list : callListeners.values()) {
            list.remove(listener);
        }
        return 0;
    }

    /** Calls several users; returns the new call's id. */
    public synchronized int makeMutiCall(List<String> nums, ILVCallOption option) {
        Call call = new Call(++lastCallId, option.callType, me(), option.customParam);
        call.joined.add(call.sponsor);
        calls.put(call.id, call);
        invite(call, nums);
        return call.id;
    }

    /** Invites more users into a call (0, or -1 for an unknown call). */
    public synchronized int inviteUser(int callId, List<String> nums) {
        Call call = calls.get(callId);
        if (call == null) {
            return -1;
        }
        invite(call, nums);
        return 0;
    }

    /** The current user joins the call (0, or -1 for an unknown call). */
    public synchronized int acceptCall(int callId, ILVCallOption option) {
        Call call = calls.get(callId);
        if (call == null) {
            return -1;
        }
        String me = me();
        call.ringing.remove(me);
        call.joined.add(me);
        return 0;
    }

    /**
     * The current user refuses the call (0, or -1 for an unknown call). When nobody else is left to
     * answer and only the caller is in it, the call ends for the caller (reason 3).
     */
    public synchronized int rejectCall(int callId) {
        Call call = calls.get(callId);
        if (call == null) {
            return -1;
        }
        call.ringing.remove(me());
        endIfOver(call, END_REFUSE);
        return 0;
    }

    /**
     * The current user leaves the call and is told it ended (0, or -1 for an unknown call). When the
     * caller leaves before anyone answered, or one user is left with nobody to answer, the call
     * ends for everybody still in it.
     */
    public synchronized int endCall(int callId) {
        Call call = calls.get(callId);
        if (call == null) {
            return -1;
        }
        String me = me();
        int reason = me != null && me.equals(call.sponsor) && call.joined.size() == 1
                ? END_CANCEL : END_HANGUP;
        call.ringing.remove(me);
        call.joined.remove(me);
        end(call, me, reason);
        if (call.joined.isEmpty()) {
            call.ringing.clear();
        }
        endIfOver(call, reason);
        return 0;
    }

    /** Stamps the notification with its sender and time and hands it to its targets' notification listeners. */
    public synchronized int postNotification(final int callId, final ILVCallNotification notification) {
        notification.sender = me();
        notification.timeStamp = System.currentTimeMillis() / 1000;
        for (String target : notification.getTargets()) {
            final ILVCallNotificationListener listener = notificationListeners.get(target);
            if (listener != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRecvNotification(callId, notification);
                    }
                });
            }
        }
        return 0;
    }

    private void invite(final Call call, List<String> nums) {
        for (String num : nums) {
            if (!call.targets.contains(num)) {
                call.targets.add(num);
            }
        }
        long now = System.currentTimeMillis() / 1000;
        for (String num : nums) {
            if (num.equals(call.sponsor) || call.joined.contains(num)) {
                continue;
            }
            call.ringing.add(num);
            for (final ILVIncomingListener listener : new ArrayList<>(listOf(incomingListeners, num))) {
                final ILVIncomingNotification notification =
                        new ILVIncomingNotification(call.sponsor, call.targets, now, call.userInfo);
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNewIncomingCall(call.id, call.type, notification);
                    }
                });
            }
        }
    }

    private void endIfOver(Call call, int reason) {
        if (call.joined.size() == 1 && call.ringing.isEmpty()) {
            end(call, call.joined.iterator().next(), reason);
            call.joined.clear();
        }
        if (call.joined.isEmpty()) {
            calls.remove(call.id);
        }
    }

    private void end(final Call call, String user, final int reason) {
        for (final ILVCallListener listener : new ArrayList<>(listOf(callListeners, user))) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onCallEnd(call.id, reason, "");
                }
            });
        }
    }

    private static <T> List<T> listOf(Map<String, List<T>> map, String user) {
        List<T> list = map.get(user);
        if (list == null) {
            list = new ArrayList<>();
            map.put(user, list);
        }
        return list;
    }

    private static String me() {
        return ILiveLoginManager.getInstance().getMyUserId();
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
