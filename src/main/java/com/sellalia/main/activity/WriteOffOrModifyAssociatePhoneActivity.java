/*
 * Shows the unbind or modify phone flow chosen by an index passed in the Intent. start() launches
 * it with that index. initData reads the index, initLayout places the first fragment from
 * ValueConverter.createFragment, and initView sets the title from ValueConverter.titleMap. Later
 * steps push fragments onto the back stack with slide animations. The back button pops one step or
 * finishes the activity when nothing is stacked.
 */
package com.sellalia.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import core.module.ui.fragment.ValueConverter;

import com.lczq.qqb.fz.R;
import com.sellalia.common.basenew.BaseActivityNew;

public class WriteOffOrModifyAssociatePhoneActivity extends BaseActivityNew {

    TextView titleView;
    TextView backView;

    /**
     * 1 comes from the unbind confirmation and 2 from the modify button; the default is 0 when the
     * extra is absent.
     */
    private int fragmentIndex;

    /**
     * Any Context works, but starting from a non-activity context needs FLAG_ACTIVITY_NEW_TASK,
     * which is not added here.
     */
    public static void start(Context context, int index) {
        Intent intent = new Intent(context, WriteOffOrModifyAssociatePhoneActivity.class);
        intent.putExtra("fragmentIndex", index);
        context.startActivity(intent);
    }

    /**
     * 替换当前 fragment，不加入返回栈
     */
    private void replaceFragment(Fragment fragment) {
        if (fragment == null)
            return;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.flContent, fragment);
        // commitAllowingStateLoss lets the swap go through even after state is saved, at the cost
        // of losing it if the activity is recreated.
        transaction.commitAllowingStateLoss();
    }

    public void pushFragment(Fragment fragment) {
        if (fragment == null)
            return;

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The four animations cover enter, exit, and the reverse pair played when popBackStack
        // undoes this step.
        transaction.setCustomAnimations(R.anim.slide_in_from_right,
                            R.anim.slide_out_to_left,
                            R.anim.slide_in_from_left,
                            R.anim.slide_out_to_right);
        transaction.replace(R.id.flContent, fragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void initData() {
        try {
            fragmentIndex = getIntent().getIntExtra("fragmentIndex", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initView() {
        titleView = findViewById(R.id.tv_title);
        backView = findViewById(R.id.tv_back);

        // A missing entry in titleMap leaves the title empty.
        titleView.setText(ValueConverter.titleMap.get(fragmentIndex));
        backView.setOnClickListener(v->{
            goBack();
        });
    }

    public void goBack(){
        if (getSupportFragmentManager().getBackStackEntryCount() > 0){
            getSupportFragmentManager().popBackStack();
        }else{
            finish();
        }
    }

    @Override
    public void initLayout(Bundle savedInstanceState) {
        // Needs fragmentIndex from initData, so initData must run before initLayout. A null
        // fragment from createFragment leaves the container empty.
        replaceFragment(ValueConverter.createFragment(fragmentIndex));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_writeoff_or_modify_associated_phone;
    }
}
