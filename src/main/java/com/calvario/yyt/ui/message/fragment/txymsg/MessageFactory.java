/*
 * Turns a raw TIMMessage into a Message by the type of its first element; only text is supported,
 * and null, empty or other-typed messages yield null, which callers must handle.
 */
package com.calvario.yyt.ui.message.fragment.txymsg;

import com.tencent.TIMElemType;
import com.tencent.TIMMessage;

/**
 * 消息工厂：按IM消息的元素类型生成对应的消息，不认识的类型返回null
 */
public class MessageFactory {

    public static Message getMessage(TIMMessage message) {
        if (message == null || message.getElementCount() == 0) {
            return null;
        }
        if (message.getElement(0).getType() == TIMElemType.Text) {
            return new TextMessage(message);
        }
        return null;
    }
}
