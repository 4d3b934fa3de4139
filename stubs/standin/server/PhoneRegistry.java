// Stand-in for the certify server's 交易关联手机号 part: the phone a trade login is recorded with,
// its SMS verification and its write-off. The real server sends the code by SMS, which can't be
// had here: the code is kept in an outbox that a test or a person at the console reads
// (StandinServers.smsCode).
package standin.server;

import net.dramenia.hq.HqProtocol;
import net.dramenia.transport.Frame;
import net.dramenia.transport.RecordSet;

import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * SUB_PHONE_CODE {phone} → an empty reply, a 6-digit code sent to that phone; SUB_PHONE_BIND
 * {passport, qsdm, phone, code} → {phone}, the phone linked, when the code is the last one sent to
 * it; SUB_PHONE_WRITE_OFF {passport, qsdm, phone} → {phone}, the phone no longer linked. A phone
 * sent with the certify login is linked (it was verified before that login). Bind and write-off
 * need a passport of the certify stand-in.
 */
class PhoneRegistry {

    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> outbox = new ConcurrentHashMap<>();
    private final Set<String> linked = ConcurrentHashMap.newKeySet();

    void linkedAtCertify(String phone) {
        if (isPhone(phone)) linked.add(phone);
    }

    boolean isLinked(String phone) {
        return linked.contains(phone);
    }

    /** The last code sent to this phone and not yet used, or null. */
    String smsCode(String phone) {
        return outbox.get(phone);
    }

    Frame handle(Frame request) {
        RecordSet in = request.table(0);
        String phone = in.getString(HqProtocol.FIELD_PHONE);
        if (!isPhone(phone)) {
            return request.error("手机号格式不正确");
        }
        if (request.sub == HqProtocol.SUB_PHONE_CODE) {
            outbox.put(phone, String.format("%06d", random.nextInt(1000000)));
            return request.reply(new RecordSet(HqProtocol.FIELD_PHONE).addRow(phone));
        }
        if (!CertServer.verify(in.getString(HqProtocol.FIELD_PASSPORT), in.getInt(HqProtocol.FIELD_QSDM))) {
            return request.error("通行证无效，请重新登录");
        }
        if (request.sub == HqProtocol.SUB_PHONE_BIND) {
            String code = in.getString(HqProtocol.FIELD_SMS_CODE);
            if (code == null || !code.equals(outbox.get(phone))) {
                return request.error("验证码错误");
            }
            outbox.remove(phone);
            linked.add(phone);
        } else if (!linked.remove(phone)) {
            return request.error("该手机号未关联");
        }
        return request.reply(new RecordSet(HqProtocol.FIELD_PHONE).addRow(phone));
    }

    private static boolean isPhone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }
}
