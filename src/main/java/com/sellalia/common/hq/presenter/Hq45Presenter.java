/*
 * Asks the main quote connection for the after-hours trading status and passes every
 * SUB_AFTER_HOURS answer on. With no page id to match, an answer requested by another presenter
 * reaches this listener as well. The second argument is always false here.
 */
package com.sellalia.common.hq.presenter;

import androidx.lifecycle.Lifecycle;

import app.core.common.net.HqRequests;

import net.dramenia.hq.HqProtocol;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.Hq45Bean;

import listener.Hq45Listener;

/**
 * 行情45 盘后交易状态 (科创板, 创业板): to onHq45(bean, false); an error gives a null bean.
 */
public class Hq45Presenter extends HqPresenter {

    private final Hq45Listener listener;

    public Hq45Presenter(Hq45Listener listener, Lifecycle lifecycle) {
        super(lifecycle);
        this.listener = listener;
    }

    public void requestHq45() {
        HqRequests.requestAfterHours(QlMobileApp.getInstance().mHqNet);
    }

    @Override
    protected boolean handles(int sub) {
        return sub == HqProtocol.SUB_AFTER_HOURS;
    }

    @Override
    protected void onReply(int what, int sub, Object data) {
        listener.onHq45(data instanceof Hq45Bean ? (Hq45Bean) data : null, false);
    }
}
