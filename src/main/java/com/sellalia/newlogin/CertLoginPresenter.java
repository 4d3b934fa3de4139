package com.sellalia.newlogin;

import android.os.Message;

import androidx.lifecycle.Lifecycle;

import net.dramenia.ConnectionManager;
import net.dramenia.hq.HqProtocol;
import net.dramenia.transport.Frame;
import net.dramenia.transport.RecordSet;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 认证登录: sends the broker code, version and device to the certify server (connection type 1)
 * and keeps what it answers: the passport (app.passport, pref "sjtxz") used by the quote login,
 * and the server address lists (prefs addr_hq, addr_message, addr_trade_qq, addr_trade_gp).
 * The reply also names the version on offer: newer than this one, app.isUpdate is set and
 * apkUrl / forceUpdate tell the update page what to download.
 */
public class CertLoginPresenter extends NetLoginPresenter {

    private static final String TAG = "CertLoginPresenter";

    /** 本版本号, sent with the request and compared with the version on offer. */
    private static final String VERSION = "V1.7.0.220(20210709)";

    private CertLoginView view;
    public String apkUrl;
    public boolean forceUpdate;

    public CertLoginPresenter(CertLoginView view, Lifecycle lifecycle) {
        super(lifecycle);
        this.view = view;
    }

    @Override
    public void start() {
        init();
        QlMobileApp app = QlMobileApp.getInstance();
        List<String> addresses = app.spUtils.getStringList("addr_attestation");
        if (addresses == null || addresses.isEmpty()) {
            handler.post(() -> fail("无认证服务器地址"));
            return;
        }
        listen(ConnectionManager.getInstance().connectCert());
        RecordSet body = new RecordSet(HqProtocol.FIELD_QSDM, HqProtocol.FIELD_VERSION,
                HqProtocol.FIELD_PHONE, HqProtocol.FIELD_IMEI)
                .addRow(app.getQSIDFromMIniFile(), VERSION,
                        app.spUtils.getString("phone"), app.IMEI);
        net.request(HqProtocol.SUB_CERTIFY, 0, body);
    }

    @Override
    public void destroy() {
        super.destroy();
        view = null;
    }

    @Override
    protected void onReply(Message msg) {
        if (msg.what == -100) {
            fail("连接认证服务器失败");
        } else if (msg.arg1 == HqProtocol.SUB_CERTIFY && msg.what == 102) {
            fail(msg.obj instanceof String && !((String) msg.obj).isEmpty() ? (String) msg.obj : "认证失败");
        } else if (msg.arg1 == HqProtocol.SUB_CERTIFY && msg.what == 100 && msg.obj instanceof Frame) {
            save((Frame) msg.obj);
            if (finish() && view != null) {
                view.certSuccess();
            }
        }
    }

    private void save(Frame reply) {
        QlMobileApp app = QlMobileApp.getInstance();
        String passport = reply.table(0).getString(HqProtocol.FIELD_PASSPORT);
        app.passport = passport == null ? "" : passport;
        app.spUtils.putString("sjtxz", app.passport);
        app.isUpdate = isNewer(reply.table(0).getString(HqProtocol.FIELD_NEW_VERSION));
        apkUrl = reply.table(0).getString(HqProtocol.FIELD_APK_URL);
        forceUpdate = reply.table(0).getInt(HqProtocol.FIELD_FORCE_UPDATE) == 1;

        RecordSet addresses = reply.table(1);
        int[] types = {2, 3, 4, 5};
        String[] keys = {"addr_hq", "addr_message", "addr_trade_qq", "addr_trade_gp"};
        for (int t = 0; t < types.length; t++) {
            List<String> list = new ArrayList<>();
            for (int row = 0; addresses.moveToRow(row); row++) {
                if (addresses.getInt(HqProtocol.FIELD_NET_TYPE) == types[t]) {
                    list.add(addresses.getString(HqProtocol.FIELD_ADDRESS));
                }
            }
            // A list the server does not send keeps the one from qlmobile.cfg.
            if (!list.isEmpty()) {
                app.spUtils.putList(list, keys[t]);
            }
        }
        Logger.logInfo(TAG, "认证成功");
    }

    /** The numbers of the two versions compared in order ("V1.7.1.220(20211020)" is newer than VERSION). */
    private static boolean isNewer(String offered) {
        if (offered == null) return false;
        Matcher a = Pattern.compile("\\d+").matcher(offered);
        Matcher b = Pattern.compile("\\d+").matcher(VERSION);
        while (a.find() && b.find()) {
            long x = Long.parseLong(a.group());
            long y = Long.parseLong(b.group());
            if (x != y) return x > y;
        }
        return false;
    }

    private void fail(String msg) {
        Logger.logInfo(TAG, "认证失败:" + msg);
        if (finish() && view != null) {
            view.certFail(msg);
        }
    }
}
