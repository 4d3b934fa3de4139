/*
 * Stacks a KLineView and a hidden text box in one FrameLayout. The K-line view reports crosshair
 * moves through its move listener. showInfo fills the box with the chosen bar's date, prices,
 * change and volume and places it on the side away from the crosshair. It hides the box when
 * selection ends or no bar is given.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.TextView;

import base.app.ui.common.theme.ThemeManager;

import com.lczq.qqb.fz.R;
import com.sellalia.common.bean.KLineInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.NumberFormatUtils;
import com.sellalia.utils.NumberFormatter;

/**
 * K线图与十字线悬浮框：长按K线时，在十字线的另一侧显示所选K线的日期、开高低收、涨跌幅与成交量。
 */
public class CapacityKLineView extends FrameLayout {

    private final KLineView kLineView;
    private final TextView infoView;
    private StockInfo stockInfo;

    public CapacityKLineView(Context context) {
        super(context);
        kLineView = new KLineView(context);
        addView(kLineView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        infoView = new TextView(context);
        infoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_coordinate));
        infoView.setTextColor(ThemeManager.getInstance().getColor(R.color.ql_text_main));
        infoView.setBackgroundColor(ThemeManager.getInstance().getColor(R.color.ql_page_bg));
        infoView.setPadding(8, 4, 8, 4);
        infoView.setVisibility(GONE);
        // Added after the K-line view so it draws on top of it; its position comes only from the
        // translations set in showInfo.
        addView(infoView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        kLineView.setOnMoveListener(new KLineView.OnMoveListener() {
            @Override
            public void onMove(boolean selecting, KLineInfo curLine, float crossX, float popupTop, float popupBottom) {
                showInfo(selecting, curLine, crossX, popupTop);
            }
        });
    }

    public KLineView getKLineView() {
        return kLineView;
    }

    /**
     * 当前股票（价格小数位数）
     */
    public void setStockInfor(StockInfo stockInfo) {
        this.stockInfo = stockInfo;
    }

    private void showInfo(boolean selecting, KLineInfo line, float crossX, float top) {
        if (!selecting || line == null) {
            infoView.setVisibility(GONE);
            return;
        }
        // Price decimals come from the stock when one is set, otherwise from the K-line view's own
        // setting.
        int digits = stockInfo != null ? stockInfo.priceTimes : kLineView.priceDigits;
        StringBuilder sb = new StringBuilder();
        sb.append(DateUtils.formatDisplayDate(line.time));
        sb.append("\n开 ").append(NumberFormatter.formatValue((float) line.open, digits, digits));
        sb.append("\n高 ").append(NumberFormatter.formatValue((float) line.high, digits, digits));
        sb.append("\n低 ").append(NumberFormatter.formatValue((float) line.low, digits, digits));
        sb.append("\n收 ").append(NumberFormatter.formatValue((float) line.close, digits, digits));
        // Skipped when the previous close is zero, to avoid dividing by it. For example, a
        // previous close of 10.00 and a close of 10.50 give (0.50 × 100) / 10.00 = 5 before
        // formatting.
        if (line.yesterday != 0) {
            sb.append("\n幅 ").append(NumberFormatter.formatDecimal((line.close - line.yesterday) * 100f / line.yesterday, 0, 2)).append("%");
        }
        sb.append("\n量 ").append(NumberFormatUtils.formatVolume(line.volume, 1));
        infoView.setText(sb.toString());
        infoView.setVisibility(VISIBLE);
        // Measuring with no limits gives the box's natural width before layout, which is needed to
        // place it against plotRight.
        infoView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        // 十字线在右半边时框在左边，反之在右边
        float x = crossX > getWidth() / 2f ? kLineView.plotLeft : kLineView.plotRight - infoView.getMeasuredWidth();
        // For example, in a 1080 px wide view a crosshair at x 700 is past 540, so the box starts
        // at plotLeft; at x 300 its right edge sits on plotRight.
        infoView.setTranslationX(x);
        infoView.setTranslationY(top);
    }
}
