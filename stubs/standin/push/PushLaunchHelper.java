// Stand-in for the push SDK (极光推送) that YunAccountManager.initPush loads through
// ServiceLoader<launcher.LaunchHelper>: it registers the device and keeps the activity that a
// notification click opens. Registered in src/main/resources/META-INF/services/launcher.LaunchHelper.
package standin.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

import launcher.LaunchHelper;

public class PushLaunchHelper implements LaunchHelper {
    private static Class<? extends Activity> clickTarget;

    /** The registration id of this install: made once, then kept in the stand-in's own prefs. */
    @Override
    public String resolveKey(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("standin_push", Context.MODE_PRIVATE);
        String id = prefs.getString("registration_id", null);
        if (id == null) {
            id = "standin-" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            prefs.edit().putString("registration_id", id).apply();
        }
        return id;
    }

    /** Notifications open the class of the given activity. */
    @Override
    public void handleLaunch(Context context, Activity activity) {
        clickTarget = activity.getClass();
    }

    /** What a click on a notification does: start the registered activity in a new task. */
    public static Intent clickNotification(Context context) {
        if (clickTarget == null) {
            return null;
        }
        Intent intent = new Intent(context, clickTarget).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return intent;
    }
}
