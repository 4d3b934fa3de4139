/*
 * The futures login page. The presenter takes the login request from it, then drives progress,
 * error and navigation.
 */
package core.module.futures.trade.view;

import app.orderquery.request.OrderCancelRequest;

/**
 * 期货交易登录页：LoginPresenter 从它取登录请求，并让它显示进度、错误或进入期货主页。
 */
public interface LoginView {

    void showLoginProgress();

    void dismissLoading();

    void showError(String message);

    void navigateToMain();

    OrderCancelRequest buildLoginRequest();
}
