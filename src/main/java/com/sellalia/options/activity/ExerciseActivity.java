/*
 * Hosts an exercise panel and a position list, links them to each other, and adds both in one
 * transaction. The title comes from title(), so a subclass can rename the page while keeping the
 * same layout and fragments.
 */
package com.sellalia.options.activity;

import android.os.Bundle;
import android.widget.TextView;

import app.options.ui.ExercisePanelFragment;
import app.options.ui.PositionFragment;

import com.lczq.qqb.fz.R;
import com.sellalia.common.base.BaseActivity;

/**
 * 行权：上方行权面板，下方可行权持仓（opt_协议行权持仓）；选中持仓后输入数量申报行权。
 */
public class ExerciseActivity extends BaseActivity {

    /**
     * Overridable page title, read in initView.
     */
    protected String title() {
        return "行权";
    }

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_exercise);
        ExercisePanelFragment panel = new ExercisePanelFragment();
        // The panel goes into the list and the list is set back on the panel, so each fragment
        // holds the other; both links exist before commit.
        PositionFragment positions = PositionFragment.newInstance(panel);
        panel.setPositionFragment(positions);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_panel, panel)
                .replace(R.id.fl_positions, positions)
                .commit();
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText(title());
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
    }
}
