// Stand-in for Android-Skin-Loader's skin manager (obfuscated as b.a.a.a.d.b_2 in the first commit:
// f() = getInstance(), b(int) = getColor(colorRes)). Colours come from the app's ThemeManager, which
// holds the loaded skin, so both managers always agree.
package b.a.a.a.d;

import base.app.ui.common.theme.ThemeManager;

public class b_2 {

    private static final b_2 INSTANCE = new b_2();

    private b_2() {
    }

    /**
     * getInstance
     */
    public static b_2 f() {
        return INSTANCE;
    }

    /**
     * getColor: the colour resource in the current skin
     */
    public int b(int colorRes) {
        return ThemeManager.getInstance().getColor(colorRes);
    }
}
