/*
 * Hosts a landscape intraday chart made of an upper and a lower chart view, time-axis labels, an
 * indicator name label, a middle value label and a numeric popup, all inflated from one layout.
 * Each chart's crosshair listener mirrors the crosshair onto the other chart and refreshes the
 * popup and middle label through showIndexInfo. showCrosshair, savedIndex and selectedIndex are
 * shared between the listeners, updateStock and showIndexInfo. setTrendData shows the last point
 * only if updateStock has already stored a stockInfo, so calling updateStock first lets the popup
 * fill at once.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lczq.qqb.fz.R;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TrendData;
import com.sellalia.common.bean.TrendInfo;
import com.sellalia.utils.KcbRules;
import com.sellalia.utils.Logger;
import com.sellalia.utils.NumberFormatter;
import com.sellalia.utils.PanhouSettings;
import com.sellalia.utils.PopupUtils;
import com.sellalia.utils.ProductTypes;
import com.sellalia.utils.TrendViewUtils;

public class TrendLandLayout extends LinearLayout {

    private static final String TAG = TrendLandLayout.class.getSimpleName();
    public TrendUpView upView;
    private TrendDownView downView;
    private Context context;

    TextView timeView1;
    TextView timeView2;
    TextView timeView3;
    TextView maxValueView;

    private TrendData trendData = null;
    private StockInfo stockInfo = null;
    /**
     * Starts at 1 and is replaced from VOLUNIT in setTrendData; it is only passed on to
     * TrendViewUtils.setTrendLabel.
     */
    private int volumeUnit = 1;
    /**
     * Last crosshair state reported by either chart; updateStock uses it to decide whether to
     * replay savedIndex.
     */
    private boolean showCrosshair;
    private int savedIndex;
    /**
     * Indicator type reported by the lower chart; showIndexInfo's switch maps 1 to 4 to a middle
     * label and leaves it empty for any other value.
     */
    private int selectedIndex;
    private TextView midValueView;
    private int market;
    private TextView popView;

    public TrendLandLayout(Context context) {
        super(context);
        init(context);
    }

    /**
     * 设置数字信息pop的可见性
     *
     * @param pv
     */
    public void setPopVisibility(boolean pv) {
        popView.setVisibility(pv ? VISIBLE : GONE);
    }

    private void showLastInfo() {
        // All three checks must pass, otherwise the popup keeps whatever it showed before.
        if (trendData != null && stockInfo != null && trendData.mTrendInfos.size() != 0){
            TrendInfo lastInfo = trendData.mTrendInfos.get(trendData.mTrendInfos.size() - 1);
            PopupUtils.showTrendInfo(context, popView, lastInfo, stockInfo);
        }
    }

    public TrendLandLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setOrientation(VERTICAL);
        // Attaching to this layout is what lets the findViewById calls below resolve the inflated
        // children.
        LayoutInflater.from(context).inflate(R.layout.ql_layout_trend_land, this, true);
        timeView1 = (TextView) findViewById(R.id.tv_time1);
        timeView2 = (TextView) findViewById(R.id.tv_time2);
        timeView3 = (TextView) findViewById(R.id.tv_time3);
        maxValueView = (TextView) findViewById(R.id.tv_max);
        /*港股延时提示*/
        TextView tvDelay = (TextView) findViewById(R.id.tvHkDelay);
        /*数字信息pop*/
        popView = (TextView) findViewById(R.id.tv_pop);
        TextView cybStatusView = (TextView) findViewById(R.id.tv_cyb_status);
        upView = (TrendUpView) findViewById(R.id.trendUpView);
        downView = (TrendDownView) findViewById(R.id.trendDownView);
        // Both charts report to this layout, which forwards each crosshair change to the opposite
        // chart.
        upView.setOnCurShowListener(upShowListener);
        downView.setOnCurShowListener(downShowListener);
        TrendViewUtils.setDefaultDrawInfo(downView);
        downView.setOnIndicatorsListener(indicatorsListener);
        midValueView = (TextView) findViewById(R.id.tv_midValue);
    }

    /**
     * 上方view的十字光标监听事件
     */
    private TrendGridChartNew.OnCurShowListener upShowListener = new TrendGridChartNew.OnCurShowListener() {
        @Override
        public void onShowChanged(boolean isShow, float textPrice, int index) {
            // Both listeners write the same fields, so whichever chart moved last decides the
            // stored state.
            showCrosshair = isShow;
            showIndexInfo(isShow, index);
            // 十字光标线跟随
            if (downView != null) downView.updateCrosshair(isShow, textPrice);
        }
    };

    /**
     * 下方view的十字光标监听事件
     */
    private TrendGridChartNew.OnCurShowListener downShowListener = new TrendGridChartNew.OnCurShowListener() {
        @Override
        public void onShowChanged(boolean isShow, float textPrice, int index) {
            showCrosshair = isShow;
            showIndexInfo(isShow, index);
            // 十字光标线跟随
            TrendGridChartNew upView2 = upView;
            if (upView2 != null) {
                upView2.updateCrosshair(isShow, textPrice);
            }
        }
    };

    /**
     * 指标回调接口
     */
    private TrendDownView.IndicatorsListener indicatorsListener = new TrendDownView.IndicatorsListener() {
        @Override
        public void onIndicatorChanged(int type, String indicatorName, boolean isMaxValue) {
            Logger.logInfo(TAG,  "index:" +type + "  maxValue--->"+ indicatorName);
            // Stored before the label refresh so later showIndexInfo calls build the middle text
            // for the new indicator.
            selectedIndex = type;
            maxValueView.setText(indicatorName);
            TrendViewUtils.setTrendLabel(midValueView, selectedIndex, isMaxValue, trendData, volumeUnit, market);
        }
    };

    /**
     * 设置分时数据
     */
    public void setTrendData(TrendData trendData, StockInfo stockInfo) {
        // VOLUNIT is narrowed with shortValue; stockInfo itself is not stored here, so
        // showLastInfo relies on the one saved by updateStock.
        this.volumeUnit = stockInfo.VOLUNIT.shortValue();
        this.market = stockInfo.market;
        upView.setTrendData(trendData);
        downView.setTrendData(trendData);
        this.trendData = trendData;
        downView.setStockInfo(stockInfo);
        showLastInfo();
    }

    /**
     * 更新股票数据
     */
    public void updateStock(StockInfo stockInfo) {
        upView.setStockInfo(stockInfo);
        upView.setMinuteCount(stockInfo.minuteCount);
        this.stockInfo = stockInfo;

        int timesNum = stockInfo.timeNum;
        // With two sessions the labels show the first start, the first end and the second end;
        // product type 2 blanks the middle label.
        if (timesNum == 2) {
            timeView1.setText(stockInfo.startTime[0]);
            timeView2.setText(ProductTypes.getProductType(stockInfo.market) == 2 ? "" : stockInfo.endTime[0]);
            /*盘后时段的处理*/
            if (KcbRules.isKcbNotice(stockInfo.market, stockInfo.zqlb)
                    && PanhouSettings.isShowPanhouFenshi()){
                timeView3.setText("15:30");
                timeView2.setText("");
            }else
                timeView3.setText(stockInfo.endTime[1]);
        } else if (timesNum == 1 || timesNum == 3) {
            timeView1.setText(stockInfo.startTime[0]);
            timeView2.setText("");
            timeView3.setText(stockInfo.endTime[stockInfo.timeNum - 1]);
        }

        // 如果十字线显示，根据索引刷新顶部数值
        if (showCrosshair) {
            showIndexInfo(true, savedIndex);
        } else {
            showIndexInfo(false, -1);
        }
    }

    public void clearData() {
        if (trendData != null) {
            // Clears the list in place and hands the same object back to both charts before
            // resetting them; the popup text is left as it was.
            trendData.mTrendInfos.clear();
            upView.setTrendData(trendData);
            downView.setTrendData(trendData);
        }
        upView.reset();
        downView.reset();
        midValueView.setText("");
    }

    /**
     * 重置下方view的特定分时曲线
     */
    public void resetDownView() {
        TrendViewUtils.setDefaultDrawInfo(downView);
    }

    /**
     * 重置十字线状态
     */
    public void resetCrosshair() {
        // Only the flag changes; savedIndex and the charts' own crosshair state are untouched.
        this.showCrosshair = false;
    }

    /**
     * 显示分时中间信息
     *
     * @param isShow 是否显示十字光标
     * @param index  索引
     */
    private void showIndexInfo(boolean isShow, int index) {
        // Without data nothing is updated, not even savedIndex.
        if (trendData == null || trendData.mTrendInfos.size() == 0) return;
        if (isShow) {
            savedIndex = index;
        } else {
            // A hidden crosshair resets the replay index to 0, while updateStock replays with -1
            // in that case anyway.
            savedIndex = 0;
        }
        // -1 means the latest point, for example 240 points give index 239; an index at or past
        // the size returns without touching the popup.
        if (index == -1) index = trendData.mTrendInfos.size() - 1;
        if (index >= trendData.mTrendInfos.size()) return;
        TrendInfo stockItem = trendData.mTrendInfos.get(index);

        // Both branches refresh the popup with the chosen point, and only a visible crosshair also
        // writes that point's time into the upper chart's bottom box.
        if (isShow) {
            PopupUtils.showTrendInfo(context, popView, stockItem, stockInfo);
            // 设置最底部十字光标，时间显示
            upView.setBtmRectText(stockItem.hqTime);
        } else {
            PopupUtils.showTrendInfo(context, popView, stockItem, stockInfo);
        }
        // With the crosshair hidden the middle label always describes the last point, whatever
        // index was passed.
        if (!isShow) {
            // 未显示十字光标时使用最后一个数据点
            stockItem = trendData.mTrendInfos.get(trendData.mTrendInfos.size() - 1);
        }
        StringBuilder sb = new StringBuilder();
        // 根据所选指标显示中间信息
        switch (selectedIndex) {
            case 1: {
                sb.append("成交量");
            }
            break;
            case 2: {
                sb.append("金额");
            }
            break;
            case 3: {
                sb.append("量比:").append(NumberFormatter.format((float) stockItem.lb, 4, 2));
            }
            break;
            case 4: {
                sb.append("分时主力:").append(stockItem.ZLDX_DDX);
            }
            break;
        }
        midValueView.setText(sb.toString());
    }
}
