/*
 * Posts URL-encoded forms on a shared background pool and hands each outcome back to the main
 * thread through an INetListener. post queues the work, and request builds the body, sends it and
 * reads the reply; post then calls Success with the body, or Error with the caller's code. The
 * static server fields are shared by every caller, and getAbsoluteUrl puts a path after API_URL
 * once it is set, else after API_SERVER.
 */
package com.raldator.sdk.app.net;

import android.os.Handler;
import android.os.Looper;

import com.raldator.sdk.app.Iinterface.INetListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP 请求：在后台线程 POST 表单，在主线程回调
 */
public class HttpImpl {
    /**
     * 服务器地址，由 RaldaTorSDK.init 从配置解出
     */
    public static String API_SERVER;
    /**
     * /api 返回的地址，设置后替代 API_SERVER
     */
    public static String API_URL;
    /**
     * /api 返回的 name：标题@QQ@电话
     */
    public static String NAME;

    /**
     * A cached pool runs concurrent posts on separate threads, so their callbacks arrive in
     * completion order, not call order.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * Plain concatenation, so paths carry their own leading slash; once API_URL is set it wins,
     * even over a later change to API_SERVER.
     */
    public static String getAbsoluteUrl(String path) {
        return (API_URL != null ? API_URL : API_SERVER) + path;
    }

    public static void post(final String url, final Map<String, String> params, final INetListener listener, final int code) {
        // Bound to the main looper rather than the caller's thread, so callbacks reach the UI
        // thread even when post is called from a worker.
        final Handler handler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String body = null;
                // Any failure, including a timeout, a non-2xx status or a null map, leaves body
                // null, which becomes Error below; the cause is only printed.
                try {
                    body = request(url, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String result = body;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            listener.Success(code, result);
                        } else {
                            listener.Error(code);
                        }
                    }
                });
            }
        });
    }

    /**
     * 返回响应内容；连接失败或非 2xx 状态抛出异常
     */
    private static String request(String url, Map<String, String> params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getValue() == null) {
                continue;
            }
            if (form.length() > 0) {
                form.append('&');
            }
            // Keys and values are form-encoded in UTF-8, so key "user" with value "a b&c" becomes
            // "user=a+b%26c"; pairs are joined by '&' in the map's iteration order.
            form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            int status = conn.getResponseCode();
            // A non-2xx reply throws before its body is read, so the listener gets only Error.
            if (status < 200 || status >= 300) {
                throw new Exception("HTTP " + status);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
            in.close();
            return buf.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
