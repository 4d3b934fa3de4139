/*
 * Shows the last trades of the contract stored under hyinfo. onResume calls reloadContract, which
 * asks the presenter for that contract's quote with PAGE_ID. The matching non-push reply in
 * onStock stores the quote and requests the last 50 ticks. The tick reply arrives as a BusEvent
 * and is turned from differences into running totals. It is posted as a sticky QQDetailBundle, and
 * onEvent(QQDetailBundle) passes it to the base class only if it carries this page's stockInfo.
 */
package app.quote.fragment;

import android.text.TextUtils;

import app.core.common.net.HqRequests;
import app.stockdata.QQDetailBundle;

import com.google.gson.Gson;
import com.sellalia.common.base.BusEvent;
import com.sellalia.common.bean.QQDetailBean;
import com.sellalia.common.bean.QQDetailList;
import com.sellalia.common.bean.QQDetailResponse;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.hq.presenter.Hq10Presenter;

import net.dramenia.transport.Frame;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import listener.StockListener;

/**
 * 分页签详情页的“明细”页：当前合约（hyinfo）的分笔成交。先取行情（价格小数位、昨收），再取最近 50 笔；
 * 应答中的时间、价格为与前一笔的差值，累加后以 QQDetailBundle 交给明细列表显示。
 */
public class MinuteFragment extends StockDetailFragment implements StockListener {

    /** 本页请求的页面标识 */
    private static final int PAGE_ID = 111;

    /**
     * Bound to this fragment's lifecycle, and it reports back through onStock.
     */
    private Hq10Presenter hq10Presenter;
    /**
     * Set by each accepted onStock; bundles are matched against this exact object.
     */
    private StockInfo stockInfo;

    public static MinuteFragment newInstance() {
        return new MinuteFragment();
    }

    @Override
    public void initData() {
        super.initData();
        hq10Presenter = new Hq10Presenter(this, getLifecycle());
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadContract();
    }

    @Override
    protected void reloadContract() {
        ZxStockInfo stock = currentStock();
        if (stock != null) {
            // Without a stored contract nothing is requested, and stockInfo keeps its earlier
            // value.
            hq10Presenter.requestStock(stock.market, stock.zqdm, PAGE_ID);
        }
    }

    private ZxStockInfo currentStock() {
        // The contract is read from preferences on every call, so a contract chosen elsewhere
        // takes effect on the next resume.
        String json = app.spUtils.getString("hyinfo");
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, ZxStockInfo.class);
    }

    @Override
    public void onStock(StockInfo info, int requestCode, boolean isSuccess) {
        // Pushes are skipped so that the 50-tick request is sent once per quote request, not on
        // every update.
        if (info == null || info.pageId != PAGE_ID || info.isPush) {
            return;
        }
        stockInfo = info;
        QQDetailBean bean = new QQDetailBean();
        bean.code = info.zqdm;
        bean.market = info.market;
        bean.requestLen = 50;
        HqRequests.requestDetail(app.mHqNet, bean, PAGE_ID);
    }

    /**
     * Only the bundle this page posted for its own instrument: another page's (sticky) ticks would
     * switch the headings to that instrument's.
     */
    @Override
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(QQDetailBundle bundle) {
        // The test compares references, so after a new onStock replaces stockInfo, bundles built
        // for the earlier quote object are also rejected.
        if (bundle != null && stockInfo != null && bundle.stock == stockInfo) {
            super.onEvent(bundle);
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BusEvent event) {
        // Only type 0 quote-function events with sub-function 14 carrying a QQDetailList pass, and
        // only after the quote has arrived.
        if (event.getType() != 0 || event.getArg2() != Frame.FUNC_QUOTE || event.getArg1() != 14
                || !(event.getData() instanceof QQDetailList) || stockInfo == null) {
            return;
        }
        QQDetailList list = (QQDetailList) event.getData();
        if (list.pagerId != PAGE_ID) {
            return;
        }
        // Totals are written to the clone() results, not to the items in the event.
        List<QQDetailResponse> details = new ArrayList<>();
        int time = 0;
        int price = 0;
        for (QQDetailResponse item : list.qqDetails) {
            QQDetailResponse row = item.clone();
            // Each tick holds time and price as differences from the tick before. For example,
            // time deltas 100, 3 and 2 become 100, 103 and 105, and price deltas 1500, 2 and -1
            // become 1500, 1502 and 1501.
            time += row.timeHms;
            price += row.price;
            row.timeHms = time;
            row.price = price;
            details.add(row);
        }
        // Posting sticky lets a subscriber that registers later still get the latest bundle; this
        // fragment also receives it through onEvent(QQDetailBundle).
        EventBus.getDefault().postSticky(new QQDetailBundle(details, stockInfo));
    }
}
