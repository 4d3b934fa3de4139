package com.sellalia.common.hq.presenter;

import androidx.lifecycle.Lifecycle;

import app.core.common.net.HqRequests;

import net.dramenia.hq.HqNet;
import net.dramenia.hq.HqProtocol;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.StockInfo;

import java.util.HashSet;
import java.util.Set;

import listener.StockListener;

/**
 * 行情10: a stock's quote and its pushes, for the page ids this presenter asked with; each reply or
 * push reaches onStock(info, its page id, true).
 */
public class Hq10Presenter extends HqPresenter {

    private final StockListener listener;
    private final Set<Integer> pageIds = new HashSet<>();

    public Hq10Presenter(StockListener listener, Lifecycle lifecycle) {
        super(lifecycle);
        this.listener = listener;
    }

    public void requestStock(HqNet net, int market, String code, int pageId) {
        pageIds.add(pageId);
        HqRequests.requestStockInfo(net, market, code, pageId);
    }

    /**
     * On the app's main quote connection.
     */
    public void requestStock(int market, String code, int pageId) {
        requestStock(QlMobileApp.getInstance().mHqNet, market, code, pageId);
    }

    @Override
    protected boolean handles(int sub) {
        return sub == HqProtocol.SUB_QUOTE;
    }

    @Override
    protected void onReply(int what, int sub, Object data) {
        if (data instanceof StockInfo && pageIds.contains(((StockInfo) data).pageId)) {
            StockInfo info = (StockInfo) data;
            listener.onStock(info, info.pageId, true);
        }
    }
}
