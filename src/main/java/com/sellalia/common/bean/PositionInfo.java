package com.sellalia.common.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * 持仓（期权持仓，股票持仓也借用其中一部分字段）
 */
public class PositionInfo {
    public int tradeMarket;         //交易市场
    public String gdzh;             //股东账号
    public String hydm;             //合约代码
    public String hyName;           //合约名称
    public String hyType;           //合约类型 C认购 P认沽
    public String contractID;       //合约编码
    public String zqdm;             //标的代码
    public String zqmc;             //标的名称
    public int type;                //持仓类型 0权利 1义务
    public String typeName;         //持仓类型名称
    public int bdFlag;              //备兑标志 1备兑
    public String bdName;           //备兑类型
    public String bdNum;            //备兑数量
    public String num;              //持仓数量
    public String kysl;             //可用数量
    public String sjcc;             //实际持仓
    public String CBJ;              //成本价
    public String buyCb;            //买入成本
    public String ccjj;             //持仓均价
    public String nowPrice;         //现价
    public String xj;               //现价（股票）
    public String buyPrice;         //买价
    public String sellPrice;        //卖价
    public String zrjsjPrice;       //昨结算价
    public String xqj;              //行权价
    public int unit;                //合约单位
    public String dqDate;           //到期日
    public int dqDays;              //剩余天数
    public String bzj;              //保证金
    public String dwbzj;            //单位保证金
    public String fdyk;             //浮动盈亏
    public String oneItemFdyk;      //单张浮动盈亏
    public String drpcyk;           //当日平仓盈亏
    public String ljpcyk;           //累计平仓盈亏
    public String xqyk;             //行权盈亏
    public String cjsz;             //参考市值
    public String totalloss;        //盈亏
    public String totallbl;         //盈亏比例
    public int HaveNum;             //股份余额
    public int Balance;             //可用余额
    public boolean isHasPosition;   //是否有持仓
    public boolean isSelected;      //是否选中

    public Map<Integer, String> reponseValues = new HashMap<>();  //应答字段：字段id -> 值
}
