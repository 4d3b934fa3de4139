/*
 * Fetches one stock's after-hours status and keeps re-fetching it on the main thread. requestHq46
 * stores the code and market, sends at once and schedules the refresh runnable, which re-sends and
 * re-posts itself every REFRESH_MS while the presenter is started. stop removes the pending run
 * and start posts it again, so the cycle follows the owner's start and stop calls.
 */
package com.sellalia.common.hq.presenter;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;

import app.core.common.net.HqRequests;

import net.dramenia.hq.HqProtocol;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.Hq46Bean;

import listener.Hq46Listener;

/**
 * 行情46 a stock's 盘后交易状态. After requestHq46 the status is asked again every REFRESH_MS
 * while started; the answer reaches onHq46(bean, refresh), refresh true for those repeats. An
 * error gives an empty bean.
 */
public class Hq46Presenter extends HqPresenter {

    static final long REFRESH_MS = 30_000;

    private final Hq46Listener listener;
    private final Handler timer = new Handler(Looper.getMainLooper());
    private String code;
    private int market;
    private boolean refreshing = false;

    /**
     * Checking isStarted stops a run that slips past stop from re-arming itself. Setting
     * refreshing marks every answer from then on as a refresh.
     */
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            if (isStarted() && code != null) {
                refreshing = true;
                HqRequests.requestAfterHoursStock(QlMobileApp.getInstance().mHqNet, code, market);
                timer.postDelayed(this, REFRESH_MS);
            }
        }
    };

    public Hq46Presenter(Hq46Listener listener, Lifecycle lifecycle) {
        super(lifecycle);
        this.listener = listener;
    }

    public void requestHq46(String code, int market) {
        this.code = code;
        this.market = market;
        // The first answer for a new stock is reported as not a refresh. Removing the old callback
        // keeps a single timer chain; without it, two calls in a row would send two requests every
        // 30 s.
        refreshing = false;
        timer.removeCallbacks(refresh);
        HqRequests.requestAfterHoursStock(QlMobileApp.getInstance().mHqNet, code, market);
        timer.postDelayed(refresh, REFRESH_MS);
    }

    @Override
    public void start() {
        super.start();
        if (code != null && timer != null) {
            timer.removeCallbacks(refresh);
            timer.postDelayed(refresh, REFRESH_MS);
        }
    }

    @Override
    public void stop() {
        super.stop();
        timer.removeCallbacks(refresh);
    }

    @Override
    protected boolean handles(int sub) {
        return sub == HqProtocol.SUB_AFTER_HOURS_STOCK;
    }

    @Override
    protected void onReply(int what, int sub, Object data) {
        listener.onHq46(data instanceof Hq46Bean ? (Hq46Bean) data : new Hq46Bean(), refreshing);
    }
}
