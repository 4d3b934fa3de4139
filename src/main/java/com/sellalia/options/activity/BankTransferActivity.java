package com.sellalia.options.activity;

/**
 * 期权登录页登录后（fromPage 6）打开的银证转账，即期权银证转账页。
 */
public class BankTransferActivity extends QQTransferActivity {
}
