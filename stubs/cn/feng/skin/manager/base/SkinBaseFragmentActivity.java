// Stand-in for Android-Skin-Loader's skin-aware FragmentActivity base
// (cn.feng.skin.manager.base.SkinBaseFragmentActivity). The app's own ThemeManager resolves skin
// colours, so the base adds nothing to FragmentActivity.
package cn.feng.skin.manager.base;

import androidx.fragment.app.FragmentActivity;

public class SkinBaseFragmentActivity extends FragmentActivity {
}
