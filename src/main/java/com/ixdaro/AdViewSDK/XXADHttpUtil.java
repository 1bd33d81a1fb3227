/*
 * Runs one HTTP GET on a new thread for each call and reports the outcome to a listener. It builds
 * a query string from params, URL-encoding each key and value in the given charset, and opens the
 * connection with 10-second connect and read timeouts. It reads the body only when the status is
 * 200, and decodes it in the same charset. The listener gets exactly one call, on that worker
 * thread: onSuccess with the body, or onError with "HTTP <status>" or the exception's text.
 */
package com.ixdaro.AdViewSDK;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * A plain HTTP GET on a background thread, so that callers on the UI thread can use it.
 */
public class XXADHttpUtil {

    /**
     * Exactly one of the two methods is called for each request, on the request's own worker
     * thread, not the caller's.
     */
    public interface OnResponseListener {
        void onSuccess(String result);
        void onError(String errMsg);
    }

    /**
     * If params is null or the charset is unsupported, the failure happens inside the worker and
     * reaches onError as the exception's text. With an empty map, url is requested unchanged. For
     * example, {a: "x y"} in UTF-8 appends "?a=x+y".
     */
    public static void getRequest(final String url, final Map<String, String> params, final String charset,
                                  final OnResponseListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                String body = null;
                String error;
                try {
                    StringBuilder query = new StringBuilder();
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        // The first pair gets "?" and each later pair gets "&", so url is expected
                        // to have no query string of its own.
                        query.append(query.length() == 0 ? "?" : "&")
                                .append(URLEncoder.encode(entry.getKey(), charset)).append('=')
                                .append(URLEncoder.encode(entry.getValue(), charset));
                    }
                    conn = (HttpURLConnection) new URL(url + query).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    int status = conn.getResponseCode();
                    // error is set before the status check, so any non-200 answer, which leaves
                    // body null, is reported as text such as "HTTP 404".
                    error = "HTTP " + status;
                    if (status == HttpURLConnection.HTTP_OK) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        try (InputStream in = conn.getInputStream()) {
                            byte[] buf = new byte[4096];
                            // Reads 4096-byte chunks until read returns -1 at the end of the
                            // stream.
                            for (int n; (n = in.read(buf)) != -1; ) {
                                out.write(buf, 0, n);
                            }
                        }
                        // An empty 200 body gives "", which is not null, so it still goes to
                        // onSuccess.
                        body = out.toString(charset);
                    }
                } catch (Exception e) {
                    error = e.toString();
                } finally {
                    if (conn != null) {
                        // Runs after both success and failure, and after the try-with-resources
                        // has already closed the input stream.
                        conn.disconnect();
                    }
                }
                // Told outside the try, so an exception in a listener is not reported as an error.
                if (body != null) {
                    listener.onSuccess(body);
                } else {
                    listener.onError(error);
                }
            }
        }).start();
    }
}
