// Stand-in for the emoticon keyboard's com.jianjian.keyboard.custom.CustomKeyBoard (not served
// by any registry): a chat input bar built in code, one row of
// [image button][gift button][EmoticonsEditText][send button]. The image and gift buttons call
// the listeners given by setImageBtnListener/setGiftBtnListener; the send button is handed out
// by getBtnSend for the caller's own listener. reset() hides the soft keyboard. The stand-in has
// no voice or emoticon panel, so invisibleType has nothing to hide.
package com.jianjian.keyboard.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jianjian.keyboard.widget.EmoticonsEditText;

public class CustomKeyBoard extends LinearLayout {

    private final Button btnImage;
    private final Button btnGift;
    private final EmoticonsEditText etChat;
    private final Button btnSend;

    public CustomKeyBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        btnImage = new Button(context);
        btnImage.setText("图片");
        btnGift = new Button(context);
        btnGift.setText("门诊");
        etChat = new EmoticonsEditText(context);
        btnSend = new Button(context);
        btnSend.setText("发送");
        addView(btnImage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(btnGift, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(etChat, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(btnSend, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public EmoticonsEditText getEtChat() {
        return etChat;
    }

    public Button getBtnSend() {
        return btnSend;
    }

    public void setImageBtnListener(View.OnClickListener listener) {
        btnImage.setOnClickListener(listener);
    }

    public void setGiftBtnListener(View.OnClickListener listener) {
        btnGift.setOnClickListener(listener);
    }

    public void invisibleType(int type) {
    }

    /** Closes the soft keyboard. */
    public void reset() {
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(etChat.getWindowToken(), 0);
        }
    }
}
