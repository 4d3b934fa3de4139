/*
 * Settings screen built on a plain FragmentActivity, with no app base class. It blocks screenshots
 * and screen recording when the app config enables secure screens, then hosts a SettingFragment in
 * fl_main with "isshowback" true.
 */
package com.sellalia.main.activity;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import core.module.ui.fragment.SettingFragment;

import com.lczq.qqb.fz.R;
import com.sellalia.common.app.QlMobileApp;

/**
 * 系统设置
 */
public class SystemSettingActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ql_activity_system_setting);
        // FLAG_SECURE is added before the fragment is shown, so the settings content never appears
        // unprotected.
        if (QlMobileApp.getInstance().mConfigInfo.isSecureScreenEnabled()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isshowback", true);
        transaction.replace(R.id.fl_main, SettingFragment.newInstance(bundle));
        transaction.commit();

    }


}
