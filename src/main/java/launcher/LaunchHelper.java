/*
 * Contract taking a Context to produce a String key and to handle a launch.
 */
package launcher;

import android.app.Activity;
import android.content.Context;

public interface LaunchHelper {
   String resolveKey(Context context);
   void handleLaunch(Context context, Activity activity);
}
