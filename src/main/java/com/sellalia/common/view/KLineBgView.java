/*
 * Computes the chart layout in measureChart, which stores each edge in fields that subclasses read
 * when they draw candles and indicators. onSizeChanged runs that layout. onDraw runs it again when
 * needed, then strokes the two chart frames and the dashed grid. The static bottomY is shared by
 * every instance.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import base.app.ui.common.theme.ThemeManager;

import com.lczq.qqb.fz.R;

/**
 * K线图背景：划分各区域并画出网格，子类在其上画K线与指标。
 * <pre>
 * 顶部标题行（高 viewHeight = mainTop）：周期、均线图例、设置
 * 主图（mainTop 起，高 mainChartHeight，6 行 rowHeight）：K线，价格纵坐标
 * 日期行（dateRowTop 起，高 legendHeight）：首尾日期、指标按钮与指标图例
 * 副图（subChartTop 至 subChartBottom，3 行 rowHeight）：成交量或指标
 * </pre>
 * 图表横向从 chartLeft 到 plotRight（视图宽度减去右侧留白 rightPadding）；
 * 左侧留出 legendOffset 给周期、指标按钮。
 */
public class KLineBgView extends View {

    /**
     * 主图底边的纵坐标（最近一次布局的K线图），K线外框据此摆放指标与缩放按钮。
     */
    public static float bottomY;

    /**
     * 十字线、网格所用虚线
     */
    protected static final PathEffect dashEffect = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);

    public float viewWidth;
    /**
     * 顶部标题行的高度
     */
    public float viewHeight;
    public float leftMargin;
    public float plotLeft;
    public int plotRight;
    /**
     * 图表右侧留白（外框按最长的周期、指标名设置）
     */
    public float rightPadding;

    protected float textSize;
    protected float chartLeft;
    protected float chartWidth;
    protected float mainTop;
    protected float mainChartHeight;
    protected float rowHeight;
    protected float dateRowTop;
    protected float legendHeight;
    protected float legendOffset;
    protected float subChartTop;
    protected float subChartBottom;
    protected float subChartHeight;
    /**
     * 十字线悬浮框可占的纵向范围（主图上下沿）
     */
    protected float popupTop;
    protected float popupBottom;
    /**
     * 主图区域，按在其中才选中K线
     */
    protected Rect klineRect = new Rect();

    public KLineBgView(Context context) {
        super(context);
        init(context);
    }

    public KLineBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public KLineBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Both margins start from the same dimension. rightPadding is public and is read again on each
     * layout.
     */
    private void init(Context context) {
        textSize = context.getResources().getDimension(R.dimen.text_coordinate);
        leftMargin = context.getResources().getDimension(R.dimen.SPACE_1);
        rightPadding = leftMargin;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        measureChart(w, h);
    }

    /**
     * 按视图宽高计算各区域
     */
    protected void measureChart(int width, int height) {
        viewWidth = width;
        viewHeight = textSize * 2.5f;
        chartLeft = leftMargin;
        plotLeft = leftMargin;
        // plotRight is truncated to an int, and chartWidth and klineRect both use this truncated
        // edge.
        plotRight = (int) (width - rightPadding);
        chartWidth = plotRight - chartLeft;
        legendOffset = rightPadding;

        mainTop = viewHeight;
        legendHeight = textSize * 3;
        // 主图 6 行、副图 3 行
        rowHeight = Math.max(0, (height - mainTop - legendHeight - leftMargin) / 9);
        mainChartHeight = rowHeight * 6;
        dateRowTop = mainTop + mainChartHeight;
        subChartTop = dateRowTop + legendHeight;
        subChartHeight = rowHeight * 3;
        subChartBottom = subChartTop + subChartHeight;

        popupTop = mainTop;
        popupBottom = dateRowTop;
        // klineRect covers only the main chart, so a touch in the date row or the sub chart falls
        // outside it.
        klineRect.set((int) chartLeft, (int) mainTop, plotRight, (int) dateRowTop);
        // This is written on every layout, so with several charts alive it holds whichever one
        // measured last.
        bottomY = dateRowTop;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // subChartBottom stays zero until measureChart has run, so this forces a layout if
        // onSizeChanged has not happened yet. A width change also re-measures.
        if (viewWidth != getWidth() || subChartBottom == 0) {
            measureChart(getWidth(), getHeight());
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(ThemeManager.getInstance().getColor(R.color.qlColorBorder));
        // 主图、副图外框
        canvas.drawRect(chartLeft, mainTop, plotRight, dateRowTop, paint);
        canvas.drawRect(chartLeft, subChartTop, plotRight, subChartBottom, paint);
        // 主图横向虚线，及主图、副图的竖向虚线（四等分）
        paint.setPathEffect(dashEffect);
        for (int i = 1; i < 6; i++) {
            float y = mainTop + rowHeight * i;
            canvas.drawLine(chartLeft, y, plotRight, y, paint);
        }
        for (int i = 1; i < 4; i++) {
            // Three lines divide the width into quarters. With chartLeft 10 and chartWidth 400
            // they fall at x = 110, 210 and 310 in both charts.
            float x = chartLeft + chartWidth * i / 4;
            canvas.drawLine(x, mainTop, x, dateRowTop, paint);
            canvas.drawLine(x, subChartTop, x, subChartBottom, paint);
        }
    }

    /**
     * 文字高度
     */
    protected float getTextHeight(Paint paint) {
        // ascent is negative, so descent minus ascent gives the full line height of the paint's
        // font.
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    /**
     * 文字宽度
     */
    protected float getTextWidth(Paint paint, String text) {
        return paint.measureText(text);
    }
}
