/*
 * Shows one of two prebuilt views for the phone number linked to trading, depending on whether a
 * "phone" value is saved. initLayout inflates both views once. initData picks a state object from
 * the saved phone, and onResume lets that state fill the container. onRestart re-reads the phone,
 * so returning from the unbind or modify page shows the updated state. The unbind button asks for
 * confirmation before opening index 1, while modify opens index 2 directly.
 */
package com.sellalia.main.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lczq.qqb.fz.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.basenew.BaseActivityNew;
import com.sellalia.utils.DialogUtils;

public class ShowAssociationPhoneActivity extends BaseActivityNew {

    TextView titleView;
    TextView backView;
    LinearLayout contentLayout;

    private View boundPhoneView;
    private View noPhoneView;
    private TextView requestButton;
    private TextView modifyButton;
    private ContentState contentState;
    private TextView associatedPhoneText;
    private String phone;

    /**
     * Each state swaps its own view into the given container; contentState holds the one chosen by
     * initData.
     */
    private interface ContentState{
        void show(ViewGroup container);
    }


    private abstract class BaseContentState implements ContentState{
        @Override
        public void show(ViewGroup container){
            // The two views are inflated once and reused. Clearing the container first keeps a
            // view from being added while it already has a parent, which Android rejects with an
            // IllegalStateException.
            container.removeAllViews();
        }
    }

    private class NoPhoneState extends BaseContentState{
        @Override
        public void show(ViewGroup container){
            super.show(container);
            container.addView(noPhoneView);
        }
    }

    private class BoundPhoneState extends BaseContentState{
        @Override
        public void show(ViewGroup container){
            super.show(container);
            container.addView(boundPhoneView);
            associatedPhoneText.setText(maskPhone(phone));
        }
    }

    /**
     * Needs at least 11 characters or substring throws. For example "12345678901" becomes
     * "123****8901".
     */
    private String maskPhone(String phone) {
        //keep the first three and the last four digits, replace the middle four with stars.
        return phone.substring(0, 3) + "****" + phone.substring(7, 11);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // contentState must be set by initData before the first onResume, otherwise this call has
        // no state to use.
        contentState.show(contentLayout);
    }

    @Override
    public void initData() {
        phone = QlMobileApp.getInstance().spUtils.getString("phone");
        if(TextUtils.isEmpty(phone)){
            contentState = new NoPhoneState();

        }else{
            contentState = new BoundPhoneState();
        }
    }

    @Override
    public void initView() {
        titleView = findViewById(R.id.tv_title);
        backView = findViewById(R.id.tv_back);
        contentLayout = findViewById(R.id.ll_showContent);

        titleView.setText("修改/注销手机号");
        backView.setOnClickListener(v -> closePage());
    }

    public void closePage() {
        finish();
    }

    @Override
    public void initLayout(Bundle savedInstanceState) {
        // Both views are inflated without a parent so they can be attached and removed later by
        // the states.
        boundPhoneView = LayoutInflater.from(this).inflate(R.layout.show_associate_phone, null);
        requestButton = boundPhoneView.findViewById(R.id.btnRequest);
        modifyButton = boundPhoneView.findViewById(R.id.btnModify);
        associatedPhoneText = boundPhoneView.findViewById(R.id.tvAssociatedPhone);
        noPhoneView = LayoutInflater.from(this).inflate(R.layout.show_associate_of_nophone, null);
        // For this qsdm value both buttons get red backgrounds.
        if (qsdm == 220){
            Resources res = context.getResources();
            requestButton.setBackground(res.getDrawable(R.drawable.bg_rectangle_red));
            modifyButton.setBackground(res.getDrawable(R.drawable.bg_rectangle_full_red));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_show_association_phone;
    }

    @Override
    public void initListener() {
        super.initListener();
        requestButton.setOnClickListener(v -> {
            DialogUtils dialog = new DialogUtils(v.getContext(), "注销", "该手机号码仅用于交易行为交易终端信息记录使用。注销交易关联手机号码后，下次交易登录前仍需要校验一个手机号后才能交易登录，法律依据详见温馨提示。", null, false);

            // The dialog buttons are retitled after show(), once the dialog exists on screen.
            dialog.setonClick(new ShowAssociationClickCallback(this, v));
            dialog.show();
            dialog.setBtnCancelTitle("暂不注销");
            dialog.setBtnYesTitle("确定注销");
        });
        modifyButton.setOnClickListener(v -> WriteOffOrModifyAssociatePhoneActivity.start(v.getContext(), 2));
    }
}
