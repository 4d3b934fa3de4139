/*
 * Draws a stock's intraday minute chart: the price curve, a filled area under it, an average-price
 * line, price and percent labels, a cost line, buy/sell icons and a volume box for the touched
 * minute. setTrendData must run before setStockInfo, because setStockInfo returns early without
 * data. setStockInfo then builds five axis values centred on the previous close, and drawChart
 * paints them in layers. drawHorizontalGrid stores each point's screen position in its TrendInfo,
 * and the icon and box drawing read those positions back. Touch moves map the finger's x to a
 * minute index, which drawBorder uses on the next redraw.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;

import base.app.ui.common.theme.ThemeManager;

import market.quote.rules.MarketRules;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.HoldingStockResp;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TrendData;
import com.sellalia.common.bean.TrendInfo;
import com.sellalia.utils.KcbRules;
import com.sellalia.utils.Logger;
import com.sellalia.utils.MarketTypeMapper;
import com.sellalia.utils.NumberFormatter;
import com.sellalia.utils.PledgeRepurchaseUtils;
import com.sellalia.utils.StockUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class TrendUpView extends TrendGridChartNew {

    private static final String TAG3 = TrendUpView.class.getSimpleName();

    /**
     * Number of minute slots across the width. It sets the horizontal spacing of points and maps a
     * touch x to an index.
     */
    private int minuteCount = 241;
    //选中的点
    private int selectedIndex = -1;

    //价格节点在Y轴的数值
    private List<Long> axisValues;
    /**
     * Percent texts that pair index by index with axisValues, from the top row (0) to the bottom
     * row (4).
     */
    private List<String> axisLabels;

    private int upColor2;    //均价线颜色
    private float textSize;  //坐标文字大小

    private Paint textPaint2;   //画坐标文字，文字交界
    private Paint pricePaint; //价格图形画笔
    private Paint fillPaint;  //价格曲线下方填充画笔
    private Paint averagePaint; //均价图形画笔
    private TrendData trendData; //当天的分时数据集

    public TrendUpView(Context context) {
        super(context);
        initView();
    }

    public TrendUpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Configures the grid and the shared paints; both constructors run it after the parent's
     * constructor.
     */
    private void initView() {
        setSlideEnabled(false);
        // Three rows give rowCount + 2 = 5 label positions, which is why the axis lists must hold
        // exactly five entries.
        rowCount = 3;
        columnCount = 3;

        Resources res = getResources();
        upColor2 = ThemeManager.getInstance().getColor(com.lczq.qqb.fz.R.color.qlColorYellow);
        textSize = res.getDimension(com.lczq.qqb.fz.R.dimen.font_normal);
        textPaint2 = new TextPaint();
        textPaint2.setStrokeWidth(2f);
        textPaint2.setTextSize(textSize);
        textPaint2.setAntiAlias(true);

        Typeface font = Typeface.createFromAsset(getResources()
                .getAssets(), "fonts/digital.ttf");
        textPaint2.setTypeface(font);

        pricePaint = new Paint();
        pricePaint.setAntiAlias(true);
        // One CornerPathEffect object is shared by the price and average paints, so both lines get
        // the same rounded joins.
        CornerPathEffect effect2 = new CornerPathEffect(2);
        pricePaint.setPathEffect(effect2);
        pricePaint.setStyle(Paint.Style.STROKE);
        pricePaint.setStrokeWidth(FLOAT_THREE);

        averagePaint = new Paint();
        averagePaint.setAntiAlias(true);
        averagePaint.setPathEffect(effect2);
        averagePaint.setStyle(Paint.Style.STROKE);
        averagePaint.setStrokeWidth(FLOAT_TWO);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(FLOAT_TWO);
        setBtmRectVisiblity(true);
    }

    private StockInfo stockInfo2;
    private int priceTimes;
    private boolean isSpecialMarket = false;

    /**
     * Does nothing unless trendData was set earlier. Otherwise it fixes the column count, the five
     * axis values and their percent labels, and recomputes each minute's trade marks.
     */
    public void setStockInfo(StockInfo stockInfo) {
        if (stockInfo == null || trendData == null) {
            return;
        }
        stockInfo2 = stockInfo;
        //创业板，科创板数据为241个点
        isSpecialMarket = KcbRules.isKcbNotice(stockInfo.market, stockInfo.zqlb);
        // Long-session or special markets with more than 241 minutes get 8 columns (compact mode
        // only when special); every other case keeps 3.
        if (MarketRules.isLongSessionMarket(stockInfo.market, stockInfo.zqlb) || isSpecialMarket) {
            if (stockInfo.minuteCount > 241) {
                columnCount = 8;
                setCompactMode(isSpecialMarket);
            } else {
                columnCount = 3;
            }
        } else {
            columnCount = 3;
        }

        axisValues = new ArrayList<>();
        priceTimes = stockInfo.priceTimes;

        long iAvgEveryMax = 0;
        long iAvgEveryMin = 0;
        long iAvgMax = 0;
        long iAvgMin = 0;
        // Averages use a different scale from prices; dividing by 10^(4 - priceTimes) brings them
        // onto the price scale (priceTimes 3 divides by 10).
        double divPriceTimes = 4 - priceTimes;
        boolean isLs = PledgeRepurchaseUtils.isPledgeType(PledgeRepurchaseUtils.getPledgeType(stockInfo.zqdm));
        if (!isLs) {
            int j = 0;
            for (TrendInfo t : trendData.mTrendInfos) {
                iAvgEveryMax = Math.max(iAvgEveryMax, t.average);
                if (j == 0) {
                    iAvgEveryMin = t.average;
                }
                iAvgEveryMin = Math.min(iAvgEveryMin, t.average);
                j++;
            }
            // The cast to int truncates the scaled average, so the average can only widen the
            // range by whole price units.
            iAvgMax = (int) (iAvgEveryMax / Math.pow(10, divPriceTimes));
            iAvgMin = (int) (iAvgEveryMin / Math.pow(10, divPriceTimes));
        }

        long priceMax = Math.max(iAvgMax, stockInfo.high);
        // An average minimum of 0 (pledge codes skip the loop above) is treated as "no average",
        // so only the day low counts.
        long priceMin = (iAvgMin == 0) ? stockInfo.low : Math.min(iAvgMin, stockInfo.low);
        for (TrendInfo t : trendData.mTrendInfos) {
            //取出最大值和最小值
            priceMax = Math.max(priceMax, t.now);
            priceMin = Math.min(priceMin, t.now);

            //计算成交数据
            computeDealVolume(t);
        }

        //根据昨收，计算最大涨差和最大跌差
        int yesterday = stockInfo.yesterday;   //昨收价格/基础价 10^n
        long upDiff = priceMax - yesterday;
        long downDiff = yesterday - priceMin;

        //范围最大值的值和0涨幅的数值相等
        if (upDiff == downDiff && upDiff == 0) {
            // A flat day with every price equal to yesterday would give a zero range. Doubling
            // yesterday makes the axis run from 2×yesterday down to 0, so the labels read 100.00%
            // and -100.00%.
            priceMax = yesterday * 2;
            upDiff = priceMax - yesterday;
        }

        // The axis is symmetric around yesterday using the larger swing. Example: yesterday 1000,
        // max 1100, min 950 gives upDiff 100, downDiff 50 and axis [1100, 1000+step, 1000,
        // 1000-step, 900].
        if (upDiff >= downDiff) {
            int step = NumberFormatter.divide(upDiff, 2);
            axisValues.add(priceMax);
            axisValues.add((long) yesterday + step);
            axisValues.add((long) yesterday);
            axisValues.add((long) yesterday - step);
            axisValues.add(yesterday - upDiff);
        } else {
            int step = NumberFormatter.divide(downDiff, 2);
            axisValues.add(yesterday + downDiff);
            axisValues.add((long) yesterday + step);
            axisValues.add((long) yesterday);
            axisValues.add((long) yesterday - step);
            axisValues.add(priceMin);
        }

        //设置坐标的百分比
        axisLabels = new ArrayList<>();
        axisLabels.add(getChangePercent(0));
        axisLabels.add(getChangePercent(1));
        // The middle row is yesterday itself, so its label is fixed rather than computed.
        axisLabels.add("0.00%");
        axisLabels.add(getChangePercent(3));
        axisLabels.add(getChangePercent(4));

        pricePaint.setColor(ThemeManager.getInstance().getColor(com.lczq.qqb.fz.R.color.qlColorTrendPriceUp));
        fillPaint.setColor(ThemeManager.getInstance().getColor(com.lczq.qqb.fz.R.color.qlColorTrendUpBg));

        // Price data is only requested while the logged-in flag is set on the app object.
        if (QlMobileApp.getInstance().isGpLogin) {
            loadPriceData(stockInfo);
        }
    }

    //获取涨幅Item
    private String getChangePercent(int i) {
        // Returns "" unless all five axis values exist, so labels must be built after axisValues
        // is filled.
        if (axisValues == null || axisValues.size() != 5) {
            return "";
        }
        long price = axisValues.get(i);
        long price2 = axisValues.get(2);
        // Percent = (value − yesterday) × 100 / yesterday, rounded half-up to 2 places. Example:
        // 1100 against 1000 gives 10.00%.
        BigDecimal item = new BigDecimal(price - price2);
        item = item.multiply(new BigDecimal(100));
        BigDecimal yQuote = new BigDecimal(price2);
        try {
            return item.divide(yQuote, 2, BigDecimal.ROUND_HALF_UP).toString() + "%";
        } catch (Exception e) {
            return "0.0%";
        }
    }

    /**
     * Reads axisValues directly, so it relies on setStockInfo having run. A cost outside the axis
     * range sets costLineY to -1 so no line is placed.
     */
    @Override
    protected void onCostPriceChanged(float cost) {
        super.onCostPriceChanged(cost);
        long dataMax = axisValues.get(0);
        long dataMin = axisValues.get(4);

        if (cost > dataMax || cost < dataMin) {
            costLineY = -1;
            return;
        }

        // Maps cost linearly from top to bottom. Example: axis 1100..900, cost 1000, viewHeight
        // 200 gives 200 × 100 / 200 + 2 = 102.
        costLineY = viewHeight * (axisValues.get(0) - cost) / (dataMax - dataMin) + 2;
    }

    @Override
    protected void onHoldingsChanged() {
        // Holdings changed, so every minute's buy/sell state is recomputed before the redraw.
        super.onHoldingsChanged();
        if (trendData == null)
            return;
        for (TrendInfo entry : trendData.mTrendInfos) {
            computeDealVolume(entry);
        }
        this.invalidate();
    }

    @Override
    protected void drawChart(Canvas canvas) {
        // Order matters: drawHorizontalGrid stores pointX/pointY, which drawVerticalGrid and
        // drawBorder read later. When resetDone is set, one frame is skipped and the flag is
        // cleared.
        if (!resetDone) {
            drawHorizontalGrid(canvas);
            drawReferenceLine(canvas);
            drawCostLine(canvas);
            drawCostProfit(canvas, textPaint2);
            drawVerticalGrid(canvas);
            drawBorder(canvas);
        } else {
            resetDone = false;
        }
    }

    /**
     * Builds the price, average and fill paths in one pass over the minutes and records each
     * point's screen position.
     */
    private void drawHorizontalGrid(Canvas canvas) {
        if (trendData == null || trendData.mTrendInfos == null
                || trendData.mTrendInfos.size() == 0) {
            return;
        }

        // Exactly rowCount + 2 axis values are needed because indexes 0 and 4 below give the top
        // and bottom of the range.
        if (axisValues == null || axisValues.size() != rowCount + 2) {
            return;
        }

        long dataMax = axisValues.get(0);   //数据最大值
        long dataMin = axisValues.get(4);   //数据最小值
        float realMaxHeight = (float) dataMax - dataMin;    //数据最大值与最小值之差
        if (realMaxHeight == 0) {
            Logger.logError(TAG3, "价格相等,无分时");
            return;
        }

        Path priceCurvePath = new Path();   //画价格曲线的Path
        Path averagePath = new Path(); // 平均价格曲线Path;
        Path fillPath = new Path(); // 价格曲线下方填充Path;
        int lastPoint = trendData.mTrendInfos.size();   // 数据量多少
        int i = 0;
        for (TrendInfo e : trendData.mTrendInfos) {
            float trendX;
            float trendY;
            if (minuteCount != 0) {
                // Example: viewWidth 482, minuteCount 241, i = 120 gives x = 482 × 120 / 241 + 1 =
                // 241.
                trendX = viewWidth * i / minuteCount + 1;
            } else {
                trendX = 0;
            }
            // y grows downward from dataMax. Example: viewHeight 200, dataMax 1100, range 200, now
            // 1050 gives 200 × 50 / 200 + 2 = 52.
            trendY = viewHeight * (dataMax - e.now) / realMaxHeight + 2;

            // The average is rescaled the same way as in setStockInfo before it is mapped to a y.
            double denominator = Math.pow(10, 4 - priceTimes);
            float trendY2 = (float) (viewHeight * (dataMax - (double) e.average / denominator) / realMaxHeight);

            // The +2 offset can push the lowest price to or past the bottom edge, so that point is
            // lifted by 4.
            if  (trendY >= viewHeight) {
                trendY -= 4;
            }

            if (i == 0) {
                priceCurvePath.moveTo(trendX, trendY);
                averagePath.moveTo(trendX, trendY2);
                // The fill starts at the bottom edge, follows the curve 1 px below it, and at the
                // last point drops back to the bottom and closes.
                fillPath.moveTo(trendX, viewHeight - 1);
                fillPath.lineTo(trendX, trendY + 1);
            } else if (i == lastPoint - 1) {
                priceCurvePath.lineTo(trendX, trendY);
                // For special markets the average line stops after index 240, while the price
                // curve continues.
                if (!isSpecialMarket || (isSpecialMarket && i < 241)) {
                    averagePath.lineTo(trendX, trendY2);
                }
                fillPath.lineTo(trendX, viewHeight - 1);
                fillPath.close();
            } else {
                priceCurvePath.lineTo(trendX, trendY);
                if (!isSpecialMarket || (isSpecialMarket && i < 241)) {
                    averagePath.lineTo(trendX, trendY2);
                }
                fillPath.lineTo(trendX, trendY + 1);
            }
            // These coordinates are reused by drawDealIcon and drawBorder, so they are only valid
            // after this method has run.
            e.pointX = trendX;
            e.pointY = trendY;
            i++;
        }

        float downLineX;
        if (minuteCount != 0) {
            downLineX = viewWidth * i / minuteCount;
        } else {
            downLineX = 0;
        }

        // Fill goes first so the price curve is painted over it.
        canvas.drawPath(fillPath, fillPaint);
        canvas.drawPath(priceCurvePath, pricePaint);

        averagePaint.setColor(upColor2);

        // Market type 8 and pledge codes show no average line; the price curve and fill are
        // already drawn.
        if (stockInfo2 != null) {
            if (MarketTypeMapper.getMarketType(stockInfo2) == 8
                    || PledgeRepurchaseUtils.isPledgeType(PledgeRepurchaseUtils.getPledgeType(stockInfo2.zqdm))) {
                return;
            }
        }
        canvas.drawPath(averagePath, averagePaint);
    }

    /**
     * 绘制买卖点ICON
     *
     * @param canvas
     */
    private void drawVerticalGrid(Canvas canvas) {
        if (trendData == null)
            return;
        // Icons use the positions stored by drawHorizontalGrid.
        for (TrendInfo entry : trendData.mTrendInfos) {
            drawDealIcon(canvas, entry, entry.pointX, entry.pointY);
        }
    }

    /**
     * 绘制纵坐标的价格及涨幅文字
     *
     * @param canvas
     */
    private void drawReferenceLine(Canvas canvas) {
        if (axisValues == null || axisValues.size() != rowCount + 2) {
            return;
        }
        int textColor = ThemeManager.getInstance().getColor(com.lczq.qqb.fz.R.color.qlColorTextmain);
        // Rows 1 and 3 draw nothing. Row 0 and the last row get a left price and a right percent,
        // and row 2 gets only its price.
        for (int i = 0; i < rowCount + 2; i++) {
            float labelLength = measureTextWidth(textPaint2, axisLabels.get(i));
            float rightLabelX = viewWidth - labelLength - 6;
            // 各个线的位置
            float labelHeight = measureTextHeight(textPaint2);
            // Centres the text on the row line; rows 0 and rowCount + 1 override this below so
            // their text stays inside the view.
            float leftLabelY = cellHeight * i + labelHeight / (float) 2 - textSize / 4;
            if (i == 0) {
                leftLabelY = cellHeight * i + measureTextHeight(textPaint2);
                textPaint2.setColor(upColor);
                canvas.drawText(NumberFormatter.formatPrice(axisValues.get(i), priceTimes, StockUtils.getPriceDecimals(stockInfo2)),
                        6, leftLabelY, textPaint2);
            } else if (i == 2) {
                textPaint2.setColor(textColor);
                canvas.drawText(NumberFormatter.formatPrice(axisValues.get(i), priceTimes, StockUtils.getPriceDecimals(stockInfo2)),
                        6, leftLabelY, textPaint2);
            } else if (i == rowCount + 1) {
                leftLabelY = cellHeight * i - measureTextHeight(textPaint2) / 2;
                textPaint2.setColor(downColor);
                canvas.drawText(NumberFormatter.formatPrice(axisValues.get(i), priceTimes, StockUtils.getPriceDecimals(stockInfo2)),
                        6, leftLabelY, textPaint2);
            }

            // The percent is drawn in the colour set earlier in this iteration: upColor on top,
            // downColor at the bottom.
            if (i == 0 || i == rowCount + 1) {
                canvas.drawText("" + axisLabels.get(i), rightLabelX, leftLabelY, textPaint2);
            }
        }
    }


    /**
     * Sets e.toadydealState to 0 (no trade), 1 (buy), 2 (sell) or 3 (buy and sell). It combines
     * every holding whose hsCjTime contains this minute's hqTime. Does nothing while holdingStocks
     * is null.
     */
    private void computeDealVolume(TrendInfo e) {
        if (holdingStocks == null) {
            return;
        }
        // Resetting first keeps repeated calls from counting the same trades twice.
        e.toadayDealVol = 0;
        e.toadydealState = 0;
        for (HoldingStockResp s : holdingStocks) {
            if (s.hsCjTime.contains(e.hqTime)) {
                if (s.hsTradeType == 1) { // 买入
                    // Buy 100 then sell 30 ends as state 3 with 100 − 30 = 70. Sell 30 then buy
                    // 100 also gives 100 − 30 = 70, so state 3 holds a net buy amount.
                    if (e.toadydealState == 0) {
                        e.toadydealState = 1; // 买入
                        e.toadayDealVol += s.hsCjl;
                    } else if (e.toadydealState == 2) { // 原来卖出的
                        e.toadydealState = 3;
                        e.toadayDealVol = s.hsCjl - e.toadayDealVol;
                    } else {
                        e.toadydealState = 1;
                        e.toadayDealVol += s.hsCjl;
                    }
                } else { // 卖出
                    if (e.toadydealState == 0) {
                        e.toadydealState = 2; // 卖出
                        e.toadayDealVol += s.hsCjl;
                    } else if (e.toadydealState == 1) { // 原来买入的
                        e.toadydealState = 3;
                        e.toadayDealVol = e.toadayDealVol - s.hsCjl;
                    } else {
                        e.toadydealState = 2;
                        e.toadayDealVol += s.hsCjl;
                    }
                }
            }
        }
    }

    /**
     * Draws the icon for the minute's trade state at its stored point.
     */
    private void drawDealIcon(Canvas canvas, TrendInfo e, float x, float y) {
        if (holdingStocks.size() == 0) {
            return;
        }

        // loadBitmaps runs before any bitmap below is used.
        loadBitmaps();

        if (e.toadydealState == 1) {
            // A buy icon hangs below the point. If it would pass the bottom edge, the red variant
            // is pinned 2 px above the bottom instead.
            if (buyBitmap.getHeight() + y > viewHeight) {
                canvas.drawBitmap(buyBitmapRed, x - buyBitmapRed.getWidth() / 2, viewHeight - buyBitmap.getHeight() - 2, paint);
            } else {
                canvas.drawBitmap(buyBitmap, x - buyBitmap.getWidth() / 2, y, paint);
            }
        } else if (e.toadydealState == 2) {
            // A sell icon sits above the point. If its top would reach 0 or above, the red variant
            // is drawn below the point.
            if (y - sellBitmap.getHeight() <= 0) {
                canvas.drawBitmap(sellBitmapRed, x - sellBitmapRed.getWidth() / 2, y + 2, paint);
            } else {
                canvas.drawBitmap(sellBitmap, x - sellBitmap.getWidth() / 2, y - sellBitmap.getHeight(), paint);
            }
        } else if (e.toadydealState == 3) {
            // Mixed trades follow the same above/below rule with the transfer bitmaps.
            if (y - transferBitmapRed.getHeight() <= 0) {
                canvas.drawBitmap(transferBitmapRed, x - transferBitmapRed.getWidth() / 2, y + 2, paint);
            } else {
                canvas.drawBitmap(transferBitmap, x - transferBitmap.getWidth() / 2, y - transferBitmap.getHeight(), paint);
            }
        }
    }

    /**
     * A value of 0 makes drawHorizontalGrid place every point at x = 0.
     */
    public void setMinuteCount(int count) {
        minuteCount = count;
    }

    /**
     * Must come before setStockInfo, because setStockInfo returns early while trendData is null.
     */
    public void setTrendData(TrendData trendData) {
        this.trendData = trendData;
        this.invalidate();
    }

    /**
     * Turns downX into a minute index by truncating downX × minuteCount / viewWidth, clamps it to
     * the data, then snaps downX to that minute. Example: width 482, 241 minutes, downX 300 gives
     * index 150; with only 100 points it clamps to 99 and downX becomes 198.
     */
    public void getCurrentTrend() {
        if (trendData == null || trendData.mTrendInfos.size() <= 0) {
            selectedIndex = -1;
            return;
        }

        //初步估量是在哪个点(从0开始)
        int selectedIndex2 = (int) (downX * minuteCount / viewWidth);

        //防止越界
        if (selectedIndex2 < 0) {
            selectedIndex2 = 0;
        }

        // Touches past the last received minute select the last point instead.
        if (selectedIndex2 > trendData.mTrendInfos.size() - 1) {
            selectedIndex2 = trendData.mTrendInfos.size() - 1;
        }

        //修正按下位置
        downX = viewWidth * selectedIndex2 / minuteCount;

        Logger.logInfo(TAG3, "当前按下" + minuteCount + "分钟的 第几分钟" + selectedIndex2);

        selectedIndex = selectedIndex2;

        // The listener gets the snapped x and the index so the crosshair and detail view stay in
        // step.
        if (curShowListener != null) {
            curShowListener.onShowChanged(showLine, downX, selectedIndex2);
        }
    }

    /**
     * Recomputes the selection on every move after the parent has updated its touch state.
     */
    @Override
    protected void onTouchMoved() {
        super.onTouchMoved();
        getCurrentTrend();
    }

    /**
     * 画选中点的成交信息框
     */
    private void drawBorder(Canvas canvas) {
        // Relies on selectedIndex being within trendData from getCurrentTrend, and on
        // pointX/pointY already set by drawHorizontalGrid.
        if (!showLine || selectedIndex == -1) {
            return;
        }

        TrendInfo downPo = trendData.mTrendInfos.get(selectedIndex);
        int textColor = textMainColor;
        String text = "", dealCount = "";

        // A minute with no trades has no box.
        if (downPo.toadydealState == 0) {
            return;
        } else if (downPo.toadydealState == 1) {
            text = "买:";
            textColor = upColor;
        } else if (downPo.toadydealState == 2) {
            text = "卖:";
            textColor = downColor;
        } else if (downPo.toadydealState == 3) {
            text = "净买:";
            // A net of 0 keeps textMainColor.
            if (downPo.toadayDealVol > 0) {
                textColor = upColor;
            } else if (downPo.toadayDealVol < 0) {
                textColor = downColor;
            }
        }

        // For state 3 the number shown is the net amount from computeDealVolume.
        dealCount = text + downPo.toadayDealVol + "股";

        float rectWidth = measureTextWidth(textPaint2, dealCount);
        float rectHeight = measureTextHeight(textPaint2);

        // 矩形位置及其文字要显示的位置
        float rectHorizontalBeginX = downPo.pointX + 10;
        float rectHorizontalEndX = rectHorizontalBeginX + rectWidth + 10;
        // If the box would cross the right edge, it moves to the left of the point, ending 20 px
        // before it.
        if (rectHorizontalEndX > viewWidth) {
            rectHorizontalEndX = downPo.pointX - 20;
            rectHorizontalBeginX = rectHorizontalEndX - rectWidth - 20;
        }

        float rectVerticalBeginY = downPo.pointY - 10;
        float rectVertialEndY = downPo.pointY + rectHeight + 10;
        // The box is kept inside the view by pinning it 2 px from the top or bottom edge.
        if (rectVerticalBeginY < 0) {
            rectVerticalBeginY = 2;
            rectVertialEndY = rectVerticalBeginY + 10 + rectHeight + 10;
        } else if (rectVertialEndY > viewHeight) {
            rectVertialEndY = viewHeight - 2;
            rectVerticalBeginY = rectVertialEndY - rectHeight - 20;
        }

        // textPaint2 is shared with the axis labels. The later setColor replaces the whole ARGB
        // value, which clears the alpha of 65, but the FILL style stays set.
        textPaint2.setStyle(Paint.Style.FILL);
        textPaint2.setColor(Color.parseColor("#dc7003"));
        textPaint2.setAlpha(65);
        // 半透明背景矩形
        canvas.drawRect(rectHorizontalBeginX, rectVerticalBeginY, rectHorizontalEndX, rectVertialEndY, textPaint2);

        textPaint2.setColor(textColor);
        canvas.drawText(dealCount, rectHorizontalBeginX + 10, rectVertialEndY - 10, textPaint2);
    }


}
