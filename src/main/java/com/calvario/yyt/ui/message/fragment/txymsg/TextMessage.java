/*
 * Text-only Message that either wraps a received TIMMessage or builds an outgoing one holding a
 * single text element, and summarises by joining its text elements.
 */
package com.calvario.yyt.ui.message.fragment.txymsg;

import com.tencent.TIMElemType;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

/**
 * 文本消息
 */
public class TextMessage extends Message {

    public TextMessage(TIMMessage message) {
        this.message = message;
    }

    /**
     * 新建一条要发送的文本消息
     */
    public TextMessage(String s) {
        message = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(s);
        message.addElement(elem);
    }

    @Override
    public String getSummary() {
        StringBuilder result = new StringBuilder();
        // Non-text elements are skipped and text ones are joined without a separator, e.g. "Hi"
        // and " there" give "Hi there"; with no elements the result is an empty string.
        for (int i = 0; i < message.getElementCount(); ++i) {
            if (message.getElement(i).getType() == TIMElemType.Text) {
                result.append(((TIMTextElem) message.getElement(i)).getText());
            }
        }
        return result.toString();
    }
}
