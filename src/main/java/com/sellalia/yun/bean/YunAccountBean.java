/*
 * Request body that uploadAccount serializes with Gson; userName is never set there, and
 * stockAccountList starts empty so shareholder entries can be appended.
 */
package com.sellalia.yun.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 期权云单交易账户
 */
public class YunAccountBean {
    public String accountId;
    public int accountType;
    public String userName;
    public String password;
    public String jiguangPushId;
    public List<StockAccountListBean> stockAccountList = new ArrayList<>();

    public static class StockAccountListBean {
        public String stockAccount;
        public int exchange;
    }
}
