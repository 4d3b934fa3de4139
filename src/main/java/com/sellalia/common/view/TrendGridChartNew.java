/*
 * Abstract Android chart view that divides itself into a grid, lets a subclass paint the chart
 * through drawChart, then draws grid lines, a dashed reference line and a touch-driven crosshair
 * with price and bottom labels on top. Touch handling turns horizontal drags into EventBus
 * SizeConfig slide events and toggles the crosshair on tap or long press. A Handler message hides
 * the crosshair three seconds after the last interaction. Cost handling fetches the latest holding
 * cost from HoldingStockRepository, scales it and computes a profit percent against the current
 * price. It then loads buy/sell records into one of two lists, chosen by slideEnabled, and reports
 * changes through empty hook methods that subclasses override. Subclasses share state such as
 * downX, kLineInfo, costLineY and the marker bitmaps to place their own drawing.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import base.app.ui.common.theme.ThemeManager;

import callback.DataCallback;
import holding.HoldingStockRepository;
import app.stockdata.SizeConfig;

import com.lczq.qqb.fz.R;
import com.sellalia.common.bean.HoldingStockResp;
import com.sellalia.common.bean.KLineDrawInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.Logger;
import com.sellalia.utils.NumberFormatter;
import com.sellalia.utils.StockUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public abstract class TrendGridChartNew extends View
{
    /**
     * Tag passed to every Logger call in this class.
     */
    private static final String TAG = TrendGridChartNew.class.getSimpleName();
    public static final Float FLOAT_THREE = 3f;
    public static final Float FLOAT_TWO = 2f;
    /**
     * Dashes of 8 px on and 8 px off with phase 1. They are shared by the vertical and horizontal
     * grid, the reference line, the crosshair's horizontal line and the cost line.
     */
    public static final PathEffect DASH_EFFECT = new DashPathEffect(new float[]{8, 8, 8, 8}, 1);
    private Paint textPaint;
    protected int rowCount = 3; // 行数
    protected int columnCount = 3; // 列数
    protected float cellWidth; // 宽度
    protected float cellHeight; // 高度
    protected int viewWidth; // 整个view的宽度
    protected int viewHeight; // 整个view的高度
    protected int upColor;                    //涨的颜色
    protected int downColor;                //跌的颜色
    protected int textMainColor;            //画笔正常时候的颜色
    protected int columnRedColor;
    protected int columnGreenColor;
    protected int columnGrayColor;
    // 十字线相关
    protected float downX = -1; // 手指点击的x轴坐标
    /**
     * Like downX, -1 means no touch yet; the crosshair's horizontal line is skipped while downY is
     * -1.
     */
    protected float downY = -1;

    /**
     * Label shown in a box under the vertical crosshair line, set by subclasses; when it is null
     * or empty no box is drawn and the line runs to the bottom.
     */
    private String btmRectText;

    /**
     * Switches the cell width formula in onDraw; takes effect on the next draw.
     */
    private boolean compactMode = false;

    /**
     * True from a long press until ACTION_UP or ACTION_CANCEL; while true, moves drag the
     * crosshair and the parent may not intercept touches.
     */
    private boolean longClicked = false; // 是否是长按
    /**
     * Set once a horizontal drag passes the touch slop. While set, the long-click listener does
     * nothing and ACTION_UP does not toggle the crosshair.
     */
    private boolean moved = false;
    /**
     * Read on tap in ACTION_UP. If it is true when a tap turns the crosshair on, the listener is
     * told the crosshair is hidden and no auto-hide is scheduled. The base resetSwitchIndic clears
     * it before any tap that starts with the crosshair hidden.
     */
    protected boolean switchIndic = false;
    protected OnCurShowListener curShowListener = null;

    /**
     * Enables both the bottom label box and the side price box of the crosshair.
     */
    protected boolean btmRectVisible = false; // 十字线时是否显示底部矩形
    // 成本相关
    private Paint dividerPaint;
    private Paint borderPaint;
    /**
     * Y position of the cost line; -1 means no cost, and drawCostLine and drawCostProfit then draw
     * nothing.
     */
    protected float costLineY = -1;
    /**
     * Cost multiplied by 10^priceTimes, kept so push updates can recompute profit without a new
     * query.
     */
    private float costPrice = 0;
    private int dividerColor;
    /**
     * Filled by loadHoldings with reformatted trade times; holdingStocksAlt is filled by
     * loadHoldingsAlt with records as received.
     */
    protected List<HoldingStockResp> holdingStocks = new ArrayList<>();
    protected List<HoldingStockResp> holdingStocksAlt = new ArrayList<>();
    /**
     * Text and colour pairs for the cost/profit label; computeProfit sets the colour of both.
     */
    private StockItemData costData;
    private StockItemData profitData;
    // 持仓买卖标记相关
    protected Paint paint;
    /**
     * Trade marker images, decoded lazily by loadBitmaps; the *Red fields hold the alternate
     * variants.
     */
    protected Bitmap buyBitmap;
    protected Bitmap sellBitmap;
    protected Bitmap transferBitmap;
    protected Bitmap buyBitmapRed;
    protected Bitmap sellBitmapRed;
    protected Bitmap transferBitmapRed;
    /**
     * When false, loadPriceData returns at once without touching cost or holdings.
     */
    private boolean loadEnabled = true;
    private StockInfo stockInfo;
    /**
     * Exponent of the divisor passed to NumberFormatter for the crosshair price: 2 gives 10^2 =
     * 100.
     */
    private int priceDigits = 2;
    /**
     * Platform-scaled minimum finger travel before a horizontal move counts as a slide.
     */
    private int touchSlop;
    /**
     * Whether the crosshair is visible.
     */
    protected boolean showLine = false;
    protected boolean resetDone = false;
    /**
     * Gates the EventBus slide posts, and picks which holdings list loadPriceData refreshes (alt
     * list when true).
     */
    private boolean slideEnabled = true;
    /**
     * Supplies the minX..maxX price range that drawCrosshair maps onto the view height.
     */
    protected KLineDrawInfo kLineInfo;
    // 延时隐藏十字线
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == -20) {
                if (curShowListener != null) {
                    showLine = false;
                    curShowListener.onShowChanged(showLine, -1, -1);
                    invalidate();
                }

            }
        }
    };

    public TrendGridChartNew(Context context) {
        this(context, null);
    }

    public TrendGridChartNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read once here; onTouchEvent compares each horizontal step against it.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        initView();
    }

    private void initView() {
        // Colours are read from ThemeManager once; the cached colour fields keep these values for
        // the view's lifetime.
        setBackgroundColor(ThemeManager.getInstance().getColor(R.color.qlColorContent));
        dividerColor = ThemeManager.getInstance().getColor(R.color.qlColorDivider);
        upColor = ThemeManager.getInstance().getColor(R.color.qlColorUp);
        downColor = ThemeManager.getInstance().getColor(R.color.qlColorDown);
        textMainColor = ThemeManager.getInstance().getColor(R.color.qlColorTextmain);
        columnRedColor = ThemeManager.getInstance().getColor(R.color.qlColorColumnRed);
        columnGreenColor = ThemeManager.getInstance().getColor(R.color.qlColorColumnGreen);
        columnGrayColor = ThemeManager.getInstance().getColor(R.color.qlColorColumnGray);
        initPaints();

        // A long press after a drag is ignored. Otherwise it enters long-press mode, shows the
        // crosshair and lets the subclass select the point at downX. It also starts the hide timer
        // and returns false, so the long click is not reported as consumed.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (moved) {
                    return false;
                }

                longClicked = true;
                Logger.logInfo(TAG, "OnLongClick--->isShowLine:" + showLine + "downX:" + downX);

                showLine = true;
                onTouchMoved();
                postHideDelayed();
                invalidate();

                return false;
            }
        });
    }

    /**
     * Border and divider paints use 2 px strokes. textPaint uses the digital.ttf asset font and is
     * shared by all crosshair drawing, which changes its colour and style on every frame.
     */
    private void initPaints() {
        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setColor(dividerColor);
        dividerPaint.setStrokeWidth(2);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(ThemeManager.getInstance().getColor(R.color.qlColorBorder));
        borderPaint.setStrokeWidth(2);

        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setColor(dividerColor);
        dividerPaint.setStrokeWidth(2);

        textPaint = new Paint();
        textPaint.setStrokeWidth(getResources().getDimension(R.dimen.SPACE_1));//线条粗细
        textPaint.setColor(textMainColor);
        textPaint.setAntiAlias(true);

        Typeface typeFace = Typeface.createFromAsset(getResources().getAssets(), "fonts/digital.ttf");
        textPaint.setTypeface(typeFace);
        textPaint.setTextSize(getResources().getDimension(R.dimen.sub_text_12));
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops any pending hide message so the handler does not invalidate or notify after the
        // view leaves the window.
        handler.removeMessages(-20);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 宽度、高度和表格大小
        viewWidth = getWidth();
        viewHeight = getHeight();
        // Integer division in the normal case: width 401 with 3 columns gives 401 / 4 = 100, so
        // the last column absorbs the remainder. Compact mode uses 30/266 of the width, e.g. 532
        // px gives 60.
        cellWidth = compactMode ? (viewWidth * 30 / 266f) : viewWidth / (columnCount + 1); // 添加补白
        // Also integer division: height 300 with 3 rows gives 75, so row lines fall at 75, 150 and
        // 225 with one cell below the last.
        cellHeight = viewHeight / (rowCount + 1); // 均分为rowCount+1行

        // 先画图表，再画网格线、参考线和十字线
        drawChart(canvas);
        drawGrid(canvas);
        drawReferenceLine(canvas);
        drawCrosshair(canvas);
    }

    /**
     * The dashed line is drawn only on the row-2 pass and only when this is a TrendUpView; with
     * three rows it sits at cellHeight * 2. Colour and path effect are then restored because
     * borderPaint is shared with drawBorder on the next frame.
     */
    private void drawReferenceLine(Canvas canvas) {
        for (int iRow = 1; iRow <= rowCount; iRow++) {
            if (iRow == 2 && this instanceof TrendUpView) {
                borderPaint.setPathEffect(DASH_EFFECT);
                borderPaint.setColor(ThemeManager.getInstance().getColor(R.color.qlColorReferenceLine));
                canvas.drawLine(0, cellHeight * iRow, viewWidth, cellHeight * iRow, borderPaint);
                break;
            }
        }
        borderPaint.setColor(ThemeManager.getInstance().getColor(R.color.qlColorBorder));
        borderPaint.setPathEffect(null);
    }

    protected abstract void drawChart(Canvas canvas);

    protected void drawGrid(Canvas canvas) {
        drawBorder(canvas); // 绘制边框
        drawVerticalGrid(canvas); // 绘制纵向grid
        drawHorizontalGrid(canvas); // 绘制横向grid
    }

    private void drawBorder(Canvas canvas) {
        canvas.drawLine(0, 0, viewWidth, 0, borderPaint); // 上边框
        canvas.drawLine(0, 0, 0, viewHeight, borderPaint); // 左边框
        canvas.drawLine(viewWidth, 0, viewWidth, viewHeight, borderPaint); // 右边框
        canvas.drawLine(0, viewHeight, viewWidth, viewHeight, borderPaint); // 下边框
    }

    private void drawVerticalGrid(Canvas canvas) {
        borderPaint.setPathEffect(DASH_EFFECT);
        // 画列
        for (int iCol = 1; iCol <= columnCount; iCol++) {
            if (!(columnCount == 8 && (iCol % 2 == 1))) {
                canvas.drawLine(cellWidth * iCol, 0, cellWidth * iCol, viewHeight, borderPaint);
            }
        }
        borderPaint.setPathEffect(null);
    }

    protected void setCompactMode(boolean enable) {
        compactMode = enable;
    }

    private void drawHorizontalGrid(Canvas canvas) {
        // 画格
        for (int iRow = 1; iRow <= rowCount; iRow++) {
            // Dashed lines at every row boundary; the effect is cleared afterwards so the solid
            // border of the next frame is not dashed.
            borderPaint.setPathEffect(DASH_EFFECT);
            canvas.drawLine(0, cellHeight * iRow, viewWidth, cellHeight * iRow, borderPaint);
        }
        borderPaint.setPathEffect(null);
    }

    public float measureTextWidth(Paint paint, String testString) {
        return paint.measureText(testString);
    }

    public float measureTextHeight(Paint paint) {
        // Ascent is negative, so descent minus ascent is the full line height of the paint's font.
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        return fontMetrics.descent - fontMetrics.ascent;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // getAction is not masked, so secondary-pointer actions carry a pointer index in their
        // value and match no case here.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                // downX doubles as the crosshair's x position and as the start point for slide
                // detection.
                downX = event.getX();
                downY = event.getY();

                Logger.logInfo(TAG, "ACTION_DOWN--->isLongClick:" + longClicked + " isShowLine:" + showLine + " downX:" + downX);
                break;
            case MotionEvent.ACTION_MOVE:
                // Slides are detected only while the crosshair is hidden. downX moves to the
                // current x after each step, so dis is incremental: with slop 16, a move from 200
                // to 180 posts SizeConfig(false, 20) and the next step is measured from 180.
                if (!showLine) {
                    float moveX = event.getX();
                    if (downX - moveX > touchSlop) {
                        Logger.logInfo(TAG, "向左滑动");
                        float dis = downX - moveX;
                        downX = moveX;
                        moved = true;

                        if (slideEnabled)
                            EventBus.getDefault().post(new SizeConfig(false, dis));
                    } else if ((moveX - downX) > touchSlop) {
                        Logger.logInfo(TAG, "向右滑动");
                        float dis = moveX - downX;
                        downX = moveX;
                        moved = true;

                        if (slideEnabled)
                            EventBus.getDefault().post(new SizeConfig(true, dis));
                    }
                }

                // 切换长按滑动
                if (longClicked) {
                    // During a long press the crosshair follows the finger, the parent cannot
                    // steal the gesture, and each move restarts the three-second hide timer.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    downX = event.getX();
                    downY = event.getY();

                    postHideDelayed();
                    invalidate();
                    Logger.logInfo(TAG, "ACTION_MOVE--->isShowLine:" + showLine + " downX:" + downX);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A finished slide never toggles the crosshair.
                if (moved)
                    break;
                // 切换十字线显示隐藏
                Logger.logInfo(TAG, "ACTION_UP--->isLongClick:" + longClicked);
                if (longClicked) {
                    // Ending a long press only releases the parent; the crosshair stays shown
                    // until the hide timer fires.
                    longClicked = false;
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    if (!showLine)
                        resetSwitchIndic();

                    Logger.logInfo(TAG, "ACTION_UP--->isSwitchIndic:" + switchIndic);

                    // 处理上下切换指标时弹出十字线；或者关闭十字线
                    if (!switchIndic || showLine) {
                        // A tap flips visibility. Hiding, or showing while switchIndic is set,
                        // notifies the listener with false; a normal show starts the hide timer
                        // instead.
                        showLine = !showLine;
                        Logger.logInfo(TAG, "ACTION_UP--->isShowLine:" + showLine);
                        if (!showLine || switchIndic) {
                            if (curShowListener != null) {
                                curShowListener.onShowChanged(false, -1, -1);
                            }
                        } else {
                            postHideDelayed();
                        }

                        invalidate();

                        Logger.logInfo(TAG, "ACTION_UP--->isShowLine:" + showLine + " downX:" + downX);
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                // Clears gesture flags but leaves showLine as it was.
                moved = false;
                if (longClicked) {
                    longClicked = false;
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
        }

        // While the crosshair is visible, every event lets the subclass re-select its point from
        // the updated downX.
        if (showLine) {
            onTouchMoved();
        }
        // Passing the event to View keeps its click and long-press detection running, which the
        // long-click listener depends on.
        return super.onTouchEvent(event);
    }

    /**
     * 十字线显示时手指按下、移动或长按后调用，子类据 downX 定位选中点
     */
    protected void onTouchMoved() {
    }

    /**
     * Draws nothing unless the crosshair is shown and a touch x exists.
     */
    protected void drawCrosshair(Canvas canvas) {
        // 画十字线
        if (showLine && downX != -1) {
            float lineBottom = viewHeight;
            if (btmRectVisible && !TextUtils.isEmpty(btmRectText)) {
                Rect bound = new Rect();
                textPaint.getTextBounds(btmRectText, 0, btmRectText.length(), bound);
                Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();

                float textWidth = measureTextWidth(textPaint, btmRectText);
                // The bottom box is centred on downX and clamped to the edges. With width 400 and
                // text 80, downX 390 gives left 350, which exceeds 320 and becomes 318; downX 20
                // gives -20, which becomes 2.
                float left = downX - textWidth/2;
                if (left > viewWidth - textWidth) {
                    left = viewWidth - textWidth - 2;
                } else if (left < 2) {
                    left = 2;
                }
                float top = (viewHeight - (fontMetrics.descent - fontMetrics.ascent));
                float right = left + textWidth;
                float bottom = viewHeight - 2;
                // The vertical line stops at the top of the bottom box instead of crossing it.
                lineBottom = top;
                textPaint.setStyle(Paint.Style.FILL);
                textPaint.setColor(ThemeManager.getInstance().getColor(R.color.ql_page_bg));
                canvas.drawRect(left - 2, top, right, bottom, textPaint);

                textPaint.setColor(ThemeManager.getInstance().getColor(R.color.qlColorSecondText));
                canvas.drawText(btmRectText, left, bottom - 2, textPaint);

                // The stroke pass outlines the box in the text colour and leaves textPaint in
                // STROKE style for the lines drawn after it.
                textPaint.setStyle(Paint.Style.STROKE);
                canvas.drawRect(left - 2, top, right, bottom, textPaint);
            }

            // 竖线
            textPaint.setColor(ThemeManager.getInstance().getColor(R.color.qlColorTextmain));
            canvas.drawLine(downX, 0, downX, lineBottom, textPaint);


            // 横线
            float right = viewWidth;
            float left = 0;
            String price = "";
            if (btmRectVisible && kLineInfo != null) {

                float realDownY;
                if (downY < 0)
                    realDownY = 0;
                else if (downY > viewHeight)
                    realDownY = viewHeight;
                else
                    realDownY = downY;
                // Y is clamped to the view, then mapped linearly with the top at maxX and the
                // bottom at minX. For minX 1000, maxX 1200, height 200 and downY 50: 1000 + 150 /
                // 200 * 200 = 1150.
                float priceF = kLineInfo.minX + (viewHeight - realDownY) / viewHeight * (kLineInfo.maxX - kLineInfo.minX);
                price = NumberFormatter.format(priceF, (long) Math.pow(10, priceDigits), StockUtils.getPriceDecimals(stockInfo));

                Rect bound = new Rect();
                textPaint.getTextBounds(price, 0, price.length(), bound);
                Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();

                float textWidth = measureTextWidth(textPaint, price);
                float textHeight = fontMetrics.descent - fontMetrics.ascent;
                float top;
                // The price box goes on the side away from the finger: left edge when the finger
                // is in the right half, otherwise the right edge.
                if (downX > viewWidth / 2) {
                    left = 2;
                    right = 2 + textWidth;
                } else {
                    left = viewWidth - textWidth - 2;
                    right = left + textWidth;
                }
                // Centred on downY and clamped so the box stays between 2 px from the top and the
                // bottom edge.
                top = downY - textHeight / 2;
                if (top > viewHeight - textHeight) {
                    top = viewHeight - textHeight;
                } else if (top < 2) {
                    top = 2;
                }

                float bottom = top + textHeight - 2;
                textPaint.setStyle(Paint.Style.FILL);
                textPaint.setColor(ThemeManager.getInstance().getColor(R.color.ql_page_bg));
                canvas.drawRect(left, top, right, bottom, textPaint);

                textPaint.setColor(ThemeManager.getInstance().getColor(R.color.qlColorSecondText));
                canvas.drawText(price, left, bottom - 2, textPaint);

                textPaint.setStyle(Paint.Style.STROKE);
                canvas.drawRect(left, top, right, bottom, textPaint);
            }

            // Only for the class whose runtime name matches this string. downY is clamped into
            // 1..viewHeight-1, which rewrites the field itself. The dashed horizontal line then
            // stops at the price box edge on the box side when a price was drawn.
            if (TextUtils.equals(this.getClass().getName(), "com.qianlong.wealth.hq.widget.QLNewKLineUpView")) {
                if (downY != -1) {
                    if (downY > viewHeight - 1) {
                        downY = viewHeight - 1;
                    } else if (downY < 1) {
                        downY = 1;
                    }

                    textPaint.setColor(ThemeManager.getInstance().getColor(R.color.qlColorTextmain));
                    textPaint.setPathEffect(DASH_EFFECT);
                    if (btmRectVisible && !TextUtils.isEmpty(price))
                        canvas.drawLine(downX > viewWidth / 2 ? right : 0, downY, downX > viewWidth / 2 ? viewWidth : left, downY, textPaint);
                    else
                        canvas.drawLine(0, downY, viewWidth, downY, textPaint);
                    textPaint.setPathEffect(null);
                }
            }
        }
    }

    protected void setBtmRectText(String text) {
        // Used on the next draw; a null or empty value removes the bottom box.
        this.btmRectText = text;
    }

    public void setBtmRectVisiblity(boolean visible) {
        this.btmRectVisible = visible;
    }

    protected void loadBitmaps() {
        // Each object is created only if still null, so repeated calls reuse the already decoded
        // bitmaps.
        if (paint == null)
            paint = new Paint();

        if (buyBitmap == null)
            buyBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.holding_b);
        if (sellBitmap == null)
            sellBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.holding_s);
        if (transferBitmap == null)
            transferBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.holding_t);

        if (buyBitmapRed == null)
            buyBitmapRed = BitmapFactory.decodeResource(getResources(), R.mipmap.holding_b_r);
        if (sellBitmapRed == null)
            sellBitmapRed = BitmapFactory.decodeResource(getResources(), R.mipmap.holding_s_r);
        if (transferBitmapRed == null)
            transferBitmapRed = BitmapFactory.decodeResource(getResources(), R.mipmap.holding_t_r);
    }

    protected void drawCostLine(Canvas canvas) {
        // 有成本价值时画
        if (costLineY == -1)
            return;

        // A new paint each call: 4 px dashed stroke in a fixed colour parsed from hex, drawn
        // across the full width.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#dc7003"));
        paint.setStrokeWidth(4);
        paint.setPathEffect(DASH_EFFECT);

        canvas.drawLine(0, costLineY, viewWidth, costLineY, paint);
    }

    protected void drawCostProfit(Canvas canvas, Paint textPaint) {
        // 有成本价值时画
        if (showLine && costLineY != -1) {
            String text = "成本 " + costData.stockItem + " 盈亏 " + profitData.stockItem;

            textPaint.setStrokeWidth(getResources().getDimension(R.dimen.SPACE_1));//线条粗细
            Typeface typeFace = Typeface.createFromAsset(getResources().getAssets(), "fonts/digital.ttf");
            textPaint.setTypeface(typeFace);
            textPaint.setTextSize(getResources().getDimension(R.dimen.S_Font));

            float width = measureTextWidth(textPaint, text);
            float height = measureTextHeight(textPaint);

            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(Color.parseColor("#FFCC99"));
            // Alpha 65 of 255 tints only the background; the later setColor calls replace the full
            // colour including alpha, so the text is opaque.
            textPaint.setAlpha(65);

            // The box is the text height plus 10 px padding above and below, centred on the cost
            // line. For costLineY 5 and height 20, top is -15, so it becomes 2 with bottom 42.
            float top = costLineY - height / FLOAT_TWO - 10;
            float bottom = costLineY + height / FLOAT_TWO + 10;

            if (top < 0) {
                top = 2;
                bottom = top + height + 20;
            } else if (bottom > viewHeight) {
                bottom = viewHeight - 2;
                top = bottom - height - 20;
            }

            canvas.drawRect(0, top, width, bottom, textPaint);
            textPaint.setColor(textMainColor);
            // Segments are drawn one after another, each starting where the previous measured
            // width ends, with the cost and profit values in their computed colours.
            float textY = top + height / FLOAT_TWO + 20;
            canvas.drawText("成本 ", 0, textY, textPaint);

            textPaint.setColor(costData.colorId);
            float left = measureTextWidth(textPaint, "成本 ");
            canvas.drawText(costData.stockItem, 0 + left, textY, textPaint);

            textPaint.setColor(textMainColor);
            left += measureTextWidth(textPaint, costData.stockItem);
            canvas.drawText(" 盈亏 ", left, textY, textPaint);

            left += measureTextWidth(textPaint, " 盈亏 ");
            textPaint.setColor(profitData.colorId);
            canvas.drawText(profitData.stockItem, left, textY, textPaint);
        }
    }

    public void setOnCurShowListener(OnCurShowListener listener) {
        curShowListener = listener;
    }

    protected void postHideDelayed() {
        // Removing first keeps at most one pending hide, so the three seconds always count from
        // the last call.
        handler.removeMessages(-20);
        handler.sendEmptyMessageDelayed(-20, 3000);
    }

    public interface OnCurShowListener {
        /**
         * The base class passes x and pos of -1 whenever it reports the crosshair hidden.
         */
        void onShowChanged(final boolean show, float x, int pos);
    }

    protected void resetSwitchIndic() {
        switchIndic = false;
    }

    protected void setSlideEnabled(boolean enable) {
        slideEnabled = enable;
    }

    // 加载股票持仓买卖点数据
    protected void loadHoldings(final StockInfo stockInfo) {
        // Queries the type-2 holdings. A null result keeps the old list, an error clears it
        // without notifying, and success replaces it with trade times reformatted by DateUtils
        // before calling onHoldingsChanged.
        HoldingStockRepository.getInstance().queryHoldingsType2(stockInfo, new DataCallback<List<HoldingStockResp>>() {
            @Override
            public void onError() {
                holdingStocks.clear();
            }

            @Override
            public void onSuccess(List<HoldingStockResp> result) {
                if (result == null)
                    return;

                holdingStocks.clear();
                for (HoldingStockResp resp : result) {
                    resp.hsCjTime = DateUtils.formatDate(resp.hsCjTime);
                    holdingStocks.add(resp);
                }

                onHoldingsChanged();
            }
        });
    }

    private void loadHoldingsAlt(final StockInfo stockInfo) {
        // Same flow as loadHoldings but uses queryHoldings, keeps records unchanged and notifies
        // through onHoldingsAltChanged.
        HoldingStockRepository.getInstance().queryHoldings(stockInfo, new DataCallback<List<HoldingStockResp>>() {

            @Override
            public void onError() {
                holdingStocksAlt.clear();
            }

            @Override
            public void onSuccess(List<HoldingStockResp> result) {
                if (result == null)
                    return;

                holdingStocksAlt.clear();
                for (HoldingStockResp resp : result) {
                    holdingStocksAlt.add(resp);
                }

                onHoldingsAltChanged();
            }
        });
    }

    /**
     * Hook for subclasses, called after holdingStocks is replaced.
     */
    protected void onHoldingsChanged() {

    }

    protected void loadPriceData(final StockInfo stockInfo) {
        if (!loadEnabled)
            return;
        // Push updates only recompute profit from the stored costPrice and the new price, without
        // any repository query.
        if (stockInfo.isPush) {
            computeProfit(costPrice, stockInfo.now);
            return;
        }

        HoldingStockRepository.getInstance().queryLatestHolding(stockInfo, new DataCallback<String>() {
            @Override
            public void onError() {
                if (slideEnabled) {
                    holdingStocksAlt.clear();
                } else {
                    holdingStocks.clear();
                }
            }

            @Override
            public void onSuccess(String result) {
                // The holdings list is refreshed whenever the cost query succeeds, even when no
                // cost comes back.
                if (slideEnabled) {
                    loadHoldingsAlt(stockInfo);
                } else {
                    loadHoldings(stockInfo);
                }

                if (TextUtils.isEmpty(result)) {
                    // An empty cost removes the cost line and its label.
                    costLineY = -1;
                    return;
                }

                costData = new StockItemData();
                costData.stockItem = result;
                // Scales the cost text by 10^priceTimes so computeProfit can compare it with
                // stockInfo.now; for "12.34" and priceTimes 3 the result is 12340.
                costPrice = Float.parseFloat(result) * (float) Math.pow(10, stockInfo.priceTimes);
                computeProfit(costPrice, stockInfo.now);
                onCostPriceChanged(costPrice);
                invalidate();
            }
        });
    }

    protected void onHoldingsAltChanged() {

    }

    /**
     * Hook for subclasses, called with the scaled cost after each successful cost query.
     */
    protected void onCostPriceChanged(final float costPrice) {

    }

    /**
     * Compares price with the scaled cost in priceMaxY. The difference times 100 is formatted
     * against the cost with 2 decimals plus "%": cost 10000 and price 10500 pass 50000, 10000 and
     * 2. Colours follow the sign; a zero cost gives "0" and leaves colours unset.
     */
    private void computeProfit(float priceMaxY, long price) {
        profitData = new StockItemData();
        if (priceMaxY != 0) {
            float value = price - priceMaxY;
            profitData.stockItem = NumberFormatter.format(value * 100F, priceMaxY, 2) + "%";
            if (price > priceMaxY) {
                profitData.colorId = upColor;
                costData.colorId = upColor;
            } else if (price < priceMaxY) {
                profitData.colorId = downColor;
                costData.colorId = downColor;
            } else {
                profitData.colorId = textMainColor;
                costData.colorId = textMainColor;
            }
        } else {
            profitData.stockItem = "0";
        }
    }

    protected void reset() {
        // Hides the crosshair and clears its x; downY is not cleared and no listener is notified.
        showLine = false;
        downX = -1;
        resetDone = true;
        invalidate();
    }

    protected void updateCrosshair(boolean showCh, float x) {
        // Shows or hides the crosshair at x without touch input; the hide timer is neither started
        // nor cancelled.
        showLine = showCh;
        downX = x;
        invalidate();
    }
}
