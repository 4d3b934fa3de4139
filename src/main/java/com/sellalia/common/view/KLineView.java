/*
 * Draws a scrollable candlestick chart with up to six moving-average lines and one switchable
 * sub-chart (volume, MACD, KDJ or RSI), plus a long-press crosshair that reports the selected bar
 * to an OnMoveListener. Bar data arrives as JSON in loadKLineData, which fills allKLines (raw
 * bars) and kLines (the drawn series). updateVisibleRange then derives the window
 * startPos/showCount from the chart width and the scroll offset moveNum, computes the price range
 * and axis labels, and calls updateSelection, which rebuilds the indicator arrays and legend and
 * posts a redraw. onDraw only reads these shared fields, so they must be filled by
 * updateVisibleRange before anything appears. Lifting a finger requests older bars; the reply
 * reaches handleEvent through a MessageHandler, is merged on a worker thread by mergeHistoryData,
 * and message 111 back on the handler re-runs updateVisibleRange.
 */
package com.sellalia.common.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import base.app.ui.common.theme.ThemeManager;

import app.options.core.net.HqPacket;
import app.core.common.net.HqRequests;
import net.dramenia.ConnectionManager;

import com.google.gson.Gson;
import com.lczq.qqb.fz.R;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.KLineScrollEvent;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.KLineBean;
import com.sellalia.common.bean.KLineData;
import com.sellalia.common.bean.KLineInfo;
import com.sellalia.common.bean.KLineMA;
import com.sellalia.common.bean.KlineSetingInfor;
import com.sellalia.common.bean.QuanXiList;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.hq.activity.LandscapeActivity;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.LoadingDialog;
import com.sellalia.utils.Logger;
import com.sellalia.utils.MessageHandler;
import com.sellalia.utils.MovingAverageUtils;
import com.sellalia.utils.NumberFormatUtils;
import com.sellalia.utils.NumberFormatter;
import com.sellalia.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * K线图View
 */
public class KLineView extends KLineBgView {
    private static final String TAG = KLineView.class.getSimpleName();

    /**
     * Application singleton; its spUtils supplies the current instrument in getCurStockInfo and
     * its mHqNet receives this view's handler before a history request.
     */
    protected QlMobileApp app = QlMobileApp.getInstance();

    /**
     * Called by updateSelection on every call that has data, with no null check, so it must be set
     * before data is loaded or the user touches the chart.
     */
    private OnMoveListener moveListener; // 十字线移动回调

    /**
     * Last touch x in view coordinates; onLongClick tests it against klineRect, updateSelection
     * maps it to a bar slot, and during a long-press drag it follows the finger.
     */
    public float downX;
    public float downY;
    /**
     * Set by a long click inside the candle area and cleared on ACTION_UP or ACTION_CANCEL; while
     * true, move events move the crosshair instead of scrolling.
     */
    private boolean longPressed;

    /**
     * Bars per screen, recomputed in updateVisibleRange as chartWidth / (itemWidth + itemSpacing)
     * and capped at totalCount; for example 660 / (20 + 2) = 30.
     */
    private int showCount = 27; // 一屏能展示几根k线
    /**
     * Index in kLines of the leftmost visible bar, equal to totalCount - showCount - moveNum.
     */
    private int startPos; // k线开始位置
    /**
     * Highest high and lowest low of the visible bars in the integer units of KLineInfo; every
     * price-to-y mapping divides mainChartHeight by maxHigh - minLow.
     */
    private int maxHigh = 0; // 最高点
    private int minLow = 0; // 最低点
    /**
     * Largest volume_s among the visible bars, recomputed in updateVisibleRange.
     */
    private long maxVolume = 0; // 最高交易量
    private long minVolume = 0;// 最低交易量
    /**
     * Price decimal places set by setPirceTimes and passed as both digit arguments to
     * NumberFormatter for prices, MA values and MACD values.
     */
    public int priceDigits; // 价格小数点位数
    /**
     * Number of bars scrolled back from the newest; 0 puts the newest bar at the right edge, and
     * scrollBy keeps it between 0 and kLines.size() - showCount.
     */
    private int moveNum; // 每次滑动改变moveNum的值
    /**
     * Bar width and gap in pixels; initView overwrites both defaults with dimension resources, and
     * all x layout uses slot width itemWidth + itemSpacing.
     */
    public float itemWidth = 20; // 每根k线宽度
    private float itemSpacing = 2; // 每根k线间隔
    /**
     * Raw bars as received, with older history prepended by mergeHistoryData; persisted under
     * "k_linedata", and its first bar's time anchors the next history request.
     */
    private List<KLineInfo> allKLines = new ArrayList<>(); // 已加载的原始k线数据
    /**
     * Series the chart indexes with startPos, selectedIndex and lastIndex; mergeHistoryData may
     * replace it with weekly or monthly groups.
     */
    private List<KLineInfo> kLines = new ArrayList<>();// k线数据
    /**
     * Slice kLines[startPos, startPos + showCount) drawn on screen; rebuilt by updateVisibleRange
     * and again by updateIndicator when the volume sub-chart is active.
     */
    private List<KLineInfo> visibleKLines = new ArrayList<>();// 一屏展示的k线数据

    /**
     * Reused wrapper for toKLineJson; each call replaces its list, so it holds the last list
     * serialized.
     */
    private KLineData klineData = new KLineData();

    /**
     * True while the crosshair is shown; legends then read the selected bar instead of the last
     * visible one.
     */
    public boolean selecting = false;
    /**
     * Limits a gesture outside the candle area to a single KLineScrollEvent; reset on ACTION_DOWN
     * and ACTION_UP.
     */
    boolean moveTriggered = false;
    // MovingAverageUtils里面的数据
    private List<KLineMA> maList1 = new ArrayList<>();
    private List<KLineMA> maList2 = new ArrayList<>();
    private List<KLineMA> maList3 = new ArrayList<>();
    private List<KLineMA> maList4 = new ArrayList<>();
    private List<KLineMA> maList5 = new ArrayList<>();
    private List<KLineMA> maList6 = new ArrayList<>();

    /**
     * Seven price labels from top to bottom, built in updateVisibleRange; drawPriceAxis draws
     * nothing unless exactly seven are present.
     */
    private List<String> priceLabels = new ArrayList<>();// 价格纵坐标

    /**
     * Decimal places used when formatting KDJ and RSI values, whose integers are scaled as shown
     * in updateIndicator.
     */
    public int decimalDigits = 4;

    // 指标相关
    public int indicatorType = 0;                                   // 0：成交量，1：MACD，2：KDJ，3：RSI
    /**
     * Sub-chart legend entries drawn as "label:value"; updateIndicator clears and refills them for
     * the current indicator and selected bar.
     */
    List<LegendItem> legendItems = new ArrayList<>();        // 副图图注
    /**
     * MACD lines for every bar of kLines, indexed by absolute position, so drawing reads
     * dif[startPos + i].
     */
    private float[] dif;                                     // MACD数据
    private float[] dea;
    /**
     * KDJ arrays over all of kLines: kValues holds the raw stochastic value scaled so 100 is
     * 1,000,000, and kArr, dArr and jArr hold the smoothed K, D and J lines on the same scale.
     */
    private long[] kValues;                                     // KDJ数据
    private long[] kArr;
    private long[] dArr;
    private long[] jArr;
    /**
     * RSI with 6 and 12 periods for every bar, scaled so 100 is 1,000,000; rsiMax and rsiMin bound
     * the visible part.
     */
    private double[][] rsiValues;                            // RSI数据
    public double rsiMax = 0;
    public double rsiMin = 0;
    /**
     * Vertical range of the volume, MACD or KDJ sub-chart; drawIndicatorBody maps value v to
     * subChartBottom - (v - indicatorMin) * subChartHeight / range.
     */
    public float indicatorMax = 0;                          // 副图最大值
    public float indicatorMin = 0;                          // 副图最小值
    /**
     * Sub-chart axis text; updateIndicator puts a single midpoint value here.
     */
    protected List<String> valueLabels = new ArrayList<>();
    /**
     * Absolute index in kLines of the last visible bar; legends show this bar when the crosshair
     * is hidden.
     */
    protected int lastIndex = 0;      // 指标尾部索引
    /**
     * 1-based absolute index into kLines, so the bar is kLines.get(selectedIndex - 1);
     * updateSelection keeps it within 1..totalCount.
     */
    private int selectedIndex = -1; // 当前选中位置的索引，从1开始
    /**
     * 1-based slot on screen of the selected bar, used for the crosshair x and as selectedOffset -
     * 1 into the MA lists, which cover only the visible window.
     */
    private int selectedOffset = 0; // 选中的是屏幕上的第几根k线
    /**
     * K-line settings parsed from preferences; most readers refresh it first, so it reflects the
     * last stored settings.
     */
    private KlineSetingInfor setting;

    private Resources resources;

    /**
     * Loading dialog closed by dismissProgress; this view only dismisses it and never opens it.
     */
    public LoadingDialog progressDialog;
    public Context context;

    /**
     * Size of kLines as of the last updateVisibleRange; updateIndicator sizes every indicator
     * array with it.
     */
    public int totalCount = 0; // K线总数

    public KLineView(Context context) {
        super(context);
        initView(context);
    }

    public KLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public KLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Reads bar width and gap from dimension resources, overriding the field defaults, and
     * installs the long-click handler that starts crosshair mode.
     */
    private void initView(Context context) {
        this.context = context;
        resources = context.getResources();
        itemWidth = context.getResources().getDimension(R.dimen.SPACE_10);
        itemSpacing = context.getResources().getDimension(R.dimen.SPACE_1);
        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Starts the crosshair only when the press began inside the candle area and the
                // app-wide isMove flag is off; returning false leaves the long click unconsumed.
                if (klineRect.contains((int) downX, (int) downY) && !QlMobileApp.isMove) {// 按在k线上
                    longPressed = true;
                    selecting = true;
                    updateSelection();
                }
                return false;
            }
        });
    }

    /**
     * 刷新界面
     */
    public void refreshOnTick(long curTick) {
        // Ignores curTick and posts an invalidate, which may be called from a non-UI thread.
        postInvalidate();
    }

    /**
     * Parses the JSON three times so allKLines and kLines are separate lists holding separate
     * KLineInfo objects; regrouping or flagging bars in kLines then leaves the raw data untouched.
     * A null result or an empty bar list returns early and keeps the current chart.
     */
    public void loadKLineData(String jsonData, QuanXiList quanXiList) {
        // 解析JSON数据
        KLineData kLineData = new Gson().fromJson(jsonData, KLineData.class);
        if (kLineData == null || kLineData.mKLineInfos.size() == 0) {
            return;
        }
        // 存储所有K线数据
        allKLines = (new Gson().fromJson(jsonData, KLineData.class).mKLineInfos);
        // Persists the raw bars under "k_linedata" in the same JSON shape as the input, and
        // mergeHistoryData rewrites the same key after each merge.
        KLineData data = new KLineData();
        data.mKLineInfos = allKLines;
        PreferenceHelper.getInstance(getContext()).putString("k_linedata", new Gson().toJson(data));
        kLines = (new Gson().fromJson(jsonData, KLineData.class).mKLineInfos);
        lastIndex = kLines.size() - 1;
        setting = getKlineSetingInfor();
        updateVisibleRange(); // 计算视图范围
    }

    /**
     * Window example: 100 bars, showCount 30 and moveNum 5 give startPos 65 and lastIndex 94; with
     * only 10 bars showCount drops to 10 and moveNum to 0. updateMaLists runs here while startPos
     * still holds the previous window, and onDraw runs it again on every frame.
     */
    public void updateVisibleRange() {
        if (kLines.size() == 0) {
            return;
        }
        showCount = (int) (chartWidth / (itemWidth + itemSpacing));// 一个屏幕能装下多少根k线
        totalCount = kLines.size();
        if (showCount > totalCount) {
            moveNum = 0;
            showCount = totalCount;
        }
        // 重新计算MA数据
        updateMaLists();

        // If moveNum scrolled past the oldest bar, startPos would go negative, so the offset
        // resets to 0 and the window snaps back to the newest bars.
        startPos = totalCount - showCount - moveNum;
        if (startPos < 0) {
            moveNum = 0;
            startPos = totalCount - showCount - moveNum;
        }
        lastIndex = startPos + showCount - 1;
        if (lastIndex >= totalCount - 1) {
            lastIndex = totalCount - 1;
        }

        Logger.logInfo(TAG, "mTotalKLines.size():" + totalCount + "startPos:" + startPos + " mshowKLineNum:" + showCount
                + " moveNum:" + moveNum);

        List<KLineInfo> kData = new ArrayList<>();
        for (int i = startPos; i < startPos + showCount; i++) { // 一屏可以开始展现的k线个数
            if (i > totalCount - 1) {
                break;
            }
            kData.add(kLines.get(i));
        }
        Logger.logInfo(TAG, "一屏展示的K线数：" + showCount);
        if (kData.size() == 0) {// 说明没有数据
            return;
        }
        // The range starts from the first visible bar so no fixed sentinel is needed for prices.
        maxHigh = kData.get(0).high; // 最高点
        minLow = kData.get(0).low; // 最低点
        maxVolume = kData.get(0).volume_s;
        for (KLineInfo info : kData) {
            maxHigh = Math.max(maxHigh, info.high);
            minLow = Math.min(minLow, info.low);
            maxVolume = Math.max(maxVolume, info.volume_s);
            minVolume = Math.min(minVolume, info.volume_s);
        }
        visibleKLines = kData;
        // calcStep splits the visible range into steps for six labels, the loop writes maxHigh -
        // step * i for i 0 to 5, and minLow is appended as the seventh; if maxHigh is 1200, minLow
        // 900 and the step 50, the labels run 1200, 1150, ... 950, 900.
        int space = maxHigh - minLow;
        int priceType = NumberFormatter.calcStep(space, 6);
        priceLabels.clear();
        for (int i = 0; i <= 5; i++) {
            priceLabels.add(NumberFormatter.formatValue((float) (maxHigh - (priceType * i)), priceDigits, priceDigits));
        }
        priceLabels.add(NumberFormatter.formatValue((float) minLow, priceDigits, priceDigits));

        // Refreshes selection, indicator arrays and legends for the new window and posts the
        // redraw.
        updateSelection();
    }

    // 获取当前正在看的股票信息
    public ZxStockInfo getCurStockInfo() {
        // Reads the instrument being viewed from the app's "hyinfo" preference; returns null when
        // nothing is stored.
        ZxStockInfo zxInfo;
        String zqinfo = app.spUtils.getString("hyinfo");
        if (TextUtils.isEmpty(zqinfo)) {
            return null;
        } else {
            zxInfo = new Gson().fromJson(zqinfo, ZxStockInfo.class);
            return zxInfo;
        }
    }

    /**
     * Returns null without data; when selectedIndex is below 1 it is reset to 1 as a side effect
     * and the oldest bar is returned.
     */
    public KLineInfo getCurrentKLine() {
        if (kLines.size() < 1)
            return null;
        if (selectedIndex >= 1) {
            return kLines.get(selectedIndex - 1);//kLines 是从 0 开始的数组，而 selectedIndex 是从 1 开始的索引
        }
        selectedIndex = 1;
        return kLines.get(selectedIndex - 1);
    }

    /**
     * Drawing order sets what lies on top: the base class first, then candles, the indicator, axis
     * text and legends, MA lines over the candles, and the crosshair last. MA lists are recomputed
     * on each frame from the current startPos.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawCandles(canvas);
        // Recomputes the six MA lists from the current settings and window before any MA line or
        // MA legend reads them.
        updateMaLists();
        // 绘制指标
        drawIndicatorBody(canvas);
        // 绘制价格纵坐标
        drawPriceAxis(canvas);
        // 绘制副图的左纵坐标值
        drawValueLabels(canvas);
        // 画指标图例
        drawIndicatorLegend(canvas);

        // 画Ma线
        drawMaLine(canvas, maList1, resources.getColor(R.color.ql_kline_1));
        drawMaLine(canvas, maList2, resources.getColor(R.color.ql_kline_2));
        drawMaLine(canvas, maList3, resources.getColor(R.color.ql_kline_3));
        drawMaLine(canvas, maList4, resources.getColor(R.color.ql_kline_4));
        drawMaLine(canvas, maList5, resources.getColor(R.color.ql_kline_5));
        drawMaLine(canvas, maList6, resources.getColor(R.color.ql_kline_6));
        // 画Ma图例
        drawMaLegend(canvas);
        // 绘制十字线
        if (selecting) {
            drawCrosshair(canvas);
        }
    }

    /**
     * DOWN records the touch point; MOVE inside the candle area either drags the crosshair or
     * scrolls; MOVE outside posts at most one swipe event; UP hides the crosshair and requests
     * older bars. The event always goes on to super.onTouchEvent, which is where View detects the
     * long click that starts crosshair mode.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Logger.logInfo(TAG, "ACTION_DOWN");
            downX = event.getX();
            downY = event.getY();
            moveTriggered = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            Logger.logInfo(TAG, "ACTION_MOVE");
            // Moves inside the candle area are consumed here and never reach super.onTouchEvent or
            // the swipe handling below.
            if (klineRect.contains((int) event.getX(), (int) event.getY())) { // 按在k线上
                float moveX = event.getX();
                float moveY = event.getY();
                // Keeps the parent from stealing the drag so the crosshair can follow the finger
                // horizontally.
                if (longPressed) {
                    downX = moveX;
                    selecting = true;
                    updateSelection();
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    // downX is not updated while scrolling, so once the finger is more than 20 px
                    // from the press point every further move event scrolls one more bar; moving
                    // right shows earlier bars.
                    if (Math.abs(moveX - downX) > 20) {
                        scrollBy(moveX - downX);
                    }
                }
                return true;
            }
            float currentX = event.getX();
            // A horizontal move of more than 30 px outside the candle area posts
            // KLineScrollEvent(0) for right or KLineScrollEvent(1) for left, once per gesture.
            if (!moveTriggered) {
                if (currentX - downX > 30) {
                    moveTriggered = true;
                    EventBus.getDefault().post(new KLineScrollEvent(0));
                }
                if (currentX - downX < -30) {
                    moveTriggered = true;
                    EventBus.getDefault().post(new KLineScrollEvent(1));
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Hides the crosshair and reports that through updateSelection, then asks for older
            // history unless a request is still pending.
            Logger.logInfo(TAG, "ACTION_UP");
            longPressed = false;
            selecting = false;
            updateSelection();
            if (!loadingMore) {
                requestKLineData();
            }
            moveTriggered = false;
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            longPressed = false;
        }

        // Passing every event on lets View run its click and long-click detection.
        return super.onTouchEvent(event);
    }

    /**
     * 设置长按十字线监听入口
     */
    public void setOnMoveListener(OnMoveListener moveListener) {
        // Must be called before data arrives, because updateSelection calls the listener without a
        // null check.
        this.moveListener = moveListener;
    }

    /**
     * 十字线移动对外回调
     */
    public interface OnMoveListener {
        /**
         * 显示或隐藏十字线，更新行情面板
         *
         * @param selecting   是否显示十字线
         * @param curLine     当前选中的k线数据对象
         * @param crossX      十字线X坐标
         * @param popupTop    悬浮框位置参数
         * @param popupBottom 悬浮框位置参数
         */
        void onMove(boolean selecting, KLineInfo curLine, float crossX, float popupTop, float popupBottom);
    }

    /**
     * 设置价格保留的小数点位数
     */
    public void setPirceTimes(int decimalPointP, byte decimalPointV) {
        // Only the price decimal count is stored; decimalPointV is not kept.
        this.priceDigits = decimalPointP;
    }

    /**
     * Static, so one prompt dialog is shared by every instance; showDialogWithTitle closes the
     * current one before opening another.
     */
    public static DialogUtils dialog;// 提示对话框

    /**
     * 请求更早的K线数据
     */
    private void requestKLineData() {
        // Set before anything else so further touches do not send a second request; handleEvent or
        // the catch block below clear it again.
        loadingMore = true;
        ZxStockInfo zxInfo = getCurStockInfo();
        KLineBean reqKLineBean = new KLineBean();
        reqKLineBean.code = zxInfo.zqdm;
        reqKLineBean.market = zxInfo.market;
        setting = getKlineSetingInfor();
        // 从SharedPreferences获取k线数据设置，包括周期
        int period = setting.period;
        // Period 12 sends nothing; periods 2 and 3 ask for period 1 bars, 600 and 900 of them, and
        // mergeHistoryData treats periods 2 and 3 differently when merging; all other periods ask
        // for 900 bars of their own period.
        if (period == 12) {
            return;
        } else if (period == 2 || period == 3) {
            if (period == 2) {
                reqKLineBean.num = 600;
            } else if (period == 3) {
                reqKLineBean.num = 900;
            }
            period = 1;
        } else {
            reqKLineBean.num = 900; // 取900根k线
        }
        reqKLineBean.period = (byte) period;
        try {
            // The request date comes from the earliest loaded raw bar, passed through
            // DateUtils.offsetDays. An empty allKLines or a non-numeric date ends up in the catch
            // block: nothing is sent, and loadingMore is cleared so a later touch can try again.
            String after = DateUtils.toDateString(allKLines.get(0).time);
            Logger.logDebug("时间1", "时间1:" + after);
            String before = DateUtils.offsetDays(1, after);
            Logger.logDebug("时间2", "时间2:" + before);
            reqKLineBean.lastdate = Integer.parseInt(before);
            // The handler is created on first use and attached to the app's quote network so the
            // reply reaches handleMessage and then handleEvent.
            if (handler == null) {
                initHandler();
            }
            app.mHqNet.setHandler(handler);
            HqRequests.requestKLine(ConnectionManager.getInstance().connectHq(), reqKLineBean);
        } catch (Exception e1) {
            e1.printStackTrace();
            loadingMore = false;
        }
    }

    /**
     * Pairs with parseKLineData: parseKLineData(toKLineJson(list)) yields new KLineInfo objects,
     * which mergeHistoryData uses to copy lists before changing them.
     */
    public String toKLineJson(List<KLineInfo> mergedList) {
        klineData.mKLineInfos = mergedList;
        return new Gson().toJson(klineData);
    }

    /**
     * 画k线的标记信号文字
     *
     * @param startX
     * @param startY
     * @param stopX
     * @param stopY
     * @param priceText
     * @param orientation 1.右上，2.左上，3.右下，4.左下
     */
    private void drawMarkLabel(Canvas canvas, float startX, float startY, float stopX, float stopY, String priceText, int orientation) {
        // Draws a leader line from the bar's extreme to the stop point, then places text of size
        // 30 relative to that stop point.
        Paint pt = new Paint();//文字
        pt.setAntiAlias(true);//抗锯齿
        pt.setStrokeWidth(2);
        pt.setStyle(Paint.Style.FILL);
        pt.setColor(resources.getColor(R.color.notice_black));
        canvas.drawLine(startX, startY, stopX, stopY, pt);

        // Text bounds give the width used to right-align text for the left-side orientations and
        // the height used to hang text below the stop point.
        pt.setTextSize(30);//文字大小
        Rect bounds = new Rect();
        char[] priceTextChar = priceText.toCharArray();
        pt.getTextBounds(priceText + "", 0, priceTextChar.length, bounds);
        int w = bounds.width();//文字的宽
        int h = bounds.height();//文字的高
        float width = (float) w;
        float height = (float) h;
        //1.右上，2.左上，3.右下，4.左下
        if (orientation == 1) {
            // Orientations 1 and 2 put the baseline one text height below the stop point so text
            // hangs under it; 3 and 4 put the baseline on it so text sits above. Callers set the
            // high label 10 px below the high and the low label 10 px above the low, keeping both
            // inside the price range.
            canvas.drawText(priceText, stopX, stopY + height, pt);
        }
        if (orientation == 2) {
            canvas.drawText(priceText, stopX - width, height + stopY, pt);
        }
        if (orientation == 3) {
            canvas.drawText(priceText, stopX, stopY, pt);
        }
        if (orientation == 4) {
            canvas.drawText(priceText, stopX - width, stopY, pt);
        }
    }

    /*
     * 绘制K线及最高最低价标记
     */
    private void drawCandles(Canvas canvas) {
        // Nothing to draw until updateVisibleRange has filled the window.
        if (visibleKLines.size() == 0)
            return;
        Paint paint = new Paint();
        paint.setAntiAlias(true); // 抗锯齿
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.FILL); // 绘图样式画笔必须为填充的 Style.FILL

        // Prices map to y as mainTop + mainChartHeight / space * (maxHigh - price); with mainTop
        // 40, height 300, maxHigh 1200 and minLow 900, price 1050 lands at y 190.
        int space = maxHigh - minLow; // 最高点最低点的差
        // Ties keep the later bar, since each matching bar overwrites the index; these indices
        // choose where the high and low labels are drawn.
        int highIndex = 0;
        int lowIndex = 0;
        for (int j = 0; j < visibleKLines.size(); j++) {
            if (maxHigh == visibleKLines.get(j).high) {
                highIndex = j;
            }
            if (minLow == visibleKLines.get(j).low) {
                lowIndex = j;
            }
        }
        // Settings are re-read on every frame, so a change to isSetingPoint shows up on the next
        // redraw.
        String klineSetStr = PreferenceHelper.getInstance(getContext()).getString("k_setingdata");
        setting = new Gson().fromJson(klineSetStr, KlineSetingInfor.class);
        int index = 0;
        for (KLineInfo kLineInfo : visibleKLines) {
            float top; // 实体上沿
            float unit; // 单位价格对应的高度
            int bottomPrice; // 实体下沿对应的价格
            // A rising bar (open <= close) is coloured up and its body top is the close; a falling
            // bar's body top is the open.
            if (kLineInfo.open <= kLineInfo.close) {// 涨
                paint.setColor(resources.getColor(R.color.ql_price_up_column));
                unit = mainChartHeight / (float) space;
                top = unit * (maxHigh - kLineInfo.close) + mainTop;
                bottomPrice = kLineInfo.open;
            } else {
                paint.setColor(resources.getColor(R.color.ql_price_down_column));
                unit = mainChartHeight / (float) space;
                top = unit * (maxHigh - kLineInfo.open) + mainTop;
                bottomPrice = kLineInfo.close;
            }
            // The body bottom uses the lower of open and close, which bottomPrice holds.
            float bottom = mainTop + unit * (maxHigh - bottomPrice);

            // Bar i spans from chartLeft + i * itemWidth + itemSpacing * (i + 1) to chartLeft + (i
            // + 1) * (itemWidth + itemSpacing); with width 20, gap 2 and chartLeft 0, bar 0 spans
            // 2 to 22 and bar 1 spans 24 to 44.
            float left = index * itemWidth + chartLeft + itemSpacing * (index + 1);
            float right = chartLeft + itemWidth * (index + 1) + itemSpacing * (index + 1);
            // A flat bar is drawn as a single line; so is a bar whose integer space / (open -
            // close) exceeds 100, for example space 300 with open 1002 and close 1000 gives 150.
            if (kLineInfo.open == kLineInfo.close || space / (kLineInfo.open - kLineInfo.close) > 100) {
                canvas.drawLine(left, top, right, top, paint);
            } else {
                canvas.drawRect(left, top, right, bottom, paint);
            }

            // 求取最高最低价格 用以绘制上下影线
            float centerX = right - itemWidth / 2;
            // High and low y use the same price mapping as the body, and the wick is drawn through
            // the bar centre, itemWidth / 2 left of its right edge.
            float highY = mainTop + mainChartHeight / (float) space * (maxHigh - kLineInfo.high);
            float lowY = mainTop + mainChartHeight / (float) space * (maxHigh - kLineInfo.low);
            canvas.drawLine(centerX, highY, centerX, lowY, paint);
            //1.右上，2.左上，3.右下，4.左下
            if (setting.isSetingPoint.equals("1")) {//系统设置里面是否设置
                if (highIndex == index) {
                    // With ten or more bars on screen, labels for extremes in the right half point
                    // left so the text does not run past the right edge.
                    if (index >= visibleKLines.size() / 2 && visibleKLines.size() >= 10) {//判断当前点是不是在右半边
                        drawMarkLabel(canvas, centerX, highY, centerX - 40, highY + 10,
                                NumberFormatter.formatValue((float) visibleKLines.get(highIndex).high, priceDigits, priceDigits), 2);
                    } else {
                        drawMarkLabel(canvas, centerX, highY, centerX + 40, highY + 10,
                                NumberFormatter.formatValue((float) visibleKLines.get(highIndex).high, priceDigits, priceDigits), 1);
                    }
                }
                if (lowIndex == index) {
                    if (index >= visibleKLines.size() / 2 && visibleKLines.size() >= 10) {//判断当前点是不是在右半边
                        drawMarkLabel(canvas, centerX, lowY, centerX - 40, lowY - 10,
                                NumberFormatter.formatValue((float) visibleKLines.get(lowIndex).low, priceDigits, priceDigits), 4);
                    } else {
                        drawMarkLabel(canvas, centerX, lowY, centerX + 40, lowY - 10,
                                NumberFormatter.formatValue((float) visibleKLines.get(lowIndex).low, priceDigits, priceDigits), 3);
                    }
                }
            }
            index++;
        }
    }


    /**
     * Draws the active sub-chart from arrays updateIndicator filled; MACD, KDJ and RSI read
     * absolute indices startPos + i, which stay below totalCount because startPos + showCount
     * never exceeds it.
     */
    private void drawIndicatorBody(Canvas canvas) {// 绘制指标
        if (visibleKLines.size() == 0) return;
        Paint paint = new Paint();
        paint.setAntiAlias(true); // 抗锯齿

        // Scale maps the indicator range onto subChartHeight pixels.
        float range = indicatorMax - indicatorMin; // 取值范围
        float scale = subChartHeight / range; // 计算比例
        switch (indicatorType) {
            case 0: { // 画成交量
                paint.setStrokeWidth(2);
                paint.setStyle(Paint.Style.FILL); // 绘图样式画笔必须为填充的 Style.FILL
                int index = 0;
                for (KLineInfo info : visibleKLines) {
                    if (info.open <= info.close) { // 涨
                        paint.setColor(resources.getColor(R.color.ql_price_up_column));
                    } else {
                        paint.setColor(resources.getColor(R.color.ql_price_down_column));
                    }
                    // 计算高度
                    float f1 = subChartTop + (indicatorMax - info.volume_s) * scale;
                    // Volume bars run from the scaled volume down to subChartBottom and use the
                    // same x span per bar as the candles above.
                    float f2 = subChartBottom;
                    float lastX = chartLeft + index * itemWidth;
                    index++;
                    float currentX = lastX + itemSpacing * index;
                    float nextX = itemSpacing * index + (chartLeft + itemWidth * index);
                    canvas.drawRect(currentX, f1, nextX, f2, paint);
                }
            }
            break;

            // MACD points sit at slot centres chartLeft + itemWidth / 2 + i * (itemWidth +
            // itemSpacing); each value v is mapped to subChartBottom - round((v - indicatorMin) *
            // subChartHeight / range).
            case 1: { // 画MACD
                int offset = startPos + 0;
                float startX = chartLeft + (0) * (itemSpacing + itemWidth) + itemWidth / 2;
                float startY = subChartBottom - (int) ((dif[offset] - indicatorMin) * subChartHeight / range + 0.5);
                // Y of value 0; the dashed zero axis is drawn only when it falls strictly inside
                // the sub-chart, and the histogram bars grow from it.
                float zeroValue = subChartBottom - (int) ((0.0F - indicatorMin) * subChartHeight / range + 0.5);

                // 绘制MACD 0轴
                Path zeroPath = new Path();
                if (zeroValue > subChartTop && zeroValue < subChartBottom) {
                    paint.setAntiAlias(false);
                    paint.setColor(Color.GRAY);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setPathEffect(new DashPathEffect(new float[]{4, 4, 4, 4}, 0));
                    zeroPath.moveTo(chartLeft, zeroValue);
                    zeroPath.lineTo(chartLeft + chartWidth, zeroValue);
                    canvas.drawPath(zeroPath, paint);
                }

                // 画diff line
                Path difPath = new Path();
                paint.setAntiAlias(true);
                difPath.moveTo(startX, startY);
                // DIF line, blue, one point per visible bar, with rounded corners from
                // CornerPathEffect.
                for (int index = 1; index < showCount - 0; index++) {
                    startX += itemWidth + itemSpacing;
                    startY = subChartBottom - (int) ((dif[offset + index] - indicatorMin) * subChartHeight / range + 0.5);
                    difPath.lineTo(startX, startY);
                }
                paint.setColor(Color.BLUE);
                paint.setPathEffect(new CornerPathEffect(3));
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2);
                canvas.drawPath(difPath, paint);

                // 画dea line
                startX = chartLeft + (0) * (itemSpacing + itemWidth) + itemWidth / 2;
                startY = subChartBottom - (int) ((dea[offset] - indicatorMin) * subChartHeight / range + 0.5);
                Path adeaPath = new Path();
                adeaPath.moveTo(startX, startY);
                for (int index = 1; index < showCount - 0; index++) {
                    startX += itemWidth + itemSpacing;
                    startY = subChartBottom - (int) ((dea[offset + index] - indicatorMin) * subChartHeight / range + 0.5);
                    adeaPath.lineTo(startX, startY);
                }
                paint.setColor(Color.MAGENTA);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2);
                canvas.drawPath(adeaPath, paint);

                // 画MACD柱状图
                paint.setAntiAlias(false);
                startX = chartLeft + (0) * (itemSpacing + itemWidth) + itemWidth / 2;
                // Histogram value is 2 * (DIF - DEA), coloured up when positive and down
                // otherwise, drawn as a vertical line from the zero axis.
                for (int index = 0; index < showCount - 0; index++) {
                    float macd = (dif[offset + index] - dea[offset + index]) * 2.0f;
                    startY = subChartBottom - (int) ((macd - indicatorMin) * subChartHeight / range + 0.5);
                    if (macd > 0) {
                        paint.setColor(resources.getColor(R.color.ql_price_up_column));
                    } else {
                        paint.setColor(resources.getColor(R.color.ql_price_down_column));
                    }
                    paint.setStrokeWidth(2);
                    canvas.drawLine(startX, zeroValue, startX, startY, paint);
                    startX += itemWidth + itemSpacing;
                }
            }
            break;

            // K, D and J are drawn as black, blue and magenta polylines from the long arrays,
            // scaled by the same indicatorMin and scale as the volume chart.
            case 2: { // 画KDJ
                // K指标
                float startX = chartLeft;
                float startY = subChartBottom - (int) ((kArr[startPos] - indicatorMin) * scale + 0.5);
                Path kPath = new Path();
                kPath.moveTo(startX, startY);
                for (int index = 1; index < showCount; index++) {
                    startX += itemWidth + itemSpacing;
                    startY = subChartBottom - (int) ((kArr[startPos + index] - indicatorMin) * scale + 0.5);
                    kPath.lineTo(startX, startY);
                }
                paint.setAntiAlias(true);
                paint.setStrokeWidth(2);
                paint.setColor(Color.BLACK);
                paint.setPathEffect(new CornerPathEffect(3));
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(kPath, paint);

                // D指标
                startX = chartLeft + itemWidth / 2;
                startY = subChartBottom - (int) ((dArr[startPos] - indicatorMin) * scale + 0.5);
                Path dPath = new Path();
                dPath.moveTo(startX, startY);
                for (int index = 1; index < showCount; index++) {
                    startX += itemWidth + itemSpacing;
                    startY = subChartBottom - 1f - (int) ((dArr[startPos + index] - indicatorMin) * scale + 0.5);
                    dPath.lineTo(startX, startY);
                }
                paint.setColor(Color.BLUE);
                paint.setStrokeWidth(2);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(dPath, paint);

                // J指标
                startX = chartLeft + itemWidth / 2;
                startY = subChartBottom - (int) ((jArr[startPos] - indicatorMin) * scale + 0.5);
                Path jPath = new Path();
                jPath.moveTo(startX, startY);
                for (int index = 1; index < showCount; index++) {
                    startX += itemWidth + itemSpacing;
                    startY = subChartBottom - (int) ((jArr[startPos + index] - indicatorMin) * scale + 0.5);
                    jPath.lineTo(startX, startY);
                }
                paint.setColor(Color.MAGENTA);
                paint.setStrokeWidth(2);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(jPath, paint);
            }
            break;

            // RSI curves use rsiMin/rsiMax instead of indicatorMin/indicatorMax; updateIndicator
            // always widens that range to at least 200000..800000 on the 1,000,000 scale.
            case 3: { // 画RSI
                int[] colors = {Color.BLUE, Color.MAGENTA};
                for (int curve = 0; curve < 2; curve++) {
                    float startX = chartLeft + itemWidth / 2;
                    float startY;
                    boolean firstPoint = true;
                    Path rsiPath = new Path();
                    for (int index = 0; index < showCount; index++) {
                        // A point outside the sub-chart band is skipped; the path begins at the
                        // first point inside it and joins later in-band points directly across any
                        // skipped ones.
                        startY = subChartBottom - (int) ((rsiValues[curve][startPos + index] - rsiMin) * subChartHeight / (rsiMax - rsiMin) + 0.5);
                        if (startY >= subChartTop && startY <= subChartBottom) {
                            if (firstPoint == true) {
                                rsiPath.moveTo(startX, startY);
                                firstPoint = false;
                            } else {
                                rsiPath.lineTo(startX, startY);
                            }
                        }
                        startX += itemWidth + itemSpacing;
                    }
                    paint.setAntiAlias(true);
                    paint.setColor(colors[curve]);

                    paint.setPathEffect(new CornerPathEffect(3));
                    paint.setStrokeWidth(2);
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawPath(rsiPath, paint);
                }
            }
        }
    }

    /**
     * Draws the first and last visible dates on the date row, the last one right-aligned at
     * viewWidth - rightPadding, then the sub-chart legend items left to right.
     */
    private void drawIndicatorLegend(Canvas canvas) { // 绘制指标图例及首尾日期
        if (legendItems == null || legendItems.size() == 0) {
            return;
        }
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        paint.setColor(Color.GRAY);

        // Date baseline sits one text height plus 2 px below dateRowTop.
        float y = dateRowTop + getTextHeight(paint) + 2;
        canvas.drawText(DateUtils.formatDisplayDate(visibleKLines.get(0).time), chartLeft, y, paint);

        String ddate = DateUtils.formatDisplayDate(visibleKLines.get(visibleKLines.size() - 1).time);
        float dl = paint.measureText(ddate);
        float x = viewWidth - rightPadding - dl;
        canvas.drawText(ddate.trim(), x, y, paint);

        // Legend items run left to right; before item i the x grows by 10 * i more, so gaps widen:
        // no gap before the first item, 10 px before the second, 20 px before the third.
        x = chartLeft + 1 + legendOffset;
        int offset = 0;
        for (int i = 0; i < legendItems.size(); i++) {
            paint.setColor(legendItems.get(i).color);
            x += (10) * offset;
            String lefendItemText = legendItems.get(i).label + ":" + legendItems.get(i).value;//指标图例内容
            canvas.drawText(lefendItemText, x,
                    (float) (dateRowTop + ((double) legendHeight + getTextHeight(paint) * 1.5) / 2.0) + 2.0F, paint);
            x += getTextWidth(paint, lefendItemText);
            offset++;
        }
    }

    /**
     * Draws a dashed vertical line from the main chart top to the date row at the selected bar,
     * plus a rounded date tag on the date row.
     */
    private void drawCrosshair(Canvas canvas) {
        Paint crossPaint = new Paint();
        crossPaint.setColor(Color.GRAY);
        crossPaint.setStyle(Paint.Style.STROKE);
        crossPaint.setAntiAlias(true);
        crossPaint.setPathEffect(dashEffect);
        // With a 1-based selectedOffset this is the bar centre used by drawCandles; offset 3,
        // width 20, gap 2 and chartLeft 0 give 66 - 10 = 56, the centre of bar index 2 (46 to 66).
        float crossX = selectedOffset * (itemSpacing + itemWidth) - itemWidth / 2 + chartLeft;
        Path dashed_path = new Path();
        dashed_path.moveTo(crossX, mainTop);
        dashed_path.lineTo(crossX, dateRowTop);
        canvas.drawPath(dashed_path, crossPaint);

        KLineInfo curInfo = getCurrentKLine();
        String ddate = DateUtils.formatDisplayDate(curInfo.time);//获取当前选中点的日期
        crossPaint.setStyle(Paint.Style.FILL);
        crossPaint.setColor(getResources().getColor(R.color.sub_text_orange));
        crossPaint.setAntiAlias(true);
        crossPaint.setTextSize(getResources().getDimension(R.dimen.text_coordinate));
        float dl = crossPaint.measureText(ddate);
        // 如果点在k线图的左侧或者右侧
        if (selectedOffset >= visibleKLines.size() / 2 && selectedOffset >= 10) {
            // With ten or more slots and the selection in the right half, the tag is drawn to the
            // left of the line; otherwise to the right. The fill colour is drawn first, then the
            // paint is switched to the text colour.
            canvas.drawRoundRect(new RectF(crossX - dl - 10, dateRowTop, crossX, getTextHeight(crossPaint) + dateRowTop + 10), 10, 10, crossPaint);
            crossPaint.setColor(getResources().getColor(R.color.ql_txbj_lable));
            canvas.drawText(ddate, crossX - dl - 5, dateRowTop + getTextHeight(crossPaint), crossPaint);
        } else {
            canvas.drawRoundRect(new RectF(crossX, dateRowTop, dl + crossX + 10, getTextHeight(crossPaint) + dateRowTop + 10), 10, 10, crossPaint);
            crossPaint.setColor(getResources().getColor(R.color.ql_txbj_lable));
            canvas.drawText(ddate, crossX + 5, dateRowTop + getTextHeight(crossPaint), crossPaint);
        }
    }

    /**
     * 绘制价格纵坐标
     */
    private void drawPriceAxis(Canvas canvas) {
        // Needs the seven labels built in updateVisibleRange; any other count draws no axis.
        if (priceLabels == null || priceLabels.size() != 7) {
            return;
        }
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        for (int i = 0; i < 7; i++) {
            float x = chartLeft;
            // Label i sits on grid row i with its baseline 3 px above the row line; the first row
            // is pushed down by about two thirds of a text height plus 3 px so it stays inside the
            // chart.
            float y = rowHeight * i + mainTop - 3;
            if (i == 0) {
                y = mainTop + rowHeight * i + getTextHeight(paint) / 1.5F + 3;
            }
            paint.setColor(Color.GRAY);
            canvas.drawText(priceLabels.get(i), x, y, paint);
        }
    }

    /**
     * One sub-chart legend entry, drawn in its colour as label + ":" + value.
     */
    class LegendItem {
        public int color;
        public String label;
        public String value;

        public LegendItem(int color, String label, String value) {
            this.color = color;
            this.label = label;
            this.value = value;
        }
    }

    /**
     * 更新MA数据
     */
    private void updateMaLists() {
        // All six lists are cleared first so lists past the number of enabled periods stay empty,
        // which is what makes drawMaLine and drawMaLegend skip them.
        maList1.clear();
        maList2.clear();
        maList3.clear();
        maList4.clear();
        maList5.clear();
        maList6.clear();
        // Each enabled period string is parsed as an int and its list at position i fills maList(i
        // + 1) for the visible window; positions past 5 have no case and are not drawn.
        List<String> maOpenitemList = getOpenItemList();
        if (maOpenitemList != null && maOpenitemList.size() > 0) {
            for (int i = 0; i < maOpenitemList.size(); i++) {
                switch (i) {
                    case 0:
                        maList1 = MovingAverageUtils.calcMovingAverages(kLines,
                                Integer.parseInt(maOpenitemList.get(0)),
                                startPos,
                                showCount);
                        break;
                    case 1:
                        maList2 = MovingAverageUtils.calcMovingAverages(kLines,
                                Integer.parseInt(maOpenitemList.get(1)),
                                startPos,
                                showCount);
                        break;
                    case 2:
                        maList3 = MovingAverageUtils.calcMovingAverages(kLines,
                                Integer.parseInt(maOpenitemList.get(2)),
                                startPos,
                                showCount);
                        break;
                    case 3:
                        maList4 = MovingAverageUtils.calcMovingAverages(kLines,
                                Integer.parseInt(maOpenitemList.get(3)),
                                startPos,
                                showCount);
                        break;
                    case 4:
                        maList5 = MovingAverageUtils.calcMovingAverages(kLines,
                                Integer.parseInt(maOpenitemList.get(4)),
                                startPos,
                                showCount);
                        break;
                    case 5:
                        maList6 = MovingAverageUtils.calcMovingAverages(kLines,
                                Integer.parseInt(maOpenitemList.get(5)),
                                startPos,
                                showCount);
                        break;
                }

            }
        }

    }

    /**
     * 获取K线设置
     */
    private KlineSetingInfor getKlineSetingInfor() {
        // Parses the stored "k_setingdata" JSON on each call, so every caller gets a fresh object
        // reflecting the latest saved settings.
        String klineSetStr = PreferenceHelper.getInstance(getContext()).getString("k_setingdata");
        KlineSetingInfor info = new Gson().fromJson(klineSetStr, KlineSetingInfor.class); //获取K线的设置
        return info;
    }

    //获取设置里面均线类型
    private List<String> getOpenItemList() {
        // Picks the enabled MA periods for the setting's period, using the code's own comments for
        // the meaning of each case; periods not listed return an empty list.
        setting = getKlineSetingInfor();
        List<String> openItemList = new ArrayList<>();
        switch (setting.period) {
            case 1:
                openItemList = setting.openItemListDay;
                break;
            case 2://周线
                openItemList = setting.openItemListWeek;
                break;
            case 3://月线
                openItemList = setting.openItemListMonth;
                break;
            case 4://5分钟
                openItemList = setting.openItemList5Minute;
                break;
            case 5://60分钟
                openItemList = setting.openItemList60Minute;
                break;
            case 6://15分钟
                openItemList = setting.openItemList15Minute;
                break;
            case 7://30分钟
                openItemList = setting.openItemList30Minute;
                break;
            case 12://年线
                openItemList = setting.openItemListYear;
                break;
        }
        return openItemList;
    }

    /**
     * 更新十字线选中位置并刷新指标数据
     */
    public void updateSelection() {
        // Maps downX to a bar, clamps the selection, reports it to the listener, then refreshes
        // the indicator and posts a redraw.
        if (kLines.size() == 0) {
            return;
        }
        if (selecting) {//当十字线出现的时候
            // Example with chartLeft 10, width 20 and gap 2: downX 60 gives x 50, slot 50 / 22 = 2
            // and remainder 60 - (44 + 10) = 6; since 6 >= 1 the slot becomes 3 and selectedIndex
            // startPos + 3.
            float x = downX - chartLeft;// 点距离图表左端的距离 = 点绝对位置减去起始位置
            selectedOffset = (int) (x / (itemSpacing + itemWidth)); // 选中的第几个点
            float spaceX = downX - (selectedOffset * (itemSpacing + itemWidth) + chartLeft);// 点与选中点的空隙
            if (selectedOffset < 0) {
                selectedOffset = 0;
            }
            // A remainder of at least half a gap moves the selection to the next slot, so a touch
            // just past a slot boundary picks the bar on the right.
            if (spaceX >= itemSpacing / 2) {
                selectedOffset += 1;
                selectedIndex = startPos + selectedOffset;
            } else {
                selectedIndex = startPos + selectedOffset;
            }
            // Clamps keep selectedIndex within 1..totalCount for getCurrentKLine and
            // selectedOffset within 1..showCount for the MA legends.
            if (selectedIndex >= totalCount) {
                selectedIndex = totalCount;
            }
            if (selectedOffset >= showCount) {
                selectedOffset = showCount;
            }
            if (selectedIndex < 1) {
                selectedIndex = 1;
            }
            if (selectedOffset <= 1) {
                selectedOffset = 1;
            }
            // 调整悬浮框位置
            float crossX = selectedOffset * (itemSpacing + itemWidth) - itemWidth / 2 + chartLeft;
            // Flags the bar when the selection sits on the oldest loaded bar; the flag is set on
            // the KLineInfo in kLines and stays set.
            KLineInfo curInfo = getCurrentKLine();
            if (selectedIndex <= 1) {
                curInfo.isFirstKLine = true;
            }
            // Gives the listener the bar, the crosshair x and the popup bounds from the base view
            // so it can place its floating panel.
            moveListener.onMove(selecting, curInfo, crossX, popupTop, popupBottom);
            Logger.logInfo(TAG, "显示悬浮框mdownX=" + crossX);
        } else {// 当十字线消失时
            // With the crosshair hidden, selectedIndex points at the last visible bar and the
            // listener gets x 0 and selecting false.
            selectedOffset = 0;
            selectedIndex = lastIndex + 1;
            moveListener.onMove(selecting, getCurrentKLine(), 0, popupTop, popupBottom);

        }

        // The indicator legend depends on selecting and selectedIndex, so it is recomputed after
        // they change.
        updateIndicator();
        postInvalidate();
    }

    /**
     * 更新副图图表数据
     */
    private void updateIndicator() {
        // Rebuilds the active indicator's values, range, legend and axis label; MACD, KDJ and RSI
        // recompute over all of kLines on each call, so the cost grows with loaded history.
        switch (indicatorType) {
            case 0: // 成交量
                // 绘制范围内成交量最大值
                visibleKLines.clear();
                // Rebuilds the same window slice that updateVisibleRange builds, since this runs
                // on each selection change too.
                for (int index = startPos; index < startPos + showCount; index++) {
                    if (index > totalCount - 1)
                        break;
                    visibleKLines.add(kLines.get(index));
                }
                // 副图最小值设成0
                indicatorMin = 0;
                // indicatorMin starts at 0 and is only lowered, so volume bars stand on the
                // sub-chart bottom.
                indicatorMax = visibleKLines.get(0).volume_s;
                for (KLineInfo info : visibleKLines) {
                    indicatorMax = Math.max(indicatorMax, info.volume_s);
                    indicatorMin = Math.min(indicatorMin, info.volume_s);
                }
                // 刷新视图
                legendItems.clear();
                int color = ThemeManager.getInstance().getColor(R.color.ql_text_main);
                // Shows the selected bar's volume while the crosshair is up and the last visible
                // bar's volume otherwise.
                LegendItem item = new LegendItem(color, "成交量",
                        NumberFormatUtils.formatVolume(kLines.get(selecting ? selectedIndex - 1 : lastIndex).volume_s, 1));
                legendItems.add(item);
                // 更新纵坐标轴文字
                valueLabels.clear();
                // The single axis label is the midpoint of the volume range.
                valueLabels.add(NumberFormatUtils.formatVolume((long) (indicatorMax / 2 + indicatorMin / 2), 1));
                break;
            case 1: { // MACD
                // MACD(12,26,9): closes are smoothed with 12 and 26 periods by smoothWithScale,
                // DIF is their difference, and DEA is calcEma of DIF with period 9.
                int fastPeriod = 12;
                int slowPeriod = 26;
                int deaPeriod = 9;

                int periodNeeded = Math.max(fastPeriod, slowPeriod);

                // 计算DIF、DEA、MACD的数据，完整的数组
                float[] midFast = new float[totalCount];
                float[] midSlow = new float[totalCount];
                dea = new float[totalCount];
                dif = new float[totalCount];
                for (int i = 0; i < totalCount; i++) {
                    midFast[i] = kLines.get(i).close;
                    midSlow[i] = kLines.get(i).close;
                }
                MovingAverageUtils.smoothWithScale(midFast, totalCount, fastPeriod, priceDigits);
                MovingAverageUtils.smoothWithScale(midSlow, totalCount, slowPeriod, priceDigits);
                for (int i = 0; i < totalCount; i++) {
                    dif[i] = midFast[i] - midSlow[i];
                }
                // DEA starts as a copy of DIF because calcEma works on the array it is given.
                System.arraycopy(dif, 0, dea, 0, totalCount);
                MovingAverageUtils.calcEma(dea, totalCount, deaPeriod);

                // 绘制范围内最大最小值
                int offset = Math.max(periodNeeded - startPos, 0);
                // Both bounds start at 0, so the visible range always includes the zero line.
                indicatorMax = 0;
                indicatorMin = 0;
                for (int i = 0; i < showCount; i++) {
                    float midDif = dif[startPos + i];
                    indicatorMax = Math.max(indicatorMax, midDif);
                    indicatorMin = Math.min(indicatorMin, midDif);
                }

                offset = Math.max(periodNeeded + deaPeriod - startPos, 0);
                for (int i = 0; i < showCount; i++) {
                    float midDif = dea[startPos + i];
                    indicatorMax = Math.max(indicatorMax, midDif);
                    indicatorMin = Math.min(indicatorMin, midDif);
                    midDif = dif[startPos + i] - dea[startPos + i]; // MACD
                    midDif *= 2.0f;
                    indicatorMax = Math.max(indicatorMax, midDif);
                    indicatorMin = Math.min(indicatorMin, midDif);
                }
                // If DIF, DEA and the histogram are all zero on screen, the range is widened by
                // 100 to avoid dividing by zero when scaling.
                if (indicatorMax <= indicatorMin) {
                    indicatorMax = indicatorMin + 100;
                }

                // 刷新视图
                legendItems.clear();
                // Legend items D, M and D-M show DIF, DEA and 2 * (DIF - DEA) for the selected or
                // last visible bar.
                LegendItem txtItem = new LegendItem(Color.BLACK,
                        "MACD(" + fastPeriod + "," + slowPeriod + "," + deaPeriod + ")" + "  D",
                        NumberFormatter.formatDecimal(dif[!selecting ? lastIndex : selectedIndex - 1], priceDigits, priceDigits));
                LegendItem bluItem = new LegendItem(Color.BLUE,
                        "M",
                        NumberFormatter.formatDecimal(dea[!selecting ? lastIndex : selectedIndex - 1], priceDigits, priceDigits));
                LegendItem violetItem = new LegendItem(Color.MAGENTA, "D-M", NumberFormatter.formatDecimal((dif[!selecting ? lastIndex : selectedIndex - 1] - dea[!selecting ? lastIndex : selectedIndex - 1]) * 2.0f, priceDigits, priceDigits));
                legendItems.add(txtItem);
                legendItems.add(bluItem);
                legendItems.add(violetItem);

                // 更新纵坐标轴文字
                valueLabels.clear();
                // The midpoint of the range is truncated to an int before formatting.
                valueLabels.add(NumberFormatter.formatValue((float) (int) (indicatorMax / 2 + indicatorMin / 2), priceDigits, 2));
                break;
            }

            case 2: { // KDJ
                // 计算完整的K、D、J数据
                kValues = (new long[totalCount]);
                // KDJ(9,3,3): raw value, then K and D smoothed with weights 2/3 and 1/3, then J;
                // all in long integers where 100 is 1,000,000.
                kArr = (new long[totalCount]);
                dArr = (new long[totalCount]);
                jArr = (new long[totalCount]);

                // Each bar looks back over itself and up to 8 earlier bars, so the first eight
                // bars use shorter windows; bar 3 uses bars 0 to 3. These locals shadow the
                // maxHigh and minLow fields.
                for (int i = 0; i < totalCount; i++) {
                    int maxHigh = kLines.get(i).high;
                    int minLow = kLines.get(i).low;
                    int period = Math.min(i, 8); // N=9日
                    for (int j = 0; j < period; j++) {// 循环，找出最大最小
                        maxHigh = Math.max(maxHigh, kLines.get(i - j - 1).high);
                        minLow = Math.min(minLow, kLines.get(i - j - 1).low);
                    }
                    int highLowSpread = maxHigh - minLow;
                    // Raw value is (close - lowest low) * 1,000,000 / (highest high - lowest low);
                    // a flat window gives 1,000,000.
                    if (highLowSpread > 0) {
                        kValues[i] = (kLines.get(i).close - minLow) * 100L * 10000L / highLowSpread;
                    } else {
                        kValues[i] = 1000000L;
                    }
                }

                // K=2/3×前一日K值+1/3×当日RSV
                kArr[0] = kValues[0];
                // K is (2 * previous K + raw value + 1) / 3 in integer maths; previous K 500000
                // and raw 800000 give 1800001 / 3 = 600000. D applies the same step to K.
                for (int i = 1; i < totalCount; i++) {
                    kArr[i] = kArr[i - 1] * 2 + kValues[i];
                    kArr[i] = (kArr[i] + 1) / 3;
                }
                // D=2/3×前一日D值+1/3×当日K值
                dArr[0] = kArr[0];
                for (int i = 1; i < totalCount; i++) {
                    dArr[i] = dArr[i - 1] * 2 + kArr[i];
                    dArr[i] = (dArr[i] + 1) / 3;
                }
                // J=3×当日K值-2×当日D值
                for (int i = 0; i < totalCount; i++) {
                    // J = 3K - 2D, which can leave the 0..1,000,000 span, so the range is taken
                    // from J as well.
                    jArr[i] = kArr[i] * 3 - dArr[i] * 2;
                }

                // 绘制范围内最大最小值
                indicatorMax = 0;
                Logger.logDebug("KLineView", "startPos = " + startPos + ", K.length = " + kArr.length);
                // Max starts at 0 and min at the first visible K, then both widen over K, D and J
                // of every visible bar.
                indicatorMin = kArr[startPos];
                for (int i = 0; i < showCount; i++) {
                    indicatorMax = Math.max(indicatorMax, kArr[startPos + i]);
                    indicatorMax = Math.max(indicatorMax, dArr[startPos + i]);
                    indicatorMax = Math.max(indicatorMax, jArr[startPos + i]);
                    indicatorMin = Math.min(indicatorMin, kArr[startPos + i]);
                    indicatorMin = Math.min(indicatorMin, dArr[startPos + i]);
                    indicatorMin = Math.min(indicatorMin, jArr[startPos + i]);
                }

                // 刷新视图
                legendItems.clear();
                // Legend values are truncated to int before formatting with decimalDigits.
                LegendItem txtItem = new LegendItem(Color.BLACK, "KDJ" + "(9,3,3)" + "  K", NumberFormatter.formatValue((float) (int) kArr[!selecting ? lastIndex : selectedIndex - 1], decimalDigits, priceDigits));
                LegendItem bluItem = new LegendItem(Color.BLUE, "D", NumberFormatter.formatValue((float) (int) dArr[!selecting ? lastIndex : selectedIndex - 1], decimalDigits, priceDigits));
                LegendItem violetItem = new LegendItem(Color.MAGENTA, "J", NumberFormatter.formatValue((float) (int) jArr[!selecting ? lastIndex : selectedIndex - 1], decimalDigits, priceDigits));
                legendItems.add(txtItem);
                legendItems.add(bluItem);
                legendItems.add(violetItem);

                // 更新纵坐标轴文字
                valueLabels.clear();
                valueLabels.add(NumberFormatter.formatValue((float) (int) (indicatorMax / 2 + indicatorMin / 2), decimalDigits, 2));
                break;
            }

            case 3: { // RSI
                // 计算完整的RSI数据
                int[] periods = {6, 12};
                // RSI(6,12) on the 1,000,000 scale: per-bar rises and absolute moves are smoothed
                // with each period, and RSI is rises / moves.
                rsiValues = new double[2][totalCount];
                long[][] internalValues = new long[2][totalCount];
                long[] diffPrice = new long[totalCount];
                long[] diffPriceAbs = new long[totalCount];
                // Starting from bar 0's close makes the first change 0; each change is multiplied
                // by 10000 before smoothing.
                int index_before = kLines.get(0).close;
                for (int i = 0; i < totalCount; i++) {
                    int index_last = kLines.get(i).close;
                    long diff = (index_last - index_before) * 10000L;
                    index_before = index_last;
                    // diffPrice keeps only rises and diffPriceAbs the absolute move of each bar.
                    diffPrice[i] = Math.max(diff, 0);
                    if (diff < 0) {
                        diff = -diff;
                    }
                    diffPriceAbs[i] = diff;
                }
                // Both smoothing inputs are copied afresh for each period because smoothLongValues
                // works on the array in place.
                for (int j = 0; j < 2; j++) {
                    System.arraycopy(diffPrice, 0, internalValues[0], 0, totalCount);
                    System.arraycopy(diffPriceAbs, 0, internalValues[1], 0, totalCount);
                    MovingAverageUtils.smoothLongValues(internalValues[0], totalCount, periods[j], 1);
                    MovingAverageUtils.smoothLongValues(internalValues[1], totalCount, periods[j], 1);
                    rsiValues[j][0] = 0;
                    for (int i = 1; i < totalCount; i++) {
                        if (internalValues[1][i] > 0) {
                            // Rounded division scaled by 1,000,000; smoothed rise 3000 over
                            // smoothed move 5000 gives (3,000,000,000 + 2500) / 5000 = 600000,
                            // that is 60.
                            rsiValues[j][i] = (int) ((internalValues[0][i] * 1000000L
                                    + internalValues[1][i] / 2) / internalValues[1][i]);
                        } else {
                            // A bar with no smoothed movement repeats the previous RSI, and bar 0
                            // is 0.
                            rsiValues[j][i] = rsiValues[j][i - 1];
                        }
                    }
                }

                // 绘制范围内最大最小值
                try {
                    // The range starts from RSI6 at the second visible bar, and the loops below
                    // start at i 1, so the first visible bar does not affect it; the catch covers
                    // a window with no second bar.
                    rsiMax = rsiValues[0][startPos + 1];
                    rsiMin = rsiMax;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                for (int j = 0; j < 2; j++) {
                    for (int i = 1; i < showCount; i++) {
                        double midDouble = rsiValues[j][startPos + i];
                        rsiMax = Math.max(rsiMax, midDouble);
                        rsiMin = Math.min(rsiMin, midDouble);
                    }
                }

                // A flat range is widened by 10000, then the range is stretched to cover at least
                // 200000..800000, that is 20 to 80.
                if (rsiMax <= rsiMin) {
                    rsiMax = rsiMin + 10000.0;
                }
                if (rsiMax < 800000.0) {
                    rsiMax = 800000.0;
                }
                if (rsiMin > 200000.0) {
                    rsiMin = 200000.0;
                }

                // 刷新视图
                legendItems.clear();
                LegendItem txtItem = new LegendItem(Color.BLACK,
                        "RSI" + "(" + periods[0] + "," + periods[1] + ")" + "  RSI1",
                        NumberFormatter.formatValue((float) (int) rsiValues[0][!selecting ? lastIndex : selectedIndex - 1], decimalDigits, priceDigits));

                LegendItem bluItem = new LegendItem(Color.BLUE,
                        "RSI2",
                        NumberFormatter.formatValue((float) (int) rsiValues[1][!selecting ? lastIndex : selectedIndex - 1], decimalDigits, priceDigits));
                legendItems.add(txtItem);
                legendItems.add(bluItem);

                // 更新纵坐标轴文字
                valueLabels.clear();
                valueLabels.add(NumberFormatter.formatValue((float) (int) (rsiMax / 2 + rsiMin / 2), decimalDigits, 0));
                break;
            }
        }
    }


    /**
     * 解析K线JSON数据，空字符串返回空对象
     *
     * @param jsonData K线JSON数据
     * @return 解析后的K线数据
     */
    public KLineData parseKLineData(String jsonData) {
        // Null or empty input gives an empty KLineData instead of a Gson parse.
        if (jsonData == null || jsonData.isEmpty()) {
            return new KLineData();
        }
        return new Gson().fromJson(jsonData, KLineData.class);

    }

    /**
     * 绘制MA图例
     */
    private void drawMaLegend(Canvas canvas) {
        // Returns when the first MA list is empty or no periods are enabled; later lists are
        // checked one by one and drawing stops at the first empty one.
        if (maList1 == null || maList1.size() == 0) {
            return;
        }
        if (getOpenItemList().size() == 0) {
            return;
        }

        Paint paint = new Paint();
        paint.setColor(resources.getColor(R.color.ql_kline_1));
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        List<String> openItemList = getOpenItemList();
        // In LandscapeActivity all enabled MAs share one row; each x is chartLeft + legendOffset
        // plus the widths of the earlier texts and 10 px more per earlier item.
        if (context instanceof LandscapeActivity) {

            float ma5_x = chartLeft + legendOffset;
            float ma5_y = (mainTop - getTextHeight(paint)) / 2 + textSize;
            String text;
            // "--" replaces the value when fewer bars are loaded than the MA period.
            if (kLines.size() >= Integer.parseInt(getOpenItemList().get(0))) {
                // The value is the last entry of the list, which matches the last visible bar, or
                // entry selectedOffset - 1 while the crosshair is shown, since the lists cover
                // only the visible window.
                text = "MA" + getOpenItemList().get(0) + ": " + NumberFormatter.formatValue((float) maList1.get(!selecting ? maList1.size() - 1 : selectedOffset - 1).MA, priceDigits, priceDigits);

            } else {
                text = "MA" + getOpenItemList().get(0) + ": --";
            }
            canvas.drawText(text, ma5_x, ma5_y, paint);
            if (maList2 == null || maList2.size() == 0 || getOpenItemList().size() < 2) {
                return;
            }
            paint.setColor(resources.getColor(R.color.ql_kline_2));
            float ma10_x = chartLeft + 1 + legendOffset + getTextWidth(paint, text) + 10;

            String text2;
            if (kLines.size() >= Integer.parseInt(getOpenItemList().get(1))) {
                text2 = "MA" + getOpenItemList().get(1) + ": " + NumberFormatter.formatValue((float) maList2.get(!selecting ? maList2.size() - 1 : selectedOffset - 1).MA, priceDigits, priceDigits);

            } else {
                text2 = "MA" + getOpenItemList().get(1) + ": --";
            }

            canvas.drawText(text2, ma10_x, ma5_y, paint);

            if (maList3 == null || maList3.size() == 0 || getOpenItemList().size() < 3) {
                return;
            }
            paint.setColor(resources.getColor(R.color.ql_kline_3));
            float ma20_x = chartLeft + 1 + legendOffset + getTextWidth(paint, text) + getTextWidth(paint, text2) + 20;

            String text3;
            if (kLines.size() >= Integer.parseInt(getOpenItemList().get(2))) {
                text3 = "MA" + getOpenItemList().get(2) + ": " + NumberFormatter.formatValue((float) maList3.get(!selecting ? maList3.size() - 1 : selectedOffset - 1).MA, priceDigits, priceDigits);

            } else {
                text3 = "MA" + getOpenItemList().get(2) + ": --";
            }
            canvas.drawText(text3, ma20_x, ma5_y, paint);

            if (maList4 == null || maList4.size() == 0 || getOpenItemList().size() < 4) {
                return;
            }
            paint.setColor(resources.getColor(R.color.ql_kline_4));
            float ma30_x = chartLeft + 1 + legendOffset + getTextWidth(paint, text) + getTextWidth(paint, text2) + getTextWidth(paint, text3) + 30;

            String text4;
            if (kLines.size() >= Integer.parseInt(getOpenItemList().get(3))) {
                text4 = "MA" + getOpenItemList().get(3) + ": " + NumberFormatter.formatValue((float) maList4.get(!selecting ? maList4.size() - 1 : selectedOffset - 1).MA, priceDigits, priceDigits);

            } else {
                text4 = "MA" + getOpenItemList().get(3) + ": --";
            }
            canvas.drawText(text4, ma30_x, ma5_y, paint);

            if (maList5 == null || maList5.size() == 0 || getOpenItemList().size() < 5) {
                return;
            }
            paint.setColor(resources.getColor(R.color.ql_kline_5));
            float ma60_x = chartLeft + 1 + legendOffset + getTextWidth(paint, text) + getTextWidth(paint, text2) + getTextWidth(paint, text3) + getTextWidth(paint, text4) + 40;
            String text5;
            if (kLines.size() >= Integer.parseInt(getOpenItemList().get(4))) {
                text5 = "MA" + getOpenItemList().get(4) + ": " + NumberFormatter.formatValue((float) maList5.get(!selecting ? maList5.size() - 1 : selectedOffset - 1).MA, priceDigits, priceDigits);

            } else {
                text5 = "MA" + getOpenItemList().get(4) + ": --";
            }
            canvas.drawText(text5, ma60_x, ma5_y, paint);

            if (maList6 == null || maList6.size() == 0 || getOpenItemList().size() < 6) {
                return;
            }
            paint.setColor(resources.getColor(R.color.ql_kline_6));
            float ma120_x = chartLeft + 1 + legendOffset + getTextWidth(paint, text) + getTextWidth(paint, text2) + getTextWidth(paint, text3)
                    + getTextWidth(paint, text4) + getTextWidth(paint, text5) + 50;
            String text6;
            if (kLines.size() >= Integer.parseInt(getOpenItemList().get(5))) {
                text6 = "MA" + getOpenItemList().get(5) + ": " + NumberFormatter.formatValue((float) maList6.get(!selecting ? maList6.size() - 1 : selectedOffset - 1).MA, priceDigits, priceDigits);

            } else {
                text6 = "MA" + getOpenItemList().get(5) + ": --";
            }

            canvas.drawText(text6, ma120_x, ma5_y, paint);
            return;
        } else {

            // In other activities up to three MAs fit on one row; with four or more, the first
            // three go on a row nearer the top and the rest on a second row one text height lower.
            if (openItemList.size() < 4) {
                float ma5_x = chartLeft + legendOffset;
                float ma5_y = (mainTop - getTextHeight(paint)) / 2 + textSize;
                String text;
                if (kLines.size() >= Integer.parseInt(getOpenItemList().get(0))) {
                    text = "MA" + getOpenItemList().get(0) + ": " + NumberFormatter.formatValue((float) maList1.get(!selecting ? maList1.size() - 1 : selectedOffset - 1).MA, priceDigits, priceDigits);

                } else {
                    text = "MA" + getOpenItemList().get(0) + ": --";
                }
                canvas.drawText(text, ma5_x, ma5_y, paint);
                if (maList2 == null || maList2.size() == 0 || getOpenItemList().size() < 2) {
                    return;
                }
                paint.setColor(resources.getColor(R.color.ql_kline_2));
                float ma10_x = chartLeft + 1 + legendOffset + getTextWidth(paint, text) + 10;
                String text2;
                if (kLines.size() >= Integer.parseInt(getOpenItemList().get(1))) {
                    text2 = "MA" + getOpenItemList().get(1) + ": " + NumberFormatter.formatValue((float) maList2.get(!selecting ? maList2.size() - 1 : selectedOffset - 1).MA, priceDigits, priceDigits);

                } else {
                    text2 = "MA" + getOpenItemList().get(1) + ": --";
                }
                canvas.drawText(text2, ma10_x, ma5_y, paint);
                if (maList3 == null || maList3.size() == 0 || getOpenItemList().size() < 3) {
                    return;
                }
                paint.setColor(resources.getColor(R.color.ql_kline_3));
                float ma20_x = chartLeft + 1 + legendOffset + getTextWidth(paint, text) + getTextWidth(paint, text2) + 20;
                String text3;
                if (kLines.size() >= Integer.parseInt(getOpenItemList().get(2))) {
                    text3 = "MA" + getOpenItemList().get(2) + ": " + NumberFormatter.formatValue((float) maList3.get(!selecting ? maList3.size() - 1 : selectedOffset - 1).MA, priceDigits, priceDigits);

                } else {
                    text3 = "MA" + getOpenItemList().get(2) + ": --";
                }
                canvas.drawText(text3, ma20_x, ma5_y, paint);
            } else {

                float ma5_x = chartLeft + legendOffset;
                // Two-row layout: the first row's baseline is 5 px below the centred gap instead
                // of textSize, leaving room for the second row.
                float ma5_y = (mainTop - getTextHeight(paint)) / 2 + 5;
                String text;
                if (kLines.size() >= Integer.parseInt(getOpenItemList().get(0))) {
                    text = "MA" + getOpenItemList().get(0) + ": " + NumberFormatter.formatValue((float) maList1.get(!selecting ? maList1.size() - 1 : selectedOffset - 1).MA, priceDigits, priceDigits);

                } else {
                    text = "MA" + getOpenItemList().get(0) + ": --";
                }
                canvas.drawText(text, ma5_x, ma5_y, paint);
                if (maList2 == null || maList2.size() == 0 || getOpenItemList().size() < 2) {
                    return;
                }
                paint.setColor(resources.getColor(R.color.ql_kline_2));
                float ma10_x = chartLeft + 1 + legendOffset + getTextWidth(paint, text) + 10;
                String text2;
                if (kLines.size() >= Integer.parseInt(getOpenItemList().get(1))) {
                    text2 = "MA" + getOpenItemList().get(1) + ": " + NumberFormatter.formatValue((float) maList2.get(!selecting ? maList2.size() - 1 : selectedOffset - 1).MA, priceDigits, priceDigits);

                } else {
                    text2 = "MA" + getOpenItemList().get(1) + ": --";
                }
                canvas.drawText(text2, ma10_x, ma5_y, paint);
                if (maList3 == null || maList3.size() == 0 || getOpenItemList().size() < 3) {
                    return;
                }
                paint.setColor(resources.getColor(R.color.ql_kline_3));
                float ma20_x = chartLeft + 1 + legendOffset + getTextWidth(paint, text) + getTextWidth(paint, text2) + 20;
                String text3;
                if (kLines.size() >= Integer.parseInt(getOpenItemList().get(2))) {
                    text3 = "MA" + getOpenItemList().get(2) + ": " + NumberFormatter.formatValue((float) maList3.get(!selecting ? maList3.size() - 1 : selectedOffset - 1).MA, priceDigits, priceDigits);

                } else {
                    text3 = "MA" + getOpenItemList().get(2) + ": --";
                }
                canvas.drawText(text3, ma20_x, ma5_y, paint);

                // 第二行图例
                float ma5_y2 = (mainTop - getTextHeight(paint)) / 2 + getTextHeight(paint) + 5;
                // Second row starts again at chartLeft + legendOffset and spaces its items by text
                // width plus 10 px per earlier item.
                if (maList4 == null || maList4.size() == 0 || getOpenItemList().size() < 4) {
                    return;
                }
                paint.setColor(resources.getColor(R.color.ql_kline_4));
                float ma30_x = chartLeft + legendOffset;
                String text4;
                if (kLines.size() >= Integer.parseInt(getOpenItemList().get(3))) {
                    text4 = "MA" + getOpenItemList().get(3) + ": " + NumberFormatter.formatValue((float) maList4.get(!selecting ? maList4.size() - 1 : selectedOffset - 1).MA, priceDigits, priceDigits);

                } else {
                    text4 = "MA" + getOpenItemList().get(3) + ": --";
                }
                canvas.drawText(text4, ma30_x, ma5_y2, paint);
                if (maList5 == null || maList5.size() == 0 || getOpenItemList().size() < 5) {
                    return;
                }
                paint.setColor(resources.getColor(R.color.ql_kline_5));
                float ma60_x = chartLeft + 1 + legendOffset + getTextWidth(paint, text4) + 10;
                String text5;
                if (kLines.size() >= Integer.parseInt(getOpenItemList().get(4))) {
                    text5 = "MA" + getOpenItemList().get(4) + ": " + NumberFormatter.formatValue((float) maList5.get(!selecting ? maList5.size() - 1 : selectedOffset - 1).MA, priceDigits, priceDigits);

                } else {
                    text5 = "MA" + getOpenItemList().get(4) + ": --";
                }
                canvas.drawText(text5, ma60_x, ma5_y2, paint);
                if (maList6 == null || maList6.size() == 0 || getOpenItemList().size() < 6) {
                    return;
                }
                paint.setColor(resources.getColor(R.color.ql_kline_6));
                float ma120_x = chartLeft + 1 + legendOffset + getTextWidth(paint, text4) + getTextWidth(paint, text5) + 20;
                String text6;
                if (kLines.size() >= Integer.parseInt(getOpenItemList().get(5))) {
                    text6 = "MA" + getOpenItemList().get(5) + ": " + NumberFormatter.formatValue((float) maList6.get(!selecting ? maList6.size() - 1 : selectedOffset - 1).MA, priceDigits, priceDigits);

                } else {
                    text6 = "MA" + getOpenItemList().get(5) + ": --";
                }
                canvas.drawText(text6, ma120_x, ma5_y2, paint);
            }
        }

    }

    /**
     * 绘制副图的左纵坐标值
     */
    private void drawValueLabels(Canvas canvas) {
        // Draws each sub-chart axis label at the left edge; with the single midpoint label it
        // lands one and a half rows below subChartTop, shifted by half a text height minus 6 px.
        if (valueLabels == null) {
            return;
        }
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        for (int i = 0; i < valueLabels.size(); i++) {
            float x = chartLeft;
            float y = subChartTop + (i + 1) * rowHeight + rowHeight / 2 + getTextHeight(paint) / 2 - 6;
            paint.setColor(Color.GRAY);
            canvas.drawText(valueLabels.get(i), x, y, paint);
        }
    }

    /**
     * 画ma线
     *
     * @param k_maList maList
     * @param color    线的颜色
     */
    private void drawMaLine(Canvas canvas, List<KLineMA> k_maList,
                            final int color) {
        // Draws one MA list as a polyline over the main chart using the same price mapping as the
        // candles.
        if (k_maList == null || k_maList.size() == 0) {
            return;
        }
        Paint paint = new Paint();
        paint.setPathEffect(new CornerPathEffect(2));
        paint.setAntiAlias(true); // 抗锯齿
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(color);
        Path maPath = new Path();
        boolean isFirstPoint = true; // 第一个点

        int space = maxHigh - minLow;
        int index = 0;
        for (KLineMA kLineMAInfo : k_maList) {
            index++;
            // Entry k (counted from 1) sits at chartLeft + k * (itemWidth + itemSpacing) -
            // itemWidth / 2, the centre of visible bar k - 1.
            float x = chartLeft + index * itemWidth + index * itemSpacing - itemWidth / 2;
            float y = mainTop + (mainChartHeight / space) * (maxHigh - kLineMAInfo.MA);

            // Entries marked not shown or outside the visible price range are skipped, and the
            // path joins the remaining points directly.
            if (kLineMAInfo.isShow && kLineMAInfo.MA >= minLow && kLineMAInfo.MA <= maxHigh) {
                if (isFirstPoint) {
                    maPath.moveTo(x, y);
                    isFirstPoint = false;
                } else {
                    maPath.lineTo(x, y);
                }
            }
        }
        canvas.drawPath(maPath, paint);

    }

    /**
     * Scrolls one bar per call: a positive distance moves back in time up to kLines.size() -
     * showCount, a negative one moves toward the newest bar and stops at 0. With 100 bars and
     * showCount 30, moveNum tops out at 70, which gives startPos 0.
     */
    private void scrollBy(float x) {
        if (x >= 0) {
            Logger.logInfo("moveNum:" + moveNum + " total len:" + kLines.size() + " show len:" + showCount);
            if (moveNum < kLines.size() - showCount) {// 向右滑动，显示更早的K线
                moveNum++;
            }
        } else {
            if (moveNum > 0) {
                moveNum--;
            } else {
                return;
            }
        }

        // The window, price range and indicator are recomputed after every change.
        if (moveNum >= 0) {
            updateVisibleRange();
        }
    }

    /**
     * 关闭对话框
     */
    public void dismissProgress() {
        // Cancels and dismisses the loading dialog, drops the reference so a second call does
        // nothing, and only prints any exception.
        try {
            if (progressDialog != null) {
                progressDialog.cancel();
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 弹出提示对话框显示信息
     */
    public void showDialog(String msg) {
        // Empty messages are ignored; others open a dialog with an empty title and a cancel
        // button.
        if (TextUtils.isEmpty(msg)) return;
        showDialogWithTitle(msg, "", true);
    }

    /**
     * Closes any open shared dialog first, then opens a new one whose OK and cancel buttons both
     * just dismiss it; failures are logged and never thrown.
     */
    public void showDialogWithTitle(String msg, String title, boolean hasCancel) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e2) {
                Logger.logError(TAG, "DialogShow--->" + e2.toString());
                return;
            }
        }
        try {
            dialog = new DialogUtils(getContext(), msg, title, null, hasCancel);
            dialog.show();
            dialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickOk() {
                    dialog.dismiss();
                }

                @Override
                public void onClickCancel() {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            Logger.logError(TAG, "DialogShow--->" + e.toString());
        }
    }


    /**
     * 数据处理
     *
     * @param message
     */
    public void handleEvent(Message message) {
        // Handles the history reply and the merge-done signal; it runs on the handler installed by
        // initHandler.
        Logger.logInfo(TAG, "what:" + message.what + " arg1:" + message.arg1);
        switch (message.what) { // 消息的来源
            case 100: {
                // Only message 100 with arg1 32 carrying KLineData is a history reply, and only
                // replies with pagerId 99 are used.
                if (message.arg1 == 32) {
                    if (message.obj instanceof KLineData) {
                        KLineData aCallReuslt = (KLineData) message.obj;
                        if (aCallReuslt.pagerId != 99) {// 要是其他页面的数据，直接return
                            return;
                        }
                        if (aCallReuslt != null && aCallReuslt.mKLineInfos != null && aCallReuslt.mKLineInfos.size() != 0) {
                            //判断这一次请求的数据跟本地以前的数据是不是有交集
                            String buJsonData = new Gson().toJson(aCallReuslt);
                            final List<KLineInfo> oldDatas = allKLines;
                            // If any returned bar has the same time as a bar already loaded, the
                            // reply is treated as nothing new: loadingMore is cleared and nothing
                            // is merged.
                            for (int i = 0; i < oldDatas.size(); i++) {
                                for (int j = 0; j < aCallReuslt.mKLineInfos.size(); j++) {
                                    if (aCallReuslt.mKLineInfos.get(j) == null)
                                        continue;
                                    if (aCallReuslt.mKLineInfos.get(j).time == oldDatas.get(i).time) { //数据已经加载完了
                                        loadingMore = false;// 允许请求下一屏更多数据
                                        return;
                                    }
                                }
                            }
                            // New bars are merged on a worker thread; mergeHistoryData sends
                            // message 111 back through the handler when done.
                            new Thread() {
                                @Override
                                public void run() {
                                    mergeHistoryData(buJsonData);
                                }
                            }.start();
                        } else {// 防止没有收到服务器数据的时候影响到下次网络请求，必须设置成false
                            // An empty reply clears loadingMore so the next ACTION_UP can request
                            // again.
                            loadingMore = false;// 允许请求下一屏更多数据
                        }
                    }
                }
            }
            break;
            // Sent by mergeHistoryData after updating kLines and allKLines; the window is
            // recomputed and new requests are allowed again.
            case 111: {
                updateVisibleRange();
                loadingMore = false;
                break;
            }
        }
    }

    /**
     * 行情消息处理
     */
    protected MessageHandler handler = null;
    /**
     * True from requestKLineData until the reply is handled or the request fails; ACTION_UP sends
     * no new request while it is set.
     */
    public boolean loadingMore = false;

    /**
     * The handler is built with the view's context cast to BaseActivity, so the view must live in
     * such an activity.
     */
    protected void initHandler() {
        if (handler == null) {
            handler = new MessageHandler((BaseActivity) getContext()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Messages arriving after the view lost its context are dropped.
                    if (KLineView.this.getContext() == null) {
                        return;
                    }
                    switch (msg.what) { // 消息的来源
                        case -100:// 提示消息
                            KLineView.this.dismissProgress();
                            KLineView.this.showDialog((String) msg.obj);
                            break;
                        case 106:
                            ((String) msg.obj).contains("接收委托服务器应答数据超时");
                            break;
                        case 107:
                            ((String) msg.obj).contains("接收委托服务器应答数据超时");
                            break;
                        // Message 102 closes the loading dialog; arg1 4 returns before
                        // handleEvent, while 26 and 232 go on without a dialog.
                        case 102:
                            KLineView.this.dismissProgress();
                            switch (msg.arg1) {
                                case 26:
                                case 232:
                                    break;
                                case 4: {
                                    return;
                                }
                                // Other string errors open a dialog unless the text is empty or
                                // contains either of the two listed phrases.
                                default:
                                    if (msg.obj instanceof String) {// 错误消息
                                        String msgInfo = (String) msg.obj;
                                        if (!TextUtils.isEmpty(msgInfo)
                                                && !msgInfo.contains("结果集没有记录")
                                                && !((String) msg.obj).contains("接收委托服务器应答数据超时")
                                                ) {
                                            KLineView.this.showDialog(msgInfo);
                                        }
                                    }
                                    break;
                            }
                            break;

                    }

                    // Every message not returned above also goes to handleEvent, which picks out
                    // the history reply and the merge-done signal.
                    KLineView.this.handleEvent(msg);
                    // Message arg1 243 carrying an HqPacket is passed to RiskTipManager together
                    // with the current activity.
                    if (msg.arg1 == 243) {
                        if (msg.obj != null && msg.obj instanceof HqPacket) {
                            RiskTipManager.getInstance().showRiskTip((Activity) KLineView.this.getContext(), (HqPacket) msg.obj);
                        }
                    }

                }
            };
        }
    }

    /**
     * 合并数据
     *
     * @param jsonData
     */
    public void mergeHistoryData(String jsonData) {
        // Runs on the worker thread started by handleEvent; kLines must hold at least one bar
        // because its first bar anchors the merge.
        KLineInfo curKData = kLines.get(0);
        // Starts from the fetched bars; the JSON is parsed again here so these objects are new.
        List<KLineInfo> needAddData = new ArrayList<KLineInfo>();
        needAddData.addAll(new Gson().fromJson(jsonData, KLineData.class).mKLineInfos);
        setting = getKlineSetingInfor();
        // For periods 2, 3 and 12 the raw bars of allKLines up to the bar whose time equals
        // kLines' first bar are appended, giving the regrouping below the daily bars behind that
        // first bar; position stays 0 when no time matches.
        if (setting.period == 2 || setting.period == 3 || setting.period == 12) {
            int position = 0;
            for (int i = 0; i < allKLines.size(); i++) {
                KLineInfo kline = allKLines.get(i);
                if (curKData.time == kline.time) {
                    position = i;
                    break;
                }
            }
            for (int k = 0; k <= position; k++) {
                Logger.logDebug("数据mTotalKLinesOfBefor", "数据mTotalKLinesOfBefor:" + new Gson().toJson(allKLines));
                needAddData.add(allKLines.get(k));
            }
        }

        // JSON round trip copies the list so regrouping does not change objects held elsewhere.
        List<KLineInfo> mTotalKLinesOfBefor = parseKLineData(toKLineJson(needAddData)).mKLineInfos;
        // periodPositon 5 regroups into weeks and 6 into months; otherwise the fetched bars are
        // simply prepended to kLines.
        if (setting.periodPositon == 5 || setting.periodPositon == 6 || setting.periodPositon == 7) {
            List<KLineInfo> List1 = parseKLineData(toKLineJson(kLines)).mKLineInfos;
            // The first existing grouped bar is dropped before appending, and regrouping the whole
            // list rebuilds the boundary bar from the raw bars added above.
            List1.remove(0);
            if (setting.periodPositon == 5) {
                mTotalKLinesOfBefor = parseKLineData(buildWeeklyJson((mTotalKLinesOfBefor))).mKLineInfos;
                mTotalKLinesOfBefor.addAll(List1);
                kLines = parseKLineData(buildWeeklyJson((mTotalKLinesOfBefor))).mKLineInfos;
            } else if (setting.periodPositon == 6) {
                mTotalKLinesOfBefor = parseKLineData(buildMonthlyJson((mTotalKLinesOfBefor))).mKLineInfos;
                mTotalKLinesOfBefor.addAll(List1);
                kLines = parseKLineData(buildMonthlyJson((mTotalKLinesOfBefor))).mKLineInfos;
            }
        } else {
            mTotalKLinesOfBefor.addAll(kLines);
            kLines = parseKLineData(toKLineJson(mTotalKLinesOfBefor)).mKLineInfos;
        }

        // allKLines becomes the fetched raw bars followed by the old raw bars, then is stored
        // under "k_linedata" as in loadKLineData.
        KLineData totalData = new Gson().fromJson(jsonData, KLineData.class);
        totalData.mKLineInfos.addAll(allKLines);
        List<KLineInfo> addAll = parseKLineData(new Gson().toJson(totalData)).mKLineInfos;
        allKLines = addAll;
        KLineData data = new KLineData();
        data.mKLineInfos = allKLines;
        PreferenceHelper.getInstance(getContext()).putString("k_linedata", new Gson().toJson(data));
        // Tells the UI thread through the handler to recompute the window and allow new requests.
        handler.sendEmptyMessage(111);
    }

    /**
     * Groups consecutive bars that DateUtils.isSameWeek places in the same week as the group's
     * first bar and folds each group into one bar, so the input must be in time order.
     */
    private String buildWeeklyJson(List<KLineInfo> llineData) {
        List<List<KLineInfo>> tmpZhou = new ArrayList<>();
        List<KLineInfo> weeksLineAll3;// 一周的数据
        int nmlineLen = llineData.size();
        int i = 0;
        // Example: Mon, Tue, Wed and then the next Mon; the inner loop collects three bars, stops
        // at the next Mon and sets i to z - 1, and i++ starts the next group there.
        while (i < nmlineLen) {
            KLineInfo info = llineData.get(i);
            weeksLineAll3 = new ArrayList<>();
            int ddate = info.time;
            weeksLineAll3.add(info);

            int z = i + 1;
            while (z < nmlineLen) {
                KLineInfo info1 = llineData.get(z);
                int ddate1 = info1.time;
                if (DateUtils.isSameWeek(String.valueOf(ddate), String.valueOf(ddate1))) {
                    weeksLineAll3.add(info1);
                    i = z;
                } else {
                    i = z - 1;
                    break;
                }
                // On reaching the last bar, i is set to it so the outer loop ends after this
                // group.
                if (z == nmlineLen - 1) {
                    i = z;
                    break;
                } else {
                    z++;
                }
            }
            tmpZhou.add(weeksLineAll3);
            i++;
        }
        Logger.logDebug("周线数据", "周线数据：" + new Gson().toJson(tmpZhou));
        List<KLineInfo> weeklinedata = new ArrayList<KLineInfo>();
        KLineInfo info = null;
        // 一周生成一根k线
        for (int i2 = 0; i2 < tmpZhou.size(); i2++) {
            // Each group yields one bar: open of its first bar, close, time and jsj of its last
            // bar, highest high, lowest low, and summed volume, volume_s, ccl and amount.
            List<KLineInfo> list = tmpZhou.get(i2);// 一周的数据
            int open = list.get(0).open;
            int close = list.get(list.size() - 1).close;
            int high = list.get(0).high;
            int low = list.get(0).low;
            int time = list.get(list.size() - 1).time;
            int yesterday = list.get(list.size() - 1).jsj;
            long vol_volume = 0;// 本周累计:成交量
            long vol_amount = 0;// 成交额
            long vol_ccl = 0;// 总持仓量
            long vol_bi = 0;
            for (KLineInfo kLineInfo : list) {
                // 查询最大值和最小值
                high = Math.max(high, kLineInfo.high);
                low = Math.min(low, kLineInfo.low);
                // 总和
                vol_volume += kLineInfo.volume;
                vol_bi += kLineInfo.volume_s;
                vol_ccl += kLineInfo.ccl;
                vol_amount += kLineInfo.amount;
            }
            info = new KLineInfo();
            info.open = open;
            info.close = close;
            info.high = high;
            info.low = low;
            info.time = time;
            info.volume = vol_volume;
            info.volume_s = vol_bi;
            info.ccl = vol_ccl;
            info.jsj = yesterday;
            info.amount = vol_amount;
            weeklinedata.add(info);
        }
        // yesterday takes the previous grouped bar's jsj, or its close when jsj is 0; the first
        // grouped bar uses its own close.
        for (int k = 0; k < weeklinedata.size(); k++) {
            if (k >= 1) {//第二条开始
                weeklinedata.get(k).yesterday = weeklinedata.get(k - 1).jsj;//昨收取前一根的结算价
                if (weeklinedata.get(k).yesterday == 0) {
                    weeklinedata.get(k).yesterday = weeklinedata.get(k - 1).close;//没有结算价时取前一根的收盘价
                }
            } else {
                weeklinedata.get(k).yesterday = weeklinedata.get(k).close;//第一根线把昨收的价设置成跟本身一样
            }
        }
        return toKLineJson(weeklinedata);
    }

    /**
     * Same grouping and folding as buildWeeklyJson, with DateUtils.isSameMonth deciding where a
     * group ends.
     */
    private String buildMonthlyJson(List<KLineInfo> llineData) {
        List<List<KLineInfo>> tmpMonth = new ArrayList<>();
        List<KLineInfo> monthsLineAll3;// 一月的数据
        int nmlineLen = llineData.size();
        int i = 0;
        while (i < nmlineLen) {
            KLineInfo info = llineData.get(i);
            monthsLineAll3 = new ArrayList<>();
            int ddate = info.time;
            monthsLineAll3.add(info);

            int z = i + 1;
            while (z < nmlineLen) {
                KLineInfo info1 = llineData.get(z);
                int ddate1 = info1.time;
                // A bar outside the group's month ends the group, and the outer loop resumes at
                // that bar.
                if (DateUtils.isSameMonth(String.valueOf(ddate), String.valueOf(ddate1))) {
                    monthsLineAll3.add(info1);
                    i = z;
                } else {
                    i = z - 1;
                    break;
                }
                if (z == nmlineLen - 1) {
                    i = z;
                    break;
                } else {
                    z++;
                }
            }
            tmpMonth.add(monthsLineAll3);
            i++;
        }
        Logger.logDebug("月线数据", "月线数据：" + new Gson().toJson(tmpMonth));
        List<KLineInfo> monthlinedata = new ArrayList<KLineInfo>();
        KLineInfo info = null;
        // 一月生成一根k线
        for (int i2 = 0; i2 < tmpMonth.size(); i2++) {
            // Each month yields one bar with the same field rules as the weekly version: first
            // open, last close, time and jsj, extreme high and low, summed volumes, ccl and
            // amount.
            List<KLineInfo> list = tmpMonth.get(i2);// 一月的数据
            int open = list.get(0).open;
            int close = list.get(list.size() - 1).close;
            int high = list.get(0).high;
            int low = list.get(0).low;
            int time = list.get(list.size() - 1).time;
            int yesterday = list.get(list.size() - 1).jsj;
            long vol_volume = 0;// 本月累计:成交量
            long vol_amount = 0;// 成交额
            long vol_ccl = 0;// 总持仓量
            long vol_bi = 0;
            for (KLineInfo kLineInfo : list) {
                // 查询最大值和最小值
                high = Math.max(high, kLineInfo.high);
                low = Math.min(low, kLineInfo.low);
                // 总和
                vol_volume += kLineInfo.volume;
                vol_bi += kLineInfo.volume_s;
                vol_ccl += kLineInfo.ccl;
                vol_amount += kLineInfo.amount;
            }
            info = new KLineInfo();
            info.open = open;
            info.close = close;
            info.high = high;
            info.low = low;
            info.time = time;
            info.volume = vol_volume;
            info.volume_s = vol_bi;
            info.ccl = vol_ccl;
            info.jsj = yesterday;
            info.amount = vol_amount;
            monthlinedata.add(info);
        }
        // yesterday follows the weekly rule: the previous bar's jsj, its close when jsj is 0, and
        // the first bar's own close.
        for (int k = 0; k < monthlinedata.size(); k++) {
            if (k >= 1) {//第二条开始
                monthlinedata.get(k).yesterday = monthlinedata.get(k - 1).jsj;//昨收取前一根的结算价
                if (monthlinedata.get(k).yesterday == 0) {
                    monthlinedata.get(k).yesterday = monthlinedata.get(k - 1).close;
                }
            } else {
                monthlinedata.get(k).yesterday = monthlinedata.get(k).close;
            }

        }
        return toKLineJson(monthlinedata);
    }


}
