/*
 * Hosts a QqbdFragment in the shared container layout. The isFromHuaRongTradePage intent extra is
 * read into isFromTradePage; it is passed to the fragment through setFromOther and, on the back
 * key, decides whether StockViewUtils.setEnabled gets true or false.
 */
package com.sellalia.hq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.quote.fragment.QqbdFragment;

import com.lczq.qqb.fz.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.utils.StockViewUtils;

public class QQBDActivity extends BaseActivity {

    private QqbdFragment contentFragment;

    /**
     * Must be read in readIntentArgs before initViews hands it to the fragment.
     */
    boolean isFromTradePage = false;  //是否从交易界面打开

    @Override
    protected void setLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_contain);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sets the flag before the default back handling runs, so it is already in place when the
        // screen closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(isFromTradePage){
                StockViewUtils.setEnabled(true);
            }else {
                StockViewUtils.setEnabled(false);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void readIntentArgs() {
        try{
            Intent intent = getIntent();
            if (intent != null) {
                // A missing extra leaves false, which means the screen was not opened from the
                // trade page.
                isFromTradePage = intent.getBooleanExtra("isFromHuaRongTradePage",false);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    protected void initViews() {
        contentFragment = new QqbdFragment();
        contentFragment.setFromOther(isFromTradePage);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.fl_container, contentFragment);
        transaction.commit();

    }

    @Override
    protected void bindListeners() {

    }

    @Override
    protected void loadData() {
    }

    @Override
    public void handleMessage(Message msg) {
    }

}
