// Stand-in for KJFrame's org.kymjs.kjframe.http.HttpConfig (not served by any registry):
// the static request settings that AppConfig writes and KJHttp reads.
package org.kymjs.kjframe.http;

public class HttpConfig {

    /** Connect and read timeout in milliseconds. */
    public static int TIMEOUT = 5000;

    /** Folder name for the HTTP cache; kept for AppConfig, the stand-in caches nothing. */
    public static String CACHEPATH = "/httpCache";
}
