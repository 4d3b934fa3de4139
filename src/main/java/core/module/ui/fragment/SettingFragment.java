/*
 * The settings screen. It wires each item in ITEM_IDS to one click handler and repaints from the
 * current skin on every resume. Each click opens the matching activity, or finishes the host
 * activity for the back button. A "isshowback" argument decides whether the back button is shown.
 * The privacy item builds a web page from the first privacy-protocol entry in the app's ini file
 * and asks that page to offer withdrawing consent.
 */
package core.module.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import base.app.ui.common.theme.ThemeManager;

import com.lczq.qqb.fz.R;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.hq.activity.WebViewActivity;
import com.sellalia.main.activity.AboutUsActivity;
import com.sellalia.main.activity.SelectServerActivity;
import com.sellalia.main.activity.ShareActivity;
import com.sellalia.main.activity.ShowAssociationPhoneActivity;
import com.sellalia.main.activity.SkinChangActivity;
import com.sellalia.utils.StringSplitUtils;

/**
 * 设置：风格切换、连接服务器选择、修改/注销手机号、二维码分享、关于我们，以及可撤回同意的隐私政策页。
 * 由 SettingActivity、SystemSettingActivity（参数 isshowback=true，显示返回）和主页面“我的”标签
 * （isshowback=false）承载。
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Used by both initView and onResume; every id here must exist in the layout as a TextView, or
     * the cast in onResume fails.
     */
    private static final int[] ITEM_IDS = {R.id.tv_setting_skin, R.id.tv_setting_server,
            R.id.tv_setting_phone, R.id.tv_setting_share, R.id.tv_setting_about, R.id.tv_setting_privacy};

    private TextView backView;
    private TextView titleView;

    public static SettingFragment newInstance(Bundle bundle) {
        SettingFragment fragment = new SettingFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_setting;
    }

    @Override
    protected void initView() {
        backView = rootView.findViewById(R.id.tv_back);
        titleView = rootView.findViewById(R.id.tv_title);
        titleView.setText(R.string.setting_title);
        // With no arguments, or without the flag, the back button is hidden, as in the main page's
        // tab.
        boolean isShowBack = getArguments() != null && getArguments().getBoolean("isshowback", false);
        backView.setVisibility(isShowBack ? View.VISIBLE : View.GONE);
        // The listener is set even when the button is hidden, which is harmless because a GONE
        // view gets no clicks.
        backView.setOnClickListener(this);
        for (int id : ITEM_IDS) {
            rootView.findViewById(id).setOnClickListener(this);
        }
    }

    /**
     * 从风格切换回来时按当前皮肤重新着色
     */
    @Override
    public void onResume() {
        super.onResume();
        ThemeManager theme = ThemeManager.getInstance();
        // Runs on every resume rather than once in initView, so a skin chosen in SkinChangActivity
        // shows on return.
        rootView.setBackgroundColor(theme.getColor(R.color.ql_bg_main));
        rootView.findViewById(R.id.rl_title_bar).setBackgroundColor(theme.getColor(R.color.ql_title_bg));
        for (int id : ITEM_IDS) {
            ((TextView) rootView.findViewById(id)).setTextColor(theme.getColor(R.color.ql_text_main));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_back) {
            getActivity().finish();
        } else if (id == R.id.tv_setting_skin) {
            startActivity(new Intent(getActivity(), SkinChangActivity.class));
        } else if (id == R.id.tv_setting_server) {
            startActivity(new Intent(getActivity(), SelectServerActivity.class));
        } else if (id == R.id.tv_setting_phone) {
            startActivity(new Intent(getActivity(), ShowAssociationPhoneActivity.class));
        } else if (id == R.id.tv_setting_share) {
            startActivity(new Intent(getActivity(), ShareActivity.class));
        } else if (id == R.id.tv_setting_about) {
            startActivity(new Intent(getActivity(), AboutUsActivity.class));
        } else if (id == R.id.tv_setting_privacy) {
            // 隐私提示里的第一项协议（qlmobile.cfg [PrivacyProtocol] menu1），页面上可撤回同意并退出
            String menu = app.getMIniFile().readString("PrivacyProtocol", "menu1", "");
            // The title and the asset file name are fields 2 and 4 of the comma-separated entry,
            // as StringSplitUtils.getField numbers them. A missing entry reads as "".
            startActivity(new Intent(getActivity(), WebViewActivity.class)
                    .putExtra("title", StringSplitUtils.getField(menu, 2, ','))
                    .putExtra("url", "file:///android_asset/" + StringSplitUtils.getField(menu, 4, ','))
                    .putExtra("show_recall_view", true));
        }
    }
}
