/*
 * Shows a ZxListFragment in the content area under a title bar whose back button, right-hand text
 * and search icon close this screen or open other screens. initData reads the
 * "isFromHuaRongTradePage" extra, initContent then passes that flag to the fragment, and the back
 * key passes the same flag to StockViewUtils.setEnabled. The flag must therefore be read before
 * initContent runs.
 */
package com.sellalia.hq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import app.quote.ui.fragment.ZxListFragment;

import com.lczq.qqb.fz.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.utils.StockViewUtils;

public class ZxActivity extends BaseActivity implements View.OnClickListener {

    private ImageView searchIcon;
    private TextView backTextView;
    private TextView rightText;

    /**
     * Stays false when there is no intent or the extra is absent.
     */
    boolean isFromHuaRong = false;

    @Override
    protected void initData() {
        try{
            Intent intent=getIntent();
            if(intent!=null){
                isFromHuaRong=intent.getBooleanExtra("isFromHuaRongTradePage",false);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    protected void initContent() {
        FragmentTransaction fragmentTransaction= getSupportFragmentManager().beginTransaction();
        // replace swaps out any fragment already in fl_content; only the third configure argument
        // comes from the intent.
        fragmentTransaction.replace(R.id.fl_content, new ZxListFragment().configure(false,false,isFromHuaRong));
        fragmentTransaction.commit();

    }

    @Override
    protected void initView() {
        ((TextView)findViewById(R.id.tv_title)).setText(R.string.ql_title_zx);
        searchIcon = (ImageView)findViewById(R.id.iv_search);
        backTextView = (TextView)findViewById(R.id.tv_back);
        rightText = (TextView)findViewById(R.id.tv_right);
        // Made visible here and wired to open ManageZxActivity through onClick.
        rightText.setVisibility(View.VISIBLE);
        rightText.setOnClickListener(this);
        backTextView.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
    }

    @Override
    public void handleMessage(Message message) {

    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_zx);
    }

    @Override
    public void onClick(View view) {
        // A single listener dispatches by view id: back closes, the right text opens
        // ManageZxActivity, and the search icon opens SearchActivity.
        if (view.getId()== R.id.tv_back){
            finish();
        }else if(view.getId()==R.id.tv_right){
            Intent intent=new Intent(ZxActivity.this,ManageZxActivity.class);
            startActivity(intent);
        }else if(view.getId()==R.id.iv_search){
            Intent intent=new Intent(ZxActivity.this,SearchActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onInitFinished() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK){
            // Runs on every back press, before default handling closes the activity.
            StockViewUtils.setEnabled(isFromHuaRong);
        }
        return super.onKeyDown(keyCode, event);
    }
}
