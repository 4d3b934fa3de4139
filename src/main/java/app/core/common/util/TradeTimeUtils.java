/*
 * Static checks for after-hours fixed-price trading: one compares an HHmmss time held as an int
 * with the close, the other maps status codes to text.
 */
package app.core.common.util;

/**
 * 科创板、创业板盘后固定价格交易的时段判断。status 为行情中的盘后交易状态
 * （0 未开始、1 交易中、2 已结束），hqtime 为行情时间 HHmmss。
 */
public class TradeTimeUtils {

    /** 连续竞价收盘时间 15:00:00 */
    private static final int CLOSE_TIME = 150000;

    /**
     * 盘后固定价格交易进行中：连续竞价已收盘且状态为交易中
     */
    public static boolean isAuctionTime(int hqtime, int status) {
        // Both conditions must hold: 150500 with status 1 is true, but 145959 with status 1, or
        // 150500 with status 2, is false.
        return status == 1 && hqtime >= CLOSE_TIME;
    }

    /**
     * 盘后交易状态的文字
     */
    public static String getStatusText(int status) {
        switch (status) {
            case 0:
                return "盘后未开始";
            case 1:
                return "盘后交易中";
            case 2:
                return "盘后已结束";
            default:
                return "- - - -";
        }
    }
}
