package core.module.common.net;

import net.dramenia.hq.HqNet;
import net.dramenia.hq.HqProtocol;
import net.dramenia.transport.RecordSet;

import com.sellalia.common.bean.HqLoginInfo;

/**
 * 行情登录: sends the passport got from the certify server, the broker code and the app version.
 * The answer reaches the net's handler as 100 (or 102 with the reason), arg1 HqProtocol.SUB_LOGIN,
 * arg2 145.
 */
public class HqLoginHelper {

    public static void login(HqNet net, HqLoginInfo info) {
        RecordSet body = new RecordSet(HqProtocol.FIELD_PASSPORT, HqProtocol.FIELD_QSDM, HqProtocol.FIELD_VERSION)
                .addRow(info.passport, info.qsdm, info.version);
        net.request(HqProtocol.SUB_LOGIN, 0, body);
    }
}
