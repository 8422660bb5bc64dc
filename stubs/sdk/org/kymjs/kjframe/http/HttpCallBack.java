// Stand-in for KJFrame's org.kymjs.kjframe.http.HttpCallBack (not served by any registry):
// the callbacks of a KJHttp request; KJHttp calls them on the main thread.
package org.kymjs.kjframe.http;

public abstract class HttpCallBack {

    /** Before the request is started, on the thread that calls get/post. */
    public void onPreStart() {
    }

    /** The reply body of a 2xx answer. */
    public void onSuccess(String t) {
    }

    /** errorNo is the HTTP status, or -1 when no answer came; strMsg the reply body or error text. */
    public void onFailure(int errorNo, String strMsg) {
    }

    /** After onSuccess or onFailure. */
    public void onFinish() {
    }
}
