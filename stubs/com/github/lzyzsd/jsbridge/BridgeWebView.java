// Stand-in for com.github.lzyzsd:jsbridge (BridgeWebView), a WebView/JavaScript message bridge no
// registry here serves. Same protocol as the library: once a page is loaded the view injects the
// page-side object window.WebViewJavascriptBridge; the page queues its messages and signals with
// an "yy://__QUEUE_MESSAGE__/" navigation, the view fetches the queue ("yy://return/_fetchQueue/"
// + JSON array of {handlerName, data, callbackId}), hands each message to the default handler (no
// handler is registered by name here), which answers "DefaultHandler response data", and sends
// the answer back with WebViewJavascriptBridge._handleMessageFromNative({responseId, responseData}).
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BridgeWebView extends WebView {
    static final String SCHEME = "yy://";
    static final String QUEUE_SIGNAL = SCHEME + "__QUEUE_MESSAGE__/";
    static final String FETCH_RETURN = SCHEME + "return/_fetchQueue/";
    static final String JS_FETCH_QUEUE = "javascript:WebViewJavascriptBridge._fetchQueue();";
    static final String JS_HANDLE_FROM_NATIVE = "javascript:WebViewJavascriptBridge._handleMessageFromNative(%s);";

    /** The page side, injected after each page load. */
    static final String BRIDGE_JS = "javascript:(function(){if(window.WebViewJavascriptBridge)return;"
            + "var q=[],cbs={},n=0,f=document.createElement('iframe');f.style.display='none';document.documentElement.appendChild(f);"
            + "function post(m,cb){if(cb){var id='cb_'+(n++)+'_'+Date.now();cbs[id]=cb;m.callbackId=id;}q.push(m);f.src='" + QUEUE_SIGNAL + "';}"
            + "window.WebViewJavascriptBridge={"
            + "send:function(d,cb){post({data:d},cb);},"
            + "callHandler:function(h,d,cb){post({handlerName:h,data:d},cb);},"
            + "_fetchQueue:function(){var s=JSON.stringify(q);q=[];f.src='" + FETCH_RETURN + "'+encodeURIComponent(s);},"
            + "_handleMessageFromNative:function(m){var cb=cbs[m.responseId];if(cb){delete cbs[m.responseId];cb(m.responseData);}}};"
            + "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));})();";

    private final BridgeHandler defaultHandler = (data, function) -> function.onCallBack("DefaultHandler response data");

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new BridgeWebViewClient());
    }

    /** A queued-messages signal or a fetched queue from the page; false for any other URL. */
    boolean handleBridgeUrl(String url) {
        if (url.startsWith(FETCH_RETURN)) {
            dispatch(Uri.decode(url.substring(FETCH_RETURN.length())));
            return true;
        }
        if (url.startsWith(SCHEME)) {
            loadUrl(JS_FETCH_QUEUE);
            return true;
        }
        return false;
    }

    private void dispatch(String queue) {
        JSONArray messages;
        try {
            messages = new JSONArray(queue);
        } catch (JSONException e) {
            return;
        }
        for (int i = 0; i < messages.length(); i++) {
            JSONObject m = messages.optJSONObject(i);
            if (m == null) {
                continue;
            }
            final String callbackId = m.optString("callbackId", "");
            defaultHandler.handler(m.optString("data", ""), responseData -> {
                if (callbackId.isEmpty()) {
                    return;
                }
                try {
                    JSONObject response = new JSONObject().put("responseId", callbackId).put("responseData", responseData);
                    loadUrl(String.format(JS_HANDLE_FROM_NATIVE, response.toString()));
                } catch (JSONException ignored) {
                }
            });
        }
    }

    private class BridgeWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleBridgeUrl(url) || super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            view.loadUrl(BRIDGE_JS);
        }
    }
}
