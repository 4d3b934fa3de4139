/*
 * Persists each market's dictionary md5 flag in preferences, with the market number in the key.
 */
package sdk.base.data;

import android.content.Context;

import com.sellalia.utils.PreferenceHelper;

/**
 * 本地数据：各市场代码字典的 md5 标识，存于偏好设置。
 */
public class LocalDataSource {
    private final Context context;

    public LocalDataSource(Context context) {
        this.context = context;
    }

    public void saveMd5Flag(int market, String md5Flag) {
        // For example, market 1 is stored under "md5Flag_1".
        PreferenceHelper.getInstance(context).putString("md5Flag_" + market, md5Flag);
    }
}
