package com.sellalia.ui.lianxun.sdx;

import com.sellalia.hq.activity.WebViewActivity;

/**
 * 《电子签名约定书》页面：PolicyDialogFragment 勾选电子签名时打开。代码与配置里没有这一页的地址，
 * 页面即网页页面（WebViewActivity），载入 intent 的 url。
 */
public class LianXunWebViewActivity extends WebViewActivity {
}
