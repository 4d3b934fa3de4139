/*
 * Runs HTTP work on a thread pool and reports each outcome to a ResponseCallback through a Handler
 * on the main looper. post sends a JSON body and hands back the response text. download streams
 * the response into a file while a wrapper reports progress. Download connections in progress sit
 * in a concurrent set shared by the worker threads and cancel; cancel removes and disconnects
 * them, so the worker reports failure and deletes its partial file.
 */
package app.core.net.http;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import app.modules.update.download.ApkFileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.jessyan.progressmanager.ProgressManager;

/**
 * HTTP 客户端：在后台线程发请求，结果在主线程交给回调（页面可直接更新界面）。
 */
public class NetworkManager {
    private static final NetworkManager instance = new NetworkManager();
    /**
     * A cached pool gives each request an idle or a new thread, so requests do not wait for one
     * another.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper, so callback methods run on the UI thread whichever worker
     * finished.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // 进行中的下载，cancel 时断开
    private final Set<HttpURLConnection> downloads = ConcurrentHashMap.newKeySet();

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
                // Both timeouts are 15 seconds; a timeout throws, and the catch reports it through
                // onFailure.
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
                int code = conn.getResponseCode();
                // Integer division keeps the hundreds digit: 200 and 204 pass, while 301 or 404
                // becomes an IOException reported as a failure.
                if (code / 100 != 2) {
                    throw new java.io.IOException("HTTP " + code);
                }
                String body;
                try (InputStream in = conn.getInputStream()) {
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    byte[] b = new byte[4096];
                    int n;
                    // Copies until read returns -1 at the end of the stream.
                    while ((n = in.read(b)) > 0) {
                        buf.write(b, 0, n);
                    }
                    body = buf.toString("UTF-8");
                }
                success(callback, body);
            } catch (Exception e) {
                failure(callback, e);
            } finally {
                // Disconnect runs on both success and failure, after the callback has been queued
                // on the main thread.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        });
    }

    /**
     * GET 下载安装包到外部存储根目录（文件名见 ApkFileUtils），进度报给 ProgressManager 中登记该地址的监听；
     * 完成时 onSuccess("下载完成")，失败或被 cancel 时 onFailure。
     */
    public void download(String url, ResponseCallback callback) {
        executor.execute(() -> {
            HttpURLConnection conn = null;
            // The target file is built before the try so that the catch can delete a partly
            // written file.
            File file = new File(Environment.getExternalStorageDirectory(), ApkFileUtils.getFileName(url));
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                // Registered before connecting, so cancel can also reach a download that is still
                // connecting.
                downloads.add(conn);
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                int code = conn.getResponseCode();
                if (code / 100 != 2) {
                    throw new IOException("HTTP " + code);
                }
                // The wrapper reports bytes read to the progress listeners for this url.
                // getContentLengthLong is -1 when the server sends no length.
                try (InputStream in = ProgressManager.getInstance().wrapResponseBody(url, conn.getInputStream(), conn.getContentLengthLong());
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] b = new byte[8192];
                    int n;
                    while ((n = in.read(b)) > 0) {
                        out.write(b, 0, n);
                    }
                }
                // cancel removes the connection before disconnecting it. A copy that still ran to
                // the end is therefore reported as canceled, and its file is deleted.
                if (!downloads.contains(conn)) {
                    throw new IOException("canceled");
                }
                success(callback, "下载完成");
            } catch (Exception e) {
                file.delete();
                failure(callback, e);
            } finally {
                if (conn != null) {
                    // Also removed here, so the set holds only downloads still in progress.
                    downloads.remove(conn);
                    conn.disconnect();
                }
            }
        });
    }

    /**
     * 取消进行中的下载
     */
    public void cancel() {
        // A ConcurrentHashMap key set allows removal while iterating. disconnect ends the worker's
        // transfer, and the worker then deletes the file and calls onFailure.
        for (HttpURLConnection conn : downloads) {
            downloads.remove(conn);
            conn.disconnect();
        }
    }

    private void success(ResponseCallback callback, String response) {
        mainHandler.post(() -> callback.onSuccess(response));
    }

    private void failure(ResponseCallback callback, Throwable throwable) {
        mainHandler.post(() -> callback.onFailure(throwable));
    }
}
