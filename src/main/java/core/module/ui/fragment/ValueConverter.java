/*
 * Maps a page index to its title and its fragment; titleMap and createFragment must use the same
 * keys, 1 and 2.
 */
package core.module.ui.fragment;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改/注销手机号页面的序号：1 注销（ShowAssociationClickCallback），2 修改（修改按钮）。
 */
public class ValueConverter {

    public static final Map<Integer, String> titleMap = new HashMap<>();

    static {
        titleMap.put(1, "注销手机号");
        titleMap.put(2, "修改手机号");
    }

    /**
     * 序号对应的页面，未知序号为 null
     */
    public static Fragment createFragment(int index) {
        // Any other index, such as 0 or 3, returns null, and the caller has to handle that.
        if (index == 1) {
            return new WriteOffPhoneFragment();
        } else if (index == 2) {
            return new ModifyPhoneFragment();
        }
        return null;
    }
}
