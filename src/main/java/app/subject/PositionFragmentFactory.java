/*
 * Hosts the stock trading tabs: a StockSubIndicator with four titles and a child container whose
 * page show replaces on each tab tap. Tabs 0 and 1 are OrderEntryFragment for buy or sell, and tab
 * 3 is StockWithdrawFragment with history_query_child_type 3. Any other position gives
 * AccountFundFragment. index remembers the last tab shown, so reload can rebuild that page.
 */
package app.subject;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.lczq.qqb.fz.R;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.view.StockSubIndicator;

/**
 * 分页签详情页中股票的交易页：页签“买入”“卖出”（OrderEntryFragment）、“资金持仓”（股票账户资金与
 * 持仓卡片）与“撤单”（可撤委托），create 的序号为打开时的页签（second_sub_index：0 买入，1 卖出）；
 * reload 重新载入当前页签的页面。
 */
public class PositionFragmentFactory extends BaseFragment {

    private static final String[] TITLES = {"买入", "卖出", "资金持仓", "撤单"};

    private StockSubIndicator tabs;
    private int index;

    public static PositionFragmentFactory create(int index) {
        PositionFragmentFactory page = new PositionFragmentFactory();
        Bundle args = new Bundle();
        args.putInt("index", index);
        page.setArguments(args);
        return page;
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_position_factory;
    }

    @Override
    protected void initView() {
        tabs = rootView.findViewById(R.id.subIndicator);
        tabs.setTitles(TITLES);
        tabs.setOnItemClickListener(new StockSubIndicator.OnIndexClickListener() {
            @Override
            public void onIndexClick(int position) {
                show(position);
            }
        });
    }

    @Override
    protected void initData() {
        int start = getArguments() == null ? 0 : getArguments().getInt("index", 0);
        // An out-of-range index argument falls back to tab 0; for example, 5 with four titles
        // shows the buy page.
        show(start >= 0 && start < TITLES.length ? start : 0);
    }

    public void reload() {
        // Before the fragment is attached, reload does nothing.
        if (isAdded()) {
            show(index);
        }
    }

    private void show(int position) {
        index = position;
        tabs.setSelected(position);
        Fragment page;
        if (position == 0 || position == 1) {
            page = OrderEntryFragment.newInstance(position == 0);
        } else if (position == 3) {
            Bundle args = new Bundle();
            args.putInt("history_query_child_type", 3);
            page = StockWithdrawFragment.newInstance(args);
        } else {
            page = AccountFundFragment.newInstance();
        }
        // A new page instance replaces the old one each time, so reload fetches its data again.
        // Allowing state loss lets the switch go through after state has been saved, but that
        // change may not be restored later.
        getChildFragmentManager().beginTransaction().replace(R.id.fl_position_page, page).commitAllowingStateLoss();
    }
}
