package com.sellalia.login;

/**
 * 统一登录入口：未登录时推送点击进入此页，按券商打开期权交易登录（同 LoginForQQActivity），
 * 登录页关闭时随之关闭。
 */
public class QLLoginForAllActivity extends LoginForQQActivity {
}
