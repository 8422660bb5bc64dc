/*
 * Cleans up the text of a server response before callers parse it.
 */
package com.calvario.yyt.utils;

/**
 * 网络返回内容处理。
 */
public class HttpUtils {

    /**
     * 取出返回的文本内容：去掉首尾空白和UTF-8的BOM，null返回空串。
     */
    public static String getTextResponse(String response) {
        if (response == null) {
            return "";
        }
        String text = response.trim();
        // trim() does not remove U+FEFF, so the byte-order mark is checked after trimming and one
        // character is cut off.
        if (text.startsWith("\uFEFF")) {
            text = text.substring(1);
        }
        return text;
    }
}
