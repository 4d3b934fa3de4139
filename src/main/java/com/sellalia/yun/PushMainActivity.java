/*
 * Entry screen that opens YunWebActivity with the isNotice flag set when the app reports a trade
 * login, or the login screen otherwise, and then closes itself at once.
 */
package com.sellalia.yun;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.login.QLLoginForAllActivity;

/**
 * 推送跳转入口
 */
public class PushMainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (QlMobileApp.getInstance().isTradeLogin) {
            Intent intent = new Intent(this, YunWebActivity.class);
            // YunWebActivity reads this flag to load the weburlset page instead of weburlHome.
            intent.putExtra("isNotice", true);
            startActivity(intent);
        } else {
            startActivity(new Intent(this, QLLoginForAllActivity.class));
        }
        finish();
    }
}
