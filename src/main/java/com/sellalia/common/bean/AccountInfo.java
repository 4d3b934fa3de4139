/*
 * Keeps the logged-in account's basic info, shareholder accounts and function list. Lookups by
 * market scan gdzhList in order and skip null entries; getMainAccount and getQqHyAccount share
 * findMainHolder, which prefers a holder flagged as main, while getAccount takes the first match
 * whatever its flag. Each lookup returns an empty string rather than null when nothing matches.
 */
package com.sellalia.common.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录成功后的交易账户信息（期权 qqAccountInfo、股票 gpAccountInfo 各一份）
 */
public class AccountInfo {
    public BasicInfo mBasicInfo = new BasicInfo();                  //基本信息
    public List<StockHolderInfo> gdzhList = new ArrayList<>();      //股东账号列表
    public List<FunctionInfo> gpFunctionList = new ArrayList<>();   //股票功能列表（适当性判断用）

    /**
     * 指定交易市场的主股东账号：优先取主账号标记的，没有则取该市场第一个，都没有返回 ""
     */
    public String getMainAccount(int market) {
        // With holders (market 1, A, not main), (market 2, B, main), (market 1, C, main), market 1
        // gives C, market 2 gives B and market 3 gives "".
        StockHolderInfo holder = findMainHolder(market);
        return holder == null ? "" : holder.gdzh;
    }

    /**
     * 指定交易市场的股东账号：按列表顺序取该市场第一个，没有返回 ""
     */
    public String getAccount(int market) {
        for (StockHolderInfo holder : gdzhList) {
            // With the same list as above, market 1 gives A here, because mainflag is not
            // consulted.
            if (holder != null && holder.jysc == market) {
                return holder.gdzh;
            }
        }
        return "";
    }

    /**
     * 指定交易市场的期权合约账户（取该市场主股东账号对应的合约账户），没有返回 ""
     */
    public String getQqHyAccount(int market) {
        StockHolderInfo holder = findMainHolder(market);
        // Looks only at the main holder found for the market, so "" comes back when that holder's
        // hyzh is null even if another holder of the market has one.
        return holder == null || holder.hyzh == null ? "" : holder.hyzh;
    }

    private StockHolderInfo findMainHolder(int market) {
        StockHolderInfo first = null;
        for (StockHolderInfo holder : gdzhList) {
            if (holder == null || holder.jysc != market) {
                continue;
            }
            // The first flagged holder wins at once; without one, the first holder of the market
            // seen in the scan is kept and returned.
            if (holder.mainflag) {
                return holder;
            }
            if (first == null) {
                first = holder;
            }
        }
        return first;
    }

    /**
     * 账户基本信息
     */
    public static class BasicInfo {
        public String ZJZH = "";              //资金账号
        public String PassWord = "";          //交易密码
        public String CommandPassWord;        //认证口令
        public int accountType;               //账号类型
        public int safeType;                  //认证方式
        public String loginType;              //"1" 需强制修改密码
        public String AccountHint;            //账户提示
        public String RiskInfo;               //风险揭示内容
        public String MutualInfo;             //风险揭示按钮 "code,label|..."
        public String MutualBJ;
        public String ForceRiskBJ;
        public String QQBIniURL;              //风险测评地址
        public String Compwdforcmodiflag;     //动态测评内容
        public String Confirmation;           //二次确认标记
        public String RiskMark;               //风险留痕内容
        public String LetterContentOne;       //告知书内容
        public String LetterContentTwo;
        public String HaveCheckBox;           //风险揭示标题
        public boolean ElecSign;              //是否需要电子签名
    }

    /**
     * 股东账号
     */
    public static class StockHolderInfo {
        public String gdzh;        //股东账号
        public int jysc;           //交易市场 1沪 2深
        public boolean mainflag;   //是否主账号
        public String hyzh;        //期权合约账户
    }

    /**
     * 功能号及其支持的买卖类别
     */
    public static class FunctionInfo {
        public int intFuncID;      //功能号
        /**
         * Defaults to an empty array, so an unfilled entry can be iterated without a null check.
         */
        public int[] bstypes = new int[0];  //买卖类别
    }
}
