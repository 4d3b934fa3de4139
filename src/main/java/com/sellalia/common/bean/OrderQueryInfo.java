package com.sellalia.common.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * 委托 / 成交 / 行权查询结果中的一条
 */
public class OrderQueryInfo {
    public int market;              //交易市场
    public String scmc;             //市场名称
    public String gdzh;             //股东账号
    public String zqdm;             //证券代码
    public String hydm;             //合约代码
    public String hyName;           //合约名称
    public String hyType;           //合约类型
    public String hyTypeName;       //合约类型名称
    public int posType;             //持仓类型
    public float hynum;             //合约数量
    public String kysl;             //可用数量
    public String mmmc;             //买卖方向
    public String wtbh;             //委托编号
    public String wtrq;             //委托日期
    public String wtTime;           //委托时间
    public String wtNum;            //委托数量
    public String wtPrice;          //委托价格
    public int wtstart;             //委托状态
    public String wtztname;         //委托状态名称
    public int cdsl;                //撤单数量
    public String cjDate;           //成交日期
    public String cjTime;           //成交时间
    public String cjNum;            //成交数量
    public String cjPrice;          //成交价格
    public String cjje;             //成交金额
    public float cjjPrice;          //成交均价
    public float xqPrice;           //行权价格
    public String xqyk;             //行权盈亏
    public String fdyk;             //浮动盈亏
    public boolean isSelected;      //是否选中

    public Map<Integer, String> FiledList = new HashMap<>();  //显示字段：字段id -> 值
}
