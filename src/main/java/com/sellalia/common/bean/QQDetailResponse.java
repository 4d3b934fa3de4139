package com.sellalia.common.bean;

/**
 * 一笔成交明细（请求应答中 timeHms、price 为与上一笔的差值）
 */
public class QQDetailResponse implements Cloneable {
    public int timeHms;       //时间
    public int price;         //价格
    public long realVol;      //现手
    public long volume_g;     //成交量
    public long cangcha;      //仓差
    public int zd;            //涨跌
    public byte xz;           //性质
    public int flag;          //0 外盘 1 内盘
    public boolean isPush;    //是否为推送数据

    @Override
    public QQDetailResponse clone() {
        try {
            return (QQDetailResponse) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
