// Stand-in for me.jessyan:progressmanager (ProgressManager), a download-progress library no
// registry here serves. Listeners are registered per URL; the HTTP client hands each response body
// to wrapResponseBody, whose stream then reports the bytes read to the listeners of its URL on the
// main thread (the library does the same through an OkHttp interceptor).
package me.jessyan.progressmanager;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import me.jessyan.progressmanager.body.ProgressInfo;

public final class ProgressManager {
    private static final ProgressManager INSTANCE = new ProgressManager();

    private final Map<String, List<ProgressListener>> responseListeners = new WeakHashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ProgressManager() {
    }

    public static ProgressManager getInstance() {
        return INSTANCE;
    }

    public void addResponseListener(String url, ProgressListener listener) {
        synchronized (responseListeners) {
            List<ProgressListener> list = responseListeners.get(url);
            if (list == null) {
                list = new ArrayList<>();
                responseListeners.put(url, list);
            }
            list.add(listener);
        }
    }

    /**
     * The body of url, reporting progress while it is read to the listeners that url has at that
     * moment.
     */
    public InputStream wrapResponseBody(String url, InputStream body, long contentLength) {
        final ProgressInfo info = new ProgressInfo(SystemClock.elapsedRealtime());
        return new FilterInputStream(body) {
            private long read;
            private int lastPercent = -1;
            private boolean done;

            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                int n = read(one, 0, 1);
                return n < 0 ? -1 : one[0] & 0xff;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                int n;
                try {
                    n = super.read(b, off, len);
                } catch (IOException e) {
                    error(e);
                    throw e;
                }
                if (n > 0) {
                    read += n;
                }
                boolean finish = n < 0 || (contentLength > 0 && read >= contentLength);
                info.update(read, contentLength, finish);
                int percent = info.getPercent();
                if (!done && (percent != lastPercent || finish)) {
                    lastPercent = percent;
                    done = finish;
                    progress();
                }
                return n;
            }

            private void progress() {
                for (ProgressListener l : listeners(url)) {
                    handler.post(() -> l.onProgress(info));
                }
            }

            private void error(Exception e) {
                for (ProgressListener l : listeners(url)) {
                    handler.post(() -> l.onError(info.getId(), e));
                }
            }
        };
    }

    private List<ProgressListener> listeners(String url) {
        synchronized (responseListeners) {
            List<ProgressListener> list = responseListeners.get(url);
            return list == null ? new ArrayList<>() : new ArrayList<>(list);
        }
    }
}
