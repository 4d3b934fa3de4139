/*
 * Shows a tick-by-tick trade list for one instrument, fed by sticky QQDetailBundle events from
 * EventBus. initView binds the header TextViews and the ListView and builds the row adapter,
 * initData registers for events, onEvent swaps in the bundle's rows and stock, and onDestroy
 * unregisters. The adapter's convert reads the stockInfo, isFuturesMarket and neutralColor fields
 * that onEvent sets, so every row is formatted against the last stock received. onEvent calls
 * detailAdapter.setData, so initView must have built the adapter before the first event is
 * delivered.
 */
package app.quote.fragment;

import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import base.app.ui.common.theme.ThemeManager;

import com.sellalia.common.adapter.MultiLayoutAdapter;
import com.sellalia.common.adapter.ViewHolder;

import app.stockdata.QQDetailBundle;

import com.lczq.qqb.fz.R;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.QQDetailResponse;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.NumberFormatUtils;
import com.sellalia.utils.NumberFormatter;
import com.sellalia.utils.StringSplitUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 分笔成交
 */
public class StockDetailFragment extends BaseFragment {

    /**
     * Column header views; the futures layout relabels xlText and cangchaText and hides xzText.
     */
    public ListView detailListView;
    public TextView xlText;
    public TextView cangchaText;
    public TextView xzText;

    private StockInfo stockInfo;
    /**
     * Set in onEvent when the stock's market is 1 or 2; it picks both the header labels and which
     * fields each row shows.
     */
    private boolean isFuturesMarket = false;
    /**
     * Starts empty for the adapter; onEvent replaces it by reference with the bundle's own list,
     * not a copy.
     */
    private List<QQDetailResponse> detailList = new ArrayList<>();
    private MultiLayoutAdapter<QQDetailResponse> detailAdapter = null;

    /**
     * Theme main text colour, re-read on every event; rows use it for an unchanged price, a zero
     * cangcha or a flag other than 0 or 1.
     */
    private int neutralColor;

    public static StockDetailFragment newInstance() {
        return new StockDetailFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_detail_new;
    }

    @Override
    public void handleMessage(Message msg) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded so only a registered subscriber is unregistered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Sticky on the main thread: the last posted bundle is replayed as soon as initData registers,
     * and views can be touched directly.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(QQDetailBundle bundle) {
        neutralColor = ThemeManager.getInstance().getColor(R.color.qlColorTextmain);
        // With a null or empty bundle the cleared list goes to the adapter, so the view shows no
        // rows while stockInfo keeps its previous value.
        detailList.clear();
        if (bundle != null && bundle.details != null && bundle.details.size() != 0) {
            this.detailList = bundle.details;
            this.stockInfo = bundle.stock;
            // stockInfo must be non-null here; markets 1 and 2 take the futures layout.
            this.isFuturesMarket = stockInfo.market == 1 || stockInfo.market == 2;

            // Headers change to the futures labels; this method never sets them back, even for a
            // later non-futures bundle.
            if (isFuturesMarket) {
                xlText.setText("涨跌");
                cangchaText.setText("手数");
                xzText.setVisibility(View.GONE);
            }
        }
        detailAdapter.setData(detailList);

        if (!detailList.isEmpty()) {
            // Scrolls to the newest trade at the bottom, e.g. 50 rows selects position 49.
            detailListView.setSelection(detailList.size() - 1);
        }
    }

    @Override
    public void initData() {
        // EventBus throws if the same subscriber registers twice, so registration is skipped when
        // already done.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void initView() {
        detailListView = (ListView) rootView.findViewById(R.id.lv_detail);
        xlText = (TextView) rootView.findViewById(R.id.tv_xl);
        cangchaText = (TextView) rootView.findViewById(R.id.tv_cangcha);
        xzText = (TextView) rootView.findViewById(R.id.tv_xz);

        detailAdapter = new MultiLayoutAdapter<QQDetailResponse>(getActivity(), detailList, new int[]{R.layout.ql_item_listview_qq_detail}) {
            // Pushed rows format timeHms with formatPushTime, others with formatTime; the price
            // uses priceTimes for both decimal arguments.
            @Override
            protected void convert(ViewHolder holder, QQDetailResponse detailResponse) {
                // 时间设置
                holder.setText(R.id.tv_time, detailResponse.isPush ? DateUtils.formatPushTime(detailResponse.timeHms) : DateUtils.formatTime(detailResponse.timeHms));
                TextView timeTextView = (TextView) holder.getView(R.id.tv_time);
                //价格设置
                holder.setText(R.id.tv_price, NumberFormatter.formatDecimal(detailResponse.price, stockInfo.priceTimes, stockInfo.priceTimes));
                TextView priceTextView = (TextView) holder.getView(R.id.tv_price);
                // The reference price is yesterday for futures and ZRJSJ otherwise; e.g. with a
                // reference of 1000, a price of 1010 is coloured up, 990 down, 1000 neutral.
                int preClose = isFuturesMarket ? stockInfo.yesterday : stockInfo.ZRJSJ;
                if (detailResponse.price > preClose) {
                    priceTextView.setTextColor(getResources().getColor(R.color.ql_price_up));
                } else if (detailResponse.price < preClose) {
                    priceTextView.setTextColor(getResources().getColor(R.color.ql_price_down));
                } else {
                    priceTextView.setTextColor(neutralColor);
                }
                // 其他字段处理
                if (isFuturesMarket) {
                    TextView xlTextView = (TextView) holder.getView(R.id.tv_xl);
                    // Futures rows: xl shows the change zd with the text and colour buildPriceItem
                    // returns, cangcha shows the raw realVol, and the xz cell is hidden.
                    StockItemData zd_data = StringSplitUtils.buildPriceItem(StockDetailFragment.this.context, detailResponse.zd, stockInfo.priceTimes, stockInfo.priceTimes, true);
                    xlTextView.setText(zd_data.stockItem);
                    xlTextView.setTextColor(zd_data.colorId);
                    holder.setText(R.id.tv_cangcha, String.valueOf(detailResponse.realVol));
                    holder.getView(R.id.tv_xz).setVisibility(View.GONE);
                } else {
                    // Stock rows: xl and cangcha are volumes scaled by the stock's VOLUNIT.
                    holder.setText(R.id.tv_xl, NumberFormatUtils.formatVolume(detailResponse.volume_g,stockInfo.VOLUNIT));
                    TextView xlTextView = (TextView) holder.getView(R.id.tv_xl);
                    holder.setText(R.id.tv_cangcha, NumberFormatUtils.formatVolume(detailResponse.cangcha,stockInfo.VOLUNIT));
                    TextView cangchaTextView = (TextView) holder.getView(R.id.tv_cangcha);
                    // cangcha is coloured by its sign: positive up, negative down, zero neutral.
                    if (detailResponse.cangcha == 0) {
                        cangchaTextView.setTextColor(neutralColor);
                    } else if (detailResponse.cangcha > 0) {
                        cangchaTextView.setTextColor(getResources().getColor(R.color.ql_price_up));
                    } else {
                        cangchaTextView.setTextColor(getResources().getColor(R.color.ql_price_down));
                    }
                    holder.setText(R.id.tv_xz, getOrderTypeName(detailResponse.xz));
                    TextView xzTextView = (TextView) holder.getView(R.id.tv_xz);
                    // flag 0 colours xl and xz up, flag 1 down, anything else neutral.
                    if (detailResponse.flag == 0) {
                        xlTextView.setTextColor(getResources().getColor(R.color.ql_price_up));
                        xzTextView.setTextColor(getResources().getColor(R.color.ql_price_up));
                    } else if (detailResponse.flag == 1) {
                        xlTextView.setTextColor(getResources().getColor(R.color.ql_price_down));
                        xzTextView.setTextColor(getResources().getColor(R.color.ql_price_down));
                    } else {
                        xlTextView.setTextColor(neutralColor);
                        xzTextView.setTextColor(neutralColor);
                    }
                }
            }
        };

        detailListView.setAdapter(detailAdapter);
    }

    /**
     * Maps the xz code to a label; 0 and any value outside 1..11, including negative bytes, give
     * 未知.
     */
    private String getOrderTypeName(byte xz) {
        switch (xz) {
            case 0:
                return "未知";
            case 1:
                return "多换";
            case 2:
                return "多开";
            case 3:
                return "多平";
            case 4:
                return "换手";
            case 5:
                return "开仓";
            case 6:
                return "空换";
            case 7:
                return "空开";
            case 8:
                return "空平";
            case 9:
                return "平仓";
            case 10:
                return "双开";
            case 11:
                return "双平";
            default:
                return "未知";
        }
    }

}
