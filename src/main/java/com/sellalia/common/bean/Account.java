package com.sellalia.common.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地保存的交易账号（以 Gson 存入偏好设置，字段名即 JSON 键名；交易密码不存）
 */
public class Account {
    public String accName;                      //资金账号
    public transient String accPwd;                       //交易密码
    public List<Shares> lst = new ArrayList<>();  //股东账号列表
}
