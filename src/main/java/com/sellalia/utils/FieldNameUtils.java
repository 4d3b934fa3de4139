/*
 * Maps numeric quote field ids to the Chinese column titles used as table headers. The sparse
 * array is filled once in the static initializer, and getFieldName only reads it afterwards, so
 * lookups need no locking. Unknown or null ids give an empty string rather than null, so callers
 * can set the result directly as header text.
 */
package com.sellalia.utils;

import android.util.SparseArray;

/**
 * 行情字段 id 对应的列名（T型报价、合约比价的表头及字段管理）
 */
public class FieldNameUtils {

    /**
     * SparseArray keyed by int avoids boxing, and the ids have gaps such as 9, 11 and 13. Two ids,
     * 160 and 501, share one title, so a title cannot be mapped back to a single id.
     */
    private static final SparseArray<String> NAMES = new SparseArray<>();

    static {
        NAMES.put(2, "开盘");
        NAMES.put(3, "最高");
        NAMES.put(4, "最低");
        NAMES.put(5, "最新");
        NAMES.put(6, "总量");
        NAMES.put(7, "总额");
        NAMES.put(8, "现手");
        NAMES.put(10, "代码");
        NAMES.put(12, "名称");
        NAMES.put(14, "量比");
        NAMES.put(15, "换手");
        NAMES.put(16, "市盈率");
        NAMES.put(17, "涨跌");
        NAMES.put(18, "均价");
        NAMES.put(23, "涨幅");
        NAMES.put(24, "振幅");
        NAMES.put(25, "市净率");
        NAMES.put(26, "5分钟涨幅");
        NAMES.put(40, "委比");
        NAMES.put(46, "强弱度");
        NAMES.put(62, "内盘");
        NAMES.put(70, "涨停价");
        NAMES.put(71, "跌停价");
        NAMES.put(72, "买价");
        NAMES.put(73, "卖价");
        NAMES.put(75, "外盘");
        NAMES.put(80, "流通股本");
        NAMES.put(83, "总股本");
        NAMES.put(84, "流通市值");
        NAMES.put(85, "总市值");
        NAMES.put(160, "持仓量");
        NAMES.put(163, "昨结算");
        NAMES.put(171, "理论价格");
        NAMES.put(172, "Delta");
        NAMES.put(173, "Gamma");
        NAMES.put(174, "Vega");
        NAMES.put(175, "Theta");
        NAMES.put(176, "Rho");
        NAMES.put(177, "溢价率");
        NAMES.put(178, "内在价值");
        NAMES.put(179, "时间价值");
        NAMES.put(180, "杠杆比率");
        NAMES.put(181, "真实杠杆");
        NAMES.put(182, "虚实度");
        NAMES.put(183, "隐含波动率");
        NAMES.put(189, "到期日");
        NAMES.put(501, "持仓量");
        NAMES.put(502, "日增仓");
        NAMES.put(503, "今结算");
        NAMES.put(504, "昨持仓");
        NAMES.put(505, "开仓");
        NAMES.put(506, "平仓");
    }

    /**
     * 字段 id 的列名，未知的 id 为 ""
     */
    public static String getFieldName(Integer fieldId) {
        // The null check is needed because unboxing a null Integer for the int-keyed lookup would
        // throw.
        if (fieldId == null) {
            return "";
        }
        return NAMES.get(fieldId, "");
    }
}
