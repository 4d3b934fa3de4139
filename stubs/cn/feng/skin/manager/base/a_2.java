// Stand-in for Android-Skin-Loader's skin-aware Fragment base (cn.feng.skin.manager.base, the
// obfuscated class the first commit calls a_2; com.sellalia.common.basenew.BaseFragment extends it).
// The app's own ThemeManager resolves skin colours, so the base adds nothing to Fragment.
package cn.feng.skin.manager.base;

import androidx.fragment.app.Fragment;

public class a_2 extends Fragment {
}
