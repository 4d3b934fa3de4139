/*
 * Provides null-safe string checks and account masking. restoreAccount undoes maskAccount for an
 * account the user left unchanged in an input field, and the alias methods only forward.
 */
package base.lib.core.util.text;

import java.util.regex.Pattern;

/**
 * 字符串判断与资金账号脱敏
 */
public class StringUtils {

    /**
     * Digits are required on both sides of a decimal point, so ".5" and "5." do not match.
     */
    private static final Pattern NUMBER = Pattern.compile("^[-+]?\\d+(\\.\\d+)?$");

    /**
     * null 或长度为 0
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    /**
     * 是否为十进制数（可带正负号和小数部分），如 "12"、"-0.5"；"1e3"、"NaN"、"" 不是
     */
    public static boolean isNumeric(String text) {
        // Surrounding whitespace is trimmed first, so " 12 " counts as numeric.
        return text != null && NUMBER.matcher(text.trim()).matches();
    }

    public static boolean isNumber(String text) {
        return isNumeric(text);
    }

    /**
     * 内容相同（两者都为 null 也算相同）
     */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isEqual(String a, String b) {
        return equals(a, b);
    }

    // ========== 资金账号脱敏 ==========

    /**
     * 账号显示时隐去中间部分：首尾各保留长度的三分之一（最多 4 位），其余用 '*' 代替，如
     * "310012345678" 显示为 "3100****5678"；4 位及以下原样显示，null 为 ""
     */
    public static String maskAccount(String account) {
        if (account == null) {
            return "";
        }
        int length = account.length();
        if (length <= 4) {
            return account;
        }
        // keep is a third of the length, at least 1 and at most 4: length 5 gives 1 ("1***5"), 6
        // gives 2 ("12**56"), and 12 or more gives 4.
        int keep = Math.min(4, Math.max(1, length / 3));
        StringBuilder builder = new StringBuilder(account.substring(0, keep));
        for (int i = keep; i < length - keep; i++) {
            builder.append('*');
        }
        builder.append(account.substring(length - keep));
        return builder.toString();
    }

    public static String formatAccount(String account) {
        return maskAccount(account);
    }

    public static String formatAccountName(String account) {
        return maskAccount(account);
    }

    /**
     * 输入框里的账号还原为真实账号：输入的正是 savedAccount 脱敏后的文字时返回 savedAccount，
     * 否则输入的就是用户新填的账号，原样返回（去掉首尾空白）
     */
    public static String restoreAccount(String input, String savedAccount) {
        if (input == null) {
            return "";
        }
        String text = input.trim();
        // Input is compared with the mask of the saved account, so any other text, including a
        // different real account, is returned as typed; an empty saved account never matches.
        if (!isEmpty(savedAccount) && text.equals(maskAccount(savedAccount))) {
            return savedAccount;
        }
        return text;
    }

    public static String resolveAccount(String input, String savedAccount) {
        return restoreAccount(input, savedAccount);
    }

    public static String getRealAccount(String input, String savedAccount) {
        return restoreAccount(input, savedAccount);
    }
}
