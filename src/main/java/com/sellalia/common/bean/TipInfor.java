package com.sellalia.common.bean;

/**
 * 隐私协议弹窗中的一条协议（[PrivacyProtocol] menuN = 标题,详情页标题,是否网址,网址或文件名）
 */
public class TipInfor {
    public String title;            //协议标题
    public String detailPageTitle;  //详情页标题
    public boolean isUrl;           //urlOrFileName 是否为网址
    public String urlOrFileName;    //网址或本地文件名
    public boolean isChecked;       //是否已勾选
}
