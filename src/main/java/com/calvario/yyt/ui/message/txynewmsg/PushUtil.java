/*
 * Turns incoming instant-messaging events into one status-bar notification while the app is in the
 * background. The single instance is created when the class loads, and its constructor registers
 * it with MessageEvent, so each event published there reaches update. update passes each non-null
 * TIMMessage on to PushNotify, which filters it and posts the notification. Every notification
 * uses the same id, so a new one replaces the one before it. The static pushNum counter keeps
 * growing to show how many have arrived, until reset cancels the notification and sets the counter
 * back to zero.
 */
package com.calvario.yyt.ui.message.txynewmsg;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.calvario.yyt.MyApplication;
import com.calvario.yyt.R;
import com.calvario.yyt.ui.MainActivity;
import com.calvario.yyt.ui.message.fragment.txymsg.Message;
import com.calvario.yyt.ui.message.fragment.txymsg.MessageFactory;
import com.tencent.TIMConversationType;
import com.tencent.TIMGroupReceiveMessageOpt;
import com.tencent.TIMMessage;
import com.tencent.qcloud.presentation.event.MessageEvent;

import java.util.Observable;
import java.util.Observer;

/**
 * 新消息提醒的观察者
 */

public class PushUtil  implements Observer {
    /**
     * The instance is created when the class is first used, for example by getInstance, so the
     * observer is registered with MessageEvent from then on.
     */
    private static PushUtil instance = new PushUtil();

    /**
     * Number shown on the notification. It is static, so it belongs to the class, and it only goes
     * back to zero through resetPushNum.
     */
    private static int pushNum = 0;

    /**
     * A fixed id means each notify call replaces the visible notification instead of adding
     * another one.
     */
    private final int pushId = 1;

    public static PushUtil getInstance() {
        return instance;
    }

    private PushUtil() {
        // 添加对messageEvent的监听
        MessageEvent.getInstance().addObserver(this);
    }

    @Override
    public void update(Observable o, Object arg) {
        // 新消息通知
        if (o instanceof MessageEvent) {
            // The cast expects MessageEvent to pass a TIMMessage; any other non-null argument type
            // would throw ClassCastException here.
            TIMMessage message = (TIMMessage) arg;
            if (message != null) {
                PushNotify(message);
            }
        }
    }

    /**
     * 新消息通知
     */
    private void PushNotify(TIMMessage message) {
        if (message == null) {
            return;
        }
        // A notification is posted only when all four checks pass: the app is not in the
        // foreground, the conversation is a group or a one-to-one chat, the message was not sent
        // by this user, and its receive option is not ReceiveNotNotify. For example, a group
        // message that the user muted with ReceiveNotNotify arrives without a notification.
        if (!Foreground.get().isForeground() && (message.getConversation().getType() == TIMConversationType.Group || message.getConversation().getType() == TIMConversationType.C2C)
                && !message.isSelf() && message.getRecvFlag() != TIMGroupReceiveMessageOpt.ReceiveNotNotify) {
            Message msg = MessageFactory.getMessage(message);
            // A null result from MessageFactory skips the notification entirely, and pushNum is
            // not incremented.
            if (msg != null) {
                String contentStr = msg.getSummary();
                String senderName = msg.getSenderProfile().getNickName();

                NotificationManager mNotificationManager = (NotificationManager) MyApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(MyApplication.getContext());
                Intent notificationIntent = new Intent(MyApplication.getContext(), MainActivity.class);
                // CLEAR_TOP together with SINGLE_TOP brings back an existing MainActivity instead
                // of stacking a new copy on top of it.
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                PendingIntent intent = PendingIntent.getActivity(MyApplication.getContext(), 0,
                        notificationIntent, 0);
                // pushNum is pre-incremented inside the chain, so the first notification after a
                // reset shows 1, the next shows 2, and so on.
                mBuilder.setContentTitle(senderName)//设置通知栏标题
                        .setContentText(contentStr) //设置通知栏显示内容
                        .setContentIntent(intent) //设置通知栏点击意图
                        .setTicker(senderName + ":" + contentStr) //通知首次出现在通知栏，带上升动画效果的
                        .setWhen(System.currentTimeMillis())//通知产生的时间，会在通知信息里显示，一般是系统获取到的时间
                        .setDefaults(Notification.DEFAULT_ALL)//获取默认的通知方式，铃声、震动、闪光
                        .setNumber(++pushNum)
                        .setSmallIcon(R.drawable.logo);//设置通知小ICON

                Notification notify = mBuilder.build();
                // AUTO_CANCEL removes the notification when it is tapped, but the tap does not
                // reset pushNum; only reset or resetPushNum do that.
                notify.flags |= Notification.FLAG_AUTO_CANCEL;
                // 参数一：唯一的通知标识；参数二：通知消息。
                mNotificationManager.notify(pushId, notify);
            }
        }
    }

    /**
     * 重置未读计数
     */
    public static void resetPushNum() {
        pushNum = 0;
    }

    public void reset() {
        // 取消通知栏
        NotificationManager notificationManager = (NotificationManager) MyApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling the notification and resetting the counter together means the next
        // notification starts again at 1.
        notificationManager.cancel(pushId);
        resetPushNum();
    }

}
