/*
 * Inflates the layout once per instance and keeps rootView across view destruction, so initViews
 * and initData run only once. viewCreated is true from onViewCreated until onDestroyView. A
 * visibility hint that arrives outside that window is only recorded, and onViewCreated replays it.
 * EventBus registration follows visibility: initialize and reactivate register, and release
 * unregisters when the page is hidden or destroyed. Dialogs are shown only while the host activity
 * exists and is not finishing.
 */
package app.order.entry;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.sellalia.common.app.AppEvent;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.LoadingDialog;
import com.sellalia.utils.ScreenUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 交易页签碎片基类（放在 ViewPager 中，按可见性延迟加载）。
 * <ul>
 * <li>onCreateView：首次载入 getLayoutId() 的布局并调用 initViews、initData；之后复用 rootView。</li>
 * <li>onViewCreated：initialize（默认注册 EventBus）。</li>
 * <li>首次对用户可见：onFirstUserVisible；此后每次可见：reactivate（默认重新注册 EventBus）、onUserVisible；
 * 不可见：release（默认注销 EventBus）。onDestroy 时也 release。</li>
 * </ul>
 */
public abstract class BaseTradeFragment extends Fragment {

    protected QlMobileApp app = QlMobileApp.getInstance();
    protected View rootView;
    protected Context context;
    protected Activity activity;
    protected int screenWidth;
    /**
     * setUserVisibleHint 传入的可见状态，未放在 ViewPager 中时保持 true
     */
    protected boolean userVisible = true;

    /**
     * When this is false, setUserVisibleHint only records the state and does not call visibility
     * hooks against a missing view.
     */
    private boolean viewCreated;
    /**
     * This is never set back to true, so onFirstUserVisible runs once per instance even if the
     * view is destroyed and built again.
     */
    private boolean firstVisible = true;
    private LoadingDialog loadingDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        activity = getActivity();
        screenWidth = ScreenUtils.getScreenWidth(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView outlives onDestroyView, so a recreated view reuses the same widgets and state
        // instead of inflating again.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
            initViews();
            initData();
        } else {
            // 复用已建好的视图，先从原来的父容器中移出
            ViewGroup parent = (ViewGroup) rootView.getParent();
            // A cached view still attached to its old container cannot be returned for a new one,
            // because adding a view that already has a parent throws IllegalStateException.
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        // Registration happens before the first dispatch, because dispatchVisible's first path,
        // onFirstUserVisible, does not register on its own.
        initialize();
        if (userVisible) {
            dispatchVisible();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        // A hint that arrives before the view exists is kept in userVisible and acted on in
        // onViewCreated.
        if (!viewCreated) {
            return;
        }
        if (isVisibleToUser) {
            dispatchVisible();
        } else {
            // When the page is hidden it unregisters; the next visible hint goes through
            // reactivate, which registers it again.
            release();
        }
    }

    private void dispatchVisible() {
        if (firstVisible) {
            firstVisible = false;
            onFirstUserVisible();
        } else {
            reactivate();
            onUserVisible();
        }
    }

    @Override
    public void onDestroyView() {
        // Later hints are only recorded until onViewCreated runs again.
        viewCreated = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Unregisters even if the page was never hidden, and dismisses any loading dialog so it
        // does not outlive the fragment.
        release();
        closeLoading();
        super.onDestroy();
    }

    //布局资源 id
    public abstract int getLayoutId();

    //查找控件
    public void initViews() {
    }

    //加载数据
    public void initData() {
    }

    /**
     * 视图建好后的初始化：注册 EventBus
     */
    public void initialize() {
        // initialize and reactivate can both run while already registered, and greenrobot EventBus
        // throws if the same subscriber is registered twice, so the isRegistered test is required.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 页面不可见或销毁：注销 EventBus
     */
    public void release() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 页面再次可见：重新注册 EventBus
     */
    public void reactivate() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    //首次对用户可见
    public void onFirstUserVisible() {
    }

    //再次对用户可见
    public void onUserVisible() {
    }

    //应用事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppEvent event) {
    }

    //提示信息（Toast）
    public void showToast(String msg) {
        toast(msg);
    }

    public void showMessage(String msg) {
        toast(msg);
    }

    //提示框：标题、内容；只有确定按钮，除非 hideNoButton 为 false
    public void showOrderDialog(String title, String msg, boolean hideNoButton) {
        Activity host = getActivity();
        // A null or finishing host gets no dialog at all; the call returns silently.
        if (host == null || host.isFinishing()) {
            return;
        }
        new DialogUtils(host, title, msg, null, hideNoButton).show();
    }

    //加载框
    public void showLoading(String msg) {
        Activity host = getActivity();
        if (host == null || host.isFinishing()) {
            return;
        }
        // Only one loading dialog is tracked, so an earlier one is dismissed before it is
        // replaced.
        closeLoading();
        loadingDialog = new LoadingDialog(host, msg);
        loadingDialog.show();
    }

    public void hideLoading() {
        closeLoading();
    }

    // 空文本不提示
    private void toast(String msg) {
        // Null or empty messages and calls made before onAttach show nothing; the application
        // context keeps the toast from depending on the activity.
        if (context != null && !TextUtils.isEmpty(msg)) {
            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    private void closeLoading() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // Clearing the reference makes later hideLoading or onDestroy calls do nothing.
            loadingDialog = null;
        }
    }
}
