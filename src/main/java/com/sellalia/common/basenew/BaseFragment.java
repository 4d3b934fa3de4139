/*
 * Base class for the app's fragments, built around template hooks. onCreate styles the status bar
 * through ImmersionBar and then calls initData. onCreateView inflates the getLayoutId layout into
 * rootView, sets app, and only then calls initViews and initListeners, so those hooks can rely on
 * rootView. onPause hides the soft keyboard and onDestroy closes any loading dialog. Subclasses
 * supply the layout id, the three init hooks and showErrorMessage from MessageHandler.
 */
package com.sellalia.common.basenew;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import com.gyf.immersionbar.ImmersionBar;
import com.lczq.qqb.fz.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.utils.LoadingDialog;
import com.sellalia.utils.ScreenUtils;

public abstract class BaseFragment extends Fragment implements MessageHandler {
    /**
     * Null until onCreateView inflates the layout; it is set before initViews runs.
     */
    protected View rootView;
    protected QlMobileApp app;

    /**
     * Public so subclasses can show their own dialog; dismissLoadingDialog closes it and sets it
     * back to null.
     */
    public LoadingDialog loadingDialog;

    private void initContext() {
        app = QlMobileApp.getInstance();
        Context context = getActivity();
        int screenWidth = ScreenUtils.getScreenWidth(getActivity());
        int screenHeight = ScreenUtils.getScreenHeight(getActivity());
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QlMobileApp.getInstance().mConfigInfo.getAppType();
        initStatusBar();
        //初始化数据
        initData();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching it here as well would give it a parent twice.
        rootView = inflater.inflate(getLayoutId(), container, false);
        initContext();
        //设置子类视图
        initViews();
        //设置监听
        initListeners();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissLoadingDialog(); // 关闭加载框
    }

    @Override
    public void onPause() {
        super.onPause();
        //隐藏键盘
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    //关闭加载框
    public void dismissLoadingDialog() {
        // Cancel, dismiss and then null, so later calls, including the one from onDestroy, do
        // nothing; any exception from a dialog whose window is gone is printed and swallowed.
        try {
            if (loadingDialog != null) {
                loadingDialog.cancel();
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //布局资源 id
    public abstract int getLayoutId();

    //初始化数据
    protected abstract void initData();

    //初始化子类的view
    public abstract void initViews();

    //初始化子类的监听
    public abstract void initListeners();

    //初始化状态栏
    public void initStatusBar() {
        try {

            ImmersionBar immersionBar = ImmersionBar.with(this);
            immersionBar.statusBarColor(R.color.ql_title_bg);
            // Only the exact string "true" gives white status bar text; any other value gives dark
            // text, and a failed lookup lands in the catch with the bar left unstyled.
            if (TextUtils.equals(getResources().getString(R.string.ql_statusbar_text_is_white), "true")) {
                //状态栏文字为白色
                immersionBar.statusBarDarkFont(false);
            } else {
                //状态栏文字非白色
                immersionBar.statusBarDarkFont(true);
            }
            immersionBar.fitsSystemWindows(true);
            immersionBar.init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Default does nothing; subclasses that receive messages override it.
     */
    @Override
    public void handlerMsg(Message msg) {

    }
}
