/*
 * Converts one address section of the app's ini file into a list of "ip:port|name" strings and
 * stores it under a preference key, replacing any list already stored there.
 */
package com.sellalia.newlogin;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.utils.StringSplitUtils;
import com.sellalia.utils.TradeConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 登记各类服务器地址：把 qlmobile.cfg 中地址段（num, ip1..ipN，每项 "IP|端口|名称"）转成
 * 连接用的 "IP:端口|名称" 列表，同步写入偏好设置的对应键（addr_attestation、addr_hq …）。
 */
public class LoginAddressRegistry {
    private static final LoginAddressRegistry instance = new LoginAddressRegistry();

    public static LoginAddressRegistry getInstance() {
        return instance;
    }

    /**
     * Reads entries ip1..ipN, where N is num, taking fields 1, 2 and 3 of each '|'-separated
     * entry. For example, "h|8000|main" becomes "h:8000|main". An entry whose ip or port field is
     * empty is skipped, and a null section or a num of 0 stores an empty list.
     */
    public void register(String prefKey, String section) {
        QlMobileApp app = QlMobileApp.getInstance();
        List<String> list = new ArrayList<>();
        if (section != null) {
            TradeConfig cfg = app.getMIniFile();
            int num = cfg.getInt(section, "num", 0);
            for (int i = 1; i <= num; i++) {
                String entry = cfg.getString(section, "ip" + i, "");
                String ip = StringSplitUtils.getField(entry, 1, '|');
                String port = StringSplitUtils.getField(entry, 2, '|');
                if (ip.isEmpty() || port.isEmpty()) {
                    continue;
                }
                String name = StringSplitUtils.getField(entry, 3, '|');
                list.add(ip + ":" + port + "|" + name);
            }
        }
        app.spUtils.putList(list, prefKey);
    }
}
