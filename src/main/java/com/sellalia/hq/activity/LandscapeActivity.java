/*
 * Shows a landscape quote screen for one security: a header with the price and eight name/value
 * cells, a tab strip that switches between an intraday trend chart and K-line periods, and
 * right-hand panels with buy/sell levels and trade detail. Each request first points the shared
 * mQlApp.mHqNet at this activity's mHandler and tags the request with requestPageId. Replies come
 * back through handleMessage, keyed by msg.what and msg.arg1, and most branches act only when the
 * reply's page id matches. Tab clicks, the K-line view's own period selector and the minute dialog
 * all update period and periodId, request K-lines again and save the choice as JSON under
 * "k_setingdata". Leaving through back or the vertical tab can post a sticky event naming the
 * selected tab, then finishes.
 */
package com.sellalia.hq.activity;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import base.app.ui.common.theme.ThemeManager;

import listener.TrendNoteListener;

import app.core.common.util.TradeTimeUtils;
import app.core.common.net.HqRequests;

import com.google.gson.Gson;
import com.lczq.qqb.fz.R;
import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.common.adapter.BaseListAdapter;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.base.BusEvent;
import com.sellalia.common.bean.KLineBean;
import com.sellalia.common.bean.KLineData;
import com.sellalia.common.bean.KlineSetingInfor;
import com.sellalia.common.bean.QQDetailBean;
import com.sellalia.common.bean.QQDetailList;
import com.sellalia.common.bean.QQDetailResponse;
import com.sellalia.common.bean.QuanXiBean;
import com.sellalia.common.bean.QuanXiList;
import com.sellalia.common.bean.SingleBuySellInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.common.bean.TrendBean;
import com.sellalia.common.bean.TrendData;
import com.sellalia.common.bean.TrendInfo;
import com.sellalia.common.bean.TrendKlinePageEvent;
import com.sellalia.common.bean.ZxStockBean;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.hq.presenter.Hq_04_48_104_Presenter;
import com.sellalia.common.view.KLineFrameLayout;
import com.sellalia.common.view.TrendLayout;
import com.sellalia.common.view.ChoiceDialog;
import com.sellalia.utils.StockPanelUtils;
import com.sellalia.utils.StockViewUtils;
import com.sellalia.utils.PreferenceHelper;
import com.sellalia.utils.StringSplitUtils;
import com.sellalia.utils.StockUtils;
import com.sellalia.utils.StockInfoUtils;
import com.sellalia.utils.Logger;
import com.sellalia.utils.NumberFormatUtils;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.NumberFormatter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LandscapeActivity extends BaseActivity implements TrendNoteListener {

    private static final String TAG = LandscapeActivity.class.getSimpleName();
    private TextView stockNameView;
    private TextView stockCodeView;
    private TextView nowPriceView;
    private TextView changeView;
    private TextView changePercentView;
    /**
     * Eight header cells. bindStockInfo writes new labels into all of them for non-index
     * instruments; for markets 1 and 2 only the values change and the layout's labels stay.
     */
    private TextView valueView1, valueView2, valueView3, valueView4, valueView5, valueView6, valueView7, valueView8;
    private TextView nameView1, nameView2, nameView3, nameView4, nameView5, nameView6, nameView7, nameView8;
    private KLineFrameLayout klineView;
    /**
     * Read from the intent bundle key "zqdm" together with market. Every request is sent for this
     * pair, and the watchlist lookups compare against this code alone.
     */
    private String stockCode;
    private byte market;
    /**
     * Period code sent as KLineBean.period. toPeriodCode derives it from periodId, e.g. periodId 5
     * gives 2, and any unlisted id, including -1, gives 1. The trend tab sets it to -1.
     */
    private int period = 1;
    /**
     * Position id shared with KLineFrameLayout.setPeriodId and the saved setting. -1 means the
     * trend chart is showing, 0 to 3 are the minute choices (the same index as
     * minutePeriodLabels), and 4 to 7 are day, week, month and year.
     */
    private int periodId = -1;
    /**
     * Indicator target handed to klineView.setTargetId in onResume; the K-line view reports
     * changes back through onTargetChanged.
     */
    private int targetId = 0;
    private TrendLayout trendLayout;
    private ListView buySellListView;
    private ListView detailListView;
    private LinearLayout buySellContainer, detailContainer;
    private ScrollView detailScroll;
    /**
     * Whether stockCode is in mQlApp.mZxStockInfos. It is set in initData, flipped by
     * toggleZxStock, and decides which label zxTab shows.
     */
    private boolean inZxList = false;
    /**
     * Neutral text color, resolved once in findViews and used wherever a value is neither up nor
     * down.
     */
    private int textMainColor;
    private BaseListAdapter<QQDetailResponse> detailAdapter;
    private CheckBox timeTransactionCheck;
    private FrameLayout contentFrame;
    /**
     * Holds the six period tabs in the order trend, day, week, month, year, minute. toTabIndex
     * returns indices into this list, so the order must match it. The vertical and watchlist tabs
     * are left out, so selectTab never changes their selected state.
     */
    private List<View> tabViews = new ArrayList<>();
    /**
     * Holds the last trend reply only when the extended auction path in handleMessage runs. onNote
     * redraws from it, and onTrendData appends new points to a copy of its list.
     */
    private TrendData trendData;
    /**
     * True for market 1 or 2. Detail rows then compare prices with yesterday's close instead of
     * ZRJSJ and draw volume in a fixed title color.
     */
    private boolean isIndexMarket = false;
    /**
     * Decimal places for detail prices. It stays 2 until a what-100 quote reply copies
     * stockInfo.priceTimes into it.
     */
    private int priceDecimals = 2;
    /**
     * Page id attached to every request and compared with each reply's pageId or pagerId. Replies
     * carrying another id are ignored, since mHqNet is shared.
     */
    int requestPageId = 102;
    private ProgressBar progressBar;
    private KlineSetingInfor klineSetting;
    /**
     * Bars currently drawn. The full K-line reply replaces it, and the update path replaces only
     * the bar list, taken from stored preferences.
     */
    private KLineData kLineData = new KLineData();
    /**
     * Passed with every loadStock call. It stays null until a reply with arg1 16 arrives, so
     * charts drawn earlier get null here.
     */
    private QuanXiList quanXiList;
    /**
     * Created and started in initData and stopped in onDestroy. handleMessage uses it only to ask
     * for the extended trend during auction time.
     */
    private Hq_04_48_104_Presenter presenter;
    /**
     * Latest quote that passed the page check. Detail coloring, the buy/sell checkbox, trend
     * handling and onTrendData all read it.
     */
    private StockInfo stockInfo;
    private LinearLayout trendContainer;
    /**
     * Two alternative right-hand panels. rightPanel1 is used when time-transaction mode is on and
     * rightPanel otherwise; initData hides both until the first quote.
     */
    private LinearLayout rightPanel;
    private LinearLayout rightPanel1;
    private TextView verticalTab;

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_landscape);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.stop();
        }
    }

    /**
     * Repackages a bus event as a Message and passes it to handleMessage, but only for type 0 with
     * arg2 145 or type 1 with arg2 146. Any other event is logged and dropped. The event's arg2
     * serves only as this filter and does not reach the Message.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BusEvent event) {
        int type = event.getType();
        int msgCode = event.getWhat();
        int msgId = event.getArg1();
        Object data = event.getData();

        Message msg = new Message();
        msg.arg1 = msgId;
        // arg1 and arg2 both carry event.getArg1().
        msg.arg2 = event.getArg1();
        msg.obj = data;
        msg.what = msgCode;

        Logger.logInfo(TAG, "onEvent--->type:" + type + "--->[" + msgCode + "," + msgId + "]");

        switch (type) {
            case 0:
                if (event.getArg2() == 145) {
                    handleMessage(msg);
                }
                break;
            case 1:
                if (event.getArg2() == 146) {
                    handleMessage(msg);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed (returns true), so the default back handling never runs; exitLandscape
        // does its own finish after posting the page event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitLandscape();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Binds every view and registers the tabs in tabViews. This must run before bindListeners,
     * initData and onResume, which all use these fields without checking them.
     */
    @Override
    protected void findViews() {
        stockNameView = findViewById(R.id.tv_zqmc);
        stockCodeView = findViewById(R.id.tv_zqdm);
        nowPriceView = findViewById(R.id.tv_nowPrice);
        changeView = findViewById(R.id.tv_zd);
        changePercentView = findViewById(R.id.tv_zf);
        progressBar = findViewById(R.id.progressBar);
        valueView1 = findViewById(R.id.tv_value1);
        valueView2 = findViewById(R.id.tv_value2);
        valueView3 = findViewById(R.id.tv_value3);
        valueView4 = findViewById(R.id.tv_value4);
        valueView5 = findViewById(R.id.tv_value5);
        valueView6 = findViewById(R.id.tv_value6);
        valueView7 = findViewById(R.id.tv_value7);
        valueView8 = findViewById(R.id.tv_value8);
        nameView1 = findViewById(R.id.tv_name1);
        nameView2 = findViewById(R.id.tv_name2);
        nameView3 = findViewById(R.id.tv_name3);
        nameView4 = findViewById(R.id.tv_name4);
        nameView5 = findViewById(R.id.tv_name5);
        nameView6 = findViewById(R.id.tv_name6);
        nameView7 = findViewById(R.id.tv_name7);
        nameView8 = findViewById(R.id.tv_name8);
        klineView = findViewById(R.id.klineview_land);
        // Switches off two of the K-line view's built-in controls. In this screen, period changes
        // reach the activity through the listener set in bindListeners.
        klineView.setSetingInvisible();
        klineView.setHoriticalInvisible();
        trendTab = findViewById(R.id.tv_trend);
        dayTab = findViewById(R.id.tv_kline_day);
        weekTab = findViewById(R.id.tv_kline_week);
        monthTab = findViewById(R.id.tv_kline_month);
        yearTab = findViewById(R.id.tv_kline_year);
        minuteTab = findViewById(R.id.tv_kline_minute);
        verticalTab = findViewById(R.id.tv_vertical);
        zxTab = findViewById(R.id.tv_zx);
        // Insertion order fixes the indices that toTabIndex returns (0 trend through 5 minute),
        // and initData and onPeriodChanged index this list by them.
        tabViews.add(trendTab);
        tabViews.add(dayTab);
        tabViews.add(weekTab);
        tabViews.add(monthTab);
        tabViews.add(yearTab);
        tabViews.add(minuteTab);

        trendLayout = findViewById(R.id.trendView);
        detailRadioGroup = findViewById(R.id.rg_details);
        buySellListView = findViewById(R.id.lv_bs);
        detailListView = findViewById(R.id.lv_detail);
        buySellContainer = findViewById(R.id.ll_bs);
        detailContainer = findViewById(R.id.ll_detail);
        detailScroll = findViewById(R.id.scroll_detail);
        timeTransactionCheck = findViewById(R.id.checkbox_time_transaction);
        rightPanel = findViewById(R.id.ll_rigth);
        rightPanel1 = findViewById(R.id.ll_rigth1);
        trendContainer = findViewById(R.id.ll_trendView);
        contentFrame = findViewById(R.id.fl_content);

        ((RadioButton) detailRadioGroup.getChildAt(0)).setChecked(true);
        detailRadioGroup.setOnCheckedChangeListener(detailRadioListener);
        textMainColor = ThemeManager.getInstance().getColor(R.color.ql_text_main);

        new Rect();
    }

    @Override
    protected void bindListeners() {
        // The K-line view's own period picker reports a position id. It is turned into a period
        // code and a tab index; e.g. id 6 gives period 3 and tab index 3 (month), which is
        // highlighted before the bars are requested again.
        klineView.setOnPeriodClickListerner(new KLineFrameLayout.OnPeriodChangeListener() {
            @Override
            public void onTargetChanged(int kLineTarget) {
                targetId = kLineTarget;
            }

            @Override
            public void onPeriodChanged(int id) {
                period = toPeriodCode(id);
                periodId = id;
                selectTab(tabViews.get(toTabIndex(periodId)));
                requestKLine();
                // Load, change and save keep any other fields of the stored setting, and store the
                // new period code together with its position.
                klineSetting = loadKlineSetting();
                klineSetting.period = period;
                klineSetting.periodPositon = periodId;
                saveKlineSetting(klineSetting);
            }
        });

        trendTab.setOnClickListener(tabClickListener);
        dayTab.setOnClickListener(tabClickListener);
        weekTab.setOnClickListener(tabClickListener);
        monthTab.setOnClickListener(tabClickListener);
        yearTab.setOnClickListener(tabClickListener);
        minuteTab.setOnClickListener(tabClickListener);
        verticalTab.setOnClickListener(tabClickListener);
        zxTab.setOnClickListener(tabClickListener);
        timeTransactionCheck.setOnCheckedChangeListener(timeTransactionListener);
        detailContainer.setOnClickListener(tabClickListener);
    }

    @Override
    protected void readIntentArgs() {
        // The extras must contain a bundle under "bundle". periodId defaults to -1, which starts
        // the screen in trend mode with period 1. Markets 1 and 2 are treated as index markets.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        market = bundle.getByte("market");
        stockCode = bundle.getString("zqdm");
        isIndexMarket = market == 1 || market == 2;
        periodId = bundle.getInt("periodId", -1);
        targetId = bundle.getInt("targetId");
        period = toPeriodCode(periodId);
    }

    @Override
    protected void initData() {
        // Selects the tab for the starting periodId; -1 maps to index 0, the trend tab. For a
        // minute period (index 5) the tab text comes from minutePeriodLabels, because minute ids 0
        // to 3 are label indices; e.g. periodId 2 shows the third label.
        int index = toTabIndex(periodId);
        tabViews.get(index).setSelected(true);
        if (index == 5) {
            minuteTab.setText(minutePeriodLabels[periodId]);
        }
        // Both right panels stay hidden until showStockPanels runs on the first quote reply.
        rightPanel.setVisibility(View.GONE);
        rightPanel1.setVisibility(View.GONE);
        // K-line mode shows the chart and hides the trend container. In trend mode, the
        // visibilities are left as the layout declares them.
        if (periodId >= 0) {
            klineView.setVisibility(View.VISIBLE);
            trendContainer.setVisibility(View.GONE);
        }

        // A watchlist entry matches on code only, not on market. The first match flips the flag
        // and the label and ends the loop.
        for (ZxStockInfo zxStockInfo : mQlApp.mZxStockInfos) {
            if (TextUtils.equals(zxStockInfo.zqdm, stockCode)) {
                inZxList = true;
                zxTab.setText("删除自选");
                break;
            }
        }

        presenter = new Hq_04_48_104_Presenter(this, null);
        presenter.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        requestRealTimeStock();
        requestQuanXi();
        if (periodId >= 0) {
            klineView.setTargetId(targetId);
            klineView.setPeriodId(periodId);
            requestKLine();
        } else {
            requestTrend();
            requestQqDetail();
        }
    }

    // 返回键或者点击竖屏按钮退出横屏模式
    private void exitLandscape() {
        beforeExit();
        //设置开关打开时，保存使全屏显示是上次的主页面
        if (mQlApp.mConfigInfo.isTrendKlineLinked()) {
            // When the linked setting is on, the selected tab is mapped to page index 0 to 5, and
            // the minute page also carries the tab's label text. If no tab is selected, nothing is
            // posted. A sticky post lets a subscriber that registers later still receive it.
            TrendKlinePageEvent event = null;
            if (trendTab.isSelected()) {
                event = new TrendKlinePageEvent(0);
            } else if (dayTab.isSelected()) {
                event = new TrendKlinePageEvent(1);
            } else if (weekTab.isSelected()) {
                event = new TrendKlinePageEvent(2);
            } else if (monthTab.isSelected()) {
                event = new TrendKlinePageEvent(3);
            } else if (yearTab.isSelected()) {
                event = new TrendKlinePageEvent(4);
            } else if (minuteTab.isSelected()) {
                event = new TrendKlinePageEvent(5, minuteTab.getText().toString().trim());
            }
            //发送通知事件
            if (event != null) {
                EventBus.getDefault().postSticky(event);
            }
        }

        finish();
        // Portrait is requested only on API level 27 and later, after finish() has already been
        // called.
        if (Build.VERSION.SDK_INT >= 27) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    /**
     * Fills the header from a quote. The now-price color is measured against a reference price:
     * markets 18 and 19 use ZRJSJ unless zqlb is 3, 4 or 5, and all other markets use yesterday.
     * E.g. market 18 with zqlb 1 compares now against ZRJSJ.
     */
    private void bindStockInfo(StockInfo stockInfo) {
        stockNameView.setText(stockInfo.zqmc_qq);
        StockViewUtils.setMarketIcon(mContext, stockNameView, stockInfo.market);
        stockCodeView.setText(stockInfo.zqdm);

        int value;
        if (stockInfo.market == 18 || stockInfo.market == 19) {
            if (stockInfo.zqlb == 3 || stockInfo.zqlb == 4 || stockInfo.zqlb == 5)
                value = stockInfo.yesterday;
            else value = stockInfo.ZRJSJ;
        } else {
            value = stockInfo.yesterday;
        }

        StockItemData item = StringSplitUtils.getCompareItem(mContext, stockInfo.now, value, stockInfo.priceTimes, stockInfo.priceTimes);
        nowPriceView.setText(item.stockItem);
        nowPriceView.setTextColor(item.colorId);
        // compareFlag 0 sets the up icon and -2 the down icon; any other flag leaves the current
        // drawable as it is.
        switch (item.compareFlag) {
            case 0:
                nowPriceView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.up, 0, 0, 0);
                break;
            case -2:
                nowPriceView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.down, 0, 0, 0);
                break;
        }

        item = StringSplitUtils.getSignedItem(mContext, stockInfo.zd, stockInfo.priceTimes, stockInfo.priceTimes, true);
        changeView.setText(item.stockItem);
        changeView.setTextColor(item.colorId);

        // The percent change always uses 2 decimals, unlike the price fields, which follow
        // priceTimes.
        item = StringSplitUtils.getSignedItem(mContext, stockInfo.zf, 2, 2, true);
        changePercentView.setText(item.stockItem + "%");
        changePercentView.setTextColor(item.colorId);

        // Two panel items are fetched by numeric code. value2ItemData fills the 持仓 cell and
        // value3ItemData the 总量 cell, or the fifth cell in the index branch.
        StockItemData value2ItemData = StockPanelUtils.getItemData(mContext, stockInfo, 160);
        StockItemData value3ItemData = StockPanelUtils.getItemData(mContext, stockInfo, 6);

        // This test uses the activity's market field, not stockInfo.market. Index markets keep the
        // layout's labels and show high and low colored against yesterday, then open, turnover,
        // total, amount, zsz and ltsz, with large numbers shortened by formatUnit.
        if (market == 1 || market == 2) {
            item = StringSplitUtils.getCompareItem(mContext, stockInfo.high, stockInfo.yesterday, stockInfo.priceTimes, stockInfo.priceTimes);
            valueView1.setText(item.stockItem);
            valueView1.setTextColor(item.colorId);

            item = StringSplitUtils.getCompareItem(mContext, stockInfo.low, stockInfo.yesterday, stockInfo.priceTimes, stockInfo.priceTimes);
            valueView2.setText(item.stockItem);
            valueView2.setTextColor(item.colorId);

            valueView3.setText(NumberFormatter.format((float) stockInfo.open, stockInfo.priceTimes, stockInfo.priceTimes));
            valueView3.setTextColor(ThemeManager.getInstance().getColor(R.color.ql_text_main));

            // When hsl is 0, the turnover rate is computed from volume and ltgb by
            // StockUtils.calcPercentText instead of being formatted from hsl.
            if (stockInfo.hsl == 0) {//当换手率不存在的时候，自己算
                valueView4.setText(StockUtils.calcPercentText(stockInfo.volume, stockInfo.ltgb));
            } else {
                valueView4.setText(NumberFormatter.format((float) stockInfo.hsl, stockInfo.priceTimes, stockInfo.priceTimes) + "%");
            }
            valueView4.setTextColor(ThemeManager.getInstance().getColor(R.color.ql_text_main));

            valueView5.setText(String.valueOf(value3ItemData.stockItem));
            valueView5.setTextColor(value3ItemData.colorId);

            valueView6.setText(NumberFormatUtils.formatUnit(NumberFormatter.format(stockInfo.amount, 2, 0), 1));
            valueView6.setTextColor(ThemeManager.getInstance().getColor(R.color.ql_text_main));

            valueView7.setText(NumberFormatUtils.formatUnit(NumberFormatter.format(stockInfo.zsz, 2, 0), 1));
            valueView8.setText(NumberFormatUtils.formatUnit(NumberFormatter.format(stockInfo.ltsz, 2, 0), 1));
            valueView7.setTextColor(ThemeManager.getInstance().getColor(R.color.ql_text_main));
            valueView8.setTextColor(ThemeManager.getInstance().getColor(R.color.ql_text_main));
        } else if (stockInfo.zqlb == 3 || stockInfo.zqlb == 4 || stockInfo.zqlb == 5) {
            nameView1.setText("金额");
            String amount = NumberFormatUtils.formatAmount(stockInfo.amount, 100);
            valueView1.setText(amount);

            nameView2.setText("持仓");
            valueView2.setText(value2ItemData.stockItem);
            valueView2.setTextColor(value2ItemData.colorId);

            nameView3.setText("总量");
            valueView3.setText(value3ItemData.stockItem);
            valueView3.setTextColor(value3ItemData.colorId);

            nameView4.setText("仓差");
            String ccVal = String.valueOf(stockInfo.cc - stockInfo.zrcc);
            valueView4.setText(ccVal);

            nameView5.setText("最高");
            valueView5.setText(NumberFormatter.format((float) stockInfo.high, stockInfo.priceTimes, stockInfo.priceTimes));

            nameView6.setText("最低");
            item = StringSplitUtils.getCompareItem(mContext, stockInfo.low, value, stockInfo.priceTimes, stockInfo.priceTimes);
            valueView6.setText(item.stockItem);

            // Open is formatted against ZRJSJ and the average against yesterday with 4 and 2
            // decimals. Both are drawn in the neutral color whatever item.colorId says.
            item = StringSplitUtils.getPriceItem(mContext, stockInfo.open, stockInfo.ZRJSJ, stockInfo.priceTimes, stockInfo.priceTimes);
            nameView7.setText("开盘");
            valueView7.setText(item.stockItem);
            valueView7.setTextColor(ThemeManager.getInstance().getColor(R.color.ql_text_main));

            item = StringSplitUtils.getPriceItem(mContext, stockInfo.average, stockInfo.yesterday, 4, 2);
            nameView8.setText("均价");
            valueView8.setText(item.stockItem);
            valueView8.setTextColor(ThemeManager.getInstance().getColor(R.color.ql_text_main));
        } else {
            nameView1.setText("隐波");
            valueView1.setText(NumberFormatter.format((float) stockInfo.yb, 2, 2));
            valueView1.setTextColor(ThemeManager.getInstance().getColor(R.color.ql_text_main));

            nameView2.setText("持仓");
            valueView2.setText(value2ItemData.stockItem);
            valueView2.setTextColor(value2ItemData.colorId);

            nameView3.setText("理论");
            valueView3.setText(NumberFormatter.format((float) stockInfo.llPrice, stockInfo.priceTimes, stockInfo.priceTimes));
            valueView3.setTextColor(ThemeManager.getInstance().getColor(R.color.ql_text_main));

            nameView4.setText("溢价");
            valueView4.setText(NumberFormatter.format((float) stockInfo.yjl, 2, 2));
            if (stockInfo.yjl > 0) {
                valueView4.setTextColor(getResources().getColor(R.color.ql_price_up));
            } else if (stockInfo.yjl < 0) {
                valueView4.setTextColor(getResources().getColor(R.color.ql_price_down));
            } else {
                valueView4.setTextColor(textMainColor);
            }

            nameView5.setText("总量");
            valueView5.setText(value3ItemData.stockItem);
            valueView5.setTextColor(value3ItemData.colorId);

            nameView6.setText("虚实");
            valueView6.setText(NumberFormatter.format((float) stockInfo.xsd, 2, 2) + "%");
            if (stockInfo.xsd > 0) {
                valueView6.setTextColor(getResources().getColor(R.color.ql_price_up));
            } else if (stockInfo.xsd < 0) {
                valueView6.setTextColor(getResources().getColor(R.color.ql_price_down));
            } else {
                valueView6.setTextColor(textMainColor);
            }

            nameView7.setText("内在");
            item = StringSplitUtils.getSignedItem(mContext, stockInfo.inValue, stockInfo.priceTimes, stockInfo.priceTimes, false);
            valueView7.setText(item.stockItem);
            valueView7.setTextColor(item.colorId);

            nameView8.setText("杠杆");
            StockItemData gg = StringSplitUtils.getSignedItem(mContext, stockInfo.gg, 4, 3, false);
            valueView8.setText(gg.stockItem);
            valueView8.setTextColor(gg.colorId);
        }
    }

    /**
     * Every request method sets the handler on the shared mHqNet just before sending, because the
     * last setHandler call decides where replies go.
     */
    private void requestRealTimeStock() {
        mQlApp.mHqNet.setHandler(mHandler);
        HqRequests.requestStockInfo(mQlApp.mHqNet, market, stockCode, requestPageId);
    }

    /**
     * Asks for 50 detail rows when time-transaction mode is on and 10 otherwise. The list mode in
     * showQqDetails sizes its rows for at most 10.
     */
    private void requestQqDetail() {
        mQlApp.mHqNet.setHandler(mHandler);
        QQDetailBean qqDetailBean = new QQDetailBean();
        qqDetailBean.code = stockCode;
        qqDetailBean.market = market;
        if (isTimeTransactionEnabled()) {
            qqDetailBean.requestLen = 50;
        } else {
            qqDetailBean.requestLen = 10;
        }
        HqRequests.requestDetail(mQlApp.mHqNet, qqDetailBean, requestPageId);
    }

    /**
     * Fixed flags type 1 and isReturnLastDate 1 are sent. The reply is handled under arg1 16 and
     * feeds every later loadStock call.
     */
    private void requestQuanXi() {
        QuanXiBean qxBean = new QuanXiBean();
        qxBean.code = stockCode;
        qxBean.market = market;
        qxBean.type = 1;
        qxBean.isReturnLastDate = 1;
        mQlApp.mHqNet.setHandler(mHandler);
        HqRequests.requestQuanXi(mQlApp.mHqNet, qxBean, requestPageId);
    }

    /**
     * Requests 240 bars at the current period code. The progress bar stays visible until the full
     * K-line reply (what 100, arg1 32) hides it.
     */
    private void requestKLine() {
        progressBar.setVisibility(View.VISIBLE);
        KLineBean kLineBean = new KLineBean();
        kLineBean.code = stockCode;
        kLineBean.market = market;
        kLineBean.period = (byte) period;
        kLineBean.num = 240;
        mQlApp.mHqNet.setHandler(mHandler);
        HqRequests.requestKLine(mQlApp.mHqNet, kLineBean, requestPageId);
    }

    /**
     * startTime 0 asks for the trend from its first point. The progress bar is hidden when any
     * reply with arg1 33 arrives.
     */
    private void requestTrend() {
        progressBar.setVisibility(View.VISIBLE);
        TrendBean trendBean = new TrendBean();
        trendBean.code = stockCode;
        trendBean.market = market;
        trendBean.startTime = 0;

        Logger.logInfo(TAG, "zqdm:" + stockCode + ",market:" + market);
        mQlApp.mHqNet.setHandler(mHandler);
        HqRequests.requestTrend(mQlApp.mHqNet, trendBean, requestPageId);
    }

    /**
     * Dispatches network replies. Under what 101, arg1 10 is a quote, 32 a K-line update and 16
     * QuanXi. Under what 100, arg1 10 is a quote, 14 detail, 32 full K-lines, 33 trend, 53 a
     * watchlist reply and 16 QuanXi. Unmatched codes are ignored.
     */
    @Override
    public void handleMessage(Message msg) {
        Logger.logInfo(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 101:
                // Same quote handling as under what 100, except that it neither passes the quote
                // to klineView nor updates priceDecimals. Both paths request the detail again
                // after binding.
                if (msg.arg1 == 10) {
                    if (msg.obj instanceof StockInfo) {
                        StockInfo stockInfo = (StockInfo) msg.obj;
                        if (stockInfo.pageId == requestPageId) {
                            StockInfoUtils.prepare(stockInfo);
                            this.stockInfo = stockInfo;
                            bindStockInfo(stockInfo);
                            trendLayout.setRealStock(stockInfo);
                            showStockPanels(stockInfo);
                            requestQqDetail();
                        }
                    }
                } else if (msg.arg1 == 32) {
                    if (msg.obj instanceof KLineData) {
                        KLineData kLineData = (KLineData) msg.obj;
                        if (kLineData.pagerId == requestPageId) {
                            // The base bars are read back from preferences key "k_linedata" each
                            // time and replace this.kLineData's list. When the update holds
                            // exactly one bar, the last stored bar is swapped for it; e.g. 240
                            // stored bars plus one incoming still gives 240, with the final bar
                            // replaced.
                            String json6 = PreferenceHelper.getInstance(this).getString("k_linedata");
                            Gson gson6 = new Gson();
                            KLineData kLineData6 = gson6.fromJson(json6, KLineData.class);
                            this.kLineData.mKLineInfos = kLineData6.mKLineInfos;
                            Logger.logInfo(TAG, "推送获取K线的最后一条数据并更新K线数据,size:" + kLineData.mKLineInfos.size());
                            if (kLineData != null && kLineData.mKLineInfos.size() == 1 && this.kLineData != null && this.kLineData.mKLineInfos.size() > 0) {
                                this.kLineData.mKLineInfos.remove(this.kLineData.mKLineInfos.size() - 1);
                                this.kLineData.mKLineInfos.add(kLineData.mKLineInfos.get(0));
                                if (this.klineView != null) {
                                    String json1 = new Gson().toJson(this.kLineData);
                                    this.klineView.loadStock(json1, quanXiList);
                                }
                            }
                        }

                    }
                } else if (msg.arg1 == 16) {
                    // Under what 101, QuanXi is only stored. There is no page check and no redraw,
                    // so it takes effect at the next loadStock.
                    if (msg.obj instanceof QuanXiList) {
                        quanXiList = (QuanXiList) msg.obj;
                    }
                }
                break;
            case 100:
                if (msg.arg1 == 10) {
                    if (msg.obj instanceof StockInfo) {
                        StockInfo stockInfo = (StockInfo) msg.obj;
                        if (stockInfo.pageId == requestPageId) {
                            StockInfoUtils.prepare(stockInfo);
                            this.stockInfo = stockInfo;
                            bindStockInfo(stockInfo);
                            trendLayout.setRealStock(stockInfo);
                            showStockPanels(stockInfo);
                            klineView.setStockInfo(stockInfo);
                            // From here on, detail prices are formatted with the quote's own
                            // decimal count.
                            priceDecimals = stockInfo.priceTimes;
                            requestQqDetail();
                        }
                    }
                } else if (msg.arg1 == 14) {
                    // Only detail replies for this page are drawn. showQqDetails returns early
                    // when the list is null or empty.
                    if (msg.obj instanceof QQDetailList) {
                        QQDetailList qqDetailList = (QQDetailList) msg.obj;
                        if (qqDetailList.pagerId == requestPageId) {
                            showQqDetails(qqDetailList.qqDetails);
                        }
                    }
                } else if (msg.arg1 == 32) {
                    if (msg.obj instanceof KLineData) {
                        KLineData kLineData = (KLineData) msg.obj;
                        // A full reply replaces the bars, hides the progress bar and sends the
                        // bars to the chart as JSON, together with whatever quanXiList holds at
                        // this moment.
                        if (kLineData.pagerId == requestPageId) {
                            this.kLineData = kLineData;
                            progressBar.setVisibility(View.GONE);
                            String json = new Gson().toJson(kLineData);
                            klineView.loadStock(json, quanXiList);
                        }
                    }
                } else if (msg.arg1 == 33) {
                    if (msg.obj instanceof TrendData) {
                        // The progress bar is hidden before the page check, so a trend reply for
                        // another page also hides it.
                        progressBar.setVisibility(View.GONE);
                        TrendData trendData = (TrendData) msg.obj;
                        if (trendData.pageId == requestPageId) {
                            boolean isHs = StockInfoUtils.isHsStock(stockInfo.market, stockInfo.zqlb);
                            boolean isCy = StockInfoUtils.isCyStock(stockInfo.market, stockInfo.zqlb);
                            boolean isKcbGgTime = TradeTimeUtils.isAuctionTime(stockInfo.hqtime, stockInfo.kcbStatus);
                            boolean isCybGgTime = TradeTimeUtils.isAuctionTime(stockInfo.hqtime, stockInfo.cybStatus);
                            // Only the code is set on this request bean; market and startTime keep
                            // their defaults.
                            TrendBean trendBean = new TrendBean();
                            trendBean.code = stockInfo.zqdm;
                            // The trend is drawn first with 241 minutes. During the kcb or cyb
                            // auction time of a matching stock, and only when isShowPHFS is set,
                            // the reply is kept, the count is raised to 266 and the presenter is
                            // asked for the extra trend. The Hs case is checked before the Cy
                            // case.
                            stockInfo.minuteCount = 241;
                            trendLayout.setRealStock(stockInfo);
                            trendLayout.setTrendData(trendData, market);
                            if (((isHs && isKcbGgTime) || (isCy && isCybGgTime)) && QlMobileApp.getInstance().isShowPHFS) {
                                this.trendData = trendData;
                                stockInfo.minuteCount = 266;
                                trendLayout.setRealStock(stockInfo);
                                if (isHs) {
                                    presenter.requestKcbTrend(trendBean);
                                } else if (isCy) {
                                    presenter.requestCybTrend(trendBean);
                                }
                            }

                        }
                    }
                } else if (msg.arg1 == 53) {
                    // Hides the progress bar and stores the current watchlist as JSON under
                    // "zx_data".
                    progressBar.setVisibility(View.GONE);
                    mQlApp.spUtils.putString("zx_data", new Gson().toJson(mQlApp.mZxStockInfos));
                } else if (msg.arg1 == 16) {
                    // quanXiList is assigned before the page check. For this page, the bars are
                    // reloaded from "k_linedata" when that key exists, and the chart is redrawn
                    // with the new QuanXi data.
                    if (msg.obj instanceof QuanXiList) {
                        quanXiList = (QuanXiList) msg.obj;
                        if (quanXiList.pageId == requestPageId) {
                            if (PreferenceHelper.getInstance(this).contains("k_linedata")) {
                                String json = PreferenceHelper.getInstance(this).getString("k_linedata");
                                Gson gson = new Gson();
                                KLineData kLineData1 = gson.fromJson(json, KLineData.class);
                                this.kLineData.mKLineInfos = kLineData1.mKLineInfos;
                            }
                            String json2 = new Gson().toJson(kLineData);
                            klineView.loadStock(json2, quanXiList);
                        }
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Ignores the note text and redraws the trend from the stored trendData.
     */
    @Override
    public void onNote(String msg) {
        trendLayout.setTrendData(trendData, market);
    }

    //    --------------------------------------------------------分时相关start--------------------------------------------------------------------
    private RadioGroup detailRadioGroup;

    /**
     * Switches the list area between the buy/sell list and the detail list; other ids change
     * nothing.
     */
    private RadioGroup.OnCheckedChangeListener detailRadioListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == R.id.rb_buysell) {
                buySellListView.setVisibility(View.VISIBLE);
                detailListView.setVisibility(View.GONE);
            } else if (checkedId == R.id.rb_detail) {
                buySellListView.setVisibility(View.GONE);
                detailListView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * zqlb 1 gets no right panel at all. Otherwise the panel matching the current mode is made
     * visible and filled. This method only ever shows panels and never hides one.
     */
    private void showStockPanels(StockInfo stockInfo) {
        // 买卖盘
        if (stockInfo.zqlb != 1) {
            if (isTimeTransactionEnabled()) {
                rightPanel1.setVisibility(View.VISIBLE);
            } else {
                rightPanel.setVisibility(View.VISIBLE);
            }
            showBuySellPanel(stockInfo);
        }
    }

    /**
     * Rebuilds the buy/sell rows as real or regular levels. Clicking detailContainer also flips
     * the checkbox, through tabClickListener, and so ends up here.
     */
    private CompoundButton.OnCheckedChangeListener timeTransactionListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            showBuySellRows(stockInfo, isChecked);
        }
    };

    /**
     * Time-transaction mode needs both config flags. It decides the detail request length, which
     * right panel shows, and whether rows are inflated into containers or supplied by adapters.
     */
    private boolean isTimeTransactionEnabled() {
        return mQlApp.mConfigInfo.isShowTimeTransaction() && mQlApp.mConfigInfo.isShowDetailPanel();
    }

    /**
     * The scroll is posted so it runs after the current pass that added the rows, instead of
     * during it.
     */
    private void scrollDetailToBottom() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                detailScroll.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    /**
     * Detail entries arrive as differences from the previous entry; the first is relative to zero.
     * Running sums are written into clones, e.g. prices 1050, +2, -1 become 1050, 1052, 1051. The
     * same applies to timeHms.
     */
    private void showQqDetails(List<QQDetailResponse> qqDetails) {
        if (qqDetails == null || qqDetails.size() == 0) return;

        List<QQDetailResponse> detailList = new ArrayList<>();
        for (QQDetailResponse detail : qqDetails) {
            detailList.add(detail.clone());
        }

        // 明细中的时间和价格为差值，累加还原
        int timeHmsSum = 0;
        int priceSum = 0;
        for (QQDetailResponse qqDetail : detailList) {
            timeHmsSum += qqDetail.timeHms;
            priceSum += qqDetail.price;
            qqDetail.timeHms = timeHmsSum;
            qqDetail.price = priceSum;
        }

        // Time-transaction mode inflates one row per entry into detailContainer after clearing it,
        // and stops at the first null entry. The local view named detailContainer hides the field
        // of the same name, hence this.detailContainer for addView.
        if (isTimeTransactionEnabled()) {
            detailContainer.removeAllViews();
            if (detailList.size() == 0) return;
            for (int i = 0; i < detailList.size(); i++) {
                QQDetailResponse qqContent = detailList.get(i);
                if (qqContent == null) {
                    break;
                }
                View detailContainer = LayoutInflater.from(LandscapeActivity.this).inflate(R.layout.ql_trend_list_item1, null);
                DetailRowHolder holder = new DetailRowHolder();
                RelativeLayout rl_sub_lst = (RelativeLayout) detailContainer.findViewById(R.id.rl_sub_lst);
                holder.sellText = (TextView) detailContainer.findViewById(R.id.tv_item_sub_sell);
                holder.numText = (TextView) detailContainer.findViewById(R.id.tv_item_sub_num);
                holder.djText = (TextView) detailContainer.findViewById(R.id.tv_item_sub_dj);
                holder.divider = detailContainer.findViewById(R.id.divider);
                String timeTxt = qqContent.isPush ? DateUtils.formatPushTime(qqContent.timeHms) : DateUtils.formatTime(qqContent.timeHms);
                holder.sellText.setText(timeTxt);
                holder.numText.setText(NumberFormatter.format((float) qqContent.price, priceDecimals, priceDecimals));
                holder.djText.setText(qqContent.realVol + "");
                if (isIndexMarket) {
                    holder.djText.setTextColor(getResources().getColor(R.color.ql_detail_title_text));
                } else {
                    if (qqContent.flag == 0) {
                        holder.djText.setTextColor(getResources().getColor(R.color.ql_price_up));
                    } else if (qqContent.flag == 1) {
                        holder.djText.setTextColor(getResources().getColor(R.color.ql_price_down));
                    } else {
                        holder.djText.setTextColor(textMainColor);
                    }
                }
                // Index markets compare each price with yesterday's close and others with ZRJSJ.
                // Above the reference uses the up color, below the down color, equal the neutral
                // color.
                int yesExe = isIndexMarket ? stockInfo.yesterday : stockInfo.ZRJSJ;
                holder.numText.setTextColor(qqContent.price > yesExe ? getResources().getColor(R.color.ql_price_up) : (qqContent.price < yesExe ? getResources().getColor(R.color.ql_price_down) : textMainColor));
                holder.sellText.setTextColor(textMainColor);
                this.detailContainer.addView(detailContainer);
            }
            scrollDetailToBottom();
        } else {
            // List mode sets each row's height to the frame height over min(original size, 10),
            // minus rounding and 2 px. E.g. 600 px with 10 or more rows gives (int)59.5 - 2 = 57.
            // Before layout the height is 0, giving -2, which equals WRAP_CONTENT.
            detailAdapter = new BaseListAdapter<QQDetailResponse>(mContext, R.layout.ql_trend_list_item, detailList) {

                @Override
                public void convert(com.sellalia.common.adapter.ViewHolder holder, QQDetailResponse qqDetail) {
                    int qqDetailSize = Math.min(qqDetails.size(), 10);
                    double qqItemHeight = 1.0f * contentFrame.getHeight() / qqDetailSize;
                    AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (qqItemHeight - 0.5) - 2);
                    holder.getConvertView().setLayoutParams(layoutParams);
                    holder.setText(R.id.tv_item_sub_sell, qqDetail.isPush ? DateUtils.formatPushTime(qqDetail.timeHms)
                            : DateUtils.formatTime(qqDetail.timeHms));
                    holder.setText(R.id.tv_item_sub_num, NumberFormatter.format((float) qqDetail.price, priceDecimals, priceDecimals));
                    holder.setText(R.id.tv_item_sub_dj, qqDetail.realVol + "");
                    if (isIndexMarket) {
                        holder.setTextColor(R.id.tv_item_sub_dj, getResources().getColor(R.color.ql_detail_title_text));
                    } else {
                        if (qqDetail.flag == 0) {
                            holder.setTextColor(R.id.tv_item_sub_dj, getResources().getColor(R.color.ql_price_up));
                        } else if (qqDetail.flag == 1) {
                            holder.setTextColor(R.id.tv_item_sub_dj, getResources().getColor(R.color.ql_price_down));
                        } else {
                            holder.setTextColor(R.id.tv_item_sub_dj, textMainColor);
                        }
                    }
                    int yesExe = isIndexMarket ? stockInfo.yesterday : stockInfo.ZRJSJ;
                    holder.setTextColor(R.id.tv_item_sub_num, qqDetail.price > yesExe ? getResources().getColor(R.color.ql_price_up) : (qqDetail.price < yesExe ? getResources().getColor(R.color.ql_price_down) : textMainColor));
                    holder.setTextColor(R.id.tv_item_sub_sell, textMainColor);
                }
            };
            detailListView.setAdapter(detailAdapter);
        }
    }

    /**
     * Flips the flag and label. It then removes the first entry with this code, stopping right
     * after the removal so the for-each loop goes no further over the changed list, or it appends
     * a new entry. The full code list, or "" when there is none, is then sent through saveZxStock.
     */
    private void toggleZxStock() {
        Logger.logDebug(TAG, "是否已加入自选:" + inZxList);
        progressBar.setVisibility(View.VISIBLE);

        if (inZxList) {
            inZxList = false;
            zxTab.setText("加入自选");
            for (ZxStockInfo zxStockInfo : mQlApp.mZxStockInfos) {
                if (TextUtils.equals(zxStockInfo.zqdm, stockCode)) {
                    mQlApp.mZxStockInfos.remove(zxStockInfo);
                    break;
                }
            }
        } else {
            inZxList = true;
            zxTab.setText("删除自选");
            ZxStockInfo zxStockInfo = new ZxStockInfo();
            zxStockInfo.market = market;
            zxStockInfo.zqdm = stockCode;
            mQlApp.mZxStockInfos.add(zxStockInfo);
        }
        mQlApp.mHqNet.setHandler(mHandler);
        ZxStockBean zxStockBean = new ZxStockBean();
        zxStockBean.codeList = mQlApp.getZxCodeList();
        if (TextUtils.isEmpty(zxStockBean.codeList)) {
            zxStockBean.codeList = "";
        }
        HqRequests.saveZxStock(mQlApp.mHqNet, zxStockBean);
    }

    /**
     * Plain holder for rows inflated from ql_trend_list_item1 by showQqDetails and
     * showBuySellRows; only the buy/sell rows use divider.
     */
    class DetailRowHolder {
        TextView numText;

        TextView djText;

        TextView sellText;

        View divider;
    }

    /**
     * Time-transaction mode builds inflated rows and follows the checkbox state. Otherwise an
     * adapter fills buySellListView. In the adapter, position 5 is a 4 dp divider row, and the
     * other rows share the remaining frame height.
     */
    private void showBuySellPanel(StockInfo stockInfo) {
        if (isTimeTransactionEnabled()) {
            showBuySellRows(stockInfo, timeTransactionCheck.isChecked());
        } else {
            List<SingleBuySellInfo> mDatas = StockInfoUtils.getBuySellList(mContext, stockInfo, true);
            BaseListAdapter<SingleBuySellInfo> mAdapter = new BaseListAdapter<SingleBuySellInfo>(mContext,
                    R.layout.ql_trend_list_item, mDatas) {

                @Override
                public void convert(com.sellalia.common.adapter.ViewHolder holder, SingleBuySellInfo info) {
                    float dividerHeight = DensityUtils.dp2px(LandscapeActivity.this, 4.0f);
                    // One entry is the divider, hence size - 1. E.g. a 604 px frame with a 4 px
                    // divider and 11 entries gives (int)(600 / 10 - 0.5) - 2 = 57 px per row.
                    int height = (int) ((contentFrame.getHeight() - dividerHeight) * 1.0f / (mDatas.size() - 1) - 0.5) - 2;
                    if (holder.getPosition() == 5) {
                        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) dividerHeight);
                        holder.getConvertView().setLayoutParams(lp);
                        holder.setVisible(R.id.divider, true);
                        holder.setVisible(R.id.tv_item_sub_sell, false);
                        holder.setVisible(R.id.tv_item_sub_num, false);
                        holder.setVisible(R.id.tv_item_sub_dj, false);
                    } else {
                        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
                        holder.getConvertView().setLayoutParams(lp);
                        holder.setText(R.id.tv_item_sub_sell, info.key);
                        TextView mDj = (TextView) holder.getView(R.id.tv_item_sub_num);
                        mDj.setText(info.value == null ? "---" : info.value.stockItem);
                        if (info.value != null) {
                            mDj.setTextColor(info.value.colorId);
                        }

                        TextView mDjl = (TextView) holder.getView(R.id.tv_item_sub_dj);
                        // The third column starts in a fixed blue. value2 "0" shows "----" in
                        // gray, any other non-empty value shows in a gold tone, and an empty value
                        // keeps the blue.
                        holder.setTextColor(R.id.tv_item_sub_dj, Color.parseColor("#007AFF"));
                        if (info.value2.equals("0")) {
                            holder.setText(R.id.tv_item_sub_dj, "----");
                            mDjl.setTextColor(Color.GRAY);
                        } else if (!TextUtils.isEmpty(info.value2)) {
                            holder.setText(R.id.tv_item_sub_dj, info.value2);
                            mDjl.setTextColor(Color.rgb(200, 152, 53));
                        }
                        holder.setTextColor(R.id.tv_item_sub_sell, textMainColor);
                    }
                }
            };
            buySellListView.setAdapter(mAdapter);
        }
    }

//    ----------------------------------------------------分时相关end-------------------------------------------------------------------

    private TextView trendTab;
    private TextView dayTab;
    private TextView weekTab;
    private TextView monthTab;
    private TextView yearTab;
    private TextView minuteTab;
    private final String[] minutePeriodLabels = new String[]{"5分钟", "15分钟", "30分钟", "60分钟"};
    private TextView zxTab;

    /**
     * The trend tab clears period and periodId to -1 and requests trend and detail without
     * touching the saved setting. Day, week, month and year use codes 1, 2, 3 and 12, whose
     * positions are 4 to 7. The minute tab only highlights and opens the dialog; the period
     * changes when a choice is made.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_trend) {
                selectTab(v);
                period = -1;
                periodId = -1;
                klineView.setVisibility(View.GONE);
                trendContainer.setVisibility(View.VISIBLE);
                requestTrend();
                requestQqDetail();
            } else if (v.getId() == R.id.tv_kline_day) {
                selectTab(v);
                period = 1;
                requestKLine();
                // toPeriodPosition(1) is 4, the day position used by klineView, periodId and the
                // saved setting alike. The same pattern repeats below with 5, 6 and 7.
                klineView.setPeriodId(toPeriodPosition(1));
                periodId = toPeriodPosition(1);
                klineView.setVisibility(View.VISIBLE);
                trendContainer.setVisibility(View.GONE);
                klineSetting = loadKlineSetting();
                klineSetting.period = period;
                klineSetting.periodPositon = toPeriodPosition(1);
                saveKlineSetting(klineSetting);
            } else if (v.getId() == R.id.tv_kline_week) {
                selectTab(v);
                period = 2;
                requestKLine();
                klineView.setPeriodId(toPeriodPosition(2));
                periodId = toPeriodPosition(2);
                klineView.setVisibility(View.VISIBLE);
                trendContainer.setVisibility(View.GONE);
                klineSetting = loadKlineSetting();
                klineSetting.period = period;
                klineSetting.periodPositon = toPeriodPosition(2);
                saveKlineSetting(klineSetting);
            } else if (v.getId() == R.id.tv_kline_month) {
                selectTab(v);
                period = 3;
                requestKLine();
                klineView.setPeriodId(toPeriodPosition(3));
                periodId = toPeriodPosition(3);
                klineView.setVisibility(View.VISIBLE);
                trendContainer.setVisibility(View.GONE);
                klineSetting = loadKlineSetting();
                klineSetting.period = period;
                klineSetting.periodPositon = toPeriodPosition(3);
                saveKlineSetting(klineSetting);
            } else if (v.getId() == R.id.tv_kline_year) {
                selectTab(v);
                period = 12;
                requestKLine();
                klineView.setPeriodId(toPeriodPosition(12));
                periodId = toPeriodPosition(12);
                klineView.setVisibility(View.VISIBLE);
                trendContainer.setVisibility(View.GONE);
                klineSetting = loadKlineSetting();
                klineSetting.period = period;
                klineSetting.periodPositon = toPeriodPosition(12);
                saveKlineSetting(klineSetting);
            } else if (v.getId() == R.id.tv_kline_minute) {
                selectTab(v);
                showMinutePeriodDialog(minutePeriodLabels);
            } else if (v.getId() == R.id.tv_vertical) {
                exitLandscape();
            } else if (v.getId() == R.id.tv_zx) {
                toggleZxStock();
            } else if (v.getId() == R.id.ll_detail) {
                // Flipping the checkbox fires timeTransactionListener, which rebuilds the buy/sell
                // rows.
                timeTransactionCheck.setChecked(!timeTransactionCheck.isChecked());
            }
        }
    };

    /**
     * Exactly one tab in tabViews ends up selected. A view that is not in the list leaves all six
     * deselected.
     */
    private void selectTab(View tabView) {
        for (View view : tabViews) {
            if (view == tabView) {
                view.setSelected(true);
            } else {
                view.setSelected(false);
            }
        }
    }

    /**
     * Maps a position id to an index in tabViews: 4 to 7 give day through year (1 to 4), 0 to 3
     * give the minute tab (5), and anything else, including -1, gives the trend tab (0).
     */
    private int toTabIndex(int periodId) {
        switch (periodId) {
            case 4:
                return 1;
            case 5:
                return 2;
            case 6:
                return 3;
            case 7:
                return 4;
            case 0:
            case 1:
            case 2:
            case 3:
                return 5;
        }
        return 0;
    }

    /**
     * Maps a period code back to its position id, the reverse of toPeriodCode; e.g. 12 gives 7 and
     * 5 gives 3. Code 4 and any unlisted code give 0, which toPeriodCode maps back to 4.
     */
    private int toPeriodPosition(int period) {
        switch (period) {
            case 1:
                return 4;
            case 2:
                return 5;
            case 3:
                return 6;
            case 12:
                return 7;
            case 5:
                return 3;
            case 6:
                return 1;
            case 7:
                return 2;
        }
        return 0;
    }

    /**
     * Maps a position id to the period code sent in requests; e.g. 3 gives 5 and 7 gives 12.
     * Position 4 and any unlisted id, including -1, give 1.
     */
    private int toPeriodCode(int periodId) {
        switch (periodId) {
            case 0:
                return 4;
            case 5:
                return 2;
            case 6:
                return 3;
            case 7:
                return 12;
            case 3:
                return 5;
            case 1:
                return 6;
            case 2:
                return 7;
        }
        return 1;
    }

    /**
     * The chosen index doubles as periodId, and toPeriodCode turns it into a code: 0 gives 4, 1
     * gives 6, 2 gives 7, 3 gives 5. The tab then shows the chosen label and the setting is saved
     * with that index as its position.
     */
    private void showMinutePeriodDialog(String[] minutePeriodLabels) {
        ChoiceDialog dialog = new ChoiceDialog(LandscapeActivity.this);
        dialog.setTitle("设置K线周期");
        dialog.setItems(minutePeriodLabels, -1, new ChoiceDialog.OnChoiceListener() {
            @Override
            public void onChoice(String choice, int which) {
                period = toPeriodCode(which);
                requestKLine();
                klineView.setPeriodId(which);
                periodId = which;
                klineView.setVisibility(View.VISIBLE);
                trendContainer.setVisibility(View.GONE);
                minuteTab.setText(choice);
                klineSetting = loadKlineSetting();
                klineSetting.period = period;
                klineSetting.periodPositon = which;
                saveKlineSetting(klineSetting);
            }
        });
        dialog.show();
    }

    /**
     * Stores the whole setting object as JSON under "k_setingdata", replacing the previous value.
     */
    private void saveKlineSetting(KlineSetingInfor KlineSetingInfor) {
        String json = new Gson().toJson(KlineSetingInfor);
        PreferenceHelper.getInstance(mContext).putString("k_setingdata", json);
    }

    /**
     * Reads "k_setingdata" and parses it with Gson. The caller changes period and periodPositon on
     * the result and passes it back to saveKlineSetting.
     */
    private KlineSetingInfor loadKlineSetting() {
        KlineSetingInfor setingInfor = null;
        String json = PreferenceHelper.getInstance(mContext).getString("k_setingdata");
        Gson gson = new Gson();
        setingInfor = gson.fromJson(json, KlineSetingInfor.class);
        return setingInfor;
    }

    /**
     * Clears buySellContainer so repeated calls replace the rows. The divider sits at index 1 for
     * the real list and at index 5 otherwise; e.g. 11 regular entries give rows 0 to 4, the
     * divider, then rows 6 to 10. The loop stops at the first null entry.
     */
    private void showBuySellRows(StockInfo stockInfo, boolean isRealBuySell) {
        List<SingleBuySellInfo> listItem;
        if (isRealBuySell) {
            listItem = StockInfoUtils.getRealBuySellList(mContext, stockInfo, true);
        } else {
            listItem = StockInfoUtils.getBuySellList(mContext, stockInfo, true);
        }
        buySellContainer.removeAllViews();
        if (listItem == null || listItem.size() == 0) return;
        int divideIndex = isRealBuySell ? 1 : 5;
        for (int i = 0; i < listItem.size(); i++) {
            SingleBuySellInfo buySellInfo = listItem.get(i);
            if (buySellInfo == null) {
                break;
            }
            View child = LayoutInflater.from(LandscapeActivity.this).inflate(R.layout.ql_trend_list_item1, null);
            DetailRowHolder holder = new DetailRowHolder();
            RelativeLayout rl_sub_lst1 = (RelativeLayout) child.findViewById(R.id.rl_sub_lst);
            holder.sellText = (TextView) child.findViewById(R.id.tv_item_sub_sell);
            holder.numText = (TextView) child.findViewById(R.id.tv_item_sub_num);
            holder.djText = (TextView) child.findViewById(R.id.tv_item_sub_dj);
            holder.divider = child.findViewById(R.id.divider);
            if (i == divideIndex) {
                holder.divider.setVisibility(View.VISIBLE);
                holder.sellText.setVisibility(View.GONE);
                holder.numText.setVisibility(View.GONE);
                holder.djText.setVisibility(View.GONE);
            } else {
                holder.sellText.setText(buySellInfo.key);

                holder.numText.setText(buySellInfo.value == null ? "---" : buySellInfo.value.stockItem);
                if (buySellInfo.value != null) {
                    holder.numText.setTextColor(buySellInfo.value.colorId);
                }

                if (buySellInfo.value2.equals("0")) {
                    holder.djText.setText("----");
                    holder.djText.setTextColor(Color.GRAY);
                } else if (!TextUtils.isEmpty(buySellInfo.value2)) {
                    holder.djText.setText(buySellInfo.value2);
                    holder.djText.setTextColor(Color.rgb(200, 152, 53));
                }
                holder.sellText.setTextColor(textMainColor);
            }

            buySellContainer.addView(child);
        }
        scrollDetailToBottom();
    }

    /**
     * Appends incoming points after the last stored point. Each point takes the last stored
     * point's sjc, and the time starts at its hqTimeInt + 5 and grows by sjc per point; e.g. last
     * time 100 with sjc 1 gives 106, 107, 108. The stored list is cloned first, so this.trendData
     * keeps its own points. If the stored list is empty, the incoming points are dropped.
     */
    @Override
    public void onTrendData(final TrendData trendData) {
        if (trendData == null) return;
        ArrayList<TrendInfo> clone = ((ArrayList<TrendInfo>) this.trendData.mTrendInfos.clone());
        if (!clone.isEmpty()) {
            TrendInfo lastTrend = clone.get(clone.size() - 1);
            int lastTimeInt = lastTrend.hqTimeInt + 5;
            List<TrendInfo> trendDatas = trendData.mTrendInfos;
            for (TrendInfo info : trendDatas) {
                info.sjc = lastTrend.sjc;
                lastTimeInt += info.sjc;
                info.hqTimeInt = lastTimeInt;
                info.hqTime = StringSplitUtils.toHqTime(lastTimeInt);
                clone.add(info);
            }
        }
        // The combined points go into a new TrendData that takes its page id, code and market from
        // the incoming data, and the chart is redrawn with the current quote.
        TrendData trendData1 = new TrendData();
        trendData1.pageId = trendData.pageId;
        trendData1.zqdm = trendData.zqdm;
        trendData1.market = trendData.market;
        trendData1.mTrendInfos = clone;
        trendLayout.setRealStock(stockInfo);
        trendLayout.setTrendData(trendData1, market);
    }
}
