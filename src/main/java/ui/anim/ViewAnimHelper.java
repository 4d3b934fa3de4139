/*
 * Shifts a view horizontally in pixels and ignores a null view.
 */
package ui.anim;

import android.view.View;

/**
 * 视图平移（抽屉菜单滑出时主内容跟随）
 */
public class ViewAnimHelper {

    /**
     * 横向平移到 x（像素）
     */
    public static void translateX(View view, float x) {
        if (view != null) {
            view.setTranslationX(x);
        }
    }
}
