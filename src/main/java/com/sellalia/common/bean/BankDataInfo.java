package com.sellalia.common.bean;

/**
 * 存管银行
 */
public class BankDataInfo {
    public String yhname;   //银行名称
    public int yzqzjbz;     //银证转账资金密码标志 0不需要 1资金密码 2交易密码
    public int yzqyhbz;     //银证转账银行密码标志 0不需要 1查询密码 2取款密码
}
