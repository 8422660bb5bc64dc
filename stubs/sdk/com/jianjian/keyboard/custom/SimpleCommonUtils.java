// Stand-in for the emoticon keyboard's com.jianjian.keyboard.custom.SimpleCommonUtils (not
// served by any registry). The stand-in keyboard has no emoticon set, so the edit text needs
// no emoticon filter: initEmoticonsEditText leaves it a plain text field.
package com.jianjian.keyboard.custom;

import com.jianjian.keyboard.widget.EmoticonsEditText;

public final class SimpleCommonUtils {

    public static void initEmoticonsEditText(EmoticonsEditText etContent) {
    }
}
