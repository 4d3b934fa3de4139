/*
 * Receives the token from the options SDK and stores it in the SDK. With a non-empty token it
 * shows the fragment's login progress and starts the trade login with a LoginCallback carrying
 * this fragment and feature code. An empty or null token only shows a failure message.
 */
package app.options.ui;

import android.text.TextUtils;

import com.sellalia.common.app.GetTokenCallBack;
import com.sellalia.common.app.QLOptionsSDK;

class LoginTokenCallback implements GetTokenCallBack {

    TradeHomeFragment fragment;
    int feature;

    LoginTokenCallback(TradeHomeFragment fragment, int feature) {
        this.fragment = fragment;
        this.feature = feature;
    }

    @Override
    public void tokenCallBack(String token) {
        QLOptionsSDK.getInstance().setTokenValue(token);
        if (!TextUtils.isEmpty(token)) {
            fragment.showLoginProgress();
            QLOptionsSDK.getInstance().initQQtradeLoginForHuarong(fragment.context, new LoginCallback(this));
        } else {
            fragment.showMessage("登录期权交易失败:" + "无token值");
        }
    }
}
