/*
 * Requests the day's minute trend and hands matching replies to onTrend. The page id goes into
 * pageIds before the request is sent, so the reply cannot arrive unmatched. Replies carrying other
 * pages' ids are ignored, and so are errors, whose data is text rather than TrendData.
 */
package com.sellalia.common.hq.presenter;

import androidx.lifecycle.Lifecycle;

import app.core.common.net.HqRequests;

import net.dramenia.hq.HqNet;
import net.dramenia.hq.HqProtocol;

import com.sellalia.common.bean.TrendBean;
import com.sellalia.common.bean.TrendData;

import java.util.HashSet;
import java.util.Set;

import listener.TrendListener;

/**
 * 行情33 分时: the day's minutes so far, to onTrend.
 */
public class Hq33Presenter extends HqPresenter {

    private final TrendListener listener;
    private final Set<Integer> pageIds = new HashSet<>();

    public Hq33Presenter(TrendListener listener, Lifecycle lifecycle) {
        super(lifecycle);
        this.listener = listener;
    }

    public void requestTrend(HqNet net, TrendBean bean, int pageId) {
        pageIds.add(pageId);
        HqRequests.requestTrend(net, bean, pageId);
    }

    @Override
    protected boolean handles(int sub) {
        return sub == HqProtocol.SUB_TREND;
    }

    @Override
    protected void onReply(int what, int sub, Object data) {
        // Replies and pushes are not told apart; both reach onTrend the same way.
        if (data instanceof TrendData && pageIds.contains(((TrendData) data).pageId)) {
            listener.onTrend((TrendData) data);
        }
    }
}
