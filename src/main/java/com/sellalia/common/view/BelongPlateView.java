/*
 * Vertical list of sector rows, rebuilt from scratch on each setStocks call. A non-empty list
 * gives a title row and then one row per sector, with the name in the left half and the formatted
 * rise in the right half. An empty or null list leaves the view empty, with no title.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.app.ui.common.theme.ThemeManager;

import com.lczq.qqb.fz.R;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.utils.StringSplitUtils;

import java.util.List;

/**
 * 所属板块（行情37）：标题“所属板块”，每个板块一行：名称与涨幅（按涨跌着色）
 */
public class BelongPlateView extends LinearLayout {

    public BelongPlateView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public BelongPlateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setStocks(List<StockInfo> stocks) {
        removeAllViews();
        if (stocks == null || stocks.isEmpty()) {
            return;
        }
        addView(row("所属板块", "", ThemeManager.getInstance().getColor(R.color.ql_text_main)));
        for (StockInfo plate : stocks) {
            // formatRate gives the rise as text and a colour; the text gets a % appended and the
            // colour goes to the value view.
            StockItemData zf = StringSplitUtils.formatRate(getContext(), plate.zf, 2, 2, true);
            addView(row(plate.zqmc, zf.stockItem + "%", zf.colorId));
        }
    }

    private LinearLayout row(String name, String value, int valueColor) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        // The padding is in pixels, so the spacing varies with screen density.
        row.setPadding(20, 8, 20, 8);
        TextView nameView = new TextView(getContext());
        nameView.setText(name);
        nameView.setTextColor(ThemeManager.getInstance().getColor(R.color.ql_text_main));
        // Width 0 with weight 1 on both views splits each row into equal halves, whatever the text
        // lengths.
        row.addView(nameView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView valueView = new TextView(getContext());
        valueView.setText(value);
        valueView.setGravity(Gravity.END);
        valueView.setTextColor(valueColor);
        row.addView(valueView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return row;
    }
}
