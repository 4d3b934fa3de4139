/*
 * Helpers for the intraday trend chart. setTrendLabel writes the top-left label from the latest
 * TrendInfo. setDefaultDrawInfo passes codes 1 and 2 to the lower view. calcTrendEma smooths a
 * series exponentially, returning it rounded to two decimals and writing each value back into the
 * TrendInfo at the same position.
 */
package com.sellalia.utils;

import android.text.TextUtils;
import android.widget.TextView;

import com.sellalia.common.bean.TrendData;
import com.sellalia.common.bean.TrendInfo;
import com.sellalia.common.view.TrendDownView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 分时图界面工具类
 */
public class TrendViewUtils {

    /**
     * 显示左上角标签数据
     *
     * @param textView
     * @param type     显示的类型
     * @param isConfig 为false且已有标签文字时不更新
     * @param trendData
     */
    public static void setTrendLabel(TextView textView, int type, boolean isConfig, TrendData trendData, int mTZSTheams_Label, int mTZSTheams_LabelArrow) {

        // 非强制设置且已有标签时不覆盖
        if (!isConfig && !TextUtils.isEmpty(textView.getText().toString())) {
            return;
        }

        // When there is no data, the existing label text is left unchanged.
        if (trendData == null || trendData.mTrendInfos.size() == 0) {
            return;
        }

        // The last entry holds the most recent point.
        TrendInfo trendInfo = trendData.mTrendInfos
                .get(trendData.mTrendInfos.size() - 1);
        StringBuilder builder = new StringBuilder();
        switch (type) {
            case 1:
                builder.append("成交量");
                break;
            case 2:
                builder.append("金额");
                break;
            case 3:
                builder.append("量比:");
                builder.append(NumberFormatter.formatNumber((float) trendInfo.lb, 4, 2));
                break;
            case 4:
                builder.append("分时主力:");
                builder.append(trendInfo.ZLDX_DDX);
                break;
            // An unknown type produces empty text, which clears the label.
            default:
                break;
        }
        textView.setText(builder.toString());

    }

    //默认显示的标签
    public static void setDefaultDrawInfo(TrendDownView trendDownView) {

        List<Integer> priceLabelList = new ArrayList<>();
        priceLabelList.add(1);
        priceLabelList.add(2);

        trendDownView.setDrawInfo(priceLabelList);

    }

    /**
     * @param trendData
     * @param eSourceData 要计算的数据
     * @param num
     * @return
     */
    public static List<Double> calcTrendEma(List<TrendInfo> trendData, List<Double> eSourceData, int num) {

        List<Double> eBlock = new ArrayList<>();

        double ss = 0.00d;
        int radix = 2;

        // A null or empty source, num <= 0 or a null trendData returns an empty list and writes
        // nothing back.
        if (eSourceData == null || eSourceData.size() == 0) {
            return eBlock;
        }

        if (num <= 0)
            return eBlock;

        if (trendData == null || eSourceData.size() == 0)
            return eBlock;

        int i = 0;
        for (Double hbr : eSourceData) {

            // Each step moves ss toward the new value by (x - ss)*2, divided by num+1 through
            // NumberFormatter.divide. The running ss stays unrounded; only the stored copy is
            // rounded.
            if (i > 0) {
                double cc = 0.00;
                cc = (hbr - ss) * 2.00;
                cc = NumberFormatter.divide(cc, num + 1, radix);
                ss += cc;
            } else
                ss = hbr;

            // Rounds half-up to two decimals, so 12.3456 is stored as 12.35.
            BigDecimal bigDecimal = new BigDecimal(ss);
            double var = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            eBlock.add(var);

            // 将计算结果写回对应的TrendInfo
            trendData.get(i).ZLDX_DDX = eBlock.get(i);
            i++;
        }
        Logger.logInfo("EMA:" + eBlock.size());

        return eBlock;
    }


}
