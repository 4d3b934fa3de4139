package core.module.common.net;

import net.dramenia.hq.HqNet;
import net.dramenia.hq.HqProtocol;
import net.dramenia.transport.RecordSet;

/**
 * 交易关联手机号: requests to the certify server (connection type 1). Each answer reaches the net's
 * handler as 100 (or 102 with the reason), arg1 the sub-function, arg2 145.
 */
public class PhoneBindHelper {

    /**
     * 发送短信验证码
     */
    public static void sendCode(HqNet net, String phone) {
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
