/*
 * Date helpers; it formats the current time with any SimpleDateFormat pattern, such as
 * dateFormatYMD.
 */
package com.calvario.yyt.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具。
 */
public class DateUtils {

    /** 年-月-日 */
    public static final String dateFormatYMD = "yyyy-MM-dd";

    /** 按格式返回当前日期 */
    public static String getCurrentDate(String format) {
        // A new formatter is made on each call, so calls share no state. An invalid pattern throws
        // IllegalArgumentException.
        return new SimpleDateFormat(format).format(new Date());
    }
}
