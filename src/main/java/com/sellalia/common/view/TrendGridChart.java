/*
 * Draws the static background for an intraday trend chart. It has a grey-bordered upper grid with
 * dashed lines, a strip of time labels below it, and a second bordered box under that strip.
 * onDraw recomputes every layout value from the current view size on each pass and stores it in
 * fields. The private draw helpers read those fields, so they only work after that computation has
 * run. The public fields (gridBottom, plotTop, plotBottom, twoSectionX, bounds) hold the layout of
 * the latest draw. fullDay changes the horizontal spacing and the closing-time label.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import base.app.ui.common.theme.ThemeManager;

import com.lczq.qqb.fz.R;

public class TrendGridChart extends View {
    public float textSize = 22.0f;
    /**
     * Static, so one value controls the vertical line count of every instance; a value of 8 makes
     * drawVerticalGrid skip odd-numbered lines.
     */
    public static int sectionCount = 3;

    protected float topMargin = 20.0f;
    protected float labelArea = 40.0f;
    protected float bottomMargin = 20.0f;
    protected float leftMargin;
    protected float rightMargin;

    protected float cellHeight;
    protected float sixCellHeight;
    protected float twoCellHeight;
    protected float sectionWidth;
    public float twoSectionX;

    public float gridBottom;
    public float plotTop;
    public float plotBottom;
    public int viewWidth;
    public Rect bounds;
    public boolean fullDay = false;

    /**
     * A single dash effect shared by all instances and used by both dashed grids: 5px on, 5px off,
     * phase 1.
     */
    private static final PathEffect dashEffect = new DashPathEffect(new float[]{5.0f, 5.0f, 5.0f, 5.0f}, 1.0f); // 虚线

    public TrendGridChart(Context context) {
        super(context);
        initDimensions(context);
    }

    public TrendGridChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDimensions(context);
    }

    public TrendGridChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDimensions(context);
    }

    /**
     * Replaces the field defaults with resource dimensions; bottomMargin is not loaded here and
     * keeps its default. bounds is allocated once so that onDraw only updates it.
     */
    private void initDimensions(Context context) {
        textSize = context.getResources().getDimension(R.dimen.text_coordinate);
        topMargin = context.getResources().getDimension(R.dimen.SPACE_10);
        labelArea = context.getResources().getDimension(R.dimen.SPACE_20);
        rightMargin = context.getResources().getDimension(R.dimen.SPACE_5);
        leftMargin = context.getResources().getDimension(R.dimen.SPACE_5);
        bounds = new Rect();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        setBackgroundResource(android.R.color.transparent);

        // 1. 获取尺寸
        int height = getHeight();
        int width = getWidth();
        viewWidth = width;

        // 2. 计算分割
        sectionWidth = fullDay ? (width - leftMargin - rightMargin) * 30 / 266.0f : (width - leftMargin - rightMargin) / (sectionCount + 1);
        twoSectionX = leftMargin + sectionWidth * 2;

        // The height left after the margins and label strip is split into 8 cells: 6 for the upper
        // grid and 2 for the lower box. Example: height 300, top 10, label 20, bottom 20 gives 250
        // / 8 = 31.25. Then gridBottom = 10 + 1 + 187.5 = 198.5, plotTop = 218.5 and plotBottom =
        // 280.
        cellHeight = (height - topMargin - labelArea - bottomMargin) / 8;

        // 3. 计算 gridBottom
        // gridBottom 应该等于标签区域的顶部，也就是第6个网格的底部
        sixCellHeight = 6 * cellHeight;

        gridBottom = topMargin + 1 + sixCellHeight;  // 第6个网格的底部（即标签区域的顶部）

        twoCellHeight = 2 * cellHeight;
        // 标签区域下方的绘图区域
        plotTop = gridBottom + labelArea;
        plotBottom = height - bottomMargin;

        // 4. 绘制所有网格
        drawOuterBorder(canvas, height, width);  // 先画外边框

        drawInnerBorder(canvas, height, width);  // 再画下方区域边框

        drawVerticalGrid(canvas, height, sectionWidth);
        drawHorizontalGrid(canvas, height, width, cellHeight);
        drawTimeLabels(canvas);

        // Saves the upper grid rectangle, truncated to whole pixels.
        bounds.left = (int) leftMargin;
        bounds.right = (int) (width - rightMargin);
        bounds.top = (int) topMargin;
        bounds.bottom = (int) gridBottom;
    }

    /**
     * 绘制外边框 - 使用 topMargin 作为起始点
     */
    private void drawOuterBorder(Canvas canvas, int canvasHeight, int canvasWidth) {
        Paint paint = new Paint();
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(2f);

        canvas.drawLine(leftMargin, topMargin, canvasWidth - rightMargin, topMargin, paint);             // 上边
        canvas.drawLine(leftMargin, topMargin, leftMargin, gridBottom, paint);  // 左边
        canvas.drawLine(canvasWidth - rightMargin, gridBottom, canvasWidth - rightMargin, topMargin, paint); // 右边
        canvas.drawLine(canvasWidth - rightMargin, gridBottom, leftMargin, gridBottom, paint); // 下边
    }

    private void drawInnerBorder(Canvas canvas, int canvasHeight, int canvasWidth) {
        Paint paint = new Paint();
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(2f);

        canvas.drawLine(leftMargin, plotTop, canvasWidth - rightMargin, plotTop, paint);             // 上边
        canvas.drawLine(leftMargin, plotTop, leftMargin, plotBottom, paint);  // 左边
        canvas.drawLine(canvasWidth - rightMargin, plotBottom, canvasWidth - rightMargin, plotTop, paint); // 右边
        canvas.drawLine(canvasWidth - rightMargin, plotBottom, leftMargin, plotBottom, paint); // 下边
    }

    /**
     * 绘制垂直网格线 - 使用 topMargin
     */
    private void drawVerticalGrid(Canvas canvas, int height, float sectionWidth) {
        Paint paint = new Paint();
        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setPathEffect(dashEffect);

        // With sectionCount 3, lines are drawn at sections 1 to 3 and the right border closes
        // section 4. With 8, only i = 2, 4, 6 and 8 are drawn.
        for (int i = 1; i <= sectionCount; i++) {
            if (sectionCount == 8 && i % 2 == 1) {
                continue;
            }
            Path path = new Path();
            float x = leftMargin + i * sectionWidth;
            path.moveTo(x, topMargin);
            path.lineTo(x, gridBottom);
            canvas.drawPath(path, paint);
        }
    }

    /**
     * 绘制水平网格线 - 使用 topMargin
     */
    private void drawHorizontalGrid(Canvas canvas, int height, int width, float cellHeight) {
        Paint paint = new Paint();
        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setPathEffect(dashEffect);

        for (int j = 1; j <= 5; j++) {
            if(j == 3){
                paint.setStrokeWidth(2f);
                paint.setColor(ThemeManager.getInstance().getColor(R.color.ql_text_main));
            }else{
                paint.setStrokeWidth(1f);
                paint.setColor(Color.GRAY);
            }
            Path path = new Path();
            path.moveTo(leftMargin, topMargin + j * cellHeight);
            path.lineTo(width - rightMargin, topMargin + j * cellHeight);
            canvas.drawPath(path, paint);
        }
    }

    /**
     * 绘制时间标签 - 在底部
     */
    private void drawTimeLabels(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(Color.GRAY);
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);

        // Centres the line height within the label strip, then adds textSize to turn that top edge
        // into an approximate text baseline.
        float labelY = gridBottom + (float)(labelArea - getTextHeight(paint)) / 2 + textSize;


        canvas.drawText("09:30", leftMargin + 1, labelY, paint);

        // 11:30
        float xOffset = fullDay ? sectionWidth * 4: sectionWidth * 2;
        // 11:30 is centred on its section line and the closing time is right-aligned to the right
        // border. 09:30 starts at the left edge.
        float text1Width = measureTextWidth(paint, "11:30");
        canvas.drawText("11:30", leftMargin + xOffset - text1Width / 2, labelY, paint);

        String time = fullDay ? "15:30" : "15:00";
        // The closing label ends at the inner right edge: directly in fullDay mode, and through
        // sectionWidth * 4 otherwise, which equals that edge only when sectionCount is 3.
        xOffset = fullDay ? viewWidth - leftMargin - rightMargin : sectionWidth * 4;
        float text2Width = measureTextWidth(paint, time);
        canvas.drawText(time, leftMargin + xOffset - text2Width, labelY, paint);
    }


    public float measureTextWidth(Paint p, String str) {
        float width = p.measureText(str);
        return width;
    }

    /**
     * Ascent is negative, so this difference is the full height of a line of text.
     */
    public float getTextHeight(Paint p) {
        Paint.FontMetrics fm = p.getFontMetrics();
        return fm.descent - fm.ascent;
    }
}
