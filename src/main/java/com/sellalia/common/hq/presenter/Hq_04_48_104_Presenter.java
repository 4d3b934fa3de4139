package com.sellalia.common.hq.presenter;

import androidx.lifecycle.Lifecycle;

import app.core.common.net.HqRequests;

import net.dramenia.hq.HqProtocol;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.TrendBean;
import com.sellalia.common.bean.TrendData;

import listener.TrendNoteListener;

/**
 * 行情04/48/104 盘后分时 (after-hours fixed-price trading of 科创板 / 创业板 stocks): the minutes
 * so far to onTrendData, or the server's reason (e.g. not started yet) to onNote.
 */
public class Hq_04_48_104_Presenter extends HqPresenter {

    /** Page id of these requests, so that other pages' trends are not taken for them. */
    private static final int PAGE_ID = 104;

    private final TrendNoteListener listener;

    public Hq_04_48_104_Presenter(TrendNoteListener listener, Lifecycle lifecycle) {
        super(lifecycle);
        this.listener = listener;
    }

    public void requestKcbTrend(TrendBean bean) {
        HqRequests.requestAfterHoursTrend(QlMobileApp.getInstance().mHqNet, HqProtocol.SUB_KCB_TREND, bean, PAGE_ID);
    }

    public void requestCybTrend(TrendBean bean) {
        HqRequests.requestAfterHoursTrend(QlMobileApp.getInstance().mHqNet, HqProtocol.SUB_CYB_TREND, bean, PAGE_ID);
    }

    @Override
    protected boolean handles(int sub) {
        return sub == HqProtocol.SUB_KCB_TREND || sub == HqProtocol.SUB_CYB_TREND || sub == HqProtocol.SUB_HS_TREND;
    }

    @Override
    protected void onReply(int what, int sub, Object data) {
        if (what == 102) {
            listener.onNote(data instanceof String ? (String) data : "");
        } else if (data instanceof TrendData && ((TrendData) data).pageId == PAGE_ID) {
            listener.onTrendData((TrendData) data);
        }
    }
}
