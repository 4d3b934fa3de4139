/*
 * Sends SMS-code, phone-bind and write-off requests over the certify connection and turns their
 * replies into page tips. A page creates one instance with its own handler. submit checks the
 * number, gets the certify net from ConnectionManager, points that net at the page's handler and
 * sends either the code request or the bind request. The page passes its messages to
 * handleMessage, and release detaches the handler when the page goes away. The static request
 * builders need no instance, so WriteOffPhoneFragment also uses them.
 */
package core.module.common.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import net.dramenia.ConnectionManager;
import net.dramenia.hq.HqNet;
import net.dramenia.hq.HqProtocol;
import net.dramenia.transport.RecordSet;

import com.lczq.qqb.fz.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.PageTips;

/**
 * 交易关联手机号: requests to the certify server (connection type 1). Each answer reaches the net's
 * handler as 100 (or 102 with the reason), arg1 the sub-function, arg2 145.
 * <p>
 * 一个实例为关联手机号的页面（AuthCodeActivity、ModifyPhoneFragment）发验证码、关联，并提示应答。
 */
public class PhoneBindHelper {

    private final PageTips page;
    private final Context context;
    private final Handler handler;
    private HqNet certNet;
    /**
     * Set only by a bind submit and saved by handleMessage on success, so a second bind submit
     * before the reply changes the number that gets stored.
     */
    private String phone;

    public PhoneBindHelper(PageTips page, Context context, Handler handler) {
        this.page = page;
        this.context = context;
        this.handler = handler;
    }

    /**
     * 手机号不合格时提示；否则连接认证服务器，send 为 true 时发送短信验证码，为 false 时以验证码关联手机号
     */
    public void submit(String input, String code, boolean send) {
        // The whole input must be "1" followed by exactly ten digits: "13800138000" passes, while
        // "+8613800138000" or a ten-digit number shows the tip and sends nothing.
        if (!input.matches("1\\d{10}")) {
            page.showToast(context.getString(R.string.phone_invalid));
            return;
        }
        certNet = ConnectionManager.getInstance().connectCert();
        // The handler is set before any request, so the reply, or a -100 if dialling fails,
        // reaches this page.
        certNet.setHandler(handler);
        if (send) {
            sendCode(certNet, input);
        } else if (TextUtils.isEmpty(code)) {
            page.showToast(context.getString(R.string.phone_code_empty));
        } else {
            phone = input;
            QlMobileApp app = QlMobileApp.getInstance();
            // The passport comes from pref "sjtxz" and the broker code from [login] qsdm in the
            // app's ini file, defaulting to 0.
            bind(certNet, app.spUtils.getString("sjtxz"), app.getMIniFile().getInt("login", "qsdm", 0), input, code);
        }
    }

    /**
     * 认证服务器的应答：失败与验证码已发送时提示；关联成功时存为 pref "phone" 并返回 true
     */
    public boolean handleMessage(Message msg) {
        if (msg.what == -100) {
            page.showToast("连接认证服务器失败");
        } else if (msg.what == 102 && (msg.arg1 == HqProtocol.SUB_PHONE_CODE || msg.arg1 == HqProtocol.SUB_PHONE_BIND)) {
            page.showToast((String) msg.obj);
        } else if (msg.what == 100 && msg.arg1 == HqProtocol.SUB_PHONE_CODE) {
            page.showToast(context.getString(R.string.phone_code_sent));
        } else if (msg.what == 100 && msg.arg1 == HqProtocol.SUB_PHONE_BIND) {
            // This is the only branch that returns true; it stores the number remembered at
            // submit, not a value taken from the reply.
            QlMobileApp.getInstance().spUtils.putString("phone", phone);
            return true;
        }
        return false;
    }

    /**
     * 页面销毁时不再接收认证服务器的应答
     */
    public void release() {
        // The handler is cleared only if the net still points at this page, so another page that
        // has since taken the shared connection keeps its replies.
        if (certNet != null && certNet.getHandler() == handler) {
            certNet.setHandler(null);
        }
    }

    /**
     * 发送短信验证码
     */
    public static void sendCode(HqNet net, String phone) {
        // Page id 0, one row with only the phone field.
        net.request(HqProtocol.SUB_PHONE_CODE, 0, new RecordSet(HqProtocol.FIELD_PHONE).addRow(phone));
    }

    /**
     * 以短信验证码关联手机号；passport 为认证登录所得通行证
     */
    public static void bind(HqNet net, String passport, int qsdm, String phone, String code) {
        net.request(HqProtocol.SUB_PHONE_BIND, 0, new RecordSet(HqProtocol.FIELD_PASSPORT, HqProtocol.FIELD_QSDM,
                HqProtocol.FIELD_PHONE, HqProtocol.FIELD_SMS_CODE).addRow(passport, qsdm, phone, code));
    }

    /**
     * 注销关联手机号
     */
    public static void writeOff(HqNet net, String passport, int qsdm, String phone) {
        net.request(HqProtocol.SUB_PHONE_WRITE_OFF, 0, new RecordSet(HqProtocol.FIELD_PASSPORT, HqProtocol.FIELD_QSDM,
                HqProtocol.FIELD_PHONE).addRow(passport, qsdm, phone));
    }
}
