package com.sellalia.common.app;

import android.content.Context;

/**
 * 宿主应用提供 token：SDK 需要登录期权交易时调用，isRefreshToken 为 true 时要新的 token，
 * 取到后经 callBack 交回。
 */
public interface QLOptionsSDKGetTokenLisener {
    void getToken(Context context, boolean isRefreshToken, GetTokenCallBack callBack);
}
