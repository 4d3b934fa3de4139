// Stand-in for the string helper of Android-Skin-Loader's utility package (obfuscated as
// b.a.a.a.e.f in the first commit): a = isEmpty, b = equals, c = is a decimal number.
package b.a.a.a.e;

import java.util.regex.Pattern;

public class f {

    private static final Pattern NUMBER = Pattern.compile("^[-+]?\\d+(\\.\\d+)?$");

    private f() {
    }

    /**
     * null or no characters
     */
    public static boolean a(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * Same text; two nulls are equal
     */
    public static boolean b(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * A decimal number such as "12", "-0.5" or "3.000"; "", "1e3" and "NaN" are not
     */
    public static boolean c(String text) {
        return text != null && NUMBER.matcher(text.trim()).matches();
    }
}
