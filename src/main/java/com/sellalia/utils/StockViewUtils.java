/*
 * Helpers for stock views. Type codes 1 and 18 map to the hu icon, and 2 and 19 to the sheng icon;
 * every other code has no icon. The icon is placed on an ImageView or as a TextView compound
 * drawable. Further helpers test the market type in the global config for futures or options
 * markets, and compute an option's time value from its price fields.
 */
package com.sellalia.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lczq.qqb.fz.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.StockInfo;

/**
 * Description:股票界面工具类
 */
public class StockViewUtils {

    /**
     * 设置ImageView的图标，无对应图标时隐藏
     *
     * @param context
     * @param iv
     * @param type
     */
    public static void setImageByType(Context context, ImageView iv, int type) {
        // Making the view visible first lets a view hidden earlier reappear once an icon exists.
        // When there is no icon, the null drawable also clears the old image.
        iv.setVisibility(View.VISIBLE);
        Drawable drawable = getIconDrawable(context, type);
        if (drawable == null) {
            iv.setVisibility(View.GONE);
        }
        iv.setImageDrawable(drawable);
    }

    /**
     * 是否是期货市场
     *
     * @return
     */
    public static boolean isFuturesMarket() {
        // Reads the market from the app-wide config, so the answer depends on the configured
        // market, not on any one stock.
        int market = QlMobileApp.getInstance().mConfigInfo.getMarketType();
        if (market == 13
                || market == 3002
                || market == 3001
                || market == 3003
                || market == 9) {
            return true;
        }
        return false;
    }

    /**
     * 设置TextView左侧图标
     *
     * @param context
     * @param tv
     * @param type
     */
    public static void setTextCompoundIcon(Context context, TextView tv, int type) {
        // Draws an 18dp square icon on the left side, with 5 px of padding between the icon and
        // the text.
        setTextCompoundIconByGravity(context, tv, type, dpToPx(18), dpToPx(18), 0);// 设置左侧图标
        tv.setCompoundDrawablePadding(5);
    }

    private static int dpToPx(int dp) {
        float density = QlMobileApp.getInstance().getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel; for example, 18dp at density 2.75 gives 49.5 +
        // 0.5, which becomes 50.
        return (int) ((dp * density) + 0.5);
    }

    /**
     * 为TextView左/上/右/下增加图标
     *
     * @param context
     * @param textView TextView
     * @param type     图标类型
     * @param width    图标宽度
     * @param height   图标高度
     * @param gravity  位置：0-左，1-上，2-右，3-下
     */
    private static void setTextCompoundIconByGravity(Context context,
                                                     TextView textView, int type, int width, int height, int gravity) {
        Drawable mDrawable = getIconDrawable(context, type);
        if (mDrawable != null) {
            // The left edge sits at 5, so the drawn width is width-5. For example, 18dp at density
            // 3 gives bounds from 5 to 54, which is 49 px wide.
            mDrawable.setBounds(5, 0, width, height);
            switch (gravity) {
                case 0:
                    textView.setCompoundDrawables(mDrawable, null, null, null);
                    break;
                case 1:
                    textView.setCompoundDrawables(null, mDrawable, null, null);
                    break;
                case 2:
                    textView.setCompoundDrawables(null, null, mDrawable, null);
                    break;
                case 3:
                    textView.setCompoundDrawables(null, null, null, mDrawable);
                    break;
                default:
                    break;
            }
        } else {
            // Clears all four compound drawables, so an icon set earlier on any side is removed.
            textView.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * 根据类型获得图标Drawable
     *
     * @param context
     * @param type
     * @return
     */
    private static Drawable getIconDrawable(Context context, int type) {
        Drawable drawable = null;
        // Only types 1, 18, 2 and 19 get an icon; every other type returns null.
        if (type == 1 || type == 18) {
            drawable = context.getResources().getDrawable(R.mipmap.hu);
        } else if (type == 2
                || type == 19) {
            drawable = context.getResources().getDrawable(R.mipmap.sheng);
        }
        return drawable;
    }

    /**
     * 是否是期权市场
     */
    public static boolean isOptionMarket() {
        int market = QlMobileApp.getInstance().mConfigInfo.getMarketType();
        if (market == 45
                || market == 49
                || market == 85
                || market == 34 || market == 31) {
            return true;
        }
        return false;
    }


    public static void setEnabled(boolean enabled) {
    }

    /**
     * 获得时间值
     *
     * @param stockInfo StockInfo
     * @return
     */
    public static int getTimeValue(StockInfo stockInfo) {
        // Price fallback order: first the current price, then the midpoint of best bid and best
        // ask, then whichever of them is positive, then ZRJSJ. For example, now=0, buy1=100 and
        // sell1=103 give 203/2 = 101 by integer division. The order book arrays must have at least
        // one entry.
        int qqPrice = stockInfo.now;
        if (qqPrice == 0) {
            // 如果现价为0，就取对应买一、卖一的平均值为现价
            int buy1 = stockInfo.buyprice[0];
            int sell1 = stockInfo.sellprice[0];
            if (buy1 > 0 && sell1 > 0) {
                qqPrice = (buy1 + sell1) / 2;
            } else if (buy1 > 0) {
                qqPrice = buy1;
            } else if (sell1 > 0) {
                qqPrice = sell1;
            } else {
                qqPrice = stockInfo.ZRJSJ;
            }
        }
        // The time value is the price minus inValue and can be negative.
        int timeValue = qqPrice - stockInfo.inValue;
        Log.i("getTimeValue", "getTimeValue>>>timeValue:" + timeValue + ",qqPrice:" + qqPrice);
        return timeValue;
    }

    /**
     * 类型是否为18或19
     *
     * @param type
     * @return
     */
    public static boolean isSpecialType(int type) {
        if (type == 18 || type == 19) {
            return true;
        }
        return false;
    }

    /**
     * 类型为18或19，且模式为3、4或5
     *
     * @param stockType 类型
     * @param mode      模式
     * @return
     */
    public static boolean isPriceMode(int stockType, int mode) {
        // Returns true only for types 18 and 19 with mode 3, 4 or 5.
        if (isSpecialType(stockType)) {
            if (mode == 3
                    || mode == 4
                    || mode == 5) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    public static void setMarketIcon(Context context, TextView tv, int type) {
        // Does the same work as setTextCompoundIcon.
        setTextCompoundIcon(context, tv, type);
    }

    public static void setMarketLabel(Context context, TextView tv, int type) {
        // Does the same work as setTextCompoundIcon.
        setTextCompoundIcon(context, tv, type);
    }
}
