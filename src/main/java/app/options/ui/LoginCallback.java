/*
 * Receives the options SDK's trade-login result for one token request. On success it opens the
 * page chosen by the feature code held in its LoginTokenCallback, then starts a
 * DelayedTradeRefreshThread to switch the fragment to its logged-in views. On failure it shows the
 * message and restores the login views.
 */
package app.options.ui;

import com.sellalia.common.app.QLOptionsSDK;

class LoginCallback implements QLOptionsSDK.QqTradeLoginListener {

    LoginTokenCallback tokenCallback;

    LoginCallback(LoginTokenCallback tokenCallback) {
        this.tokenCallback = tokenCallback;
    }

    @Override
    public void onSuccess() {
        int feature = tokenCallback.feature;
        // Feature codes are the values passed to requestTokenThenOpen, and each maps to the
        // openFeature id the same entry opens when already logged in. For example, code 3 from the
        // 下单 grid item opens id 1. Code 0 only refreshes the login state, and an unknown code
        // opens nothing.
        if (feature == 0) {
            tokenCallback.fragment.refreshLoginState();
        }else if (feature == 1) {
            tokenCallback.fragment.dispatchFeature(13);
        } else if (feature == 2) {
            tokenCallback.fragment.dispatchFeature(11);
        } else if (feature == 3) {
            tokenCallback.fragment.dispatchFeature(1);

        } else if (feature == 4) {
            tokenCallback.fragment.dispatchFeature(2);

        } else if (feature == 5) {
            tokenCallback.fragment.dispatchFeature(3);

        } else if (feature == 6) {
            tokenCallback.fragment.dispatchFeature(4);

        } else if (feature == 7) {
            tokenCallback.fragment.dispatchFeature(5);

        } else if (feature == 8) {
            tokenCallback.fragment.dispatchFeature(6);

        } else if (feature == 9) {
            tokenCallback.fragment.dispatchFeature(7);

        } else if (feature == 10) {
            tokenCallback.fragment.dispatchFeature(10);
        }
        new DelayedTradeRefreshThread(this).start();
    }

    @Override
    public void onFail(String message) {
        tokenCallback.fragment.showMessage("登录期权交易失败:" + message);
        tokenCallback.fragment.updateLoginViews(false);
    }
}
