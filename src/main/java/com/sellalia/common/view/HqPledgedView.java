/*
 * Turns a repo code and a StockInfo into rows of name and value. It uses the pledged config from
 * the app to find the product's bean, fill its dates from the holiday list, and fill the config's
 * item list from the stock and bean. Each setStockInfo call rebuilds every row, so the view always
 * shows the latest quote.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.app.ui.common.theme.ThemeManager;

import com.lczq.qqb.fz.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.HqPledgedBean;
import com.sellalia.common.bean.HqPledgedItemBean;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.utils.PledgeRepurchaseUtils;
import com.sellalia.utils.TradeConfig;

import java.util.List;

/**
 * 国债质押回购盘口：条目来自 pledged.cfg（[沪深质押式回购_盘口条目]），按 setCode 的回购品种
 * （[国债_市场_天数]）与节假日算出首次、到期的交易日与资金可用日，每项一行“名称 值”。
 */
public class HqPledgedView extends LinearLayout {

    private String code;

    public HqPledgedView(Context context) {
        this(context, null);
    }

    public HqPledgedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setCode(String code) {
        // Takes effect at the next setStockInfo call. When it is null, the stock's own zqdm is
        // used for the lookup.
        this.code = code;
    }

    public void setStockInfo(StockInfo stockInfo) {
        if (stockInfo == null) {
            // A null quote leaves the existing rows untouched.
            return;
        }
        TradeConfig iniFile = QlMobileApp.getInstance().getPledgedIniFile();
        HqPledgedBean bean = PledgeRepurchaseUtils.findPledgedBean(iniFile, code != null ? code : stockInfo.zqdm);
        PledgeRepurchaseUtils.fillPledgedDates(bean, PledgeRepurchaseUtils.loadHolidays(iniFile));
        List<HqPledgedItemBean> items = PledgeRepurchaseUtils.fillPledgedItems(
                PledgeRepurchaseUtils.loadPledgedItems(iniFile), stockInfo, bean);
        // Old rows are removed first so repeated updates do not stack.
        removeAllViews();
        for (HqPledgedItemBean item : items) {
            TextView row = new TextView(getContext());
            row.setPadding(20, 6, 20, 6);
            row.setTextColor(ThemeManager.getInstance().getColor(R.color.ql_text_main));
            // A null value shows as --.
            row.setText(item.name + "  " + (item.value == null ? "--" : item.value));
            addView(row);
        }
    }
}
