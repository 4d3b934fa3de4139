/*
 * Shows a strip with a trading status and two formatted amounts for a stock; the strip starts
 * hidden. bindStockInfo fills both amounts on every call but sets the status only for stocks that
 * StockInfoUtils.isKcbGgStock accepts. setStatusText is the other way to set the status. Showing
 * the view is up to the caller.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lczq.qqb.fz.R;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.utils.NumberFormatUtils;
import com.sellalia.utils.StockInfoUtils;

import app.core.common.util.TradeTimeUtils;

public class QlgStockKCBHeadView extends LinearLayout {

    private Context context;
    private TextView statusView;
    private TextView phlView;
    private TextView pheView;

    public QlgStockKCBHeadView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public QlgStockKCBHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Starts GONE, and nothing in this class makes it visible.
        this.setVisibility(GONE);
        this.setOrientation(HORIZONTAL);
        this.setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.qlg_view_header_stock_kcb, this, true);
        statusView = (TextView) findViewById(R.id.tv_kcb_trade_status);
        phlView = (TextView) findViewById(R.id.tv_kcb_phl);
        pheView = (TextView) findViewById(R.id.tv_kcb_phe);
    }

    public void bindStockInfo(StockInfo stockInfo) {
        if (stockInfo == null) {
            return;
        }
        //判断是否支持科创板状态标识
        if (StockInfoUtils.isKcbGgStock(stockInfo.market, stockInfo.zqlb)) {
            // For stocks that fail the check, the status keeps its previous text.
            statusView.setText(TradeTimeUtils.getStatusText(stockInfo.kcbStatus));
        }
        // phl is divided by the stock's VOLUNIT, while phe is cast to long and divided by 1, so
        // only phl is scaled.
        phlView.setText(NumberFormatUtils.divideAndFormat(stockInfo.phl, stockInfo.VOLUNIT.shortValue(), stockInfo.market));
        pheView.setText(NumberFormatUtils.divideAndFormat((long) stockInfo.phe, 1, stockInfo.market));
    }

    public void setStatusText(String text) {
        statusView.setText(text);
    }
}
