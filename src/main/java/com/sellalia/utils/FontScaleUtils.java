/*
 * Applies a font scale saved in the app's shared preferences to an activity's resources or to a
 * context. Both public methods read the value through loadFontScale, which also stores it in the
 * static field, and then build a configuration context with that scale.
 */
package com.sellalia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.sellalia.common.app.QlMobileApp;

/**
 * @Description:大字体
 */
public class FontScaleUtils {

    private static float fontScale = 1f;

    /**
     * 读取缩放比例
     */
    public static float loadFontScale(Activity activity) {

        // Falls back to 1, the normal scale, when nothing is stored under "fontScale".
        fontScale = QlMobileApp.getInstance().spUtils.getFloat("fontScale", 1f);

        return fontScale;
    }

    /**
     * 缩放resource字体
     */
    public static Resources scaleResources(Activity activity, Resources res) {
        float scale = FontScaleUtils.loadFontScale(activity);
        Configuration configuration = new Configuration(res.getConfiguration());
        // For example, a stored 1.2 against a current 1.0 gives new resources, while equal values
        // return the passed res unchanged.
        if (configuration.fontScale != scale) {
            configuration.fontScale = scale;
            Context activityContext = activity.createConfigurationContext(configuration);
            return activityContext.getResources();
        } else {
            return res;
        }
    }

    /**
     * Unlike scaleResources, this always builds a new context, even when the scale already
     * matches.
     */
    public static Context scaleContext(Context context, Activity activity) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.fontScale = FontScaleUtils.loadFontScale(activity);
        final Context configurationContext = context.createConfigurationContext(configuration);
        return configurationContext;
    }

}
