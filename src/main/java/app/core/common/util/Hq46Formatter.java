/*
 * Turns after-hours fixed-price trading statuses from quote replies 45 and 46 into validity checks
 * and display text. Statuses 0 to 2 are valid; any other value, a null bean or a reply without a
 * code shows as "----".
 */
package app.core.common.util;

import android.text.TextUtils;

import com.sellalia.common.bean.Hq45Bean;
import com.sellalia.common.bean.Hq46Bean;

/**
 * 科创板、创业板盘后固定价格交易状态（行情45、46）的判断与文字
 */
public class Hq46Formatter {

    /**
     * 状态文字：0 未开始，1 交易中，2 已结束，其他 "----"
     */
    private static String statusText(int status) {
        switch (status) {
            case 0:
                return "盘后交易未开始";
            case 1:
                return "盘后交易中";
            case 2:
                return "盘后交易已结束";
            default:
                return "----";
        }
    }

    /**
     * 行情45中该类股票所在市场的状态：科创板（证券类别 22）取市场 1，其余取市场 2（创业板）
     */
    private static int hq45Status(Hq45Bean bean, int zqlb) {
        if (bean == null) {
            // -1 lies outside 0..2, so a null bean reads as invalid and its text falls to the
            // default.
            return -1;
        }
        // Example: zqlb 22 with kcbStatus 1 gives 1, shown as 盘后交易中; any other zqlb reads
        // cybStatus instead.
        return zqlb == 22 ? bean.kcbStatus : bean.cybStatus;
    }

    public static boolean isHq45Valid(Hq45Bean bean, int zqlb) {
        int status = hq45Status(bean, zqlb);
        return status >= 0 && status <= 2;
    }

    public static String getHq45Status(Hq45Bean bean, int zqlb) {
        return statusText(hq45Status(bean, zqlb));
    }

    /**
     * 出错或没有该股票时的空应答
     */
    public static boolean isHq46Empty(Hq46Bean bean) {
        return bean == null || TextUtils.isEmpty(bean.zqdm);
    }

    public static boolean isHq46Valid(Hq46Bean bean) {
        // The emptiness check runs first, so a null bean is never dereferenced for its status.
        return !isHq46Empty(bean) && bean.status >= 0 && bean.status <= 2;
    }

    public static String getHq46Status(Hq46Bean bean) {
        return isHq46Valid(bean) ? statusText(bean.status) : "----";
    }
}
