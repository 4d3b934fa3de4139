/*
 * Asks for K-line bars through HqRequests and forwards matching quote replies to the listener.
 * requestKLine records the page id before it sends, so a reply delivered by the base class's
 * EventBus handler is accepted only when its pagerId is in that set. The what code sets the flag:
 * a push (101) gives true with the single latest bar, and a reply gives false.
 */
package com.sellalia.common.hq.presenter;

import androidx.lifecycle.Lifecycle;

import app.core.common.net.HqRequests;

import net.dramenia.hq.HqNet;
import net.dramenia.hq.HqProtocol;

import com.sellalia.common.bean.KLineBean;
import com.sellalia.common.bean.KLineData;

import java.util.HashSet;
import java.util.Set;

import listener.KLineListener;

/**
 * 行情32 K线: the bars (onKLine(false, data)), then the pushed latest bar (onKLine(true, one bar)).
 */
public class Hq32Presenter extends HqPresenter {

    private final KLineListener listener;
    /**
     * Page ids are added on each request and never removed here, so once a page is asked for, its
     * bars are accepted for the presenter's whole life.
     */
    private final Set<Integer> pageIds = new HashSet<>();

    public Hq32Presenter(KLineListener listener, Lifecycle lifecycle) {
        super(lifecycle);
        this.listener = listener;
    }

    public void requestKLine(HqNet net, KLineBean bean, int pageId) {
        pageIds.add(pageId);
        HqRequests.requestKLine(net, bean, pageId);
    }

    @Override
    protected boolean handles(int sub) {
        return sub == HqProtocol.SUB_KLINE;
    }

    @Override
    protected void onReply(int what, int sub, Object data) {
        // An error (102) carries text rather than KLineData, so it fails the type check and is
        // dropped.
        if (data instanceof KLineData && pageIds.contains(((KLineData) data).pagerId)) {
            listener.onKLine(what == 101, (KLineData) data);
        }
    }
}
