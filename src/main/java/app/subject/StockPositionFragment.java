/*
 * Shows the stock account's holdings list next to a three-page pager (account funds,
 * PositionPageFragment, TodayPageFragment) with its dot indicator. Each resume or re-show clears
 * the selection and sends a position query through AppSession.mTradegpNet with this fragment's
 * handler. handleMessage turns the reply rows into StockPosition objects using column keys from
 * the [tra_股票持仓列表] trade config and stores them in AppSession.lstStock. showPositions then binds
 * them to the list. Tapping a row expands its action panel, whose three buttons save the stock
 * under "hyinfo" and then post a PageEvent or start an activity, depending on page_type.
 */
package app.subject;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.lczq.qqb.fz.R;
import com.sellalia.common.adapter.BaseListAdapter;
import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.PageEvent;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.StockPos;
import com.sellalia.common.bean.StockPosition;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.hq.activity.QLTrendKlineActivity;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.utils.NumberFormatter;
import com.sellalia.utils.PreferenceHelper;
import com.sellalia.utils.StringSplitUtils;
import com.sellalia.utils.Logger;
import com.sellalia.utils.TradeConfig;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import app.options.core.net.HqPacket;

public class StockPositionFragment extends BaseFragment {

    /**
     * Static, so it is shared by all instances; it is sent as the market of every position query
     * and is not changed here.
     */
    private static int market = 0;
    private ListView listView;
    /**
     * Rows bound to the list. Their isSelected flags carry the selection state, and showPositions
     * clears and refills the list on each reply.
     */
    private List<PositionInfo> positions = new ArrayList<>();
    private BaseListAdapter<PositionInfo> positionAdapter;
    /**
     * Index of the selected row, or -1 for none; reset before each new query so a fresh list opens
     * with no panel shown.
     */
    private int selectedIndex = -1;
    private int pageType = 0; //0:发送页面事件 1:启动界面
    private TradeConfig tradeConfig;
    /**
     * Reply field keys of the configured columns, read once in initViews; handleMessage reads
     * indexes 0 to 7.
     */
    private int[] columnIndexes;
    private ViewPager pager;
    private ImageView indicatorView;

    List<Fragment> fragments;
    private ViewGroup indicatorGroup;
    private ImageView[] indicators;

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_stock_open;
    }

    /**
     * 查询持仓
     */
    private void queryPositions() {
        // The handler is attached before the query is sent so that the reply reaches this
        // fragment's handleMessage. The loading indicator stays up until a what 100 or 102 message
        // arrives.
        Logger.logError("StockOpenActivity", "[146,10] 查询股票持仓");
        showLoading("请求数据,请稍后...");
        AppSession.mTradegpNet.setHandler(handler);
        StockPos sw = new StockPos();
        sw.zjzh = AppSession.gpAccountInfo.mBasicInfo.ZJZH;
        sw.Pwd = AppSession.gpAccountInfo.mBasicInfo.PassWord;
        // The request uses start 0 and num 50 in the current market.
        sw.start = 0;
        sw.market = market;
        sw.num = 50;
        AppSession.mTradegpNet.queryPosition(sw);
    }

    /**
     * 加载列索引列表
     */
    private int[] loadColumnIndexes() {
        if (tradeConfig == null) {
            tradeConfig = QlMobileApp.getInstance().getTradeCfg();
        }
        // Defaults to eight columns when "cn" is missing, and handleMessage reads indexes 0 to 7,
        // so the section must list at least eight. For each entry, the key is field 3 of the
        // comma-separated value, split at ':' and taking its field 1.
        int columns = tradeConfig.getInt("tra_股票持仓列表", "cn", 8);
        int[] indexes = new int[columns];
        for (int i = 0; i < columns; i++) {
            String field = "c" + (i + 1);
            String value = tradeConfig.getString("tra_股票持仓列表", field, "");
            indexes[i] = StringSplitUtils.getIntField(StringSplitUtils.getField(value, 3, ','), 1, ':');
        }
        return indexes;
    }

    /**
     * 当fragment隐藏/显示时调用
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On being shown again, the selection is cleared and the holdings reloaded, just as in
        // onResume.
        if (!hidden) {
            selectedIndex = -1;
            queryPositions();
            updateTitle();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads the holdings and drops any selection.
        selectedIndex = -1;
        queryPositions();
        updateTitle();
    }

    @Override
    public void initData() {

        Bundle arguments = getArguments();
        if (arguments != null) {
            // getInt yields 0 when the key is absent, so an instance built without newInstance
            // posts page events.
            pageType = arguments.getInt("page_type");
        }

        fragments = new ArrayList<>();
        AccountFundFragment accountFundFragment = AccountFundFragment.newInstance();
        PositionPageFragment positionFragment = PositionPageFragment.newInstance();
        TodayPageFragment todayFragment = TodayPageFragment.newInstance();

        fragments.add(accountFundFragment);
        fragments.add(positionFragment);
        fragments.add(todayFragment);
        // One dot per page, 15 by 15 pixels with a 15-pixel right margin. The first dot starts
        // selected to match the pager's initial page 0.
        indicators = new ImageView[3];
        for (int i = 0; i < indicators.length; i++) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(15, 15);
            layoutParams.setMargins(0, 0, 15, 0);
            indicatorView = new ImageView(getContext());
            indicatorView.setLayoutParams(layoutParams);
            indicators[i] = indicatorView;
            if (i == 0) {
                indicators[i].setBackgroundResource(R.mipmap.label_circle_select);
            } else {
                indicators[i].setBackgroundResource(R.mipmap.label_circle_normal);
            }
            indicatorGroup.addView(indicators[i]);
        }
        //适配器
        pager.setAdapter(new TabPagerAdapter(fragments, getChildFragmentManager()));
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            // Marks dot j selected and every other dot normal, so exactly one dot is highlighted
            // after each page change.
            @Override
            public void onPageSelected(int j) {
                for (int i = 0; i < indicators.length; i++) {
                    indicators[j].setBackgroundResource(R.mipmap.label_circle_select);
                    if (j != i) {
                        indicators[i].setBackgroundResource(R.mipmap.label_circle_normal);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void initViews() {
        listView = (ListView) rootView.findViewById(R.id.lv_stock_grid);
        pager = (ViewPager) rootView.findViewById(R.id.myPager);
        indicatorGroup = (ViewGroup) rootView.findViewById(R.id.viewGroup);

        // Loaded only once per instance, so the keys survive view recreation and the config is not
        // read again.
        if (columnIndexes == null) {
            columnIndexes = loadColumnIndexes();
        }
    }

    public void updateTitle() {
        if (getActivity() instanceof SubMainActivity) {
            ((SubMainActivity) getActivity()).showPlainTitle("股票持仓", false);
        }
    }

    public void showPositions(List<StockPosition> info) {
        // Rebuilds the rows from scratch and attaches a new adapter. Earlier isSelected flags are
        // dropped, while selectedIndex keeps its value.
        positions.clear();
        for (int i = 0; i < info.size(); i++) {
            PositionInfo positionInfo = new PositionInfo();
            positionInfo.cjsz = info.get(i).cjsz;
            positionInfo.hyName = info.get(i).Name;
            positionInfo.totalloss = info.get(i).totalloss;
            positionInfo.totallbl = info.get(i).totallbl;
            positionInfo.HaveNum = info.get(i).HaveNum;
            positionInfo.Balance = info.get(i).Kyye;
            positionInfo.xj = info.get(i).Zxj;
            positionInfo.CBJ = info.get(i).Cbj;
            positionInfo.hydm = info.get(i).Zqdm;
            positionInfo.tradeMarket = info.get(i).Scdm;

            positions.add(positionInfo);
        }
        positionAdapter = new BaseListAdapter<PositionInfo>(getContext(), R.layout.ql_item_listview_stock_position_content, positions) {
            @Override
            public void convert(ViewHolder helper, PositionInfo item) {
                // Blue when totalloss contains a minus sign, red otherwise; a selected row
                // overrides this with white text on the theme colour.
                int textColor = getResources().getColor(R.color.text_blue);
                if(item.totalloss.indexOf("-") != -1) {
                    textColor = getResources().getColor(R.color.text_blue);
                } else {
                    textColor = getResources().getColor(R.color.red);
                }
                helper.setText(R.id.tv_name, item.hyName);
                helper.setText(R.id.tv_name1, item.cjsz);
                helper.setText(R.id.tv_use, NumberFormatter.format(item.HaveNum + ""));
                helper.setText(R.id.tv_use1, NumberFormatter.format(item.Balance + ""));
                helper.setText(R.id.tv_fdyk, item.CBJ);
                helper.setText(R.id.tv_fdyk1, item.xj);
                helper.setText(R.id.tv_type, item.totalloss);
                helper.setText(R.id.tv_type1, item.totallbl);
                applyTextColor(helper, item.isSelected ? 0xFFFFFFFF : textColor);

                // Background and text colour follow each row's isSelected flag; the branch below
                // then decides whether the action panel shows.
                helper.getView(R.id.ll_group).setBackgroundColor(item.isSelected ? getResources().getColor(R.color.ql_page_theme_color) : 0);
                // The selected row's panel follows its isSelected flag, so a rebind keeps it as it
                // is. Tapping the same row again clears the flag and collapses it, restoring the
                // row's text colour and no background.
                if (selectedIndex == helper.getPosition()) {
                    if (item.isSelected) {
                        helper.getView(R.id.ll_show_stock).setVisibility(View.VISIBLE);
                        helper.getView(R.id.ll_group).setBackgroundColor(getResources().getColor(R.color.ql_page_theme_color));
                        applyTextColor(helper, 0xFFFFFFFF);
                    } else {
                        helper.getView(R.id.ll_show_stock).setVisibility(View.GONE);
                        helper.getView(R.id.ll_group).setBackgroundColor(0);
                        applyTextColor(helper, textColor);
                    }
                } else {
                    // Here the row is not at selectedIndex, so its panel is always hidden.
                    helper.getView(R.id.ll_show_stock).setVisibility(selectedIndex == helper.getPosition() ? View.VISIBLE : View.GONE);
                }
                // Listeners are recreated on every bind with the current position and item,
                // because recycled row views are reused for other rows.
                helper.getView(R.id.ll_group).setOnClickListener(new PositionSelectListener(helper.getPosition()));
                // Action types: 0 sets isPurchase, 1 clears it, and 2 opens the quote screen.
                helper.getView(R.id.tv_stock_p_mr).setOnClickListener(new PositionActionListener(item, 0));
                helper.getView(R.id.tv_stock_p_mc).setOnClickListener(new PositionActionListener(item, 1));
                helper.getView(R.id.tv_stock_p_hq).setOnClickListener(new PositionActionListener(item, 2));
            }
        };
        listView.setAdapter(positionAdapter);
    }

    public static StockPositionFragment newInstance(int pageType) {
        // page_type decides how PositionActionListener navigates: 0 posts a PageEvent, 1 starts an
        // activity.
        StockPositionFragment fragment = new StockPositionFragment();
        Bundle arg = new Bundle();
        arg.putInt("page_type", pageType);
        fragment.setArguments(arg);
        return fragment;
    }

    /**
     * what -100 carries error text, 100 carries data keyed by arg1 (10 is the position reply), and
     * 102 carries a message. The loading indicator is hidden for 100 and 102.
     */
    @Override
    public void handleMessage(Message msg) {
        Logger.logError("StockOpenActivity", "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case -100:
                String strError = (String) msg.obj;
                showMessage(strError);
                break;

            case 100:
                hideLoading();
                switch (msg.arg1) {
                    case 10:
                        // A payload that is not an HqPacket is ignored and leaves the list as it
                        // is.
                        if (msg.obj instanceof HqPacket) {
                            HqPacket hps = (HqPacket) msg.obj;
                            int bsCount = hps.getRowCount();
                            List<StockPosition> listMX = new ArrayList<StockPosition>();
                            // Configured keys map as follows: columnIndexes 0 Name, 1 cjsz, 2
                            // totalloss, 3 totallbl, 4 HaveNum, 5 Kyye, 6 Cbj, 7 Zxj. Fields 1,
                            // 23, 7 and 8 are fixed keys for Account, Ccjj, Scdm and Zqdm.
                            for (int i = 0; i < bsCount; i++) {
                                StockPosition StockPosition = new StockPosition();
                                // moveToRow must come before the getters, which read the current
                                // row.
                                hps.moveToRow(i);
                                StockPosition.Account = hps.getString(1);
                                StockPosition.Name = hps.getString(columnIndexes[0]);
                                StockPosition.HaveNum = hps.getInt(columnIndexes[4]);
                                StockPosition.Zxj = hps.getString(columnIndexes[7]);
                                StockPosition.Ccjj = hps.getString(23);
                                StockPosition.Scdm = hps.getInt(7);
                                StockPosition.Zqdm = hps.getString(8);
                                StockPosition.cjsz = hps.getString(columnIndexes[1]);
                                StockPosition.totalloss = hps.getString(columnIndexes[2]);
                                StockPosition.totallbl = hps.getString(columnIndexes[3]);
                                StockPosition.Cbj = hps.getString(columnIndexes[6]);
                                StockPosition.Kyye = hps.getInt(columnIndexes[5]);
                                listMX.add(StockPosition);
                            }

                            // The session list is replaced and the screen redrawn even when the
                            // reply is empty, so an empty reply shows no rows.
                            AppSession.lstStock = listMX;
                            showPositions(AppSession.lstStock);
                        }
                        break;
                }
                break;

            case 102:
                hideLoading();
                if (msg.obj instanceof String) {
                    showMessage((String) msg.obj);
                }
                break;
        }
    }

    /**
     * Gives all eight text cells of a row the same colour.
     */
    private void applyTextColor(ViewHolder helper, int color) {
        helper.setTextColor(R.id.tv_name, color);
        helper.setTextColor(R.id.tv_name1, color);
        helper.setTextColor(R.id.tv_use, color);
        helper.setTextColor(R.id.tv_use1, color);
        helper.setTextColor(R.id.tv_fdyk, color);
        helper.setTextColor(R.id.tv_fdyk1, color);
        helper.setTextColor(R.id.tv_type, color);
        helper.setTextColor(R.id.tv_type1, color);
    }

    /**
     * Moves the selection to the tapped row. If the tapped row is already selected (say index 2
     * with selectedIndex 2), its flag flips, so its panel closes or opens again while selectedIndex
     * stays 2.
     */
    private class PositionSelectListener implements View.OnClickListener {

        private int index;

        public PositionSelectListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            // Example: with row 1 selected, tapping row 3 sets row 3's flag because selectedIndex
            // differs. The next line clears row 1's flag, and selectedIndex moves to 3, so the
            // rebind shows row 3 open and row 1 closed.
            positions.get(index).isSelected = selectedIndex != index || !positions.get(index).isSelected;
            // Only a different, previously selected row is cleared; on the first tap selectedIndex
            // is -1 and no other row changes.
            if (selectedIndex != -1 && selectedIndex != index)
                positions.get(selectedIndex).isSelected = false;
            selectedIndex = index;

            // Rebinding the rows runs convert, which shows or hides the selected row's panel.
            positionAdapter.setData(positions);
        }
    }

    private class PositionActionListener implements View.OnClickListener {

        private PositionInfo info;
        private int actionType;

        public PositionActionListener(PositionInfo info, int actionType) {
            this.info = info;
            this.actionType = actionType;
        }

        @Override
        public void onClick(View v) {
            ZxStockInfo hyinfo = new ZxStockInfo();
            hyinfo.name = info.hyName;
            // The market code is narrowed to a byte, then 3 is mapped to 1 and 4 to 2, while other
            // codes pass through; for example, tradeMarket 4 is stored as 2.
            hyinfo.market = (byte) info.tradeMarket;
            hyinfo.zqdm = info.hydm;
            hyinfo.hytype = info.hyType;
            if (hyinfo.market == 3) {
                hyinfo.market = 1;
            } else if (hyinfo.market == 4) {
                hyinfo.market = 2;
            }
            // For every action type, the chosen stock is saved as JSON under "hyinfo" before any
            // navigation.
            PreferenceHelper.getInstance(context).putString("hyinfo", new Gson().toJson(hyinfo));

            PageEvent pageEvent = null;
            Intent starter = null;
            switch (actionType) {
                case 0:
                    AppSession.isPurchase = true;
                    AppSession.isMarket = true;
                    // In standalone mode the order screen is OrderActivity with second_sub_index
                    // 0; otherwise it is SubMainActivity at sub_index 4, second index 0. The
                    // PageEvent carries the same indexes.
                    if (AppSession.mConfigInfo.useStandalonePage()) {
                        starter = new Intent(getContext(), OrderActivity.class);
                        starter.putExtra("second_sub_index", 0);
                    } else {
                        starter = new Intent(getContext(), SubMainActivity.class);
                        starter.putExtra("sub_index", 4);
                        starter.putExtra("second_sub_index", 0);
                    }
                    pageEvent = new PageEvent(4, 0);
                    break;
                case 1:
                    // Same as case 0, but with isPurchase false and second index 1.
                    AppSession.isPurchase = false;
                    AppSession.isMarket = true;
                    if (AppSession.mConfigInfo.useStandalonePage()) {
                        starter = new Intent(getContext(), OrderActivity.class);
                        starter.putExtra("second_sub_index", 1);
                    } else {
                        starter = new Intent(getContext(), SubMainActivity.class);
                        starter.putExtra("sub_index", 4);
                        starter.putExtra("second_sub_index", 1);
                    }
                    pageEvent = new PageEvent(4, 1);
                    break;
                case 2:
                    // In standalone mode the quote screen starts at once and the method returns,
                    // so page_type is not consulted for it.
                    if (AppSession.mConfigInfo.useStandalonePage()) {
                        Intent starter1 = new Intent(getContext(), QLTrendKlineActivity.class);
                        startActivity(starter1);
                        return;
                    } else {
                        starter = new Intent(getContext(), SubMainActivity.class);
                        starter.putExtra("sub_index", 2);
                        pageEvent = new PageEvent(2, 2);
                    }
                    break;
            }
            // page_type 0 posts the event and 1 starts the activity. Any other value leaves a tap
            // with only the "hyinfo" save and the AppSession flags.
            if (pageType == 0 && pageEvent != null) {
                EventBus.getDefault().post(pageEvent);
            } else if (pageType == 1 && starter != null) {
                startActivity(starter);
            }
        }

    }

    /**
     * Serves the prebuilt fragments list: getItem hands back the same instances rather than
     * creating new ones, and getCount is the list size, three here.
     */
    static class TabPagerAdapter extends FragmentPagerAdapter {

        List<Fragment> fragments;

        public TabPagerAdapter(List<Fragment> fragments, FragmentManager fm) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }
    }
}
