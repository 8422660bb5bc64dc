/*
 * Behaves the same as EditTextWithDel; only the two-argument constructor is forwarded.
 */
package com.calvario.yyt.ui.weight;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 可一键清空的输入框，与EditTextWithDel相同。
 */
public class ClearEditText extends EditTextWithDel {

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
