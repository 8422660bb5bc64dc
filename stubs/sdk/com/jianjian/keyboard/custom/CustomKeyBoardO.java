// Stand-in for the emoticon keyboard's com.jianjian.keyboard.custom.CustomKeyBoardO (not served
// by any registry): the same input bar as CustomKeyBoard, under the name the follow-up chat uses.
package com.jianjian.keyboard.custom;

import android.content.Context;
import android.util.AttributeSet;

public class CustomKeyBoardO extends CustomKeyBoard {

    public CustomKeyBoardO(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
