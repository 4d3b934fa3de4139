/*
 * Shows the bound number from pref "phone" and, on tap, sends a write-off over the certify
 * connection. The success reply removes the pref and closes the activity. The handler is detached
 * when the view is destroyed.
 */
package core.module.ui.fragment;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import core.module.common.net.PhoneBindHelper;
import net.dramenia.ConnectionManager;
import net.dramenia.hq.HqNet;
import net.dramenia.hq.HqProtocol;

import com.lczq.qqb.fz.R;
import com.sellalia.common.base.BaseFragment;

/**
 * 注销交易关联手机号：向认证服务器注销当前手机号（pref "phone"），成功后清除本地记录并返回。
 */
public class WriteOffPhoneFragment extends BaseFragment {

    private HqNet certNet;
    private String phone;

    @Override
    public int getLayoutId() {
        return R.layout.settings_fragment_write_off_phone;
    }

    @Override
    protected void initView() {
        // Read once when the view is built, so the number sent is the one displayed.
        phone = app.spUtils.getString("phone");
        TextView phoneView = rootView.findViewById(R.id.tv_write_off_phone);
        phoneView.setText(phone);
        rootView.findViewById(R.id.btn_write_off).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                writeOff();
            }
        });
    }

    private void writeOff() {
        // With no bound number, nothing is sent and no tip is shown.
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        certNet = ConnectionManager.getInstance().connectCert();
        // Set before the request so the reply, or a -100 if dialling fails, reaches this fragment.
        certNet.setHandler(handler);
        // Uses the same passport pref and [login] qsdm as the bind request.
        PhoneBindHelper.writeOff(certNet, app.spUtils.getString("sjtxz"), iniFile.getInt("login", "qsdm", 0), phone);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == -100) {
            showToast("连接认证服务器失败");
        } else if (msg.arg1 == HqProtocol.SUB_PHONE_WRITE_OFF && msg.what == 102) {
            showToast((String) msg.obj);
        } else if (msg.arg1 == HqProtocol.SUB_PHONE_WRITE_OFF && msg.what == 100) {
            // The pref is removed before the activity finishes, so the page shown next no longer
            // finds a bound number.
            app.spUtils.remove("phone");
            showToast(getString(R.string.phone_written_off));
            getActivity().finish();
        }
    }

    @Override
    public void onDestroyView() {
        // The handler is released only if this fragment still owns it.
        if (certNet != null && certNet.getHandler() == handler) {
            certNet.setHandler(null);
        }
        super.onDestroyView();
    }
}
