package com.sellalia.common.bean;

/**
 * 自选合约（以 Gson 存为 zx_data，字段名即 JSON 键名）
 */
public class ZxStockInfo {
    public byte market;          //市场
    public String zqdm;          //代码
    public String name;          //名称
    public byte zqlb;            //证券类别
    public byte priceTimes;      //价格小数位数
    public String hytype;        //合约类型 C认购 P认沽
    public String kysl;          //可用数量
    public int kyslShowStyle;    //1 显示可用数量
    public int bdFlag = -1;      //备兑标志，-1 表示不对应持仓
    public int openType = -1;    //持仓类型 0权利 1义务，-1 表示不对应持仓
    public boolean isReSelect;   //是否重新选择
    public boolean remind;       //是否提醒
}
