/*
 * Holds only the fields the older format saved; bdFlag and openType default to -1, meaning the
 * entry matches no position.
 */
package com.sellalia.common.bean;

/**
 * 旧版本保存的自选合约格式，zx_data 按当前格式解析失败时用它读出后逐项转成 ZxStockInfo
 */
public class ZxStockInfoOld {
    public byte market;
    public String zqdm;
    public String name;
    public String hytype;
    public int bdFlag = -1;
    public int openType = -1;
    public boolean isReSelect;
    public boolean remind;
}
