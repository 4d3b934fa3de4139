/*
 * Shows the volatility-index screen with up to four radio tabs, each backed by a fragment that is
 * added on first use and then hidden or shown as tabs change. initViews hides tab 4 unless both
 * futures and options are open in the config, and hides tab 3 for one device type. initData builds
 * the fragment list and checks the first radio button, which leads onCheckedChanged to show the
 * first fragment. The fromHuaRongPage flag read from the intent is passed to
 * StockViewUtils.setEnabled when the user leaves through the back button or the back key.
 */
package com.sellalia.hq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import app.quote.fragment.ConfigIndexFactory;
import app.quote.fragment.IndexFactory;

import com.lczq.qqb.fz.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.utils.StockViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 波动指数
 */
public class BDZSActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private TextView titleView;
    private RadioGroup tabGroup;
    private RadioButton tab3Button;
    private RadioButton tab4Button;
    /**
     * Indexed by tab position: rbtn_1 to rbtn_4 map to entries 0 to 3, so the add order in
     * initTabFragments must match this mapping.
     */
    private List<BaseFragment> tabFragments;
    /**
     * -1 means no tab fragment has been shown yet, so there is nothing to hide on the first
     * switch.
     */
    private int currentTabIndex = -1;

    boolean fromHuaRongPage = false;

    private void initTabFragments() {
        tabFragments = new ArrayList<>();
        IndexFactory fragment1 = IndexFactory.create(3);
        IndexFactory fragment2 = IndexFactory.create(4);
        IndexFactory fragment3 = IndexFactory.create(5);
        ConfigIndexFactory fragment4 = ConfigIndexFactory.create(app.mConfigInfo.getIndexConfig(), "", "");
        tabFragments.add(fragment1);
        tabFragments.add(fragment2);
        tabFragments.add(fragment3);
        tabFragments.add(fragment4);
    }

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_bdzs);
    }

    @Override
    protected void initExtras() {
        try {
            Intent intent = getIntent();
            if(null != intent){
                // Defaults to false when the extra is absent; the value is only used when leaving
                // the screen.
                fromHuaRongPage = intent.getBooleanExtra("isFromHuaRongTradePage", false);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void initData() {
        initTabFragments();
        // Checking the first radio child fires onCheckedChanged and shows the first fragment,
        // provided the listener is already bound. A child that is not a RadioButton leaves no tab
        // selected.
        View childAt = tabGroup.getChildAt(0);
        if (childAt instanceof RadioButton) {
            ((RadioButton) childAt).setChecked(true);
        }
    }

    @Override
    protected void initViews() {
        tabGroup = findViewById(R.id.rg_tab);
        tab3Button = findViewById(R.id.rbtn_3);
        tab4Button = findViewById(R.id.rbtn_4);
        titleView = findViewById(R.id.tv_title);
        titleView.setText("波动指数");
        if (app.mConfigInfo.isFuturesOpen() && app.mConfigInfo.isOptionOpen()) {
            tab4Button.setVisibility(View.VISIBLE);
        } else {
            tab4Button.setVisibility(View.GONE);
        }
        if (deviceType == 43) {
            tab3Button.setVisibility(View.GONE);
        }
    }

    @Override
    protected void bindListeners() {
        tabGroup.setOnCheckedChangeListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);
    }

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int position = -2;
        if (checkedId == R.id.rbtn_1) {
            position = 0;
        } else if (checkedId == R.id.rbtn_2) {
            position = 1;
        } else if (checkedId == R.id.rbtn_3) {
            position = 2;
        } else if (checkedId == R.id.rbtn_4) {
            position = 3;
        }
        int newTabIndex = position;
        // Example: moving from tab 0 to rbtn_3 hides fragment 0, adds fragment 2 on its first
        // visit, shows it and sets currentTabIndex to 2. Reselecting the current tab does nothing.
        if (currentTabIndex != newTabIndex) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (currentTabIndex != -1) {
                transaction.hide(tabFragments.get(currentTabIndex));
            }
            // Fragments are added once and afterwards only hidden and shown, so each keeps its
            // view and state between switches.
            if (!tabFragments.get(newTabIndex).isAdded()) {
                transaction.add(R.id.fl_content, tabFragments.get(newTabIndex));
            }
            transaction.show(tabFragments.get(newTabIndex));
            transaction.commit();
            currentTabIndex = newTabIndex;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                StockViewUtils.setEnabled(fromHuaRongPage);
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: // 返回键
                StockViewUtils.setEnabled(fromHuaRongPage);
                break;
        }
        // The back key is not consumed here; the flag is set and the default handling still runs.
        return super.onKeyDown(keyCode, event);
    }
}
