/*
 * Holds the second-level menu setup of the trend page: tab titles as both a list and an array, the
 * fragment for each tab, whether a T-quote tab exists and where it sits, and flags for which views
 * are shown.
 */
package com.sellalia.common.bean;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 走势页二级菜单配置（行情配置中的"…二级菜单"节）
 */
public class SecondIndexBean {
    public List<String> mIndexTitleList = new ArrayList<>();     //标签标题
    /**
     * Nothing in this class keeps this array in step with mIndexTitleList.
     */
    public String[] mIndexTitles;                                //标签标题数组
    public List<Fragment> mIndexFragments = new ArrayList<>();   //标签页
    public boolean isContainTxbj;                                //是否含T型报价页
    public int indexTxbj;                                        //T型报价页的位置

    //showview 中各项是否显示
    public boolean isShowIndexView;
    public boolean isShowWarningView;
    public boolean isShowQucikOrderView;
    public boolean isShowHeadView;
    public boolean isShowFiveView;
    public boolean isShowTenView;
    public boolean isShowHeadUsView;
    public boolean isShowUsDetailView;
    public boolean isShowHkSpecialView;
    public boolean isShowOptionHeadView;
}
