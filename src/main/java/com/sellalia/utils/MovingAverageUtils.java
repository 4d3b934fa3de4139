/*
 * Computes averages for chart lines. calcMovingAverages builds simple moving averages of closes
 * for a visible window of bars. The three smoothing methods overwrite an array in place with an
 * exponential moving average: one for floats, one for floats scaled down by a power of ten, and
 * one for long values using integer rounding.
 */
package com.sellalia.utils;

import com.sellalia.common.bean.KLineInfo;
import com.sellalia.common.bean.KLineMA;

import java.util.ArrayList;
import java.util.List;

public final class MovingAverageUtils {

    /**
     * @Description: 计算相应周期内的均线值
     */
    public static List<KLineMA> calcMovingAverages(List<KLineInfo> klines, int num, int index, int drawnum) {
        // Returns one KLineMA per bar from index to index+drawnum-1, stopping early at the end of
        // klines. A null list gives an empty result.
        List<KLineMA> MAList = new ArrayList<>();
        if (klines == null)
            return MAList;

        int MASum = 0;
        int MAVal = 0;
        int i = -1;

        for (i = index; i < index + drawnum; i++) {
            if (i >= klines.size())
                break;

            KLineMA ma = new KLineMA();
            MASum = 0;

            // Before num bars exist, only the first i+1 closes are summed, yet the sum is still
            // divided by num, and the point is marked hidden. For example, with num=5 and i=1,
            // closes 10 and 20 give 30/5 = 6.
            if (i < num - 1) {
                for (int j = 0; j <= i; j++)
                    MASum += klines.get(j).close;
                ma.isShow = (false);
            } else {
                for (int j = i - (num - 1); j <= i; j++)
                    MASum += klines.get(j).close;
                ma.isShow = (true);
            }
            // Integer division truncates, so 51/5 gives 10; num = 0 throws ArithmeticException.
            MAVal = MASum / num;

            ma.MA = (MAVal);
            MAList.add(ma);
        }

        Logger.logInfo("MAList size:" + MAList.size());
        return MAList;
    }

    /**
     * 计算EMA均线
     *
     * @param emaVals 要计算的数值
     * @param num     这个参数应该为N+1
     */
    public static void calcEma(float emaVals[], int arrayLen, int num) {
        // The recurrence is ema = (2*x + (num-1)*ema)/(num+1), seeded with the first value. For
        // example, num=3 with values 10 and 20 gives 10, then (40+20)/4 = 15.
        float ema = 0;
        float near = num;

        for (int i = 0; i < arrayLen; i++) {
            if (i > 0) {
                float cur = (2 * emaVals[i]);
                cur /= (near + 1);

                ema *= (near - 1);
                ema /= (near + 1);
                ema += cur;
            } else {
                ema = emaVals[i];
            }
            emaVals[i] = ema;
        }
    }

    /**
     * 计算EMA均线时，因数值太大，超过精度范围所以进行缩小数值
     *
     * @param emaVals  要计算的数值
     * @param num      这个参数应该为N+1
     * @param maxValue 缩小倍数为10的maxValue次方
     */
    public static void smoothWithScale(float emaVals[], int arrayLen, int num, int maxValue) {
        double ema = 0;
        double near = num;
        // Uses the calcEma recurrence, computed in double, but divides each input by 10^maxValue,
        // so every output is the average shrunk by that factor before being narrowed back to
        // float.
        double scale = Math.pow(10, maxValue);

        for (int i = 0; i < arrayLen; i++) {
            if (i > 0) {
                double cur = (2 * emaVals[i]);
                cur /= (scale * (near + 1));

                ema *= (near - 1);
                ema /= (near + 1);
                ema += cur;
            } else {
                ema = (emaVals[i] / scale);
            }
            emaVals[i] = Double.valueOf(ema).floatValue();
        }
        System.out.print("------------------------------");
    }

    /**
     * @param emaVals
     * @param arrayLen
     * @param num      这个参数应该为N+1
     * @param bs       smoothing factor
     */
    public static void smoothLongValues(long emaVals[], int arrayLen, int num, int bs) {
        // Returns early when bs >= num. Otherwise each value is weighted bs/num against the
        // running value (num-bs)/num. Adding num/2 rounds to the nearest whole number. For
        // example, num=3, bs=1, ss=10 and x=20 give (20+20+1)/3 = 13. emaVals[0] stays unchanged.
        if (bs >= num)
            return;

        int i = 0;
        long ss = emaVals[0];
        for (i = 1; i < arrayLen; i++) {
            ss = (ss * (num - bs) + emaVals[i] * bs + num / 2) / num;
            emaVals[i] = ss;
        }
    }
}
