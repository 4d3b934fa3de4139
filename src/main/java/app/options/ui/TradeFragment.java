/*
 * Hosts one child fragment in R.id.fl_trade, chosen by tradeIndex when initView runs. With 1 it
 * places OptionsQueryFragment and leaves homeFragment null, so refreshData and the forwarding of
 * activity results to the home page do nothing. Any other value places or reuses a
 * TradeHomeFragment. onActivityResult passes each result first to that home page and then to the
 * optional listener.
 */
package app.options.ui;

import android.content.Intent;

import com.lczq.qqb.fz.R;
import com.sellalia.common.adapter.ItemCallbacks;
import com.sellalia.common.base.BaseFragment;

import app.subject.OptionsQueryFragment;

/**
 * 交易页框架：主界面“交易”页签、TradeActivity 与下单页的页签都用它，内容是期权交易首页
 * TradeHomeFragment，tradeIndex 1 时是股票交易首页：股票查询菜单 OptionsQueryFragment（持仓、资金股份、撤单）。
 * tradeIndex 由宿主在添加前设定（0 期权，1 股票）。
 */
public class TradeFragment extends BaseFragment {

    /**
     * Read only in initView, so it must be set before the fragment's view is built; any value
     * other than 1 gives the option home page.
     */
    public int tradeIndex = 0;
    /**
     * 嵌在下单页的页签里
     */
    private boolean embedded;
    private ItemCallbacks.Callback listener;
    private TradeHomeFragment homeFragment;

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_trade;
    }

    @Override
    protected void initView() {
        if (tradeIndex == 1) {
            // The child manager may already hold a restored child after recreation, and adding
            // only when the slot is empty avoids stacking a second fragment.
            if (getChildFragmentManager().findFragmentById(R.id.fl_trade) == null) {
                getChildFragmentManager().beginTransaction().replace(R.id.fl_trade, new OptionsQueryFragment()).commit();
            }
            return;
        }
        // Picks up a child restored by the child fragment manager so that homeFragment points at
        // the instance actually on screen.
        homeFragment = (TradeHomeFragment) getChildFragmentManager().findFragmentById(R.id.fl_trade);
        if (homeFragment == null) {
            homeFragment = new TradeHomeFragment();
            getChildFragmentManager().beginTransaction().replace(R.id.fl_trade, homeFragment).commit();
        }
    }

    public void setEmbedded(boolean embedded) {
        this.embedded = embedded;
    }

    public void setListener(ItemCallbacks.Callback listener) {
        this.listener = listener;
    }

    /**
     * 重新查询登录状态、资金与持仓
     */
    public void refreshData() {
        // refreshLoginState is called only while the home page is attached and has a view, so
        // calls made before it is shown or after its view is gone are dropped.
        if (homeFragment != null && homeFragment.isAdded() && homeFragment.getView() != null) {
            homeFragment.refreshLoginState();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The home page gets the result before the listener does.
        if (homeFragment != null) {
            homeFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (listener != null) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }
}
