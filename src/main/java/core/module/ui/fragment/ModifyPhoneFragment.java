package core.module.ui.fragment;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import core.module.common.net.PhoneBindHelper;
import net.dramenia.ConnectionManager;
import net.dramenia.hq.HqNet;
import net.dramenia.hq.HqProtocol;

import com.lczq.qqb.fz.R;
import com.sellalia.common.base.BaseFragment;

/**
 * 修改交易关联手机号：新手机号收到认证服务器的短信验证码后，以验证码关联新手机号，成功后保存为
 * pref "phone" 并返回。
 */
public class ModifyPhoneFragment extends BaseFragment implements View.OnClickListener {

    private EditText phoneEdit;
    private EditText codeEdit;
    private HqNet certNet;
    private String newPhone;

    @Override
    public int getLayoutId() {
        return R.layout.settings_fragment_modify_phone;
    }

    @Override
    protected void initView() {
        phoneEdit = rootView.findViewById(R.id.et_new_phone);
        codeEdit = rootView.findViewById(R.id.et_sms_code);
        rootView.findViewById(R.id.tv_send_code).setOnClickListener(this);
        rootView.findViewById(R.id.btn_modify_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String phone = phoneEdit.getText().toString().trim();
        if (!phone.matches("1\\d{10}")) {
            showToast(getString(R.string.phone_invalid));
            return;
        }
        certNet = ConnectionManager.getInstance().connectCert();
        certNet.setHandler(handler);
        if (v.getId() == R.id.tv_send_code) {
            PhoneBindHelper.sendCode(certNet, phone);
        } else {
            String code = codeEdit.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                showToast(getString(R.string.phone_code_empty));
                return;
            }
            newPhone = phone;
            PhoneBindHelper.bind(certNet, app.spUtils.getString("sjtxz"), iniFile.getInt("login", "qsdm", 0), phone, code);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == -100) {
            showToast("连接认证服务器失败");
        } else if (msg.what == 102 && (msg.arg1 == HqProtocol.SUB_PHONE_CODE || msg.arg1 == HqProtocol.SUB_PHONE_BIND)) {
            showToast((String) msg.obj);
        } else if (msg.what == 100 && msg.arg1 == HqProtocol.SUB_PHONE_CODE) {
            showToast(getString(R.string.phone_code_sent));
        } else if (msg.what == 100 && msg.arg1 == HqProtocol.SUB_PHONE_BIND) {
            app.spUtils.putString("phone", newPhone);
            showToast(getString(R.string.phone_modified));
            getActivity().finish();
        }
    }

    @Override
    public void onDestroyView() {
        if (certNet != null && certNet.getHandler() == handler) {
            certNet.setHandler(null);
        }
        super.onDestroyView();
    }
}
