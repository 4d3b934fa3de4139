/*
 * Hosts the watchlist list as a full page: the layout supplies a single container, and initViews
 * swaps a ZxListFragment into it, configured with the flags true, true, false. The main screen's
 * watchlist tab uses true, false, false instead.
 */
package com.sellalia.hq.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import app.quote.ui.fragment.ZxListFragment;

import com.lczq.qqb.fz.R;
import com.sellalia.common.base.BaseActivity;

/**
 * 自选商品：自选列表页，带自己的标题栏（返回、搜索、编辑）。
 */
public class MyChooseActivity extends BaseActivity {

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_contain);
    }

    @Override
    protected void initViews() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_container, new ZxListFragment().configure(true, true, false));
        transaction.commit();
    }
}
