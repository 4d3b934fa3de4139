/*
 * Hosts an OptionsQueryFragment in fl_container under the title "查询", with a back button that
 * finishes the activity. This class does no loading or message handling itself, and its onCreate
 * only calls the base implementation. The fragment is created in initViews, so the query screen
 * appears once the views are set up.
 */
package com.sellalia.stock.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import app.subject.OptionsQueryFragment;

import com.lczq.qqb.fz.R;
import com.sellalia.common.base.BaseActivity;

public class StockQueryActivity extends BaseActivity {


    @Override
    protected void setLayout(Bundle paramBundle) {
        setContentView(R.layout.ql_activity_container);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void readIntentArgs() {
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initViews() {
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("查询");
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();

            }
        });

        // replace drops any fragment already in fl_container, so repeated calls never stack
        // several query screens.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.replace(R.id.fl_container, new OptionsQueryFragment());
        transaction.commit();
    }


    @Override
    protected void bindListeners() {

    }

    /**
     * Ignores all messages; the embedded fragment is responsible for its own data.
     */
    @Override
    public void handleMessage(Message msg) {

    }


}
