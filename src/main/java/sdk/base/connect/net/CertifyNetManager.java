package sdk.base.connect.net;

import net.dramenia.ConnectionManager;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.utils.Logger;

/**
 * 认证网络: dials the certify server when the app starts, so that CertLoginPresenter finds the
 * connection up. The connection itself is ConnectionManager's net type 1, which reads the same
 * "addr_attestation" list the addresses come from.
 */
public class CertifyNetManager {

    private static final String TAG = "CertifyNetManager";

    public CertifyNetManager(QlMobileApp app) {
    }

    public void connect(String[] addrs, int n) {
        if (addrs == null || n <= 0) {
            Logger.logError(TAG, "无认证服务器地址");
            return;
        }
        ConnectionManager.getInstance().connectCert();
    }
}
