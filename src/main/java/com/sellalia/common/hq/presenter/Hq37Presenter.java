package com.sellalia.common.hq.presenter;

import androidx.lifecycle.Lifecycle;

import app.core.common.net.HqRequests;

import net.dramenia.hq.HqProtocol;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.Hq37Bean;
import com.sellalia.common.bean.StockInfo;

import java.util.ArrayList;
import java.util.List;

import listener.StockArrayListener;

/**
 * 行情37 所属板块: the quotes of the sectors a stock belongs to, to onStocks (an empty list when
 * the server has none or answers with an error).
 */
public class Hq37Presenter extends HqPresenter {

    private final StockArrayListener listener;

    public Hq37Presenter(StockArrayListener listener, Lifecycle lifecycle) {
        super(lifecycle);
        this.listener = listener;
    }

    public void requestHq37(Hq37Bean bean) {
        HqRequests.requestSectors(QlMobileApp.getInstance().mHqNet, bean);
    }

    @Override
    protected boolean handles(int sub) {
        return sub == HqProtocol.SUB_SECTORS;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onReply(int what, int sub, Object data) {
        listener.onStocks(data instanceof List ? (List<StockInfo>) data : new ArrayList<>());
    }
}
