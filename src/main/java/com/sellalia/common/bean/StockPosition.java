package com.sellalia.common.bean;

/**
 * 股票持仓及资金
 */
public class StockPosition {
    public String Account;    //股东账号
    public int Scdm;          //市场代码
    public String Zqdm;       //证券代码
    public String Name;       //证券名称
    public int HaveNum;       //股份余额
    public int Kyye;          //可用余额
    public String Cbj;        //成本价
    public String Ccjj;       //持仓均价
    public String Zxj;        //最新价
    public String cjsz;       //参考市值
    public String totalloss;  //盈亏
    public String totallbl;   //盈亏比例
    public String fdyk = "";  //浮动盈亏

    //资金
    public String zzc = "";   //总资产
    public String zyk = "";   //总盈亏
    public String zsz = "";   //总市值
    public String kqzj = "";  //可取资金
    public String kyzj = "";  //可用资金
}
