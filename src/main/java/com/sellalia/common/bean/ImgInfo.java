/*
 * Pairs an icon resource id with a menu label for one entry of an icon menu.
 */
package com.sellalia.common.bean;

/**
 * 带图标的菜单项
 */
public class ImgInfo {
    public int resId;      //图标资源id
    public String label;   //菜单名称

    public ImgInfo(int resId, String label) {
        this.resId = resId;
        this.label = label;
    }
}
