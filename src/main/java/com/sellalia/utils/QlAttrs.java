package com.sellalia.utils;

import android.util.AttributeSet;

public class QlAttrs {
    private static final String QLRES = "http://schemas.android.com/android/qlres";

    /**
     * 得到浮点数据
     *
     * @param attrs   attrs
     * @param name    name
     * @param defalut defalut
     */
    public static float getFloatAttr(AttributeSet attrs, String name, float defalut) {
        return attrs.getAttributeFloatValue(QLRES, name, defalut);
    }

    /**
     * 得到整型数据
     *
     * @param attrs   attrs
     * @param name    name
     * @param defalut defalut
     */
    public static int getIntAttr(AttributeSet attrs, String name, int defalut) {
        return attrs.getAttributeIntValue(QLRES, name, defalut);
    }

    /**
     * 得到布尔型数据，默认值为true
     *
     * @param attrs attrs
     * @param name  name
     */
    public static boolean getBooleanAttrOrTrue(AttributeSet attrs, String name) {
        return QlAttrs.getBooleanAttr(attrs, name, true);
    }

    /**
     * 得到布尔型数据
     *
     * @param attrs   attrs
     * @param name    name
     * @param defalut defalut
     */
    public static boolean getBooleanAttr(AttributeSet attrs, String name, boolean defalut) {
        return attrs.getAttributeBooleanValue(QLRES, name, defalut);
    }

    /**
     * 得到资源索引数据
     *
     * @param attrs   attrs
     * @param name    name
     * @param defalut defalut
     */
    public static int getResourceAttr(AttributeSet attrs, String name, int defalut) {
        return attrs.getAttributeResourceValue(QLRES, name, defalut);
    }
}
