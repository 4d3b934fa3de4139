/*
 * Hosts the order screen for the currently selected instrument, which is decoded from the JSON
 * stored under "hyinfo" each time it is needed rather than kept in a field. initViews picks the
 * main fragment by market type and installs a right-side drawer menu; the drawer checkbox and the
 * header star button both go through toggleZxStock, which edits app.mZxStockInfos and uploads the
 * code list. While the activity is resumed, a 3-second repeating runnable re-sends a position
 * query for market type 4, and handleMessage rebuilds the positions list from reply packets and
 * saves up to three of them to preferences. The arrow buttons step through StockListManager's
 * list, store the new stock and announce it through sticky EventBus events.
 */
package com.sellalia.main.activity;

import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import base.app.ui.common.theme.ThemeManager;
import base.lib.core.util.text.StringUtils;

import ui.anim.ViewAnimHelper;
import app.options.core.net.HqPacket;
import app.core.common.net.HqRequests;
import app.options.ui.RightMenuFragment;
import app.options.ui.OptionOrderFragment;
import app.subject.AccountFundFragment;
import app.subject.PositionFragmentFactory;
import app.subject.SubjectFragment;
import app.stockdata.EmptyHolder;
import app.stockdata.StockRecord;

import com.google.gson.Gson;
import com.lczq.qqb.fz.R;
import com.sellalia.common.app.StockListManager;
import com.sellalia.common.app.AppEvent;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.StockBaseBean;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockPosition;
import com.sellalia.common.bean.ZxStockBean;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.utils.StockViewUtils;
import com.sellalia.utils.PreferenceHelper;
import com.sellalia.utils.StringSplitUtils;
import com.sellalia.utils.MarketTypeMapper;
import com.sellalia.utils.Logger;
import com.sellalia.utils.TradeConfig;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class OrderActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = OrderActivity.class.getSimpleName();

    private TextView tvTitle;
    private TextView tvBack;
    public ImageView ivZx;
    public ImageView ivMore;
    public ImageView ivRefresh;
    private TextView tvCancelAll;
    private ImageView ivLeft;
    private ImageView ivRight;
    private DrawerLayout mDrawerLayout;
    public RightMenuFragment rightMenuFragment;
    /**
     * Set by setRefreshListener; the refresh button does nothing while it is null.
     */
    private RefreshListener refreshListener;
    private TradeConfig mTradeCfg;
    private StockPosition stockPosition;
    /**
     * Kept in step by the drawer listener in setupDrawer; onBackPressed reads it to decide between
     * closing the drawer and finishing.
     */
    public boolean drawerOpen = false;
    /**
     * Read from the second_sub_index extra, default 0, and passed to
     * PositionFragmentFactory.create when that fragment is chosen.
     */
    private int secondSubIndex = 0;

    /**
     * Reply field keys filled by loadPositionKeys and handed to AccountFundFragment.readFunds for
     * every position row.
     */
    private List<Integer> nameKey = new ArrayList<>();

    /**
     * Runs every 3000 ms while resumed: it queries positions only for market type 4, then posts
     * itself again, so the loop lasts until onPause removes it.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.logInfo("123", "111");
            if (MarketTypeMapper.getMarketType(getCurrentStock()) == 4) {
                queryGpPositions();
            }
            handler.postDelayed(refreshRunnable, 3000);
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the pending callback stops the loop, because refreshRunnable reschedules itself
        // only when it runs.
        handler.removeCallbacks(refreshRunnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshTradeState();
        if (MarketTypeMapper.getMarketType(getCurrentStock()) == 4) {
            queryGpPositions();
        }
        // Queries once at once, then starts the 3000 ms loop; for other market types the loop
        // still runs but only reposts itself.
        handler.postDelayed(refreshRunnable, 3000);
    }

    @Override
    protected void readIntentArgs() {
        secondSubIndex = getIntent().getIntExtra("second_sub_index", 0);
    }

    @Override
    protected void loadData() {
        showCurrentStock();
    }

    public void closeDrawer() {
        mDrawerLayout.closeDrawer(Gravity.RIGHT);
    }

    public void openDrawer() {
        mDrawerLayout.openDrawer(Gravity.RIGHT);
    }

    /**
     * Parses the stored JSON on every call, so a stock saved under hyinfo is picked up by the next
     * call; empty or missing text gives a new ZxStockInfo with default fields.
     */
    public ZxStockInfo getCurrentStock() {
        String storedInfo = app.spUtils.getString("hyinfo");
        if (TextUtils.isEmpty(storedInfo)) {
            return new ZxStockInfo();
        }
        return new Gson().fromJson(storedInfo, ZxStockInfo.class);
    }

    public void showCurrentStock() {
        ZxStockInfo stock = getCurrentStock();
        String name = stock == null ? "" : stock.name;
        updateTitle(name, stock.market);
    }

    /**
     * Returns without sending when there is no trade connection; the connection is given this
     * activity's handler before the query goes out.
     */
    public void queryGpPositions() {
        if (app.mTradegpNet == null)
            return;

        app.mTradegpNet.setHandler(handler);
        StockBaseBean bean = new StockBaseBean();
        bean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        bean.Pwd = app.gpAccountInfo.mBasicInfo.PassWord;
        app.mTradegpNet.sendPositionQuery(bean, 0); //持仓查询
        Logger.logDebug(TAG,"send_146_2bean.zjzh:" + bean.zjzh);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_back) {
            this.finish();
        } else if (v.getId() == R.id.iv_left) {
            switchStock(v);
        } else if (v.getId() == R.id.iv_right) {
            switchStock(v);
        } else if (v.getId() == R.id.iv_more) {
            openDrawer();
        } else if (v.getId() == R.id.iv_refresh) {
            // Null-checked because a fragment may not have registered a listener yet.
            if (refreshListener != null) {
                refreshListener.onRefresh();
            }
        }
    }
    public interface RefreshListener {
        void onRefresh();
    }

    /**
     * Back first closes an open drawer; only a press with the drawer closed finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (drawerOpen) {
            closeDrawer();
        } else {
            finish();
        }
    }

    @Override
    protected void initViews() {
        // The main fragment depends on market type: 4 gives the position screen (new or old by
        // config), 10 the option order screen, and any other type commits an empty transaction,
        // leaving fl_container as the layout defines it.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (MarketTypeMapper.getMarketType(getCurrentStock()) == 4) {
            if (app.mConfigInfo.useNewPosition()) {
                transaction.replace(R.id.fl_container, PositionFragmentFactory.create(secondSubIndex));
            } else {
                transaction.replace(R.id.fl_container, SubjectFragment.newInstance());
            }
        } else if (MarketTypeMapper.getMarketType(getCurrentStock()) == 10) {
            transaction.replace(R.id.fl_container, new OptionOrderFragment());
        }
        transaction.commit();

        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvBack = (TextView) findViewById(R.id.tv_back);
        ivZx = (ImageView) findViewById(R.id.iv_zx);
        ivMore = (ImageView) findViewById(R.id.iv_more);
        ivRefresh = (ImageView) findViewById(R.id.iv_refresh);
        tvCancelAll = (TextView) findViewById(R.id.tv_cancel_all);
        ivLeft = (ImageView) findViewById(R.id.iv_left);
        ivRight = (ImageView) findViewById(R.id.iv_right);

        mDrawerLayout = findViewById(R.id.id_drawerLayout);
        // Locked closed so the drawer cannot be swiped open; openDrawer, reached from the more
        // button, still opens it in code.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);

        setupDrawer();

        rightMenuFragment = new RightMenuFragment();
        rightMenuFragment.setMenuListener(menuListener);
        FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
        tr.replace(R.id.id_right_menu, rightMenuFragment);
        tr.commit();

        // The arrows show only when arrows are enabled in config and the market type is 10.
        ivLeft.setVisibility(app.mConfigInfo.isArrowEnabled() && MarketTypeMapper.getMarketType(getCurrentStock()) == 10 ?
        View.VISIBLE : View.GONE);
        ivRight.setVisibility(app.mConfigInfo.isArrowEnabled() && MarketTypeMapper.getMarketType(getCurrentStock()) == 10
        ? View.VISIBLE : View.GONE);
        ivRefresh.setVisibility(View.VISIBLE);
        ivRefresh.setImageResource(R.mipmap.tbt_refresh);
        ivMore.setVisibility(View.VISIBLE);
        ivZx.setVisibility(View.VISIBLE);
        tvCancelAll.setVisibility(View.GONE);
        // setImageTintList needs API 21, and the tint is applied only for app type 9.
        if (Build.VERSION.SDK_INT >= 21 && appType == 9) {
            ColorStateList colorStateList = ThemeManager.getInstance().getColorStateList(R.color.color_tint);
            ivLeft.setImageTintList(colorStateList);
            ivRight.setImageTintList(colorStateList);
        }
    }

    @Override
    protected void bindListeners() {
        ivLeft.setOnClickListener(this);
        ivRight.setOnClickListener(this);
        tvBack.setOnClickListener(this);
        ivZx.setOnClickListener(zxClickListener);
        ivMore.setOnClickListener(this);
        ivRefresh.setOnClickListener(this);
    }

    private void setupDrawer() {
        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Slides the main content left with the drawer: a 300 px drawer at offset 0.5
                // moves child 0 by -150 px.
                ViewAnimHelper.translateX(mDrawerLayout.getChildAt(0), -drawerView.getMeasuredWidth() * slideOffset);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                Logger.logDebug(TAG, "抽屉菜单 打开");
                drawerOpen = true;
                // Copies both accounts' fund account numbers into app fields each time the drawer
                // opens.
                app.QQZJZH = app.qqAccountInfo.mBasicInfo.ZJZH;
                app.GPZJZH = app.gpAccountInfo.mBasicInfo.ZJZH;
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                Logger.logDebug(TAG, "抽屉菜单 关闭");
                drawerOpen = false;
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    //加载持仓字段
    private void loadPositionKeys() {
        // nameKey is filled once and never cleared. handleMessage reads only indexes 0–5, so the
        // first six keys loaded are the ones used. Fewer than six entries makes nameKey.get throw
        // there.
        if (!nameKey.isEmpty())
            return;
        // The trade config is fetched on first use and kept in the field.
        if (mTradeCfg == null)
            mTradeCfg = app.getTradeCfg();
        // cn gives how many entries c1..cN the section has; a missing count defaults to 0 and
        // leaves nameKey empty.
        int replyKeyCount = mTradeCfg.getInt("tra_股票持仓资金", "cn", 0);
        for (int i = 0; i < replyKeyCount; i++) {
            String s = mTradeCfg.getString("tra_股票持仓资金", "c" + (i + 1), "");
            // Each key is taken from field 3 of the comma-separated entry, then from part 1 of
            // that field split on colons.
            int filedKey = StringSplitUtils.getIntField(StringSplitUtils.getField(s, 3, ','), 1, ':');
            Logger.logInfo(TAG, "filedKey:" + filedKey);
            nameKey.add(filedKey);
        }
    }

    /**
     * Called from onResume and uses rightMenuFragment without a null check, so initViews must
     * already have created it.
     */
    private void refreshTradeState() {
        ZxStockInfo stock = getCurrentStock();
        if (stock == null) return;
        // Only markets 18 and 19 pass true as the first menu option; every other market, 1 and 2
        // included, passes false.
        switch (stock.market) {
            case 1:
            case 2:
                rightMenuFragment.setMenuOptions(false, true);
                break;
            case 18:
            case 19:
                rightMenuFragment.setMenuOptions(true, true);
                break;
            default:
                rightMenuFragment.setMenuOptions(false, true);
                break;
        }
        // Membership is matched on zqdm alone, and the result is pushed to the drawer checkbox.
        boolean inList = false;
        for (ZxStockInfo info : app.mZxStockInfos) {
            if (TextUtils.equals(info.zqdm, stock.zqdm)) {
                inList = true;
                break;
            }
        }
        inZxList = inList;
        rightMenuFragment.setZxChecked(inZxList);
    }

    private void updateTitle(String title, int market) {
        // The star button state is recomputed on every title change, even when the title is empty.
        refreshZxButton();
        // A non-empty title sets the text, a 14sp size and the market label; an empty one keeps
        // the old text and passes -1 as the market.
        if (!StringUtils.isEmpty((CharSequence) title)) {
            tvTitle.setText(title);
            tvTitle.setTextSize(14);
            StockViewUtils.setMarketLabel(context, tvTitle, market);
        } else {
            StockViewUtils.setMarketLabel(context, tvTitle, -1);
        }
    }

    public void setStockTitle(String title, int market) {
        if (!TextUtils.isEmpty(title)) {
            // Compares trimmed text, so " ABC" against "ABC" skips the update and its star
            // refresh; null or empty titles are ignored.
            if (!tvTitle.getText().toString().trim().equals(title.trim())) {
                updateTitle(title, market);
            }
        }
    }

    //自选股中是否有该股票标记
    private boolean inZxList = false;
    /**
     * Bound to the star button in bindListeners.
     */
    public View.OnClickListener zxClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            OrderActivity.this.toggleZxStock();
        }
    };

    /**
     * Flips the current stock's membership in app.mZxStockInfos and swaps the star icon, then
     * uploads the whole code list through the quote connection, which is first given this
     * activity's handler.
     */
    private void toggleZxStock() {
        Logger.logDebug(TAG, "是否已加入自选:" + inZxList);
        ZxStockInfo stockInfo = getCurrentStock();
        if (stockInfo == null) return;
        if (inZxList) {
            inZxList = false;
            // Removal matches on zqdm and removes only the first match; breaking right after
            // remove ends the loop before the iterator is advanced again.
            for (ZxStockInfo info : app.mZxStockInfos) {
                if (TextUtils.equals(info.zqdm, stockInfo.zqdm)) {
                    app.mZxStockInfos.remove(info);
                    break;
                }
            }
            ivZx.setImageResource(R.mipmap.btn_add_zx);
        } else {
            inZxList = true;
            app.mZxStockInfos.add(stockInfo);
            ivZx.setImageResource(R.mipmap.btn_del_zx);
        }
        app.mHqNet.setHandler(handler);
        ZxStockBean zxStockBean = new ZxStockBean();
        zxStockBean.codeList = app.getZxCodeList();
        // A null or empty code list is sent as an empty string.
        if (TextUtils.isEmpty(zxStockBean.codeList)) {
            zxStockBean.codeList = "";
        }
        HqRequests.saveZxStock(app.mHqNet, zxStockBean);
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * Recomputes inZxList from scratch by zqdm. With no code the star is made INVISIBLE, keeping
     * its layout space; the null check covers calls made before the drawer menu exists.
     */
    private void refreshZxButton() {
        ZxStockInfo stock = getCurrentStock();
        inZxList = false;
        if (stock != null && !StringUtils.isEmpty((CharSequence) stock.zqdm)) {
            ivZx.setVisibility(View.VISIBLE);
            for (ZxStockInfo info : app.mZxStockInfos) {
                if (TextUtils.equals(info.zqdm, stock.zqdm)) {
                    inZxList = true;
                    break;
                }
            }
            if (inZxList) {
                ivZx.setImageResource(R.mipmap.btn_del_zx);
            } else {
                ivZx.setImageResource(R.mipmap.btn_add_zx);
            }
        } else {
            ivZx.setVisibility(View.INVISIBLE);
        }
        if (rightMenuFragment != null) {
            rightMenuFragment.setZxChecked(inZxList);
        }
    }

    @Override
    protected void setLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_order_activity);
    }

    /**
     * setStockTitle runs first because its refreshZxButton call sets the star's visibility; showZx
     * then decides the final state.
     */
    public void updateHeader(String stockName, int marketType, boolean showRefresh, boolean showZx, boolean showMore) {
        setStockTitle(stockName, marketType); //显示股票信息之间，先充值标头
        ivRefresh.setVisibility(showRefresh ? View.VISIBLE : View.GONE);
        ivZx.setVisibility(showZx ? View.VISIBLE : View.GONE);
        ivMore.setVisibility(showMore ? View.VISIBLE : View.GONE);
    }

    /**
     * Stores the checkbox value, marks the menu as updating, then toggles using that stored value.
     */
    private RightMenuFragment.MenuListener menuListener = new RightMenuFragment.MenuListener() {
        @Override
        public void onMenuChecked(boolean didChange) {
            inZxList = didChange;
            rightMenuFragment.setUpdating(true);
            toggleZxStock();
        }
    };

    /**
     * Clears all three keys, then writes positions 0, 1 and 2 to them in that order; only lists of
     * one to three positions are written, so an empty list or four or more leaves every key empty.
     * A sticky EmptyHolder is posted afterwards.
     */
    private void saveTradeStocks() {
        PreferenceHelper.getInstance(this).putString("TradeStock_Stock", "");
        PreferenceHelper.getInstance(this).putString("TradeStock_Stock_US", "");
        PreferenceHelper.getInstance(this).putString("TradeStock_Stock_HK", "");
        if (1 == positions.size()) {
            PreferenceHelper.getInstance(this).putString("TradeStock_Stock", new Gson().toJson(positions.get(0)));
        } else if (2 == positions.size()) {
            PreferenceHelper.getInstance(this).putString("TradeStock_Stock", new Gson().toJson(positions.get(0)));
            PreferenceHelper.getInstance(this).putString("TradeStock_Stock_US", new Gson().toJson(positions.get(1)));
        } else if (3 == positions.size()) {
            PreferenceHelper.getInstance(this).putString("TradeStock_Stock", new Gson().toJson(positions.get(0)));
            PreferenceHelper.getInstance(this).putString("TradeStock_Stock_US", new Gson().toJson(positions.get(1)));
            PreferenceHelper.getInstance(this).putString("TradeStock_Stock_HK", new Gson().toJson(positions.get(2)));
        }
        Logger.logInfo(TAG, "TRADESTOCK_STOCK:" + PreferenceHelper.getInstance(this).getString("TradeStock_Stock"));
        EventBus.getDefault().postSticky(new EmptyHolder());
    }

    private void setSideButtonsVisibility(int visibility) {
        if (app.mConfigInfo.isArrowEnabled()) {
            ivLeft.setVisibility(visibility);
            ivRight.setVisibility(visibility);
        }
    }

    /**
     * Side-button visibility is set from the market before the list checks; markets other than 1,
     * 2, 18 and 19 leave it as it was.
     */
    private void switchStock(final View view) {
        StockListManager sm = StockListManager.getInstance();
        List<StockInfo> stockInfos = sm.stockList;
        ZxStockInfo stock = getCurrentStock();
        if (stock == null) return;
        switch (stock.market) {
            case 18:
            case 19:
                setSideButtonsVisibility(View.VISIBLE);
                break;
            case 1:
            case 2:
                setSideButtonsVisibility(View.GONE);
                break;
        }
        StockInfo info = null;
        int currentIndex = sm.currentIndex;
        // A missing view or an empty list stops here, after the visibility change above.
        if (view == null || stockInfos == null || stockInfos.size() == 0)
            return;

        // The index wraps around: with 5 stocks, left from 0 gives 4 and right from 4 gives 0; the
        // new index is written back to StockListManager.
        if (view.getId() == R.id.iv_left) {
            currentIndex--;
            if (currentIndex < 0) {
                currentIndex = stockInfos.size() - 1;
            }
            info = stockInfos.get(currentIndex);
            sm.currentIndex = currentIndex;
        } else if (view.getId() == R.id.iv_right) {
            currentIndex++;
            if (currentIndex > stockInfos.size() - 1) {
                currentIndex = 0;
            }
            info = stockInfos.get(currentIndex);
            sm.currentIndex = currentIndex;
        }
        if (info != null) {
            setStockTitle(info.zqmc, info.market);
            // The new stock is saved as JSON under hyinfo; a stockType of 0 becomes hytype C and
            // any other value P.
            ZxStockInfo zxStockInfo = new ZxStockInfo();
            zxStockInfo.name = info.zqmc;
            zxStockInfo.market = info.market;
            zxStockInfo.zqdm = info.zqdm;
            zxStockInfo.hytype = info.stockType == 0 ? "C" : "P";
            zxStockInfo.priceTimes = info.priceTimes;
            zxStockInfo.zqlb = info.zqlb;
            PreferenceHelper.getInstance(this).putString("hyinfo", new Gson().toJson(zxStockInfo));
        }
        if (info != null) {
            EventBus.getDefault().postSticky(new StockRecord(info.zqdm, info.market, info.zqmc_qq));
        }
        // These two sticky events are posted even when no stock was chosen.
        EventBus.getDefault().postSticky(new AppEvent(6));
        EventBus.getDefault().postSticky(new AppEvent(4, Integer.valueOf(6)));
        refreshZxButton();
    }

    @Override
    public void handleMessage(Message msg) {
        Logger.logInfo(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            // Only what 100 is handled, and within it only the arg1/arg2 pairs 53/145 and 2/146.
            case 100:
                // Pair 53/145 ends the menu's updating state, re-syncs its checkbox, stores the
                // favourites list as JSON under zx_data and posts AppEvent 4.
                if (msg.arg1 == 53 && msg.arg2 == 145) {
                    // 刷新数据
                    rightMenuFragment.setUpdating(false);
                    rightMenuFragment.setZxChecked(inZxList);
                    app.spUtils.putString("zx_data", new Gson().toJson(app.mZxStockInfos));
                    EventBus.getDefault().post(new AppEvent(4));
                } else if (msg.arg1 == 2 && msg.arg2 == 146) {
                    queryPositions();
                    Object obj = msg.obj;
                    // Only an HqPacket payload rebuilds the positions; field keys are loaded
                    // first, then one StockPosition is read per row and the list is saved by
                    // saveTradeStocks.
                    if (obj instanceof HqPacket) {
                        HqPacket r = (HqPacket) obj;
                        loadPositionKeys();
                        // Cleared so rows from an earlier reply are not kept alongside the new
                        // ones.
                        positions.clear();
                        int recNum = r.getRowCount();
                        Logger.logInfo(TAG,"recNum:" + recNum);
                        for (int j = 0; j < recNum; j++) {
                            r.moveToRow(j);
                            stockPosition = AccountFundFragment.readFunds(r, nameKey);
                            positions.add(stockPosition);
                        }
                        saveTradeStocks();
                    }
                }
                break;
            default:
                break;
        }
    }

    //当前持仓列表
    private List<StockPosition> positions = new ArrayList<>();
}
