/*
 * Converts dp to whole pixels using the system display metrics, which are read once when the class
 * loads.
 */
package picker.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DisplayUtil {

    private static DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
    public static int dpToPx(int dp) {
        return dpToPx((float) dp);
    }
    public static int dpToPx(float dp) {
        // The cast truncates: 1.5 dp at density 1.5 gives 2.25, which becomes 2.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                displayMetrics
        );
    }

}
