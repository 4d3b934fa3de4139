/*
 * Shows a popup of index quotes with one tab per market entry, a quote header and an intraday
 * trend chart. The caller supplies entries with setStockList, then showAtView or selectPosition
 * picks one. A pick resets the header, sets the shared trend mode through updateTrendFor and asks
 * hq10Presenter for a quote with page id 100. onStock then fills the header and asks hq33Presenter
 * for the trend, which onTrend draws. selectedIndex and lastIndex are shared by the tab listener
 * and selectPosition, and release stops both presenters until the next selectPosition creates them
 * again.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import base.app.ui.common.theme.ThemeManager;

import net.dramenia.ConnectionManager;

import app.stockdata.StockHolder;

import listener.StockListener;
import listener.TrendListener;

import com.google.gson.Gson;
import com.lczq.qqb.fz.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.common.bean.TrendBean;
import com.sellalia.common.bean.TrendData;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.hq.presenter.Hq10Presenter;
import com.sellalia.common.hq.presenter.Hq33Presenter;
import com.sellalia.utils.PreferenceHelper;
import com.sellalia.utils.StringSplitUtils;
import com.sellalia.utils.StockTextViewBinder;
import com.sellalia.utils.StockManager;
import com.sellalia.utils.MarketTypeMapper;
import com.sellalia.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 指数分时图PopupWindow
 */
public class IndexPopupWindow extends PopupWindow implements StockListener, TrendListener {

    private static final String TAG = IndexPopupWindow.class.getSimpleName();
    private Context context;
    private Lifecycle lifecycle;
    private View contentView;

    private Hq10Presenter hq10Presenter;
    private Hq33Presenter hq33Presenter;

    private TextView nameText;
    private TextView nowText;
    private TextView changeText;
    private TextView rateText;
    private TextView volumeText;
    private TrendLandLayout trendLayout;

    private List<Button> marketButtons = new ArrayList<>();
    private TextView closeText;

    /**
     * Index into stockList of the entry being shown, and also the index of the highlighted tab.
     */
    private int selectedIndex = 0;
    /**
     * Index whose data was last requested. Starting at -1 makes the first tab tap always differ
     * from it and trigger a load.
     */
    private int lastIndex = -1;

    private List<StockInfo> stockList = new ArrayList<>();
    /**
     * Pixel height used both by setHeight and to place the popup above its anchor in showAtView.
     * setStockList replaces it.
     */
    private int popupHeight;

    /**
     * 分时图选中位置回调
     */
    public interface OnPositionSelectedListener {
        void onPositionSelected(int position);
    }

    private OnPositionSelectedListener listener = null;
    private com.sellalia.common.bean.StockInfo currentStock = null;

    /**
     * initView must run before init, because init looks up child views inside the contentView that
     * initView inflates. The presenters are not created here but on the first selectPosition.
     */
    public IndexPopupWindow(Context context, Lifecycle lifecycle) {
        super();
        this.context = context;
        this.lifecycle = lifecycle;
        initView();
        init();
    }

    private void initView() {
        popupHeight = (int) context.getResources().getDimension(R.dimen.index_popup_height);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.ql_view_index_poupwindow, null);
        setContentView(contentView);

        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(popupHeight);
        setFocusable(true);
        setOutsideTouchable(false);
        // The window background is fully transparent, so only the bordered layout chosen in init
        // is visible.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);
        setAnimationStyle(android.R.style.Animation_Dialog);
        update();
    }

    private void init() {
        trendLayout = contentView.findViewById(R.id.mTrendLandLayout);
        contentView.setBackgroundResource(ThemeManager.getInstance().isWhiteTheme() ? R.drawable.bg_border_white : R.drawable.bg_border_black);
        trendLayout.setPopVisibility(false);
        // Tapping the chart hands the selected entry on by storing it as JSON under "hyinfo" and
        // posting it as a sticky event. This happens only when a position listener is set and the
        // list is not empty, but the popup is dismissed in every case.
        trendLayout.upView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    if (stockList.size() > 0 && stockList.get(selectedIndex) != null) {
                        ZxStockInfo info = new ZxStockInfo();
                        info.name = stockList.get(selectedIndex).zqmc_qq;
                        info.market = stockList.get(selectedIndex).market;
                        info.zqdm = stockList.get(selectedIndex).zqdm;
                        // stockType 0 maps to "C" and every other value maps to "P".
                        info.hytype = stockList.get(selectedIndex).stockType == 0 ? "C" : "P";
                        info.priceTimes = stockList.get(selectedIndex).priceTimes;
                        info.zqlb = stockList.get(selectedIndex).zqlb;
                        // getLastStockInfo reads the key "hyinfo", the one written just below, so
                        // the previous value is saved as "lastHyInfo" first. That save is skipped
                        // when its market type is 1.
                        if (MarketTypeMapper.getMarketType(getLastStockInfo()) != 1) {
                            PreferenceHelper.getInstance(context).putString("lastHyInfo", new Gson().toJson(getLastStockInfo()));
                        }
                        PreferenceHelper.getInstance(context).putString("hyinfo", new Gson().toJson(info));
                        StockHolder f = new StockHolder(stockList.get(selectedIndex));
                        // The event is sticky, so a subscriber that registers after the popup
                        // closes still receives the selection.
                        EventBus.getDefault().postSticky(f);
                    }
                }
                dismiss();
            }
        });

        nameText = (TextView) contentView.findViewById(R.id.tv_name);
        nowText = (TextView) contentView.findViewById(R.id.tv_now);
        changeText = (TextView) contentView.findViewById(R.id.tv_zd);
        rateText = (TextView) contentView.findViewById(R.id.tv_fd);
        volumeText = (TextView) contentView.findViewById(R.id.tv_volume);
        closeText = (TextView) contentView.findViewById(R.id.tv_colse);
        closeText.setOnClickListener(clickListener);

        // The order is fixed: positions 0 to 3 in this list match the indexes that clickListener
        // assigns and the entries of stockList.
        marketButtons.clear();
        marketButtons.add((Button) contentView.findViewById(R.id.btn_hu));
        marketButtons.add((Button) contentView.findViewById(R.id.btn_shen));
        marketButtons.add((Button) contentView.findViewById(R.id.btn_chuang));
        marketButtons.add((Button) contentView.findViewById(R.id.btn_bd));
        for (Button btn : marketButtons) {
            btn.setOnClickListener(clickListener);
        }
    }

    /**
     * Clears the chart and shows placeholders until onStock fills in the new quote. The name is
     * read from stockList, so the list must hold selectedIndex.
     */
    private void resetViews() {
        trendLayout.clearData();
        nameText.setText(stockList.get(selectedIndex).zqmc);
        nowText.setText("- - - -");
        rateText.setText("- - - -");
        changeText.setText("- - - -");
        volumeText.setText("- - - -");
    }

    private void updateTabs() {
        for (int i = 0; i < marketButtons.size(); i++) {
            if (selectedIndex == i) {
                marketButtons.get(selectedIndex).setTextColor(Color.WHITE);
                marketButtons.get(selectedIndex).setBackgroundResource(R.drawable.btn_sell_avaiable);
            } else {
                marketButtons.get(i).setTextColor(ThemeManager.getInstance().getColor(R.color.qlColorTextmain));
                marketButtons.get(i).setBackgroundResource(R.drawable.btn_main_unavaiable);
            }
        }
    }

    /**
     * Shared by the four tabs and the close text. The close text leaves selectedIndex unchanged,
     * so after dismissing it reaches the equality check below and returns without reloading.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Logger.logInfo(TAG, "clickListener");
            switch (v.getId()) {
                case R.id.btn_hu:
                    selectedIndex = 0;
                    break;
                case R.id.btn_shen:
                    selectedIndex = 1;
                    break;
                case R.id.btn_chuang:
                    selectedIndex = 2;
                    break;
                case R.id.btn_bd:
                    selectedIndex = 3;
                    break;
                case R.id.tv_colse:
                    if (isShowing()) {
                        dismiss();
                    }
                    break;
            }

            // Tapping the tab that is already shown does nothing, which avoids a duplicate
            // request.
            if (selectedIndex == lastIndex) {
                return;
            }

            resetViews();
            updateTabs();

            Logger.logInfo(TAG, "clickListener" + selectedIndex);
            lastIndex = selectedIndex;
            StockInfo stockInfo = stockList.get(selectedIndex);
            updateTrendFor(stockInfo);
            // Page id 100 is the value onStock and onTrend filter on, so replies to other requests
            // arriving at the same callbacks are ignored.
            hq10Presenter.requestStock(ConnectionManager.getInstance().connectHq1(),
                    stockInfo.market, stockInfo.zqdm, 100);
            if (listener != null) {
                listener.onPositionSelected(selectedIndex);
            }
        }
    };

    /**
     * The presenters are nulled after stopping, so selectPosition builds fresh ones when the popup
     * is shown again.
     */
    public void release() {
        if (hq10Presenter != null) {
            hq10Presenter.stop();
            hq10Presenter = null;
        }
        if (hq33Presenter != null) {
            hq33Presenter.stop();
            hq33Presenter = null;
        }
    }

    public void refreshTrend() {
        trendLayout.resetCrosshair();
    }

    /**
     * Returns an empty ZxStockInfo when nothing is stored under "hyinfo"; otherwise it returns the
     * stored JSON parsed back.
     */
    public ZxStockInfo getLastStockInfo() {
        String lastHyInfoTemp = QlMobileApp.getInstance().spUtils.getString("hyinfo");
        ZxStockInfo lastHyinfo;
        if (TextUtils.isEmpty(lastHyInfoTemp)) {
            lastHyinfo = new ZxStockInfo();
        } else {
            lastHyinfo = new Gson().fromJson(lastHyInfoTemp, ZxStockInfo.class);
        }
        return lastHyinfo;
    }

    /**
     * Unlike a tab tap, this reloads even when position equals the current index, and it does not
     * call the position listener. The presenters are created here lazily, so this must run before
     * any tab tap uses hq10Presenter.
     */
    public void selectPosition(int position) {
        Logger.logInfo(TAG, "position:" + position + " lastPos:" + lastIndex);
        selectedIndex = position;
        lastIndex = selectedIndex;
        resetViews();

        if (hq10Presenter == null) {
            hq10Presenter = new Hq10Presenter(this, lifecycle);
        }
        if (hq33Presenter == null) {
            hq33Presenter = new Hq33Presenter(this, lifecycle);
        }
        StockInfo stockInfo = stockList.get(selectedIndex);
        updateTrendFor(stockInfo);
        hq10Presenter.requestStock(ConnectionManager.getInstance().connectHq1(),
                stockInfo.market, stockInfo.zqdm, 100);
        updateTabs();
    }

    /**
     * Works as a toggle: a call while the popup is showing only dismisses it. The y offset puts
     * the popup's bottom edge at the anchor's top; for example, an anchor at screen y 1500 with a
     * popup 600 high is shown at y 900.
     */
    public void showAtView(View anchorView, int position) {
        if (isShowing()) {
            dismiss();
        } else {
            int[] location = new int[2];
            anchorView.getLocationOnScreen(location);
            showAtLocation(anchorView, Gravity.TOP, 0, location[1] - popupHeight);
            selectPosition(position);
        }
    }

    // 分时返回
    @Override
    public void onTrend(TrendData data) {
        // Draws only when the last quote received in onStock has the same code as the selected
        // entry. The chart receives that quote together with the trend data.
        if (data != null && data.pageId == 100) {
            if (currentStock != null && TextUtils.equals(currentStock.zqdm, stockList.get(selectedIndex).zqdm)) {
                trendLayout.setTrendData(data, currentStock);
                trendLayout.updateStock(currentStock);
            }
        }
    }

    /**
     * Exactly four entries show the fourth tab at full height; any other count hides it and uses
     * the smaller height. Tab labels are set one per entry in order, so the list cannot be longer
     * than the four buttons.
     */
    public void setStockList(List<StockInfo> list) {
        stockList.clear();
        stockList.addAll(list);
        if (stockList.size() == 4) {
            marketButtons.get(3).setVisibility(View.VISIBLE);
            popupHeight = (int) context.getResources().getDimension(R.dimen.index_popup_height);
        } else {
            marketButtons.get(3).setVisibility(View.GONE);
            popupHeight = (int) context.getResources().getDimension(R.dimen.index_popup_height_small);
        }
        setHeight(popupHeight);
        for (int i = 0; i < stockList.size(); i++) {
            marketButtons.get(i).setText(stockList.get(i).zqmc);
        }
    }

    @Override
    public void onStock(StockInfo stockInfo, int position, boolean repeat) {
        // Quotes with any page id other than 100 are ignored.
        if (stockInfo != null && stockInfo.pageId == 100) {
            Logger.logInfo(TAG, "showHq10Info--->pageId:" + stockInfo.pageId);

            // Kept so onTrend can check that a trend belongs to the selected entry and can pass
            // this quote to the chart.
            currentStock = stockInfo;

            String name = TextUtils.isEmpty(stockInfo.zqmc_qq) ? "- - - -" : stockInfo.zqmc_qq;
            nameText.setText(name);

            StockTextViewBinder.bindStockText(nowText, stockInfo, 5, context);
            StockTextViewBinder.bindStockText(changeText, stockInfo, 17, context);

            // The formatter returns both the rate text and its colour, and both are applied here.
            StockItemData item = StringSplitUtils.formatStockItem(context, stockInfo.zf, 2, 2, true);
            rateText.setText(item.stockItem + "%");
            rateText.setTextColor(item.colorId);
            StockTextViewBinder.bindStockText(volumeText, stockInfo, 7, context);
            volumeText.setTextColor(ThemeManager.getInstance().getColor(R.color.ql_text_main));
            Logger.logInfo(TAG, "request33--->zqdm:" + stockInfo.zqdm + " market:" + stockInfo.market);
            TrendBean trendBean = new TrendBean();
            trendBean.code = stockInfo.zqdm;
            trendBean.market = stockInfo.market;
            // The trend request reuses page id 100, which onTrend requires.
            trendBean.startTime = 0;
            hq33Presenter.requestTrend(ConnectionManager.getInstance().connectHq1(), trendBean, 100);
        }
    }

    public void setListener(OnPositionSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Switches the shared StockManager mode to this entry's market type before the quote is
     * requested, then resets the chart's lower view.
     */
    private void updateTrendFor(StockInfo stockInfo) {
        int market = MarketTypeMapper.getMarketType(stockInfo);
        StockManager.getInstance().setMode(market);
        trendLayout.resetDownView();
    }

}
