// Stand-in for KJFrame's org.kymjs.kjframe.KJHttp (not served by any registry): real HTTP with
// HttpURLConnection on a worker thread; the HttpCallBack is called on the main thread through a
// Handler on the main looper. GET puts the parameters into the query, POST sends them
// form-encoded; values go out as the code gives them (the code pre-encodes what it needs, e.g.
// '+' as %2B); in a query only characters a URL cannot carry (spaces, controls, non-ASCII ...)
// are percent-encoded as UTF-8. errorNo is the HTTP status, or -1 when no answer came. The
// cache flag is accepted and ignored: every request goes to the network.
package org.kymjs.kjframe;

import android.os.Handler;
import android.os.Looper;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class KJHttp {

    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "KJHttp");
        t.setDaemon(true);
        return t;
    });

    public KJHttp(HttpConfig config) {
    }

    public void get(String url, HttpParams params, HttpCallBack callback) {
        get(url, params, true, callback);
    }

    public void get(String url, HttpParams params, boolean useCache, HttpCallBack callback) {
        String query = params == null ? "" : escapeForUrl(params.getUrlParams());
        String full = query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query;
        request("GET", full, null, callback);
    }

    public void post(String url, HttpParams params, HttpCallBack callback) {
        post(url, params, true, callback);
    }

    public void post(String url, HttpParams params, boolean useCache, HttpCallBack callback) {
        String body = params == null ? "" : params.getUrlParams();
        request("POST", url, body.getBytes(StandardCharsets.UTF_8), callback);
    }

    private void request(final String method, final String url, final byte[] body,
                         final HttpCallBack callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        if (callback != null) {
            callback.onPreStart();
        }
        POOL.execute(() -> {
            int code = -1;
            String text;
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(HttpConfig.TIMEOUT);
                conn.setReadTimeout(HttpConfig.TIMEOUT);
                conn.setRequestMethod(method);
                conn.setUseCaches(false);
                if (body != null) {
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded; charset=UTF-8");
                    conn.setFixedLengthStreamingMode(body.length);
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(body);
                    }
                }
                code = conn.getResponseCode();
                InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
                text = in == null ? conn.getResponseMessage() : read(in);
            } catch (IOException | RuntimeException e) {
                code = -1;
                text = String.valueOf(e.getMessage());
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            final int status = code;
            final String reply = text;
            if (callback == null) {
                return;
            }
            main.post(() -> {
                try {
                    if (status >= 200 && status < 300) {
                        callback.onSuccess(reply);
                    } else {
                        callback.onFailure(status, reply);
                    }
                } finally {
                    callback.onFinish();
                }
            });
        });
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = is.read(buf)) > 0) {
                bos.write(buf, 0, n);
            }
            return bos.toString(StandardCharsets.UTF_8.name());
        }
    }

    /** Percent-encodes (UTF-8) only the characters a URL cannot carry; '%', '+', '&', '=' stay. */
    private static String escapeForUrl(String s) {
        StringBuilder sb = new StringBuilder();
        for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if (c <= 0x20 || c >= 0x7f || "\"<>\\^`{|}#".indexOf(c) >= 0) {
                sb.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16)))
                        .append(Character.toUpperCase(Character.forDigit(c & 0xf, 16)));
            } else {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }
}
