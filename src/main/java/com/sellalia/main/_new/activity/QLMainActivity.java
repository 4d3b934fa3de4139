/*
 * Main screen with five bottom tabs. Each tab's fragment is created the first time it is selected
 * and is then kept, hidden and shown rather than replaced, so a tab keeps its state while the user
 * switches. initView registers the activity on app.mainActivity, starts the reminder worker and
 * opens tab 0. onDestroy stops the worker and clears the registration only if it still points to
 * this instance.
 */
package com.sellalia.main._new.activity;

import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import core.module.ui.fragment.SettingFragment;
import app.quote.ui.fragment.ZxListFragment;
import app.home.HomeFragment;
import app.quote.fragment.QqbdFragment;
import app.options.ui.TradeFragment;

import com.lczq.qqb.fz.R;
import com.sellalia.common.basenew.BaseActivityNew;
import com.sellalia.common.constant.ReminderManager;

/**
 * 主页面：底部五个标签——0 首页、1 行情、2 自选、3 交易、4 我的；tabIndex 为当前标签。
 * 各标签的页面随其所在功能加入。
 */
public class QLMainActivity extends BaseActivityNew {
    /**
     * The position of each id defines the tab index 0–4 and sets the size of tabFragments.
     */
    private static final int[] TAB_IDS = {R.id.rb_tab_home, R.id.rb_tab_quote, R.id.rb_tab_zx, R.id.rb_tab_trade, R.id.rb_tab_mine};

    /**
     * -1 means no tab is shown yet, so the first switchTab(0) is not skipped as a repeat.
     */
    public int tabIndex = -1;
    private RadioGroup tabGroup;
    private final Fragment[] tabFragments = new Fragment[TAB_IDS.length];

    @Override
    public int getLayoutId() {
        return R.layout.activity_ql_main;
    }

    @Override
    public void initView() {
        app.mainActivity = this;
        // 期权提醒的后台线程：把行情登录的T型报价菜单和重要通告存库，退出主页面时停止
        ReminderManager.getInstance(this).startWorker();
        tabGroup = findViewById(R.id.rg_main_tab);
        switchTab(0);
    }

    @Override
    public void initListener() {
        // switchTab's own setChecked call re-enters this listener; because tabIndex is already
        // updated, the repeat call returns at once.
        tabGroup.setOnCheckedChangeListener((group, checkedId) -> {
            for (int i = 0; i < TAB_IDS.length; i++) {
                if (TAB_IDS[i] == checkedId) {
                    switchTab(i);
                }
            }
        });
    }

    /**
     * 切换到第 index 个标签：勾选对应按钮，显示其页面（首次切换时创建），隐藏其他页面。
     */
    public void switchTab(int index) {
        // Out-of-range indices and the tab already shown are ignored.
        if (index < 0 || index >= TAB_IDS.length || index == tabIndex) {
            return;
        }
        // Set before setChecked so that the re-entrant call from the RadioGroup listener sees the
        // same index and stops.
        tabIndex = index;
        ((RadioButton) findViewById(TAB_IDS[index])).setChecked(true);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < tabFragments.length; i++) {
            if (i != index && tabFragments[i] != null) {
                transaction.hide(tabFragments[i]);
            }
        }
        // createTab returns null only for an index outside 0–4, which the guard above already
        // rejects; the null check keeps add from receiving null.
        if (tabFragments[index] == null) {
            tabFragments[index] = createTab(index);
            if (tabFragments[index] != null) {
                transaction.add(R.id.fl_main_content, tabFragments[index]);
            }
        } else {
            transaction.show(tabFragments[index]);
        }
        // Allowing state loss lets a switch run even after the activity's state has been saved, at
        // the cost that this change may be missing if the activity is later restored.
        transaction.commitAllowingStateLoss();
    }

    private Fragment createTab(int index) {
        if (index == 0) {
            return new HomeFragment();
        }
        if (index == 1) {
            return new QqbdFragment();
        }
        if (index == 2) {
            return new ZxListFragment().configure(true, false, false);
        }
        if (index == 3) {
            return new TradeFragment();
        }
        if (index == 4) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isshowback", false);
            return SettingFragment.newInstance(bundle);
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ReminderManager.getInstance(this).stopWorker();
        // Only clears the reference if it still points to this instance, so a newer main screen
        // that has registered itself is left in place.
        if (app.mainActivity == this) {
            app.mainActivity = null;
        }
    }
}
