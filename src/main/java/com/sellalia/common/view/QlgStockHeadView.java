/*
 * Shows a quote header: the latest price with an up or down arrow, the change amount, the change
 * percent, and a grid of extra fields that cannot be clicked. bindStockInfo drives everything. It
 * picks the reference price, formats the three headline views and chooses the grid's column count
 * by market. It then rebuilds the item list from the config section named by getHeaderTitle and
 * hands it to the adapter. That adapter is created in initViews, which both constructors call, so
 * it exists before any bind.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.common.adapter.MultiLayoutAdapter;
import com.sellalia.common.adapter.ViewHolder;

import com.lczq.qqb.fz.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.KLineData;
import com.sellalia.common.bean.KLineInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.utils.Logger;
import com.sellalia.utils.StockTextViewBinder;
import com.sellalia.utils.StockViewUtils;
import com.sellalia.utils.StringSplitUtils;
import com.sellalia.utils.TradeConfig;

import base.app.ui.common.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class QlgStockHeadView extends LinearLayout {

    private Context context;
    private TextView nowPriceView;
    private TextView changeView;
    private TextView percentView;
    private GridView gridView;
    /**
     * Created once in setupAdapter; bindStockInfo only changes its data.
     */
    private MultiLayoutAdapter<HeaderItem> adapter = null;
    /**
     * Reused across binds: cleared and refilled on each bindStockInfo, then passed to the adapter.
     */
    private List<HeaderItem> items = new ArrayList<>();

    public QlgStockHeadView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public QlgStockHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        this.setOrientation(HORIZONTAL);
        this.setGravity(Gravity.CENTER_VERTICAL);
        // Inflating with attachToRoot true puts the layout's children directly under this
        // LinearLayout, so the findViewById calls below search them.
        LayoutInflater.from(context).inflate(R.layout.qlg_view_header_stock, this, true);
        nowPriceView = (TextView) findViewById(R.id.tv_now);
        changeView = (TextView) findViewById(R.id.tv_zd);
        percentView = (TextView) findViewById(R.id.tv_fd);
        gridView = (GridView) findViewById(R.id.gridView);
        // Must run after gridView is found, because setupAdapter attaches the adapter to it.
        setupAdapter();
    }

    public void setTradeDate(KLineData mKLineData) {
        if (mKLineData != null){
            List<KLineInfo> mKLineInfos = mKLineData.mKLineInfos;
        }

    }

    private void setupAdapter() {
        adapter = new MultiLayoutAdapter<HeaderItem>(context, new int[]{R.layout.qlg_item_header_stock}) {
            @Override
            protected void convert(ViewHolder holder, HeaderItem item) {
                // Each cell is display only; with the grid also disabled, touches on cells do
                // nothing.
                holder.getConvertView().setClickable(false);
                TextView labelView = (TextView) holder.getView(R.id.tv_label);
                TextView valueView = (TextView) holder.getView(R.id.tv_value);
                labelView.setTextColor(ThemeManager.getInstance().getColor(R.color.ql_text_black1));
                labelView.setText(item.label);
                labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, QlgStockHeadView.this.getResources().getDimension(R.dimen.XS_Font));
                valueView.setVisibility(VISIBLE);
                // item.value is the int parsed from the config entry's second field, passed to the
                // binder together with the stock to produce the cell text.
                StockTextViewBinder.bindValue(valueView, item.stockInfo, item.value, QlgStockHeadView.this.context);
            }
        };
        gridView.setAdapter(adapter);
        // Disabling the grid stops it from taking item clicks.
        gridView.setClickable(false);
        gridView.setEnabled(false);
    }

    public void bindStockInfo(StockInfo stockInfo) {
        if (stockInfo == null) {
            return;
        }
        //最新价
        StockItemData priceData;
        int mPricePre;
        // For market 18 or 19 outside price mode the price is compared with ZRJSJ; every other
        // case compares with yesterday.
        if((stockInfo.market == 18 || stockInfo.market == 19) && !StockViewUtils.isPriceMode(stockInfo.market, stockInfo.zqlb)){
            mPricePre = stockInfo.ZRJSJ;;
        }else{
            mPricePre = stockInfo.yesterday;;
        }
        // priceTimes is given for both scaling arguments; the result carries the text, its colour
        // and the compareFlag used below.
        priceData = StringSplitUtils.formatPrice(context, stockInfo.now, mPricePre, stockInfo.priceTimes, stockInfo.priceTimes);
        nowPriceView.setText(priceData.stockItem);
        Logger.logInfo("QlgStockHeadView","最新价:"+priceData.stockItem);
        nowPriceView.setTextColor(priceData.colorId);
        // Flag 0 puts the up icon to the right of the price and -2 the down icon; any other flag
        // leaves whatever drawable the view already had.
        switch (priceData.compareFlag) {
            case 0:
                nowPriceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.up, 0);
                break;
            case -2:
                nowPriceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.down, 0);
            default:
        }
        // 涨跌额
        if (stockInfo.market == 18 || stockInfo.market == 19) {
            gridView.setNumColumns(2);
            gridView.setHorizontalSpacing(80);
        } else {
            gridView.setNumColumns(3);
            gridView.setHorizontalSpacing(30);
        }
        // The change amount comes from the shared binder with the fixed value 17 rather than from
        // a formatter here.
        StockTextViewBinder.bindValue(changeView, stockInfo, 17, context);

        // 涨跌幅
        StockItemData percentData = StringSplitUtils.formatPercent(context, stockInfo.zf, 2, 2, true);
        percentView.setText(percentData.stockItem + "%");
        percentView.setTextColor(percentData.colorId);

        String sectionName = getHeaderTitle(stockInfo);
        TradeConfig tradeConfig = QlMobileApp.getInstance().getHqCfg();
        // A missing key yields 0, which leaves the grid empty after the clear below.
        int num = tradeConfig.getInt(sectionName, "num", 0); // 共有多少项

        items.clear();

        // Entries are numbered from c1 to c<num>, so num 3 reads c1, c2 and c3; an absent entry
        // gives an empty string.
        for (int i = 1; i <= num; i++) {
            String value = tradeConfig.getString(sectionName, "c" + i, "");
            HeaderItem item = new HeaderItem();
            // Each entry is comma separated: field 1 becomes the label and field 2, read as an
            // int, becomes the value handed to the binder.
            item.label = StringSplitUtils.getField(value, 1, ',');
            item.value = StringSplitUtils.getIntField(value, 2, ',');
            item.stockInfo = stockInfo;
            items.add(item);
        }
        adapter.setData(items);
    }

    /**
     * Maps the stock's market to the config section listing its header fields; markets 1, 2 and
     * any unlisted market share one section, while 18 and 19 split on price mode.
     */
    private String getHeaderTitle(StockInfo stockInfo) {
        switch (stockInfo.market) {
            case 1:
            case 2:
                return "头部沪深港详情";
            case 18:
            case 19:
                if (StockViewUtils.isPriceMode(stockInfo.market, stockInfo.zqlb)) {
                    return "头部波动指数详情";
                } else {
                    return "头部期权详情";
                }

            default:
                return "头部沪深港详情";
        }
    }

    /**
     * One grid cell: a label, the int read from config, and the stock it is rendered from.
     */
    private static class HeaderItem {
        public String label;
        public int value = -2;
        public StockInfo stockInfo;
    }
}
