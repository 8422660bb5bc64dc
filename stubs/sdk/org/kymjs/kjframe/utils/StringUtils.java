// Stand-in for KJFrame's org.kymjs.kjframe.utils.StringUtils (not served by any registry).
package org.kymjs.kjframe.utils;

public final class StringUtils {

    /** True for null, "" and text of blanks only. */
    public static boolean isEmpty(CharSequence input) {
        if (input == null) {
            return true;
        }
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
                return false;
            }
        }
        return true;
    }
}
