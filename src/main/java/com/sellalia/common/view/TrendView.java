/*
 * Draws an intraday trend chart over the grid laid out by TrendGridChart: a price line and an
 * average line in the upper area, volume bars and a ccl line in the lower area, plus price,
 * percent, volume and ccl labels. setRealStock and setTrendData feed updatePriceLabels and
 * updateVolumeLabels, which store labels as strings; the draw methods parse those strings back
 * into vertical bounds, so nothing is plotted until the labels exist. A long press turns on a
 * crosshair, moves reselect the point through getCurrentKLine and notify OnMoveListener, and
 * release hides it. fullDay switches every x mapping from sectionWidth/60 per point to the plot
 * width split into 266 steps.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import base.lib.core.util.text.StringUtils;
import base.app.ui.common.theme.ThemeManager;

import com.lczq.qqb.fz.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.PageEvent;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TrendData;
import com.sellalia.common.bean.TrendInfo;
import com.sellalia.utils.Logger;
import com.sellalia.utils.NumberFormatUtils;
import com.sellalia.utils.NumberFormatter;
import com.sellalia.utils.StockInfoUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TrendView extends TrendGridChart {

    /**
     * Static, so the 300 ms double-tap window in isDoubleClick is shared by every TrendView
     * instance.
     */
    private static long lastClickTime;
    private StockInfo stockInfo;

    /**
     * Seven formatted prices from the top grid line down; entries 0 and 6 are parsed back as the
     * plot maximum and minimum, and entry 3 is the reference price.
     */
    private List<String> priceLabels;
    /**
     * Seven percent strings matching priceLabels row by row, each computed against
     * priceLabels.get(3).
     */
    private List<String> valueLabels;
    /**
     * Three entries: maximum volume, half of it, and an empty string that drawAxisLabels skips.
     */
    private List<String> volumeLabels;
    /**
     * Three entries: maximum, midpoint and minimum ccl, each divided by volumeUnit.
     */
    private List<String> cclLabels;

    /**
     * Prices are integers scaled by 10^priceDecimals, so parsed labels are multiplied back by that
     * power before they are compared with TrendInfo.now.
     */
    private int priceDecimals;
    /**
     * Stays 1 until updatePriceLabels reads VOLUNIT, so ccl labels built earlier are unscaled.
     */
    private int volumeUnit = 1;
    private float touchX = 0.0f;
    private float touchY = 0.0f;
    private boolean showCrosshair = false;
    private Resources resources;
    // 最后一个价格点的横坐标，十字线不能超过该位置
    public float lineEndX;

    /**
     * Set only by the long-click listener and cleared on UP or CANCEL; ACTION_MOVE does nothing
     * for the crosshair until it is true.
     */
    private boolean longPressed;
    private TrendData trendData;
    private OnMoveListener moveListener;

    public TrendView(Context context) {
        super(context);
        initialize(context);
    }

    public TrendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public TrendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Order matters: labels first, then the price lines, which also refresh lineEndX, then the
        // volume bars, and the crosshair last so it sits on top.
        super.onDraw(canvas);
        //绘制左右价格坐标（左右各7个）
        drawTimeLabels(canvas);
        // 绘制中间三个坐标 (VOLUME)
        drawAxisLabels(canvas);
        // 绘制价格线和均价线
        drawPriceLines(canvas);
        // 绘制交易量
        drawPriceAxis(canvas);
        // 长按时绘制十字线
        if (showCrosshair) {
            drawCrosshair(canvas);
        }
    }

    /**
     * The vertical line follows touchX, but the dot uses the x of selectedIndex with the same
     * mapping as drawPriceLines, so it lands on the plotted point. With max 1100, min 900,
     * sixCellHeight 300 and now 1000, P2 = topMargin + 300/200 × 100 = topMargin + 150.
     */
    private void drawCrosshair(Canvas canvas) {
        if (selectedInfo == null) return;
        Paint paint = new Paint();
        paint.setStrokeWidth(2);
        paint.setColor(ThemeManager.getInstance().getColor(R.color.ql_text_main));

        //绘制竖线
        canvas.drawLine(touchX, topMargin, touchX, gridBottom, paint);

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);

        //绘制选中价格的实心点和外圈
        paint.setColor(resources.getColor(R.color.ql_price_up));
        float max = (float) (Float.parseFloat(priceLabels.get(0)) * Math.pow(10, priceDecimals));
        float min = (float) (Float.parseFloat(priceLabels.get(6)) * Math.pow(10, priceDecimals));

        //P1 为选中分钟的横坐标，P2 为其价格的纵坐标
        float P1 = 0;
        float P2 = 0;
        if (fullDay) {
            P1 = leftMargin + (viewWidth - leftMargin - rightMargin) * selectedIndex / 266.0f;
            P2 = topMargin + sixCellHeight / (max - min) * (max - selectedInfo.now);
        } else {
            P1 = leftMargin + sectionWidth / 60.0f * selectedIndex;
            P2 = topMargin + sixCellHeight / (max - min) * (max - selectedInfo.now);
        }
        canvas.drawCircle(P1, P2, 5, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        canvas.drawCircle(P1, P2, 10, paint);

    }

    private int selectedIndex = 0;
    public TrendInfo selectedInfo = null;

    /**
     * Maps touchX to a point index by its share of the plot width, with num 266 when fullDay and
     * 241 otherwise; halfway across with num 241 gives 120. Results below 0 clamp to 0 and
     * anything past the data clamps to the last entry, so the crosshair snaps to the latest point
     * while the list is still short. With an empty list it returns and keeps the previous
     * selectedInfo.
     */
    public void getCurrentKLine() {
        int num;
        if (fullDay) {
            num = 241 + 25;
        } else {
            num = 241;
        }

        if (trendData.mTrendInfos.size() <= 0) return;

        selectedIndex = (int) ((touchX - leftMargin) * num / (getWidth() - rightMargin - leftMargin));

        if (selectedIndex <= 0) selectedIndex = 0;

        //归类到有数据的走势图区域
        if (selectedIndex >= trendData.mTrendInfos.size() - 1) {
            selectedIndex = trendData.mTrendInfos.size() - 1;
        }
        Logger.logInfo("TrendView", "当前按下241(266)分钟的 第几分钟" + selectedIndex);
        //获取K线
        selectedInfo = trendData.mTrendInfos.get(selectedIndex);
    }

    /**
     * DOWN records the position so the long-click listener can test it against bounds; MOVE acts
     * only after a long press, clamping x to lineEndX, reselecting, notifying the listener and
     * stopping the parent from taking the gesture; UP hides the crosshair and checks for a double
     * tap. Returning super.onTouchEvent keeps View's long-click detection running, which is what
     * sets longPressed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                touchY = event.getY();
                break;
            //移动在走势图里面显示坐标
            case MotionEvent.ACTION_MOVE:

                //判断是否在走势图区域里面
                if (!bounds.contains((int) event.getX(), (int) event.getY())) {
                    break;
                }
                //结合长按属性处理touch
                if (longPressed) {
                    touchX = event.getX();
                    //控制十字线不能超过最后一根火柴线
                    if (touchX > lineEndX) {
                        touchX = lineEndX;
                    }
                    showCrosshair = true;
                    getCurrentKLine();
                    moveListener.onMove(showCrosshair, selectedInfo, touchX, twoSectionX, topMargin);
                    invalidate();
                    this.getParent().requestDisallowInterceptTouchEvent(true);//禁止父控件拦截本View的Touch事件。
                }
                break;

            //松开时隐藏十字线
            case MotionEvent.ACTION_UP:
                longPressed = false;
                showCrosshair = false;
                moveListener.onMove(showCrosshair, selectedInfo, touchX, twoSectionX, topMargin);
                invalidate();
                // Two UPs less than 300 ms apart post PageEvent(2, 2) on the default EventBus.
                if (isDoubleClick()) {
                    PageEvent pageEvent = new PageEvent(2, 2);
                    EventBus.getDefault().post(pageEvent);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // CANCEL leaves showCrosshair set, so the crosshair stays drawn until the next UP
                // or setShowLine.
                longPressed = false;
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setOnMoveListener(OnMoveListener moveListener) {
        this.moveListener = moveListener;
    }

    /**
     * fullDay is true only when one of the two StockInfoUtils checks matches and the app's
     * isShowPHFS flag is on; sectionCount then becomes 8 instead of 3. Price labels are built from
     * the argument before it is stored and stay unchanged while trendData is null; volume labels
     * and the redraw wait until trend points exist.
     */
    public void setRealStock(StockInfo stockInfo) {
        if (stockInfo == null) {
            return;
        }
        int stock_total_time = stockInfo.minuteCount;
        fullDay = (StockInfoUtils.isKcbGgStock(stockInfo.market, stockInfo.zqlb)
            || StockInfoUtils.isCybGgStock(stockInfo.market, stockInfo.zqlb)) && QlMobileApp.getInstance().isShowPHFS;
        if (fullDay) {
            sectionCount = 8;
        } else {
            sectionCount = 3;
        }
        updatePriceLabels(stockInfo);
        this.stockInfo = stockInfo;
        Logger.logDebug("TrendView", "走势推送 行情时间:" + stockInfo.hqtime);

        if (trendData != null && trendData.mTrendInfos != null) {
            updateVolumeLabels(trendData);
            postInvalidate();
        }
    }

    /**
     * 设置是否显示十字线及其横坐标
     * @param showCrosshair
     */
    public void setShowLine(boolean showCrosshair, float touchX) {
        // Sets the state directly, without the lineEndX clamp or a new selectedIndex, so the dot
        // keeps the last selected point.
        this.showCrosshair = showCrosshair;
        this.touchX = touchX;
        invalidate();
    }

    /**
     * 计算左侧价格坐标和右侧涨跌幅坐标
     */
    private void updatePriceLabels(StockInfo stockInfo) {
        // Builds seven labels symmetric around the reference price: whichever of dfMax and dfMin
        // lies farther from it sets the half-range, cut into three steps. With yesterday 1000,
        // dfMax 1090, dfMin 950 and divide(90, 3) giving 30, the integer values are 1090, 1060,
        // 1030, 1000, 970, 940, 910. An exception is only printed; priceLabels may then hold fewer
        // than seven entries, and the draw methods skip it.
        try {
            if (stockInfo == null || trendData == null) {
                return;
            }
            priceLabels = new ArrayList<>();
            priceDecimals = stockInfo.priceTimes;
            volumeUnit = stockInfo.VOLUNIT.shortValue();
            int low = stockInfo.low;
            int i = 0;
            int dfMax, dfMin;
            dfMin = low;
            // The range starts from the day's low and high, with high floored at 0, then widens to
            // cover the average values.
            dfMax = Math.max(0, stockInfo.high);
            int maxDifVol, maxDif;
            for (TrendInfo trendInfo : trendData.mTrendInfos) {
                //第241分钟之后的点不参与均价区间计算
                if (fullDay && i >= 241) {
                    break;
                }
                // average is scaled by 10^priceTimes / 10000 to the integer scale of high and low;
                // drawPriceLines applies the same factor, so the average line stays inside these
                // bounds.
                dfMax = (int) Math.max(dfMax, trendInfo.average * Math.pow(10, stockInfo.priceTimes) / 10000);
                dfMin = (int) Math.min(dfMin, trendInfo.average * Math.pow(10, stockInfo.priceTimes) / 10000);
                i++;
            }
            // Markets 18 and 19 use ZRJSJ as the reference unless zqlb is 3, 4 or 5; every other
            // case uses yesterday.
            int yesterday = stockInfo.market == 18 || stockInfo.market == 19 ?
                (stockInfo.zqlb == 3 || stockInfo.zqlb == 4 || stockInfo.zqlb == 5 ?
                    stockInfo.yesterday : stockInfo.ZRJSJ) : stockInfo.yesterday;
            maxDif = dfMax - yesterday;
            maxDifVol = yesterday - dfMin;

            // Using one half-range for both sides keeps the reference price on the middle row,
            // entry 3.
            if (maxDif >= maxDifVol)
            {
                //计算刻值（一共7刻多少钱，都需要具体计算同时保证比例一致.)
                int num = 3;
                int txmd = NumberFormatter.divide(maxDif, num);
                priceLabels.add(NumberFormatter.formatPrice(dfMax, stockInfo.priceTimes, stockInfo.priceTimes));
                priceLabels.add(NumberFormatter.formatPrice(
                    NumberFormatter.subtract(dfMax, txmd), stockInfo.priceTimes,
                    stockInfo.priceTimes));
                priceLabels.add(NumberFormatter.formatPrice(
                    NumberFormatter.add(yesterday, txmd), stockInfo.priceTimes,
                    stockInfo.priceTimes));
                priceLabels
                    .add(NumberFormatter.formatPrice(yesterday, stockInfo.priceTimes, stockInfo.priceTimes));
                priceLabels.add(NumberFormatter.formatPrice(
                    NumberFormatter.subtract(yesterday, txmd), stockInfo.priceTimes,
                    stockInfo.priceTimes));
                priceLabels.add(NumberFormatter.formatPrice(
                    NumberFormatter.add(NumberFormatter.subtract(yesterday, maxDif), txmd),
                    stockInfo.priceTimes, stockInfo.priceTimes));
                priceLabels.add(NumberFormatter.formatPrice(
                    NumberFormatter.subtract(yesterday, maxDif), stockInfo.priceTimes,
                    stockInfo.priceTimes));
            } else {

                int num = 3;
                int txmd = NumberFormatter.divide(maxDifVol, num);

                priceLabels.add(NumberFormatter.formatPrice(
                    NumberFormatter.add(yesterday, maxDifVol), stockInfo.priceTimes,
                    stockInfo.priceTimes));
                priceLabels.add(NumberFormatter.formatPrice(
                    NumberFormatter.subtract(
                        NumberFormatter.add(yesterday, maxDifVol), txmd),
                    stockInfo.priceTimes, stockInfo.priceTimes));
                priceLabels.add(NumberFormatter.formatPrice(
                    NumberFormatter.add(yesterday, txmd), stockInfo.priceTimes,
                    stockInfo.priceTimes));
                priceLabels
                    .add(NumberFormatter.formatPrice(yesterday, stockInfo.priceTimes, stockInfo.priceTimes));
                priceLabels.add(NumberFormatter.formatPrice(
                    NumberFormatter.subtract(yesterday, txmd), stockInfo.priceTimes,
                    stockInfo.priceTimes));
                priceLabels.add(NumberFormatter.formatPrice(
                    NumberFormatter.add(dfMin, txmd), stockInfo.priceTimes,
                    stockInfo.priceTimes));
                priceLabels
                    .add(NumberFormatter.formatPrice(dfMin, stockInfo.priceTimes, stockInfo.priceTimes));
            }
            // Entry 3 is written as a fixed "0.00%" because it is the reference row itself.
            valueLabels = new ArrayList<>();
            valueLabels.add(formatPercent(0));
            valueLabels.add(formatPercent(1));
            valueLabels.add(formatPercent(2));
            valueLabels.add("0.00%");
            valueLabels.add(formatPercent(4));
            valueLabels.add(formatPercent(5));
            valueLabels.add(formatPercent(6));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Percent change of row i against row 3: (label − reference) × 100 / reference, rounded
     * half-up to two places, so 10.90 against 10.00 gives "9.00%". A zero reference makes the
     * divide throw and returns "0.0%"; without seven labels it returns an empty string.
     */
    private String formatPercent(int i) {
        if (priceLabels != null && priceLabels.size() == 7) {
            double d1 = Float.valueOf(priceLabels.get(i));
            double d2 = Float.valueOf(priceLabels.get(3));
            BigDecimal dbYesterday = new BigDecimal(d2);
            BigDecimal bigDecimal1 = new BigDecimal(d1 - d2);
            BigDecimal bigDecimal2 = bigDecimal1.multiply(new BigDecimal(100));
            String per = "0.0%";
            try {
                per = bigDecimal2.divide(dbYesterday, 2, BigDecimal.ROUND_HALF_UP).toString() + "%";
            } catch (Exception e) {
                return "0.0%";
            }
            return per;
        }
        return "";
    }

    /**
     * 设置历史走势曲线
     * @param trendData
     */
    public void setTrendData(TrendData trendData, int len) {
        // Stored first because both label builders read this.trendData; if stockInfo is still null
        // both return early and setRealStock fills the labels later.
        this.trendData = trendData;
        //当数据到来的时候我们需要重新计算一次坐标
        updatePriceLabels(this.stockInfo);
        updateVolumeLabels(this.trendData);
        postInvalidate();
    }

    /**
     * Called on long press, each move while pressed and on release, with the visibility flag, the
     * selected point (the previous selection on release), the crosshair x, and the two values this
     * view passes, twoSectionX and topMargin.
     */
    public interface OnMoveListener {

        void onMove(boolean showCrosshair, TrendInfo selectInfo, float touchX, float twoSectionX,
                    float pixelPerPrice);
    }

    /**
     * 初始化价格控件
     * @param context
     */
    private void initialize(Context context) {

        resources = context.getResources();
        // Starts the crosshair only when the DOWN position lies inside bounds, then clamps,
        // selects and notifies exactly as ACTION_MOVE does; returning false leaves the long press
        // unconsumed.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (bounds.contains((int) touchX, (int) touchY)) {
                    longPressed = true;
                    //控制十字线不能超过最后一根火柴线

                    if (touchX > lineEndX) {
                        touchX = lineEndX;
                    }
                    showCrosshair = true;

                    getCurrentKLine();

                    moveListener.onMove(showCrosshair, selectedInfo, touchX, twoSectionX, topMargin);
                    invalidate();
                }
                return false;
            }
        });
    }

    /**
     * Draws one vertical bar per point from its volume down to plotBottom and builds the ccl line
     * over the same x positions, both scaled into twoCellHeight below plotTop. With maxSelling
     * 500, twoCellHeight 100 and a volume of 250 units, the bar starts 50 px below plotTop.
     * Nothing is drawn until updateVolumeLabels has filled both three-entry lists.
     */
    private void drawPriceAxis(Canvas canvas) {

        if (trendData == null || trendData.mTrendInfos == null
            || trendData.mTrendInfos.size() == 0) {
            return;
        }

        if (volumeLabels == null || volumeLabels.size() != 3) {
            return;
        }

        float maxSelling;
        maxSelling = Float.parseFloat(volumeLabels.get(0));

        if (cclLabels == null || cclLabels.size() != 3) {
            return;
        }

        float maxCcl = Float.parseFloat(cclLabels.get(0));
        float minCcl = Float.parseFloat(cclLabels.get(2));
        Paint paint = new Paint();
        paint.setPathEffect(new CornerPathEffect(2));
        ((Paint) paint).setAntiAlias(true);// 设置画笔的锯齿效果
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        float xStep = 2;//柱线横向偏移
        int position = 0;

        // 持仓量画线
        Path path = new Path();
        // 成交量
        for (TrendInfo trendInfo : trendData.mTrendInfos) {
            float x = 0;
            if (fullDay) {
                x = leftMargin + (viewWidth - leftMargin - rightMargin) * position / 266.0f;
            } else {
                x = leftMargin + sectionWidth / 60.0f * position + xStep;
            }
            float y = plotTop + twoCellHeight / (maxSelling - 0)
                * (maxSelling - trendInfo.volume / stockInfo.VOLUNIT.shortValue());

            //交易量
            if (position > 0) {
                TrendInfo before = trendData.mTrendInfos.get(position - 1);
                // Bars compare raw volume with the previous point: higher uses the up color, equal
                // or lower the down color; the first bar keeps the paint's initial color.
                if (before.volume < trendInfo.volume) {
                    //成交量比上一分钟大时用上涨颜色
                    paint.setColor(resources.getColor(R.color.ql_price_up));
                } else {
                    paint.setColor(resources.getColor(R.color.ql_price_down));
                }
            }

            canvas.drawLine(x, y, x, plotBottom, paint);

            // ccl is mapped between maxCcl and minCcl, so the lowest value lands at plotTop +
            // twoCellHeight and the highest at plotTop.
            y = (float) (plotTop + twoCellHeight / (maxCcl - minCcl) * (maxCcl
                - trendInfo.ccl / volumeUnit));
            if (position == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
            position++;
        }

        //持仓量画线
        paint.setColor(ThemeManager.getInstance().getColor(R.color.ql_text_main));
        canvas.drawPath(path, paint);
    }

    /**
     * Scans every point for the largest volume and the ccl range, then stores them as strings
     * divided by their units: volume by VOLUNIT, ccl by volumeUnit. With maxCcl 1000, minCcl 600,
     * volumeUnit 1 and divideLong(400, 2) giving 200, the ccl labels are 1000, 800 and 600.
     */
    private void updateVolumeLabels(TrendData trendData) {
        if (trendData == null || stockInfo == null) {
            return;
        }
        if (trendData.mTrendInfos.size() == 0) {
            return;
        }
        long max = trendData.mTrendInfos.get(0).volume;
        long maxCcl = trendData.mTrendInfos.get(0).ccl;
        for (TrendInfo trendInfo : trendData.mTrendInfos) {
            max = Math.max(max, trendInfo.volume);
        }

        long minCcl = maxCcl;
        for (TrendInfo trendInfo : trendData.mTrendInfos) {
            maxCcl = Math.max(maxCcl, trendInfo.ccl);
            minCcl = Math.min(minCcl, trendInfo.ccl);
        }
        volumeLabels = new ArrayList<>();
        volumeLabels.add(String.valueOf(max / stockInfo.VOLUNIT.shortValue()));
        volumeLabels.add(
            String.valueOf(NumberFormatter.divideLong(max, 2) / stockInfo.VOLUNIT.shortValue()));
        volumeLabels.add("");
        cclLabels = new ArrayList<>();
        cclLabels.add(String.valueOf(maxCcl / volumeUnit));
        cclLabels.add(
            String.valueOf((maxCcl - NumberFormatter.divideLong(maxCcl - minCcl, 2)) / volumeUnit));
        cclLabels.add(String.valueOf(minCcl / volumeUnit));
    }

    /**
     * Volume labels go at the left of the rows below plotTop, skipping the empty third entry; ccl
     * labels go on the right, only the top two, and are dropped entirely when the maximum is "0".
     */
    private void drawAxisLabels(Canvas canvas) {
        //左侧为成交量坐标，右侧为持仓量坐标

        if (volumeLabels == null || volumeLabels.size() != 3) {
            return;
        }
        Paint paint = new Paint();
        paint.setColor(resources.getColor(R.color.ql_trend_line_cc));
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        for (int i = 0; i < 3; i++) {
            float x = leftMargin + 6;
            float y = plotTop + cellHeight * i + getTextHeight(paint) + 6;

            if (StringUtils.isEmpty(volumeLabels.get(i))) {
                continue;
            } else {
                String label = NumberFormatUtils.formatLargeNumber(volumeLabels.get(i), 1);
                canvas.drawText(label, x, y, paint);
            }
        }

        if (cclLabels == null || cclLabels.size() != 3) {
            return;
        }
        if (TextUtils.equals(cclLabels.get(0), "0")) {
            return;
        }
        paint.setColor(ThemeManager.getInstance().getColor(R.color.ql_text_main));

        int maxWidth = 0;
        for (String str : cclLabels) {
            String text = NumberFormatUtils.formatLargeNumber(str, 1);
            maxWidth = Math.max(maxWidth, text.length());
        }
        // Width is estimated as half the text size per character of the longest formatted label
        // instead of measured, so both ccl labels share one x.
        int textWidth = (int) (paint.getTextSize() * maxWidth) / 2;
        for (int j = 0; j < 2; j++) {
            float x = viewWidth - rightMargin - textWidth - 15;
            float y = plotTop + cellHeight * j + getTextHeight(paint) + 6;
            String label = NumberFormatUtils.formatLargeNumber(cclLabels.get(j), 1);
            canvas.drawText(label, x, y, paint);
        }
    }

    /**
     * Draws each price label at the left and its percent label right-aligned with
     * measureTextWidth, on the grid line of its row; rows 0 to 2 use the up color, row 3 the main
     * text color, rows 4 to 6 the down color.
     */
    private void drawTimeLabels(Canvas canvas) {

        if (priceLabels == null || priceLabels.size() != 7) {
            return;
        }
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        float x0, y0;
        int colorRed = resources.getColor(R.color.ql_price_up);
        int colorGreen = resources.getColor(R.color.ql_price_down);
        for (int i = 0; i < 7; i++) {
            x0 = leftMargin + 6;

            float timePaintWidth = measureTextWidth(paint, valueLabels.get(i));
            float x1 = getWidth() - rightMargin - timePaintWidth - 6;
            // Baselines sit 3 px above each grid line; row 0 is pushed below the top line by
            // two-thirds of the text height plus 3 so it stays inside the chart.
            y0 = topMargin + cellHeight * i - 3;
            if (i >= 0 && i < 3) {
                if (i == 0) {
                    paint.setColor(colorRed);
                    y0 = topMargin + cellHeight * i + getTextHeight(paint) / 1.5f + 3;
                } else {
                    paint.setColor(colorRed);
                }
            } else if (i == 3) {
                paint.setColor(ThemeManager.getInstance().getColor(R.color.ql_text_main));
            } else {
                paint.setColor(colorGreen);
            }
            canvas.drawText(priceLabels.get(i), x0, y0, paint);
            canvas.drawText(valueLabels.get(i), x1, y0, paint);
        }
    }

    /**
     * Builds the price and average paths from each point whose now is non-zero; zero points are
     * skipped yet still advance position, so x stays tied to the index and the line bridges the
     * gap. The average shares the price scale after dividing by 10^(4 − priceDecimals). lineEndX
     * is then set to the x of the last index in the list, the limit the touch code clamps the
     * crosshair to.
     */
    private void drawPriceLines(Canvas canvas) {
        if (trendData == null || trendData.mTrendInfos == null
            || trendData.mTrendInfos.size() == 0) {
            return;
        }
        if (priceLabels == null || priceLabels.size() != 7) {
            return;
        }
        int position = 0;
        float max = (float) (Float.parseFloat(priceLabels.get(0)) * Math.pow(10, priceDecimals));
        float min = (float) (Float.parseFloat(priceLabels.get(6)) * Math.pow(10, priceDecimals));
        Path path1 = new Path();
        Path path2 = new Path();
        Path path3 = new Path();
        for (TrendInfo trendInfo : trendData.mTrendInfos) {

            if (trendInfo.now == 0) {
                position++;
                continue;
            }
            double average = trendInfo.average;
            float x = 0;
            float y = 0;
            if (fullDay) {
                x = leftMargin + (viewWidth - leftMargin - rightMargin) * position / 266.0f;
                y = topMargin + sixCellHeight / (max - min) * (max - trendInfo.now);
            } else {
                x = leftMargin + sectionWidth / 60.0f * position;
                y = topMargin + sixCellHeight / (max - min) * (max - trendInfo.now);
            }
            float ay = (float) (topMargin + sixCellHeight / (max - min) * (max - average / Math
                .pow(10, 4 - priceDecimals)));
            Logger.logDebug("drawLines",
                "i: " + position + ", mViewWidth: " + viewWidth + ", 现价x: " + x + ", y: " + y + ", ay: "
                    + ay + ",info.now:" + trendInfo.now);
            if (path1.isEmpty()) {
                path1.moveTo(x, y);
                path2.moveTo(x, y);
                //均线
                path3.moveTo(x, ay);
            } else {
                path1.lineTo(x, y);
                path2.lineTo(x, y);

                //全天显示时第241分钟之后的点不连接均线
                if (fullDay && position < 241) {
                    path3.lineTo(x, ay);
                } else if (!fullDay) {
                    path3.lineTo(x, ay);
                }
            }
            position++;
        }
        position = position - 1;
        if (fullDay) {
            lineEndX = leftMargin + (viewWidth - leftMargin - rightMargin) * position / 266.0f;
        } else {
            lineEndX = leftMargin + sectionWidth / 60.0f * position;
        }

        Paint paint = new Paint();
        paint.setPathEffect(new CornerPathEffect(2));
        ((Paint) paint).setAntiAlias(true);// 设置画笔的锯齿效果
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(resources.getColor(R.color.ql_yellow));
        canvas.drawPath(path3, paint);

        paint = new Paint();
        paint.setPathEffect(new CornerPathEffect(2));
        ((Paint) paint).setAntiAlias(true);// 设置画笔的锯齿效果
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(ThemeManager.getInstance().getColor(R.color.qlColorTrendPriceUp));
        canvas.drawPath(path1, paint);
    }

    /**
     * Always records the current time, so three taps 200 ms apart count as two double taps.
     */
    private boolean isDoubleClick() {
        boolean isDoubleClick = false;
        long currentTime = SystemClock.uptimeMillis();
        long timeInterval = currentTime - lastClickTime;
        if (timeInterval < 300) {
            isDoubleClick = true;
        }
        lastClickTime = currentTime;
        return isDoubleClick;
    }
}
