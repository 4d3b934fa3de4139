/*
 * Lets the user re-bind the trade phone number through PhoneBindHelper and finishes the activity
 * once the bind succeeds. Both buttons share one click handler, and the helper's replies arrive
 * through this fragment's handler.
 */
package core.module.ui.fragment;

import android.os.Message;
import android.view.View;
import android.widget.EditText;

import core.module.common.net.PhoneBindHelper;

import com.lczq.qqb.fz.R;
import com.sellalia.common.base.BaseFragment;

/**
 * 修改交易关联手机号：新手机号收到认证服务器的短信验证码后，以验证码关联新手机号，成功后保存为
 * pref "phone" 并返回。
 */
public class ModifyPhoneFragment extends BaseFragment implements View.OnClickListener {

    private EditText phoneEdit;
    private EditText codeEdit;
    private PhoneBindHelper bindHelper;

    @Override
    public int getLayoutId() {
        return R.layout.settings_fragment_modify_phone;
    }

    @Override
    protected void initView() {
        phoneEdit = rootView.findViewById(R.id.et_new_phone);
        codeEdit = rootView.findViewById(R.id.et_sms_code);
        // Built with this fragment's handler, so the certify replies come back into handleMessage
        // here.
        bindHelper = new PhoneBindHelper(this, context, handler);
        rootView.findViewById(R.id.tv_send_code).setOnClickListener(this);
        rootView.findViewById(R.id.btn_modify_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The send flag is true only for the send-code text, so the confirm button always takes
        // the bind path with the typed code.
        bindHelper.submit(phoneEdit.getText().toString().trim(), codeEdit.getText().toString().trim(), v.getId() == R.id.tv_send_code);
    }

    @Override
    public void handleMessage(Message msg) {
        // True only for a successful bind, after the helper has already saved the number.
        if (bindHelper.handleMessage(msg)) {
            showToast(getString(R.string.phone_modified));
            getActivity().finish();
        }
    }

    @Override
    public void onDestroyView() {
        // Detached before super so a late reply is not delivered to a destroyed view.
        bindHelper.release();
        super.onDestroyView();
    }
}
