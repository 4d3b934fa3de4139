/*
 * Shows candlestick bars for the contract saved as JSON under "hyinfo". requestKLine reads that
 * contract. It asks Hq10Presenter for the contract's quote and Hq32Presenter for the last 240 bars
 * of the current period. The fragment passes itself as listener, so the replies come back through
 * onStock and onKLine. onKLine keeps klineData as the held series and feeds it to the
 * KLineFrameLayout after each change. The period starts at 1, is replaced from the saved
 * "k_setingdata" settings in initData, and changes through updatePeriod. onResume, updatePeriod
 * and reloadContract each send a fresh request.
 */
package app.quote.fragment;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.lczq.qqb.fz.R;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.KLineBean;
import com.sellalia.common.bean.KLineData;
import com.sellalia.common.bean.KlineSetingInfor;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.hq.presenter.Hq10Presenter;
import com.sellalia.common.hq.presenter.Hq32Presenter;
import com.sellalia.common.view.KLineFrameLayout;

import listener.KLineListener;
import listener.StockListener;

/**
 * 分页签详情页的“K线”页：当前合约（hyinfo）按保存的周期（k_setingdata）的最近 240 根K线，
 * 最新一根随推送更新；updatePeriod 换周期后重新请求。合约的行情给出价格小数位。
 */
public class OptionFragment extends BaseFragment implements KLineListener, StockListener {

    /** 本页请求的页面标识 */
    private static final int PAGE_ID = 113;

    private KLineFrameLayout klineLayout;
    private Hq32Presenter hq32Presenter;
    private Hq10Presenter hq10Presenter;
    private KLineData klineData;
    /**
     * Period code sent in each K-line request. It stays 1 until initData or updatePeriod replaces
     * it, and it is cast to a byte when placed in the request.
     */
    private int period = 1;

    public static OptionFragment newInstance() {
        return new OptionFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_option_kline;
    }

    @Override
    protected void initView() {
        klineLayout = rootView.findViewById(R.id.klineView);
    }

    @Override
    protected void initData() {
        hq32Presenter = new Hq32Presenter(this, getLifecycle());
        hq10Presenter = new Hq10Presenter(this, getLifecycle());
        // Gson yields null when nothing is saved under the key. That leaves period at 1 and the
        // layout's period selection unchanged.
        KlineSetingInfor setting = new Gson().fromJson(app.spUtils.getString("k_setingdata"), KlineSetingInfor.class);
        if (setting != null) {
            period = setting.period;
            klineLayout.setPeriodId(setting.periodPositon);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        requestKLine();
    }

    /**
     * 换周期：period 为请求的周期，position 为周期名称的位置
     */
    public void updatePeriod(int period, int position) {
        this.period = period;
        klineLayout.setPeriodId(position);
        requestKLine();
    }

    @Override
    protected void reloadContract() {
        requestKLine();
    }

    private void requestKLine() {
        String json = app.spUtils.getString("hyinfo");
        // With no saved contract no request is sent, so the chart keeps what it last showed.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        ZxStockInfo stock = new Gson().fromJson(json, ZxStockInfo.class);
        KLineBean bean = new KLineBean();
        bean.code = stock.zqdm;
        bean.market = stock.market;
        bean.period = (byte) period;
        bean.num = 240;
        hq10Presenter.requestStock(app.mHqNet, stock.market, stock.zqdm, PAGE_ID);
        hq32Presenter.requestKLine(app.mHqNet, bean, PAGE_ID);
    }

    @Override
    public void onStock(StockInfo stockInfo, int requestCode, boolean isSuccess) {
        klineLayout.setStockInfo(stockInfo);
    }

    @Override
    public void onKLine(boolean isPush, KLineData data) {
        if (isPush) {
            // 推送的最新一根替换同一时间的最后一根；到了新的一根时重新请求
            if (klineData == null || klineData.mKLineInfos.isEmpty() || data.mKLineInfos.isEmpty()) {
                return;
            }
            // A push only updates a series already held, and pushes are compared by their first
            // bar. Example: the held last bar has time T; a pushed bar with time T replaces it in
            // place. A pushed bar with another time means a new bar has opened, so the whole
            // series is fetched again rather than appended.
            int last = klineData.mKLineInfos.size() - 1;
            if (klineData.mKLineInfos.get(last).time != data.mKLineInfos.get(0).time) {
                requestKLine();
                return;
            }
            klineData.mKLineInfos.set(last, data.mKLineInfos.get(0));
        } else {
            // A full reply replaces the held series outright.
            klineData = data;
        }
        // The layout gets the JSON of the whole held series after every change, not only the bar
        // that changed.
        klineLayout.loadStock(new Gson().toJson(klineData), null);
    }
}
