/*
 * A single-method callback through which the host hands a token back to the SDK.
 */
package com.sellalia.common.app;

/**
 * 宿主应用交回 token（空串表示没有取到）。
 */
public interface GetTokenCallBack {
    void tokenCallBack(String token);
}
