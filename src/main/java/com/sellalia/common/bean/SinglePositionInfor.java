/*
 * Pairs the chosen leg of a combination position with its group, so that both can be serialized
 * together and handed to the single-leg order page.
 */
package com.sellalia.common.bean;

/**
 * 组合持仓中选中平仓的一腿及其组合（以 Gson 存为 singlepositioninfor 传给单腿下单页）
 */
public class SinglePositionInfor {
    public ZxStockInfo mZxStockInfo;
    public GroupPositionInfo mGroupPositionInfo;

    public SinglePositionInfor(ZxStockInfo zxStockInfo, GroupPositionInfo groupPositionInfo) {
        this.mZxStockInfo = zxStockInfo;
        this.mGroupPositionInfo = groupPositionInfo;
    }
}
