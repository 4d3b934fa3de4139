/*
 * A single forwarding method is exposed to page script. The listener is fixed at construction, and
 * the one-argument constructor leaves it null.
 */
package app.core.web;

import android.content.Context;
import android.webkit.JavascriptInterface;

/**
 * 注入首页新闻网页的 JS 接口：页面调用 openNews(url) 打开一条新闻，
 * 交给创建时传入的 NewsOpenListener；没有监听者时不处理。
 */
public class JsBridge {

    public interface NewsOpenListener {
        void openNews(String url);
    }

    private final NewsOpenListener listener;

    public JsBridge(Context context) {
        this(context, null);
    }

    public JsBridge(Context context, NewsOpenListener listener) {
        this.listener = listener;
    }

    /**
     * The annotation makes the method callable from page script. WebView calls it on a background
     * thread, so a listener that touches views must switch to the main thread.
     */
    @JavascriptInterface
    public void openNews(String url) {
        if (listener != null) {
            listener.openNews(url);
        }
    }
}
