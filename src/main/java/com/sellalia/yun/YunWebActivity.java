/*
 * Hosts an in-app web page and bridges it to native quote and position queries. initView picks the
 * page URL from config according to the isNotice extra and exposes this activity to JavaScript.
 * The page calls jsCallNative, which starts a position query or a quote subscription. Network
 * replies come back through onMessage to handleQuote and handleHoldingList, which share the
 * callback names, waitingHq, pendingData, pendingStock and holdPositions. They answer the page by
 * loading javascript: URLs that call the named callback with a JSON argument.
 */
package com.sellalia.yun;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.options.core.net.HqPacket;
import app.core.common.net.HqRequests;

import com.google.gson.Gson;
import com.lczq.qqb.fz.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TradePosition;
import com.sellalia.utils.Logger;
import com.sellalia.utils.NumberFormatter;
import com.sellalia.yun.bean.HoldPostionBean;
import com.sellalia.yun.bean.JsParams;
import com.sellalia.yun.bean.YunHqBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 期权云单
 */
public class YunWebActivity extends BaseActivity {
    private static final String TAG = YunWebActivity.class.getSimpleName();
    private WebView webView;
    private String hqCallback;//行情回调
    private String holdCallback;//持仓回调
    private boolean fromNotice;
    private JsParams.DataBean pendingData;//下单js参数
    private boolean waitingHq;//当前是否在请求行情
    private List<HoldPostionBean> holdPositions;//持仓列表产品
    private StockInfo pendingStock;//下单行情
    private String allowedHost;//页面所属主机

    @Override
    protected void initData() {

    }

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_yun_webview);
    }

    @Override
    protected void initView() {
        webView = findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true cancels the navigation, so a link is followed in this WebView
                // only when its host equals allowedHost.
                return !TextUtils.equals(allowedHost, Uri.parse(url).getHost());
            }
        });
        webView.addJavascriptInterface(this, "android");

        fromNotice = getIntent().getBooleanExtra("isNotice", false);
        String url = null;
        // A launch from PushMainActivity opens the weburlset page and any other launch opens the
        // weburlHome page; with an empty URL nothing loads and allowedHost stays null.
        if (fromNotice) {
            url = app.getMIniFile().getString("期权云单", "weburlset", "");
        } else {
            url = app.getMIniFile().getString("期权云单", "weburlHome", "");
        }
        if (!TextUtils.isEmpty(url)) {
            allowedHost = Uri.parse(url).getHost();
            webView.loadUrl(url);
        }
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onMessage(Message msg) {
        // Dispatches replies on what and arg1. arg1 10 with what 100 or 101 passes the payload to
        // handleQuote. what 100 with arg1 218 carries an HqPacket of positions. what 102 with arg1
        // 10 calls handleQuote with null, so the page gets the -1 placeholder reply.
        switch (msg.what) {
            case 100:
                switch (msg.arg1) {
                    case 10:
                        handleQuote(msg.obj);
                        break;
                    case 218:
                        Object obj = msg.obj;
                        if (obj instanceof HqPacket) {
                            handleHoldingList((HqPacket) obj);
                        }
                        break;
                }
                break;
            case 101:
                if (msg.arg1 == 10) {
                    handleQuote(msg.obj);
                }
                break;
            case 102:
                if (msg.arg1 == 10) {
                    handleQuote(null);
                }
                break;
        }
    }

    /**
     * 持仓列表
     *
     * @param ytsNetPackage
     */
    private void handleHoldingList(HqPacket ytsNetPackage) {
        // Reads each packet row by fixed column indices into a HoldPostionBean, then either hands
        // the whole list to the page or, when a quote is pending, answers that quote with the
        // matching holding.
        Logger.logDebug(TAG, "开始加载持仓列表");
        int recNum = ytsNetPackage.getRowCount();
        Logger.logInfo(TAG, "recNum:" + recNum);
        List<HoldPostionBean> postions = new ArrayList<>(recNum);
        for (int nRow = 0; nRow < recNum; nRow++) {
            ytsNetPackage.moveToRow(nRow);
            HoldPostionBean postionBean = new HoldPostionBean();
            postionBean.fundAccount = ytsNetPackage.getString(1);
            postionBean.stockAccount = ytsNetPackage.getString(5);
            postionBean.exchange = ytsNetPackage.getInt(7);
            postionBean.commodityCode = ytsNetPackage.getString(20);
            String commodityName = ytsNetPackage.getString(22);
            // Splits the name at the first 购, or failing that the first 沽, so that character
            // starts commoditySubName; for example 50ETF购3月 gives 50ETF and 购3月. Names with
            // neither keep the empty defaults.
            if (!TextUtils.isEmpty(commodityName)) {
                if (commodityName.contains("购")) {
                    int index = commodityName.indexOf("购");
                    postionBean.commodityName = commodityName.substring(0, index);
                    postionBean.commoditySubName = commodityName.substring(index);
                } else if (commodityName.contains("沽")) {
                    int index = commodityName.indexOf("沽");
                    postionBean.commodityName = commodityName.substring(0, index);
                    postionBean.commoditySubName = commodityName.substring(index);
                }
            }
            postionBean.holdCount = ytsNetPackage.getInt(34);
            postionBean.available = ytsNetPackage.getInt(31);
            int positionKind = ytsNetPackage.getInt(26);
            // Kind 2 reaches the page as kind 1 with isCovered 1; other kinds pass through with
            // isCovered from column 28.
            if (positionKind == 2) {
                postionBean.positionKind = 1;
                postionBean.isCovered = 1;
            } else {
                postionBean.positionKind = positionKind;
                postionBean.isCovered = ytsNetPackage.getInt(28);
            }
            postions.add(postionBean);
        }
        // An empty result still sends one entry that carries only the fund account, with holdCount
        // and available left at -1.
        if (postions.isEmpty()) {
            HoldPostionBean postionBean = new HoldPostionBean();
            postionBean.fundAccount = app.qqAccountInfo.mBasicInfo.ZJZH;
            postions.add(postionBean);
        }

        holdPositions = postions;
        // Replies go to the page's hold callback unless the screen came from a notice or the
        // callback is empty. handleQuote clears holdCallback before its own query, so the reply to
        // that query falls through to the pending-quote branch.
        if (!fromNotice && !TextUtils.isEmpty(holdCallback)) {
            String data = new Gson().toJson(postions);
            webView.loadUrl("javascript:" + holdCallback + "(" + data + ")");
        } else if (waitingHq && pendingStock != null) {
            HoldPostionBean holdPositon = findHolding(pendingData);
            if (holdPositon == null || TextUtils.isEmpty(holdPositon.commodityCode)) {
                handleQuote(null);
            } else {
                YunHqBean hqBean = new YunHqBean();
                // holdCount and available stay -1 when a position matched the code but none
                // matched the kind and covered flag.
                String stockNow = NumberFormatter.formatPrice(pendingStock.now, pendingStock.priceTimes, pendingStock.priceTimes);
                hqBean.now = stockNow;
                hqBean.holdCount = holdPositon.holdCount;
                hqBean.available = holdPositon.available;
                String data = new Gson().toJson(hqBean);
                webView.loadUrl("javascript:" + hqCallback + "(" + data + ")");
            }
        }
    }

    /**
     * 查询持仓
     */
    public void queryHoldings() {
        // Routes trade replies to this activity's handler and sends the query only while the app
        // reports a trade login; otherwise nothing is sent and the page gets no reply.
        Logger.logInfo(TAG, "[146,218] 个股持仓查询");
        if (handler != null && app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(handler);
            TradePosition position = new TradePosition();
            position.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
            position.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
            if (app.isTradeLogin) {
                app.mTradeqqNet.queryPosition(position);
            }
        }
    }

    /**
     * 处理合约最新的数据
     *
     * @param data
     */
    private void handleQuote(Object data) {
        // Only StockInfo with pageId 30, the id that subscribeQuote requests, is kept; storing it
        // triggers a position query whose reply finishes the quote answer in handleHoldingList.
        if (data instanceof StockInfo) {
            StockInfo stockInfo = (StockInfo) data;
            if (stockInfo.pageId == 30) {
                pendingStock = stockInfo;
                setHoldCallback("");
            }
        } else if (data == null) {
            YunHqBean hqBean = new YunHqBean();
            hqBean.now = "-1";
            hqBean.holdCount = -1;
            hqBean.available = -1;
            String json = new Gson().toJson(hqBean);
            if (waitingHq) {
                webView.loadUrl("javascript:" + hqCallback + "(" + json + ")");
            }
        }
    }

    /**
     * 获取合约最新的数据
     *
     * @param fun      回调方法
     * @param exchange 交易市场
     * @param contractCode 合约代码
     */
    public void requestQuote(String fun, int exchange, String contractCode) {
        // An empty contract code leaves hqCallback unchanged and sends nothing, so the page gets
        // no reply.
        if (TextUtils.isEmpty(contractCode)) return;
        hqCallback = fun;
        subscribeQuote(contractCode, exchange);
    }

    /**
     * 订阅合约数据
     *
     * @param contractCode 合约代码
     * @param exchange 交易市场
     */
    public void subscribeQuote(String contractCode, int exchange) {
        if (!TextUtils.isEmpty(contractCode)) {
            app.mHqNet.setHandler(handler);
            Logger.logInfo(TAG, "交易市场：" + exchange + " 合约代码:" + contractCode);
            // The market sent to the quote server is the page's exchange number plus 17, so
            // exchange 1 becomes 18; the last argument 30 is the page id that handleQuote filters
            // on.
            HqRequests.requestStockInfo(app.mHqNet, exchange + 17, contractCode, 30);
        }
    }

    /**
     * 设置持仓回调
     *
     * @param fun 回调方法
     */
    public void setHoldCallback(String fun) {
        this.holdCallback = fun;
        queryHoldings();
    }

    /**
     * 查找特定合约的持仓
     *
     * @param dataBean
     */
    private HoldPostionBean findHolding(JsParams.DataBean dataBean) {
        // Returns null when either input is missing. Otherwise it returns a new bean whose
        // commodityCode is set once any code matches. Its counts are copied from the first entry
        // that also matches kind and covered flag, or else left at -1.
        if (holdPositions != null && dataBean != null) {
            HoldPostionBean result = new HoldPostionBean();
            for (HoldPostionBean positon : holdPositions) {
                if (!TextUtils.equals(positon.commodityCode, dataBean.getZqdm())) {
                    continue;
                }
                result.commodityCode = positon.commodityCode;
                if (positon.positionKind == dataBean.getPositionKind() && positon.isCovered == dataBean.getIsCovered()) {
                    result.holdCount = positon.holdCount;
                    result.available = positon.available;
                    break;
                }
            }
            return result;
        }
        return null;
    }

    /**
     * js 回调java方法
     */
    @JavascriptInterface
    public void jsCallNative(String params) {
        // Called by the page as android.jsCallNative with a JSON string holding type and data;
        // WebView runs it on a background thread, not the UI thread.
        JsParams jsParams = new Gson().fromJson(params, JsParams.class);
        if (jsParams.getType() == 1) {//查询持仓
            setHoldCallback(jsParams.getData().getMethodName());
        } else if (jsParams.getType() == 2) {//退出
            finish();
        } else if (jsParams.getType() == 3) {//请求合约缓存最新价
            pendingData = jsParams.getData();
            waitingHq = true;
            requestQuote(pendingData.getMethodName(), pendingData.getExchangeNum(), pendingData.getZqdm());
        } else if (jsParams.getType() == 4) {//停止刷新数据
            waitingHq = false;
        }
    }
}
