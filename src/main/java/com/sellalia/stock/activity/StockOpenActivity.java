/*
 * Shows the account's stock holdings as a tappable list, with a swipeable pager of three account
 * fragments and dot indicators below it. queryPositions sends a holdings request through
 * qlApp.mTradegpNet with this activity's handler. handleMessage parses the reply packet into
 * StockPosition rows, using the column numbers in columnIndexes, and keeps them in qlApp.lstStock.
 * showPositions then copies them into the PositionInfo list and builds a new adapter. Tapping a
 * row selects it and opens its panel. The panel's buy, sell and quote buttons each save the stock
 * as JSON under "hyinfo" and then start an order or quote screen.
 */
package com.sellalia.stock.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.options.core.net.HqPacket;
import app.subject.AccountFundFragment;
import app.subject.stock.fragment.DealQueryFragment;
import app.subject.stock.fragment.FundFlowFragment;

import com.google.gson.Gson;
import com.lczq.qqb.fz.R;
import com.sellalia.common.adapter.BaseListAdapter;
import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.StockPos;
import com.sellalia.common.bean.StockPosition;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.hq.activity.QLTrendKlineActivity;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.utils.PreferenceHelper;
import com.sellalia.utils.StringSplitUtils;
import com.sellalia.utils.Logger;
import com.sellalia.utils.TradeConfig;
import com.sellalia.utils.NumberFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * 股票持仓
 *
 * @class StockOpenActivity
 */
public class StockOpenActivity extends BaseActivity {

    /**
     * Holds the holdings rows; its adapter is replaced on every showPositions call.
     */
    private ListView stockListView;

    /**
     * The pager, its dot container and the dots themselves are found in initViews and filled in
     * loadData.
     */
    private ViewPager pager;
    private ViewGroup dotContainer;
    private ImageView dotView;
    private ImageView[] dotViews;
    /**
     * Because it is static, one value is shared by every instance; here it is only read, as the
     * market of each query.
     */
    private static int market = 0;
    /**
     * Fetched lazily from the app in loadColumnIndexes.
     */
    private TradeConfig tradeConfig;
    /**
     * Rebuilt by showPositions; RowSelectListener indexes into it by list row, so it must match
     * what the adapter shows.
     */
    private List<PositionInfo> positions = new ArrayList<PositionInfo>();
    /**
     * -1 means no row is selected; onResume resets it before each refresh.
     */
    private int selectedPosition = -1;
    private BaseListAdapter<PositionInfo> positionAdapter;
    /**
     * Slot meanings come from handleMessage: 0 name, 1 cjsz, 2 totalloss, 3 totallbl, 4 HaveNum, 5
     * Kyye, 6 Cbj, 7 Zxj, so at least eight entries are required.
     */
    private int[] columnIndexes; // c1..cn 在表格中的实际序号

    /**
     * 加载列序号
     *
     * @return
     */
    private int[] loadColumnIndexes() {
        if (tradeConfig == null) {
            tradeConfig = QlMobileApp.getInstance().getTradeCfg();
        }

        // The array length is the "cn" key of the holdings section, defaulting to 8, and each
        // entry is read from keys c1 up to c{cn}.
        int[] result = new int[tradeConfig.getInt("tra_股票持仓列表", "cn", 8)];
        for (int i = 0; i < result.length; i++) {
            String ci = "c" + (i + 1);
            // Takes field 3 of the comma-separated config value, then field 1 of that piece split
            // on ':', as the packet column number.
            String cci = StringSplitUtils.getField(tradeConfig.getString("tra_股票持仓列表", ci, ""), 3, ',');
            result[i] = StringSplitUtils.getIntField(cci, 1, ':');
        }

        return result;
    }

    /**
     * Shows a progress dialog and asks for holdings; handleMessage treats what 100 with arg1 10 as
     * the reply and dismisses the dialog.
     */
    protected void queryPositions() {
        Logger.logError("StockOpenActivity", "[146,10] 查询股票持仓");
        showProgressDialog("请求数据,请稍后...");
        // The handler must be set before queryPosition so that the reply is delivered to this
        // activity.
        qlApp.mTradegpNet.setHandler(mHandler);
        StockPos sp = new StockPos();
        sp.zjzh = qlApp.gpAccountInfo.mBasicInfo.ZJZH;
        sp.Pwd = qlApp.gpAccountInfo.mBasicInfo.PassWord;
        sp.start = 0;
        sp.market = market;
        // Requests one page, starting at row 0 with up to 50 rows; no further pages are asked for
        // here.
        sp.num = 50;
        qlApp.mTradegpNet.queryPosition(sp);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the selection so that the refreshed list opens with no row expanded.
        selectedPosition = -1;
        queryPositions();
    }

    @Override
    protected void setLayout(Bundle paramBundle) {
        setContentView(R.layout.ql_activity_stock_open);
    }

    List<Fragment> fragments;

    @Override
    protected void loadData() {
        // Starts the holdings request, then builds the pager; the reply arrives later through
        // handleMessage.
        queryPositions();

        fragments = new ArrayList<Fragment>();

        // 账户资金
        AccountFundFragment funF = AccountFundFragment.newInstance();
        // 资金流水
        FundFlowFragment flowF = FundFlowFragment.newInstance();
        // 成交查询
        DealQueryFragment dealF = DealQueryFragment.newInstance();

        fragments.add(funF);
        fragments.add(flowF);
        fragments.add(dealF);

        // One dot per fragment, so this count must match the three fragments added above.
        dotViews = new ImageView[3];
        for (int i = 0; i < dotViews.length; i++) {
            // LayoutParams sizes are pixels: a 15×15 dot with a 15-pixel gap on its right.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(15, 15);
            layoutParams.setMargins(0, 0, 15, 0);

            dotView = new ImageView(this);
            dotView.setLayoutParams(layoutParams);
            dotViews[i] = dotView;

            // Page 0 is shown first, so only the first dot starts as selected.
            if (i == 0) {
                dotViews[i].setBackgroundResource(R.mipmap.label_circle_select);
            } else {
                dotViews[i].setBackgroundResource(R.mipmap.label_circle_normal);
            }

            // dotContainer comes from initViews and must already be set.
            dotContainer.addView(dotViews[i]);
        }

        FragmentManager fm = getSupportFragmentManager();
        PositionPagerAdapter adapter = new PositionPagerAdapter(fragments, fm);
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                // Marks the chosen dot as selected and resets every other dot; for example,
                // selecting page 1 leaves dots 0 and 2 normal.
                for (int i = 0; i < dotViews.length; i++) {
                    dotViews[position].setBackgroundResource(
                            R.mipmap.label_circle_select);

                    if (position != i) {
                        dotViews[i].setBackgroundResource(
                                R.mipmap.label_circle_normal);
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

    }

    /**
     * Serves the fixed fragment list by index; getCount is the list size, which is three here.
     */
    class PositionPagerAdapter extends FragmentPagerAdapter {

        List<Fragment> fragments;

        public PositionPagerAdapter(List<Fragment> fragments, FragmentManager fm) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    @Override
    protected void initViews() {

        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView titleTV = (TextView) findViewById(R.id.tv_title);
        titleTV.setText("股票持仓");

        stockListView = (ListView) findViewById(R.id.lv_stock_grid);

        pager = (ViewPager) findViewById(R.id.myPager);
        dotContainer = (ViewGroup) findViewById(R.id.viewGroup);

        // Loaded only once, since the config columns do not change while the activity lives.
        if (columnIndexes == null) {
            columnIndexes = loadColumnIndexes();
        }
    }

    @Override
    protected void readIntentArgs() {

    }

    @Override
    protected void bindListeners() {

    }

    /**
     * Copies each StockPosition into a fresh PositionInfo, renaming fields (Name→hyName,
     * Kyye→Balance, Zxj→xj, Cbj→CBJ, Zqdm→hydm, Scdm→tradeMarket), and binds a new adapter; an
     * empty list leaves the view empty.
     */
    public void showPositions(List<StockPosition> dataList) {
        positions.clear();
        for (int i = 0; i < dataList.size(); i++) {
            PositionInfo position = new PositionInfo();
            position.cjsz = dataList.get(i).cjsz;
            position.hyName = dataList.get(i).Name;
            position.totalloss = dataList.get(i).totalloss;
            position.totallbl = dataList.get(i).totallbl;
            position.HaveNum = dataList.get(i).HaveNum;
            position.Balance = dataList.get(i).Kyye;
            position.xj = dataList.get(i).Zxj;
            position.CBJ = dataList.get(i).Cbj;

            position.hydm = dataList.get(i).Zqdm;
            position.tradeMarket = dataList.get(i).Scdm;

            positions.add(position);
        }

        positionAdapter = new BaseListAdapter<PositionInfo>(this,
                R.layout.ql_item_listview_stock_position_content, positions) {
            @Override
            public void convert(ViewHolder holder, PositionInfo item) {
                // Loss text containing '-' is drawn blue and any other text red; for example
                // "-12.5" is blue and "3.2" is red. totalloss must be non-null.
                int textColor = getResources().getColor(R.color.text_blue);

                if (item.totalloss.indexOf("-") != -1) {
                    textColor = getResources().getColor(R.color.text_blue);
                } else {
                    textColor = getResources().getColor(R.color.red);
                }

                holder.setText(R.id.tv_name, item.hyName);
                holder.setText(R.id.tv_name1, item.cjsz);
                holder.setText(R.id.tv_use, NumberFormatter.format("" + (item.HaveNum)));
                holder.setText(R.id.tv_use1, NumberFormatter.format("" + (item.Balance)));
                holder.setText(R.id.tv_fdyk, item.CBJ);
                holder.setText(R.id.tv_fdyk1, item.xj);
                holder.setText(R.id.tv_type, item.totalloss);
                holder.setText(R.id.tv_type1, item.totallbl);

                // A selected row overrides the loss colour with white so that it stays readable on
                // the theme background.
                if (item.isSelected) {
                    textColor = Color.WHITE;
                }

                setRowTextColor(holder, textColor);

                holder.getView(R.id.ll_group).setBackgroundColor(
                        item.isSelected ? getResources().getColor(R.color.ql_page_theme_color) : Color.TRANSPARENT);

                // Clicking the selected row again toggles its isSelected flag, which shows or hides
                // its ll_show_stock panel. A flagged row opens with the theme background and white
                // text. An unflagged one closes, and the row returns to transparent with its loss colour.
                if (selectedPosition == holder.getPosition()) {
                    if (item.isSelected) {
                        holder.getView(R.id.ll_show_stock).setVisibility(View.VISIBLE);
                        holder.getView(R.id.ll_group).setBackgroundColor(getResources()
                                .getColor(R.color.ql_page_theme_color));

                        textColor = Color.WHITE;

                        setRowTextColor(holder, textColor);

                    } else {
                        holder.getView(R.id.ll_show_stock).setVisibility(View.GONE);
                        holder.getView(R.id.ll_group).setBackgroundColor(Color.TRANSPARENT);

                        setRowTextColor(holder, textColor);
                    }

                } else {
                    // In this branch the row is not the selected one, so the panel always ends up
                    // GONE.
                    holder.getView(R.id.ll_show_stock).setVisibility(
                            selectedPosition == (holder.getPosition())
                                    ? View.VISIBLE : View.GONE);
                }

                // 设置行选中
                holder.getView(R.id.ll_group).setOnClickListener(new RowSelectListener(holder.getPosition()));
                // 买入
                holder.getView(R.id.tv_stock_p_mr).setOnClickListener(new BuyClickListener(item));
                // 卖出
                holder.getView(R.id.tv_stock_p_mc).setOnClickListener(new SellClickListener(item));
                // 行情
                holder.getView(R.id.tv_stock_p_hq).setOnClickListener(new QuoteClickListener(item));
            }
        };

        stockListView.setAdapter(positionAdapter);
    }

    /**
     * 设置列表颜色
     *
     * @param holder 列表
     */
    private void setRowTextColor(ViewHolder holder, int textColor) {
        // Applies one colour to all eight text cells of the row.
        holder.setTextColor(R.id.tv_name, textColor);
        holder.setTextColor(R.id.tv_name1, textColor);
        holder.setTextColor(R.id.tv_use, textColor);
        holder.setTextColor(R.id.tv_use1, textColor);
        holder.setTextColor(R.id.tv_fdyk, textColor);
        holder.setTextColor(R.id.tv_fdyk1, textColor);
        holder.setTextColor(R.id.tv_type, textColor);
        holder.setTextColor(R.id.tv_type1, textColor);
    }

    @Override
    public void handleMessage(Message msg) {
        Logger.logError("StockOpenActivity", "what:" + msg.what + " arg1:" + msg.arg1);
        // 100 is a reply, of which only command 10 (holdings) is parsed; -100 shows its text
        // without dismissing the dialog; 102 dismisses the dialog and shows the text if it is a
        // String.
        switch (msg.what) {
            case 100: {
                dismissProgressDialog();
                int cmdid = msg.arg1;
                if (cmdid == 10) {
                    if (msg.obj instanceof HqPacket) {
                        HqPacket packet = (HqPacket) msg.obj;
                        if (packet != null) { // 数据返回
                            int count = packet.getRowCount();
                            List<StockPosition> dataList = new ArrayList<StockPosition>();
                            for (int i = 0; i < count; i++) {
                                StockPosition position = new StockPosition();
                                packet.moveToRow(i);
                                
                                // Account, Ccjj, Scdm and Zqdm come from fixed packet columns 1,
                                // 23, 7 and 8; the rest use the configured columnIndexes.
                                position.Account = packet.getString(1);
                                position.Name = packet.getString(columnIndexes[0]);
                                position.HaveNum = packet.getInt(columnIndexes[4]);
                                position.Zxj = packet.getString(columnIndexes[7]);
                                position.Ccjj = packet.getString(23);
                                position.Scdm = packet.getInt(7);
                                position.Zqdm = packet.getString(8);

                                position.cjsz = packet.getString(columnIndexes[1]);
                                position.totalloss = packet.getString(columnIndexes[2]);
                                position.totallbl = packet.getString(columnIndexes[3]);
                                position.Cbj = packet.getString(columnIndexes[6]);
                                position.Kyye = packet.getInt(columnIndexes[5]);
                                
                                dataList.add(position);
                            }
                            // Stored on the app-wide qlApp, so the latest holdings can be read
                            // outside this activity.
                            qlApp.lstStock = dataList;
                        }

                        // With zero rows showPositions clears the rows shown before.
                        showPositions(qlApp.lstStock);
                    }

                }
            }
	        break;
            case -100: {
		    	showMessage((String) msg.obj);
		    }
		    break;
            case 102:{
		    	dismissProgressDialog();
		    	if(msg.obj instanceof String){
					showMessage((String) msg.obj);
				}
			}
		    break;
            default:
        }
    }

    /**
     * 行选择
     *
     * @class RowSelectListener
     */
    private class RowSelectListener implements View.OnClickListener {
        /**
         * The list row index captured when the row was bound.
         */
        private int position;

        public RowSelectListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Clicking the already selected row flips its flag, and convert shows or hides its
            // panel from that flag.
            positions.get(position).isSelected = (selectedPosition != position || !positions.get(position).isSelected);

            // Clears the previously selected row's flag, so at most one row is flagged. For
            // example: with row 2 selected, tapping row 5 sets row 5 to true and row 2 to false;
            // tapping row 5 again turns it off.
            if (selectedPosition != -1 && selectedPosition != position) {
                positions.get(selectedPosition).isSelected = (false);
            }

            selectedPosition = position;
            // Rebinding makes convert redraw every row from the new flags.
            positionAdapter.setData(positions);
        }

    }

    /**
     * 买入点击按钮处理
     *
     * @class BuyClickListener
     */
    private class BuyClickListener implements View.OnClickListener {

        private PositionInfo position;

        public BuyClickListener(PositionInfo position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Builds the stock record from the row. Market code 3 becomes 1 and 4 becomes 2; any
            // other code is kept as its byte value.
            ZxStockInfo stock = new ZxStockInfo();
            stock.name = position.hyName;
            stock.market = (byte) position.tradeMarket;
            stock.zqdm = position.hydm;
            stock.hytype = position.hyType;

            if ((byte) position.tradeMarket == 3) {
                stock.market = 1;
            } else if ((byte) position.tradeMarket == 4) {
                stock.market = 2;
            }

            // Saved as JSON under "hyinfo" before the next screen starts.
            PreferenceHelper.getInstance(mAtyContext).putString("hyinfo", new Gson().toJson(stock));

            // isPurchase true marks a buy; the sell listener sets it to false and otherwise does
            // the same.
            qlApp.isPurchase = true;
            qlApp.isMarket = true;
            // A standalone page opens OrderActivity; otherwise SubMainActivity opens at sub_index
            // 4.
            if (qlApp.mConfigInfo.useStandalonePage()) {
                Intent intent = new Intent(StockOpenActivity.this, OrderActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(StockOpenActivity.this, SubMainActivity.class);
                intent.putExtra("sub_index", 4);
                startActivity(intent);
            }

        }

    }

    /**
     * 卖出点击按钮处理
     *
     * @class SellClickListener
     */
    private class SellClickListener implements View.OnClickListener {

        private PositionInfo position;

        public SellClickListener(PositionInfo position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Same record and market remapping as a buy: 3 becomes 1, 4 becomes 2.
            ZxStockInfo stock = new ZxStockInfo();
            stock.name = position.hyName;
            stock.market = (byte) position.tradeMarket;
            stock.zqdm = position.hydm;
            stock.hytype = position.hyType;

            if ((byte) position.tradeMarket == 3) {
                stock.market = 1;
            } else if ((byte) position.tradeMarket == 4) {
                stock.market = 2;
            }

            PreferenceHelper.getInstance(mAtyContext).putString("hyinfo", new Gson().toJson(stock));

            // Only this flag differs from the buy path, marking the order as a sale.
            qlApp.isPurchase = false;
            qlApp.isMarket = true;
            if (qlApp.mConfigInfo.useStandalonePage()) {
                Intent intent = new Intent(StockOpenActivity.this, OrderActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(StockOpenActivity.this, SubMainActivity.class);
                intent.putExtra("sub_index", 4);
                startActivity(intent);
            }

        }

    }

    /**
     * 行情处理
     *
     * @class QuoteClickListener
     */
    private class QuoteClickListener implements View.OnClickListener {

        private PositionInfo position;

        public QuoteClickListener(PositionInfo position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Builds the same record, but sets no purchase flags because it opens quotes, not an
            // order.
            ZxStockInfo stock = new ZxStockInfo();
            stock.name = position.hyName;
            stock.market = (byte) position.tradeMarket;
            stock.zqdm = position.hydm;
            stock.hytype = position.hyType;

            if ((byte) position.tradeMarket == 3) {
                stock.market = 1;
            } else if ((byte) position.tradeMarket == 4) {
                stock.market = 2;
            }
            PreferenceHelper.getInstance(mAtyContext).putString("hyinfo", new Gson().toJson(stock));

            // A standalone page opens QLTrendKlineActivity; otherwise SubMainActivity opens at
            // sub_index 2.
            if (qlApp.mConfigInfo.useStandalonePage()) {
                Intent intent = new Intent(StockOpenActivity.this, QLTrendKlineActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(StockOpenActivity.this, SubMainActivity.class);
                intent.putExtra("sub_index", 2);
                startActivity(intent);
            }
        }

    }
}
