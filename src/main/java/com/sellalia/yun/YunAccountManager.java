/*
 * Holds a process-wide singleton that first captures a context and a push registration key, then
 * posts the logged-in trade account to a configured endpoint. initPush must run before
 * uploadAccount, because it stores the context used for the failure toast and fills jiguangPushId
 * through the first LaunchHelper that ServiceLoader finds. uploadAccount reads the feature switch
 * and URL from the 期权云单 section of the app config, builds a YunAccountBean from the current
 * account info, and posts it as JSON while ignoring the response.
 */
package com.sellalia.yun;

import android.content.Context;
import android.text.TextUtils;

import launcher.LaunchHelper;
import app.core.net.http.NetworkManager;
import app.core.net.http.ResponseCallback;

import com.google.gson.Gson;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.utils.ToastUtils;
import com.sellalia.utils.TradeConfig;
import com.sellalia.yun.bean.YunAccountBean;

import java.util.Iterator;
import java.util.ServiceLoader;

/**
 * 期权云单账户管理
 */
public class YunAccountManager {
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile YunAccountManager sInstance;
    private Context context;
    private String jiguangPushId;

    private YunAccountManager() {
    }

    public static YunAccountManager getInstance() {
        if (sInstance == null) {
            synchronized (YunAccountManager.class) {
                if (sInstance == null) {
                    sInstance = new YunAccountManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 初始化推送
     *
     * @param context
     */
    public void initPush(Context context) {
        this.context = context;
        PushMainActivity pushMainActivity = new PushMainActivity();
        ServiceLoader<LaunchHelper> services = ServiceLoader.load(LaunchHelper.class);
        Iterator<LaunchHelper> iterator = services.iterator();
        // Only the first provider is used; with none, jiguangPushId stays null and every later
        // uploadAccount stops at the toast.
        if (iterator.hasNext()) {
            LaunchHelper helper = iterator.next();
            helper.handleLaunch(context, pushMainActivity);
            jiguangPushId = helper.resolveKey(context);
        }
    }

    /**
     * 上传用户信息
     */
    public void uploadAccount() {
        TradeConfig iniFile = QlMobileApp.getInstance().getMIniFile();
        int support = iniFile.getInt("期权云单", "support", 0);
        final String javaUrl = iniFile.getString("期权云单", "javaUrl", "");
        // Uploads only when support is exactly 1 and javaUrl is non-empty, so the config defaults
        // keep the feature off.
        if (support != 1 || TextUtils.isEmpty(javaUrl)) {
            return;
        }
        YunAccountBean accountBean = new YunAccountBean();
        AccountInfo accountInfo = QlMobileApp.getInstance().qqAccountInfo;
        accountBean.accountId = accountInfo.mBasicInfo.ZJZH;
        accountBean.accountType = 2;

        accountBean.jiguangPushId = jiguangPushId;
        if (TextUtils.isEmpty(accountBean.jiguangPushId)) {
            ToastUtils.showToast(context, "极光注册失败");
            return;
        }
        accountBean.password = accountInfo.mBasicInfo.PassWord;
        // Each shareholder entry becomes one exchange and stock-account pair in the posted list.
        for (AccountInfo.StockHolderInfo stockHolderInfo : accountInfo.gdzhList) {
            YunAccountBean.StockAccountListBean stockAccountListBean = new YunAccountBean.StockAccountListBean();
            stockAccountListBean.exchange = stockHolderInfo.jysc;
            stockAccountListBean.stockAccount = stockHolderInfo.gdzh;
            accountBean.stockAccountList.add(stockAccountListBean);
        }
        String json = new Gson().toJson(accountBean);
        NetworkManager.getInstance().post(javaUrl, json, new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailure(Throwable throwable) {

            }
        });
    }
}
