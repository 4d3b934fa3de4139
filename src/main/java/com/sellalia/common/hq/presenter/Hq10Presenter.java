package com.sellalia.common.hq.presenter;

import androidx.lifecycle.Lifecycle;

import app.core.common.net.HqRequests;

import net.dramenia.hq.HqNet;
import net.dramenia.hq.HqProtocol;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.StockInfo;

import java.util.HashMap;
import java.util.Map;

import listener.StockListener;

/**
 * 行情10: a stock's quote and its pushes, for the page ids this presenter asked with; each reply or
 * push reaches onStock(info, its page id, true). When its lifecycle is destroyed, the pushes of those
 * page ids end.
 */
public class Hq10Presenter extends HqPresenter {

    private final StockListener listener;
    /** page id → the connection asked on */
    private final Map<Integer, HqNet> pageIds = new HashMap<>();

    public Hq10Presenter(StockListener listener, Lifecycle lifecycle) {
        super(lifecycle);
        this.listener = listener;
    }

    public void requestStock(HqNet net, int market, String code, int pageId) {
        pageIds.put(pageId, net);
        HqRequests.requestStockInfo(net, market, code, pageId);
    }

    /**
     * On the app's main quote connection.
     */
    public void requestStock(int market, String code, int pageId) {
        requestStock(QlMobileApp.getInstance().mHqNet, market, code, pageId);
    }

    @Override
    protected void onDestroy() {
        for (Map.Entry<Integer, HqNet> asked : pageIds.entrySet()) {
            HqRequests.stopStockInfo(asked.getValue(), asked.getKey());
        }
    }

    @Override
    protected boolean handles(int sub) {
        return sub == HqProtocol.SUB_QUOTE;
    }

    @Override
    protected void onReply(int what, int sub, Object data) {
        if (data instanceof StockInfo && pageIds.containsKey(((StockInfo) data).pageId)) {
            StockInfo info = (StockInfo) data;
            listener.onStock(info, info.pageId, true);
        }
    }
}
