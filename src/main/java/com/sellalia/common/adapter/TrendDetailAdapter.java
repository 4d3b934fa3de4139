/*
 * Renders trade detail rows for one stock, each showing time, price and volume. setData stores the
 * detail list together with the StockInfo, and getView uses the stock's market, price multiplier
 * and reference price to format and colour every row. Price is coloured against a reference price,
 * while volume is coloured by each detail's flag except in markets 1 and 2.
 */
package com.sellalia.common.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lczq.qqb.fz.R;
import com.sellalia.common.bean.QQDetailResponse;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.NumberFormatter;

import java.util.List;

public class TrendDetailAdapter extends BaseAdapter {
    private Context context;
    private List<QQDetailResponse> details;//分笔数据
    private StockInfo stock;

    public TrendDetailAdapter(Context pContext) {
        this.context = pContext;
    }

    public void setData(List<QQDetailResponse> pDetails, StockInfo pStock) {
        // A null list is ignored and the previous details and stock stay; a non-null list needs a
        // non-null stock, since getView reads it for every row.
        if (pDetails == null) return;
        this.details = pDetails;
        this.stock = pStock;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (details == null) {
            return 0;
        }
        return details.size();
    }

    @Override
    public Object getItem(int position) {
        return details.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TrendViewHolder viewHolder;
        QQDetailResponse detail = details.get(position);
        // Markets 1 and 2 take one colouring path and every other market takes the other.
        boolean isHs = stock.market == 2 || stock.market == 1;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ql_trend_list_item1, null);
            viewHolder = new TrendViewHolder();

            RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.rl_sub_lst);

            viewHolder.timeView = (TextView) convertView.findViewById(R.id.tv_item_sub_sell);
            viewHolder.priceView = (TextView) convertView.findViewById(R.id.tv_item_sub_num);
            viewHolder.volumeView = (TextView) convertView.findViewById(R.id.tv_item_sub_dj);

            View lineView = convertView.findViewById(R.id.divider);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TrendViewHolder) convertView.getTag();
        }

        String time;
        if (detail.isPush) {
            time = DateUtils.formatPushTime(detail.timeHms);
        } else {
            time = DateUtils.formatTime(detail.timeHms);
        }

        viewHolder.timeView.setText(time);
        viewHolder.priceView.setText(
                NumberFormatter.formatPrice(detail.price, stock.priceTimes, stock.priceTimes)
        );
        // realVol is shown unformatted through string concatenation.
        viewHolder.volumeView.setText("" + detail.realVol);

        int fontColor;
        // Markets 1 and 2 use one fixed volume colour; elsewhere flag 0 gives the up colour, 1 the
        // down colour, and any other value the main text colour.
        if (isHs) {
            fontColor = context.getResources().getColor(R.color.ql_detail_title_text);
        } else {
            if (detail.flag == 0) {
                fontColor = context.getResources().getColor(R.color.ql_price_up);
            } else if (detail.flag == 1) {
                fontColor = context.getResources().getColor(R.color.ql_price_down);
            } else {
                fontColor = context.getResources().getColor(R.color.ql_text_main);
            }
        }
        viewHolder.volumeView.setTextColor(fontColor);
        // The reference price is yesterday for markets 1 and 2 and ZRJSJ otherwise. Example: with
        // a reference of 1500, a detail price of 1520 gives the up colour, 1480 the down colour
        // and 1500 the main text colour.
        int price = 0;
        if (isHs) {
            price = stock.yesterday;
        } else {
            price = stock.ZRJSJ;
        }
        int color;
        if (detail.price > price) {
            color = context.getResources().getColor(R.color.ql_price_up);
        } else if (detail.price < price) {
            color = context.getResources().getColor(R.color.ql_price_down);
        } else {
            color = context.getResources().getColor(R.color.ql_text_main);
        }
        viewHolder.priceView.setTextColor(color);
        viewHolder.timeView.setTextColor(context.getResources().getColor(R.color.ql_text_main));

        // Sizes are applied on every bind at 9 via applyTextSize.
        applyTextSize(viewHolder.timeView, 9);
        applyTextSize(viewHolder.priceView, 9);
        applyTextSize(viewHolder.volumeView, 9);
        return convertView;
    }


    class TrendViewHolder {
        // 时间
        TextView timeView;
        // 成交价格
        TextView priceView;
        // 成交数量
        TextView volumeView;
    }

    /**
     * Sizes are in dip units, so text scales with screen density but not with the user's font-size
     * setting.
     */
    private void applyTextSize(TextView tv, int fontSize) {
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
    }
}
