package com.sellalia.utils;

/**
 * 图标资源ID
 */
public class IconResources {

    public final static int[] levelIconIds = new int[]{2131230879,
            2131230883, 2131230861,
            2131230881, 2131230867};

    public final static int[] trendIconIds = new int[]{
            2131230869, 2131230871, 2131230877, 2131230873, 2131230875};


    public final static int[] tabIconIds = new int[]{
            2131558652, 2131558653,
            2131558654, 2131558655};
}
