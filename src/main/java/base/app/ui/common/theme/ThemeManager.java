/*
 * Supplies colors, color state lists and drawables from a loaded skin package when it has a
 * resource with the same entry name, and from the app's own resources otherwise. init must run
 * first, because every other call uses the stored context for preferences or resources. loadSkin
 * builds a separate Resources over the package file and keeps it, with the package name, in shared
 * fields that restoreDefaultTheme clears. load replays the last saved path when the saved choice
 * is dark.
 */
package base.app.ui.common.theme;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.sellalia.utils.PreferenceHelper;

import java.io.File;
import java.lang.reflect.Method;

/**
 * 换肤管理
 * <p>
 * 默认（白色）主题直接用应用自身的资源。选择黑色皮肤时（SkinChangActivity 把 skin_style 存为
 * false，并把 assets 里的 black.skin 复制出来交给 loadSkin），皮肤包是一个只含资源的 apk：颜色、
 * 图片按资源名到皮肤包里查找，皮肤包里没有的资源仍用应用自身的。
 * <p>
 * 使用前须先 init(Context)。
 */
public class ThemeManager {

    private static final String TAG = "ThemeManager";
    /** 皮肤选择：true 为默认主题，false 为黑色皮肤（与 SkinChangActivity 一致） */
    private static final String KEY_SKIN_STYLE = "skin_style";
    /** 最近一次加载成功的皮肤包路径 */
    private static final String KEY_SKIN_PATH = "skin_path";

    /**
     * 皮肤加载回调
     */
    public interface SkinLoaderListener {
        void onStart();

        void onSuccess();

        void onFailed();
    }

    /**
     * A single eagerly created instance is shared by all callers, so its skin fields are
     * process-wide state.
     */
    private static final ThemeManager INSTANCE = new ThemeManager();

    private Context context;
    private Resources skinResources;
    private String skinPackageName;

    private ThemeManager() {
    }

    public static ThemeManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // The application context is kept so the singleton does not hold an activity; the passed
        // context is used only when it has none.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A different context means a loaded skin no longer applies, so it is dropped; calling
        // init again with the same application context keeps the skin.
        if (appContext != this.context) {
            skinResources = null;
            skinPackageName = null;
        }
        this.context = appContext;
    }

    /**
     * 按保存的皮肤选择恢复：选择了黑色皮肤时重新加载上次的皮肤包
     */
    public void load() {
        if (isDarkTheme()) {
            String path = prefs().getString(KEY_SKIN_PATH, "");
            if (!TextUtils.isEmpty(path)) {
                loadSkin(path, null);
            }
        }
    }

    /**
     * 加载皮肤包；文件不存在或无法解析时回调 onFailed，仍用应用自身的资源
     */
    public void loadSkin(String skinPath, SkinLoaderListener listener) {
        // onStart fires before any work, even for a null or missing path, and onFailed then
        // follows it.
        if (listener != null) {
            listener.onStart();
        }
        Resources resources = null;
        String packageName = null;
        try {
            if (skinPath != null && new File(skinPath).isFile()) {
                PackageInfo info = context.getPackageManager().getPackageArchiveInfo(skinPath, PackageManager.GET_ACTIVITIES);
                if (info != null) {
                    // addAssetPath is not public API, so it is reached by reflection; any
                    // exception from newInstance, getMethod or invoke is caught and counts as a
                    // failed load.
                    AssetManager assetManager = AssetManager.class.newInstance();
                    Method addAssetPath = AssetManager.class.getMethod("addAssetPath", String.class);
                    addAssetPath.invoke(assetManager, skinPath);
                    Resources base = context.getResources();
                    resources = new Resources(assetManager, base.getDisplayMetrics(), base.getConfiguration());
                    packageName = info.packageName;
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "loadSkin--->" + skinPath + " " + e);
            resources = null;
        }
        // On failure the fields are left as they were, so an earlier skin stays in use and the
        // saved path is unchanged.
        if (resources == null) {
            if (listener != null) {
                listener.onFailed();
            }
            return;
        }
        skinResources = resources;
        skinPackageName = packageName;
        // The path is saved only after a successful load, so load() replays only a path that last
        // loaded.
        prefs().putString(KEY_SKIN_PATH, skinPath);
        if (listener != null) {
            listener.onSuccess();
        }
    }

    /**
     * 回到默认主题，丢弃已加载的皮肤包
     */
    public void restoreDefaultTheme() {
        skinResources = null;
        skinPackageName = null;
        // skin_style itself is not touched, so isDarkTheme keeps reporting the saved choice.
        prefs().remove(KEY_SKIN_PATH);
    }

    /**
     * 保存的皮肤选择是否为黑色皮肤
     */
    public boolean isDarkTheme() {
        return !prefs().getBoolean(KEY_SKIN_STYLE, true);
    }

    public boolean isDark() {
        return isDarkTheme();
    }

    public boolean isWhiteTheme() {
        return !isDarkTheme();
    }

    // ========== 资源 ==========

    public int getColor(int colorRes) {
        int skinId = skinIdentifier(colorRes, "color");
        if (skinId != 0) {
            try {
                return skinResources.getColor(skinId);
            } catch (Resources.NotFoundException ignored) {
            }
        }
        // This fallback covers three cases: no skin is loaded, the skin has no color of that name,
        // or the skin lookup throws.
        return ContextCompat.getColor(context, colorRes);
    }

    public ColorStateList getColorStateList(int colorRes) {
        int skinId = skinIdentifier(colorRes, "color");
        if (skinId != 0) {
            try {
                return skinResources.getColorStateList(skinId);
            } catch (Resources.NotFoundException ignored) {
            }
        }
        return ContextCompat.getColorStateList(context, colorRes);
    }

    public Drawable getDrawable(int drawableRes) {
        Resources appResources = context.getResources();
        // The app resource's type name (for example drawable or mipmap) is passed on, so the skin
        // is searched under the same type.
        String type = appResources.getResourceTypeName(drawableRes);
        int skinId = skinIdentifier(drawableRes, type);
        if (skinId != 0) {
            try {
                return skinResources.getDrawable(skinId);
            } catch (Resources.NotFoundException ignored) {
            }
        }
        return ContextCompat.getDrawable(context, drawableRes);
    }

    /**
     * 应用资源在皮肤包里同名资源的 id，没有皮肤包或没有同名资源时为 0
     */
    private int skinIdentifier(int appRes, String type) {
        if (skinResources == null) {
            return 0;
        }
        try {
            String name = context.getResources().getResourceEntryName(appRes);
            // getIdentifier returns 0 when the skin has no such name, which callers treat as a
            // signal to use the app resource.
            return skinResources.getIdentifier(name, type, skinPackageName);
        } catch (Resources.NotFoundException e) {
            return 0;
        }
    }

    private PreferenceHelper prefs() {
        return PreferenceHelper.getInstance(context);
    }
}
