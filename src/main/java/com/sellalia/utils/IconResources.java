/*
 * Holds three static arrays of resource IDs that are picked by position. trendIconIds uses
 * R.drawable references, and the other two arrays store literal integer IDs.
 */
package com.sellalia.utils;

import com.lczq.qqb.fz.R;

/**
 * 图标资源ID
 */
public class IconResources {

    public final static int[] levelIconIds = new int[]{2131230879,
            2131230883, 2131230861,
            2131230881, 2131230867};

    /**
     * Order: quote, minute, trend, kline, order.
     */
    public final static int[] trendIconIds = new int[]{
            R.drawable.sub_tab_quote, R.drawable.sub_tab_minute, R.drawable.sub_tab_trend, R.drawable.sub_tab_kline, R.drawable.sub_tab_order};


    public final static int[] tabIconIds = new int[]{
            2131558652, 2131558653,
            2131558654, 2131558655};
}
