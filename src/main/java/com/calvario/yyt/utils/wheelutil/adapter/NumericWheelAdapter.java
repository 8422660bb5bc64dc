/*
 * Supplies the items of a numeric wheel: consecutive integers from minValue to maxValue. Each item
 * is formatted with an optional String.format pattern and gets an optional label appended.
 */
package com.calvario.yyt.utils.wheelutil.adapter;

import android.content.Context;

/**
 * 数字滚轮的数据：minValue到maxValue，每项按format格式化并加上label。
 */
public class NumericWheelAdapter {

    private final int minValue;
    private final int maxValue;
    private final String format;
    private String label;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    /** 每项后面显示的单位，例如" 年" */
    public void setLabel(String label) {
        this.label = label;
    }

    public int getItemsCount() {
        // Both ends are included, so minValue 1 and maxValue 12 give 12 items.
        return maxValue - minValue + 1;
    }

    /** 第index项的显示文字 */
    public CharSequence getItemText(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        int value = minValue + index;
        // With format "%02d" and minValue 1, index 0 gives "01", and a label " 年" makes it "01 年".
        // Without a format it gives "1".
        String text = format != null ? String.format(format, value) : Integer.toString(value);
        return label != null ? text + label : text;
    }
}
