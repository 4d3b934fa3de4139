/*
 * Hosts a SettingFragment in fl_container, passing "isshowback" as true in its arguments. The
 * fragment is created in initView and kept in a public field. The remaining lifecycle hooks and
 * handleMessage do nothing.
 */
package com.sellalia.main.activity;

import android.os.Bundle;
import android.os.Message;

import androidx.fragment.app.FragmentTransaction;

import core.module.ui.fragment.SettingFragment;

import com.lczq.qqb.fz.R;
import com.sellalia.common.base.BaseActivity;

public class SettingActivity extends BaseActivity {

    public SettingFragment fragment = null;

    @Override
    protected void initText() {

    }


    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_contain);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initView() {
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isshowback", true);
        // A new fragment is created and swapped in with replace each time initView runs.
        fragment = SettingFragment.newInstance(bundle);
        transaction.replace(R.id.fl_container, fragment);
        transaction.commit();
    }

    @Override
    public void handleMessage(Message msg) {

    }
}
