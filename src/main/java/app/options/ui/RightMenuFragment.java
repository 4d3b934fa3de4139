/*
 * Keeps the menu's state in fields and copies all of it to the views in refresh(). Every setter
 * stores its value and calls refresh(), which does nothing until onCreateView has found the views.
 * So options set before the view exists are applied when the view is created and again on each
 * onResume. The listener hears only clicks made by the user.
 */
package app.options.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lczq.qqb.fz.R;
import com.sellalia.common.app.QlMobileApp;

/**
 * 行情、下单页的右侧抽屉菜单：期权资金账号，及“自选”开关（切换时回调 MenuListener，
 * 等待自选上传期间显示进度、开关不可用）。
 */
public class RightMenuFragment extends Fragment {

    private TextView accountText;
    private CheckBox zxCheck;
    private ProgressBar zxProgress;
    private MenuListener menuListener;
    private boolean showAccount;
    private boolean showZx;
    private boolean zxChecked;
    private boolean updating;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.ql_fragment_right_menu, container, false);
        accountText = root.findViewById(R.id.tv_menu_account);
        zxCheck = root.findViewById(R.id.cb_menu_zx);
        zxProgress = root.findViewById(R.id.pb_menu_zx);
        zxCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // refresh() calls setChecked, which also fires this listener, and the isPressed
                // test keeps those programmatic changes from reaching the listener. The listener
                // gets zxChecked, the state stored before the click, not isChecked: with zxChecked
                // false, a tap reports false, meaning the contract was not yet in 自选.
                if (buttonView.isPressed() && menuListener != null) {
                    menuListener.onMenuChecked(zxChecked);
                }
            }
        });
        // Applies options, checked state and updating state that were set before the view existed.
        refresh();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /**
     * @param showAccount 显示期权资金账号
     * @param showZx      显示自选开关
     */
    public void setMenuOptions(boolean showAccount, boolean showZx) {
        this.showAccount = showAccount;
        this.showZx = showZx;
        refresh();
    }

    public void setMenuListener(MenuListener listener) {
        menuListener = listener;
    }

    /**
     * 当前合约是否已在自选中
     */
    public void setZxChecked(boolean checked) {
        zxChecked = checked;
        refresh();
    }

    /**
     * 自选上传中
     */
    public void setUpdating(boolean updating) {
        this.updating = updating;
        refresh();
    }

    private void refresh() {
        // accountText is null until onCreateView has run, so setters called earlier only store
        // their values.
        if (accountText == null) {
            return;
        }
        // The account is read from the app singleton on every refresh, so onResume shows a login
        // or logout that happened elsewhere; null or empty shows 未登录.
        String zjzh = QlMobileApp.getInstance().QQZJZH;
        accountText.setText("期权资金账号：" + (TextUtils.isEmpty(zjzh) ? "未登录" : zjzh));
        accountText.setVisibility(showAccount ? View.VISIBLE : View.GONE);
        zxCheck.setVisibility(showZx ? View.VISIBLE : View.GONE);
        zxCheck.setChecked(zxChecked);
        // While updating is true the switch cannot be clicked. The progress bar shows only when
        // showZx and updating are both true.
        zxCheck.setEnabled(!updating);
        zxProgress.setVisibility(showZx && updating ? View.VISIBLE : View.GONE);
    }

    public interface MenuListener {
        /**
         * 点了自选开关；isChecked 为点之前是否已在自选中
         */
        void onMenuChecked(boolean isChecked);
    }
}
