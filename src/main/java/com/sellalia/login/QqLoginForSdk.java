package com.sellalia.login;

/**
 * SDK 方式的期权交易登录（以宿主应用的 token 登录，见 QQTradeLoginPresenter）。QLOptionsSDK 只声明了
 * 这个类型的字段，代码中没有用到它的成员。
 */
public class QqLoginForSdk {
}
