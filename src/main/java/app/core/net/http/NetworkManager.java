package app.core.net.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP 客户端：在后台线程发请求，结果交给回调。
 */
public class NetworkManager {
    private static final NetworkManager instance = new NetworkManager();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static NetworkManager getInstance() {
        return instance;
    }

    /**
     * POST 一段 JSON；HTTP 状态非 2xx 视为失败。
     */
    public void post(String url, String json, ResponseCallback callback) {
        executor.execute(() -> {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
                int code = conn.getResponseCode();
                if (code / 100 != 2) {
                    throw new java.io.IOException("HTTP " + code);
                }
                String body;
                try (InputStream in = conn.getInputStream()) {
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    byte[] b = new byte[4096];
                    int n;
                    while ((n = in.read(b)) > 0) {
                        buf.write(b, 0, n);
                    }
                    body = buf.toString("UTF-8");
                }
                callback.onSuccess(body);
            } catch (Exception e) {
                callback.onFailure(e);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        });
    }
}
