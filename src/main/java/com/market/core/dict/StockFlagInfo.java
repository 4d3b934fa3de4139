package com.market.core.dict;

/**
 * 科创板、创业板代码字典中一只股票的标识
 */
public class StockFlagInfo {
    public String profitStatus;      //是否盈利：U 未盈利
    public String differenceStatus;  //投票权差异：W 存在差异
    public String registeredFlag;    //注册制：Y 是
    public String protocolFlag;      //协议控制架构：Y 是
}
