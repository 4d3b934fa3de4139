/*
 * Plots one per-minute indicator under the intraday chart; its type is the first entry of the
 * drawing list, or 1 when the list is empty. Every setter stores its input, recomputes the maximum
 * for the current type, passes it as formatted text to the listener, then redraws. drawChart
 * scales against that same maximum, giving each minute one of minuteCount horizontal slots. Touch
 * moves snap to a minute index that is handed to the crosshair listener.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TrendData;
import com.sellalia.common.bean.TrendInfo;
import com.sellalia.utils.NumberFormatUtils;
import com.sellalia.utils.NumberFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * 横屏分时的下方指标图：按 setDrawInfo 给出的第一个指标画每分钟的数值——
 * 1 成交量、2 金额（柱，涨红跌绿），3 量比、4 分时主力（线）。
 * 指标或数据变化时把指标号与最大值文字交给 IndicatorsListener；十字线与上方分时图联动。
 */
public class TrendDownView extends TrendGridChartNew {

    private List<Integer> drawInfo = new ArrayList<>();
    private IndicatorsListener indicatorsListener;
    private TrendData trendData;
    private StockInfo stockInfo;
    /**
     * Number of slots across the width; it is replaced only by a positive minuteCount from
     * setStockInfo.
     */
    private int minuteCount = 241;
    private final Paint chartPaint = new Paint();

    public TrendDownView(Context context) {
        super(context);
        init();
    }

    public TrendDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setSlideEnabled(false);
        rowCount = 1;
        columnCount = 3;
        chartPaint.setAntiAlias(true);
        chartPaint.setStrokeWidth(FLOAT_TWO);
    }

    /**
     * 要画的指标（第一个为当前指标）
     */
    public void setDrawInfo(List<Integer> drawInfo) {
        this.drawInfo = drawInfo == null ? new ArrayList<Integer>() : drawInfo;
        notifyIndicator();
        invalidate();
    }

    public void setOnIndicatorsListener(IndicatorsListener listener) {
        indicatorsListener = listener;
    }

    public void setStockInfo(StockInfo stockInfo) {
        this.stockInfo = stockInfo;
        if (stockInfo != null && stockInfo.minuteCount > 0) {
            minuteCount = stockInfo.minuteCount;
        }
        notifyIndicator();
        invalidate();
    }

    public void setTrendData(TrendData trendData) {
        this.trendData = trendData;
        notifyIndicator();
        invalidate();
    }

    private int currentType() {
        return drawInfo.isEmpty() ? 1 : drawInfo.get(0);
    }

    private boolean hasData() {
        return trendData != null && trendData.mTrendInfos != null && !trendData.mTrendInfos.isEmpty();
    }

    /**
     * Any type other than 2, 3 or 4 reads volume, which matches currentType's default of 1.
     */
    private double valueOf(TrendInfo info, int type) {
        switch (type) {
            case 2:
                return info.amount;
            case 3:
                return info.lb;
            case 4:
                return info.ZLDX_DDX;
            default:
                return info.volume;
        }
    }

    /**
     * Needs hasData() to be true. The maximum starts from 0, so an all-negative series gives 0;
     * type 4 uses absolute values so its line can be centred with room above and below.
     */
    private double maxValue(int type) {
        double max = 0;
        for (TrendInfo info : trendData.mTrendInfos) {
            double value = valueOf(info, type);
            max = Math.max(max, type == 4 ? Math.abs(value) : value);
        }
        return max;
    }

    private void notifyIndicator() {
        if (indicatorsListener == null || !hasData()) {
            return;
        }
        int type = currentType();
        double max = maxValue(type);
        String text;
        if (type == 1) {
            // Volume text divides the maximum by the stock's volume unit; for example, 125000 with
            // a unit of 100 formats 1250.
            int unit = stockInfo == null ? 1 : stockInfo.VOLUNIT.shortValue();
            text = NumberFormatUtils.formatVolume((long) max / unit, 1);
        } else if (type == 2) {
            text = NumberFormatUtils.formatAmount((long) max, 1);
        } else if (type == 3) {
            text = NumberFormatter.formatNumber((float) max, 4, 2);
        } else {
            text = String.valueOf(max);
        }
        indicatorsListener.onIndicatorChanged(type, text, true);
    }

    @Override
    protected void drawChart(Canvas canvas) {
        // A pending reset flag consumes exactly one draw: this call clears it and draws nothing.
        if (resetDone) {
            resetDone = false;
            return;
        }
        if (!hasData() || minuteCount == 0) {
            return;
        }
        int type = currentType();
        double max = maxValue(type);
        // There is nothing to scale against when the largest value is zero or less, and returning
        // here also avoids dividing by zero below.
        if (max <= 0) {
            return;
        }
        List<TrendInfo> infos = trendData.mTrendInfos;
        if (type == 1 || type == 2) {
            chartPaint.setStyle(Paint.Style.FILL);
            // Each bar is red when its price is at or above the previous minute's and green
            // otherwise. The first bar compares with stockInfo.yesterday, or with its own price
            // when no stock info is set, which makes it red.
            int lastNow = stockInfo == null ? infos.get(0).now : stockInfo.yesterday;
            for (int i = 0; i < infos.size(); i++) {
                TrendInfo info = infos.get(i);
                chartPaint.setColor(info.now >= lastNow ? columnRedColor : columnGreenColor);
                // For viewWidth 482 and 241 minutes, minute 10 lands at x = 482 * 10 / 241 + 1 =
                // 21.
                float x = viewWidth * i / (float) minuteCount + 1;
                // Bars grow up from the bottom edge, and the maximum value reaches the top.
                float y = (float) (viewHeight - viewHeight * valueOf(info, type) / max);
                canvas.drawLine(x, viewHeight, x, y, chartPaint);
                lastNow = info.now;
            }
        } else {
            chartPaint.setStyle(Paint.Style.STROKE);
            chartPaint.setColor(textMainColor);
            Path path = new Path();
            for (int i = 0; i < infos.size(); i++) {
                float x = viewWidth * i / (float) minuteCount + 1;
                // Type 4 is drawn about mid-height: with height 100 and max 50, a value of -25
                // gives y = 50 + 25 = 75, below the centre.
                float y = type == 4
                        ? (float) (viewHeight / 2f - viewHeight / 2f * valueOf(infos.get(i), type) / max)
                        : (float) (viewHeight - viewHeight * valueOf(infos.get(i), type) / max);
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            canvas.drawPath(path, chartPaint);
        }
    }

    /**
     * 按手指位置选中某一分钟，通知十字线监听
     */
    @Override
    protected void onTouchMoved() {
        if (!hasData() || viewWidth == 0) {
            return;
        }
        // Maps the finger to a minute and snaps downX back to that minute's slot: with width 482
        // and 241 minutes, downX 101 gives index 50 and a new downX of 100. The index is clamped
        // to the minutes actually loaded.
        int index = (int) (downX * minuteCount / viewWidth);
        index = Math.max(0, Math.min(index, trendData.mTrendInfos.size() - 1));
        downX = viewWidth * index / (float) minuteCount;
        if (curShowListener != null) {
            curShowListener.onShowChanged(showLine, downX, index);
        }
    }

    /**
     * 指标变化回调
     */
    public interface IndicatorsListener {
        /**
         * @param type          指标：1 成交量、2 金额、3 量比、4 分时主力
         * @param indicatorName 当前数据中该指标的最大值文字
         * @param isMaxValue    为 true 时标签文字一并刷新
         */
        void onIndicatorChanged(int type, String indicatorName, boolean isMaxValue);
    }
}
