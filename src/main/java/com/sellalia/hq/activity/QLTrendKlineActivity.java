/*
 * Shows one quote item in a TrendKlineFragment under a title bar, with a right-side drawer holding
 * a RightMenuFragment. The current item is stored as JSON under the "hyinfo" preference key, and
 * "lastHyInfo" holds one earlier item for the back action; getCurrentStock and getLastStock parse
 * these keys on every call. Each QuoteEvent refreshes the title bar. When the item code changes,
 * the event is also recorded in StockListManager and sticky StockRecord events are re-posted, and
 * every event re-posts a sticky StockSelection. The arrow buttons step through StockListManager's
 * list, write the new item to "hyinfo" and post a sticky StockHolder. Market byte values decide
 * which buttons, corner icons and subtitle text are shown.
 */
package com.sellalia.hq.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.stockdata.StockHolder;
import app.stockdata.StockRecord;
import app.stockdata.StockSelection;
import app.options.ui.RightMenuFragment;
import app.quote.fragment.TrendKlineFragment;

import base.app.ui.common.theme.ThemeManager;
import base.lib.core.util.text.StringUtils;
import ui.anim.ViewAnimHelper;

import com.google.gson.Gson;
import com.lczq.qqb.fz.R;
import com.sellalia.common.app.ChangeVisibleEvent;
import com.sellalia.common.app.PickingEvent;
import com.sellalia.common.app.QuoteEvent;
import com.sellalia.common.app.SdkMarker;
import com.sellalia.common.app.StockListManager;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.view.autotv.AutofitTextView;
import com.sellalia.login.LoginForGPActivity;
import com.sellalia.login.LoginForQQActivity;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.Logger;
import com.sellalia.utils.MarketTypeMapper;
import com.sellalia.utils.PreferenceHelper;
import com.sellalia.utils.StringSplitUtils;
import com.sellalia.utils.StockViewUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QLTrendKlineActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tag passed to Logger for this screen's debug output.
     */
    private static final String logTag = QLTrendKlineActivity.class.getSimpleName();

    private ImageView backImage; // 返回按钮
    private ImageView arrowLeftImage; // 左箭头
    private ImageView arrowRightImage; // 右箭头
    private ImageView searchImage; // 搜索按钮
    private ImageView moreImage; // 更多按钮
    private AutofitTextView stockNameText; // 名称
    private ImageView huIcon; // hu角标
    private ImageView shengIcon; // sheng角标
    private TextView stockCodeText; // 代码
    private TextView changeText; // 涨跌幅文字

    private DrawerLayout drawerLayout;

    /**
     * Created in initViews; updateMarketButtons calls setMenuOptions on it from onResume and from
     * quote events, so it must exist before those run.
     */
    public RightMenuFragment rightMenuFragment;
    /**
     * Kept in step by the drawer listener; both back handlers check it so a back action closes an
     * open drawer instead of leaving the screen.
     */
    public boolean isDrawerOpen = false;

    /**
     * Latest stock from a QuoteEvent; its zqdm is compared with each new event to detect a switch
     * to another item.
     */
    private StockInfo currentStock;  //监听传递的实时更新数据

    /**
     * Set by PickingEvent; while true, the back key posts an SdkMarker instead of going back
     * through the history.
     */
    private boolean isPicking = false;

    /**
     * Refreshed with DateUtils.today() each time the remaining-days subtitle is built.
     */
    private String currentDate;

    /**
     * True shows changeText and hides the code line; false does the reverse.
     */
    private boolean showChangeText;

    /**
     * Read from the intent in readIntentArgs and used in initViews, so it only takes effect if it
     * is read first.
     */
    private int selectPage = 0;  //传入的页面索引

    protected boolean shouldRefresh() {
        return false;
    }

    @Override
    protected void setLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_trendkline_activity);
    }

    @Override
    protected void initViews() {
        drawerLayout = (DrawerLayout) findViewById(R.id.id_drawerLayout);
        backImage = (ImageView) findViewById(R.id.iv_back);
        arrowLeftImage = (ImageView) findViewById(R.id.iv_arrow_left);
        arrowRightImage = (ImageView) findViewById(R.id.iv_arrow_right);
        searchImage = (ImageView) findViewById(R.id.iv_search);
        moreImage = (ImageView) findViewById(R.id.iv_more);
        stockNameText = (AutofitTextView) findViewById(R.id.tv_zqmc);
        LinearLayout codeLayout = (LinearLayout) findViewById(R.id.ll_code);
        huIcon = (ImageView) findViewById(R.id.iv_icon_hu);
        shengIcon = (ImageView) findViewById(R.id.iv_icon_sheng);
        stockCodeText = (TextView) findViewById(R.id.tv_zqdm);
        changeText = (TextView) findViewById(R.id.tv_zd_zdf);
        // 特定皮肤下为箭头着色
        if (Build.VERSION.SDK_INT >= 21 && skinType == 9) {
            ColorStateList colorStateList = ThemeManager.getInstance().getColorStateList(R.color.color_tint);
            arrowLeftImage.setImageTintList(colorStateList);
            arrowRightImage.setImageTintList(colorStateList);
        }
        initDrawer();

        //侧边栏
        rightMenuFragment = new RightMenuFragment();
        FragmentManager manager1 = getSupportFragmentManager();
        FragmentTransaction transaction1 = manager1.beginTransaction();
        // Places the drawer menu in id_right_menu, the view that openMenu and closeMenu slide in
        // from the right.
        transaction1.replace(R.id.id_right_menu, rightMenuFragment);
        transaction1.commit();

        // 加载主界面 Fragment
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // selectPage picks the fragment's initial page; it defaults to 0.
        transaction.replace(R.id.fl_container, TrendKlineFragment.newInstance(selectPage));
        transaction.commit();

    }

    @Override
    protected void readIntentArgs() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra leaves page 0.
            selectPage = intent.getIntExtra("select_page", 0);   //获取 fragment索引值
        }
    }

    private void initDrawer() {
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {    //抽屉滑动监听
            @Override
            public void onDrawerStateChanged(int arg) {
            }

            @Override
            public void onDrawerSlide(View view, float slidOffset) {
                // Moves the main content left by the drawer width times the slide offset, so the
                // content follows the drawer. For example, a 300px drawer at offset 0.5 shifts it
                // by -150px.
                View mContent = drawerLayout.getChildAt(0);
                ViewAnimHelper.translateX(mContent, -view.getMeasuredWidth() * slidOffset);
            }

            @Override
            public void onDrawerOpened(View arg) {
                Logger.logDebug(logTag, "抽屉菜单 打开");
                isDrawerOpen = true;
                // Copies ZJZH from both account infos into appSession each time the drawer opens,
                // so qqAccountInfo and gpAccountInfo and their mBasicInfo must be non-null by
                // then.
                appSession.QQZJZH = appSession.qqAccountInfo.mBasicInfo.ZJZH;
                appSession.GPZJZH = appSession.gpAccountInfo.mBasicInfo.ZJZH;
            }

            @Override
            public void onDrawerClosed(View arg) {
                Logger.logDebug(logTag, "抽屉菜单 关闭");
                isDrawerOpen = false;
            }
        });
    }

    @Override
    protected void bindListeners() {
        backImage.setOnClickListener(this);
        arrowLeftImage.setOnClickListener(this);
        arrowRightImage.setOnClickListener(this);
        searchImage.setOnClickListener(this);
        moreImage.setOnClickListener(this);
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void handleMessage(Message msg) {

    }

    public void openMenu(){
        // Uses right gravity to match the drawer placed in id_right_menu.
        drawerLayout.openDrawer(Gravity.RIGHT);
    }

    public void closeMenu() {
        drawerLayout.closeDrawer(Gravity.RIGHT);
    }

    /**
     * Shows the arrows for markets 18 and 19 and hides them for 1 and 2. Any other market leaves
     * them as they were.
     */
    private void updateArrowVisibility() {
        ZxStockInfo zxStockInfo = getCurrentStock();
        if (zxStockInfo == null)
            return;
        byte marketType = zxStockInfo.market;
        if (marketType == (byte) 18
                || marketType == (byte) 19) {
            setArrowsVisible(View.VISIBLE);
        } else if (marketType == (byte) 1
                || marketType == (byte) 2) {
            setArrowsVisible(View.GONE);
        }
    }

    private void setArrowsVisible(int visibility) {
        // With the config flag off, the arrows keep whatever visibility they already have.
        boolean bShow = appSession.mConfigInfo.isArrowEnabled();
        if (bShow) {
            arrowLeftImage.setVisibility(visibility);
            arrowRightImage.setVisibility(visibility);
        }
    }

    private void updateMarketButtons() {
        ZxStockInfo zxStockInfo = getCurrentStock();
        if (zxStockInfo == null)
            return;
        // Both buttons are hidden first, so each market shows at most one of them.
        searchImage.setVisibility(View.GONE);
        moreImage.setVisibility(View.GONE);
        byte marketType = zxStockInfo.market;
        if (marketType == (byte) 1
                || marketType == (byte) 2) {
            searchImage.setVisibility(View.VISIBLE);
            rightMenuFragment.setMenuOptions(false, false);
        } else if (marketType == (byte) 18
                || marketType == (byte) 19) {
            moreImage.setVisibility(View.VISIBLE);
            rightMenuFragment.setMenuOptions(true, false);
        } else {
            rightMenuFragment.setMenuOptions(false, false);
        }
    }

    /**
     * Acts on any request code with RESULT_OK and picks a path by the current item's trade type.
     * Type 4 needs the GP login and type 10 needs the trade login. If that login is missing, the
     * login screen is started with request code 1, and its OK result re-enters here and then opens
     * OrderActivity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.logDebug(logTag, "onActivityResult:" + resultCode);
        if (resultCode == RESULT_OK) {
            if (MarketTypeMapper.getTradeType(getCurrentStock()) == 4) {
                if (!appSession.isGpLogin) {
                    Intent loginIntent = new Intent(this, LoginForGPActivity.class);
                    loginIntent.putExtra("from_which_page", 2);
                    startActivityForResult(loginIntent, 1);
                    return;
                }
                startActivity(new Intent(this, OrderActivity.class));
            } else if (MarketTypeMapper.getTradeType(getCurrentStock()) == 10) {
                if (!appSession.isTradeLogin) {
                    Intent loginIntent = new Intent(this, LoginForQQActivity.class);
                    loginIntent.putExtra("from_which_page", 2);
                    startActivityForResult(loginIntent, 1);
                    return;
                }
                startActivity(new Intent(this, OrderActivity.class));
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back icon: with no stored earlier item the screen closes. Otherwise the earlier item
        // goes back into "hyinfo", a StockHolder rebuilt from it is posted, and "lastHyInfo" is
        // cleared.
        if (id == R.id.iv_back) {
            ZxStockInfo lastStock = getLastStock();
            if (lastStock == null) {
                finish();
            } else {
                appSession.spUtils.putString("hyinfo", appSession.spUtils.getString("lastHyInfo"));

                StockInfo stockInfo = new StockInfo();
                stockInfo.zqdm = lastStock.zqdm;
                stockInfo.zqmc_qq = lastStock.name;
                stockInfo.market = lastStock.market;
                stockInfo.zqlb = lastStock.zqlb;
                stockInfo.priceTimes = lastStock.priceTimes;
                EventBus.getDefault().postSticky(new StockHolder(stockInfo));

                // After this, getLastStock returns null, so the next back press finishes the
                // screen.
                appSession.spUtils.putString("lastHyInfo", "");
            }
        } else if (id == R.id.iv_arrow_left) {
            switchStock(v);
        } else if( id == R.id.iv_arrow_right) {
            switchStock(v);
        } else if (id == R.id.iv_search) {
            // Search replaces this screen instead of stacking on top of it.
            startActivity(new Intent(this, SearchActivity.class));
            finish();
        } else if (id == R.id.iv_more) {
            openMenu();
        }

    }

    /**
     * When "hyinfo" is empty or absent, returns a fresh ZxStockInfo rather than null, so callers
     * see its default market value.
     */
    public ZxStockInfo getCurrentStock() {  //配合顶部工具条 是否显示
        String json = appSession.spUtils.getString("hyinfo");
        if (TextUtils.isEmpty(json))
            return new ZxStockInfo();

        ZxStockInfo info = new Gson().fromJson(json, ZxStockInfo.class);
        return info;
    }

    public ZxStockInfo getLastStock() {
        String json = appSession.spUtils.getString("lastHyInfo");
        // Null means no earlier item is stored, and the back actions then finish the screen.
        if (TextUtils.isEmpty(json))
            return null;

        ZxStockInfo info = new Gson().fromJson(json, ZxStockInfo.class);
        return info;
    }

    @Override
    public void onBackPressed() {
        // Closes an open drawer first and finishes otherwise.
        if (isDrawerOpen) {
            closeMenu();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key order: an open drawer is closed first; then picking mode posts SdkMarker; then
        // an earlier item is restored the same way the back icon does it; and with no earlier item
        // the screen finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isDrawerOpen) {
                closeMenu();
                return true;
            }
            if (isPicking) {
                EventBus.getDefault().post(new SdkMarker());
                return false;
            }
            ZxStockInfo lastStock = getLastStock();
            if (lastStock == null) {
                finish();
                return false;
            }
            appSession.spUtils.putString("hyinfo", appSession.spUtils.getString("lastHyInfo"));

            StockInfo stockInfo = new StockInfo();
            stockInfo.zqdm = lastStock.zqdm;
            stockInfo.zqmc_qq = lastStock.name;
            stockInfo.market = lastStock.market;
            stockInfo.zqlb = lastStock.zqlb;
            stockInfo.priceTimes = lastStock.priceTimes;
            EventBus.getDefault().postSticky(new StockHolder(stockInfo));

            appSession.spUtils.putString("lastHyInfo", "");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateMarketButtons();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(QuoteEvent quoteEvent) {

        // Only events whose stock has a non-empty code are recorded, and only when that code
        // differs from the current one or no current stock is set yet.
        if ((quoteEvent != null) && (quoteEvent.stock != null) && !StringUtils.isEmpty(quoteEvent.stock.zqdm)) {
            if (currentStock == null || StringUtils.isEmpty(currentStock.zqdm)
                    || !StringUtils.equals(currentStock.zqdm, quoteEvent.stock.zqdm)) {
                //记住当前 所在的 商品索引
                StockListManager mDataManager = StockListManager.getInstance();
                mDataManager.setCurrentStock(quoteEvent.stock);

                // The record carries the code, market and name, and its index field is filled from
                // zqlb.
                StockRecord stockRecord = new StockRecord(quoteEvent.stock.zqdm,
                        quoteEvent.stock.market, quoteEvent.stock.zqmc_qq);
                stockRecord.index = quoteEvent.stock.zqlb;

                shouldRefresh();
                updateMarketButtons();
                EventBus.getDefault().postSticky(stockRecord);

            }
        }
        // Runs for every event, including repeats of the same item.
        updateArrowVisibility();


        // 修改数据
        currentStock = quoteEvent.stock;
        postQuoteEvent(quoteEvent);

        if (currentStock != null) {
            stockNameText.setText(StringUtils.isEmpty(currentStock.zqmc_qq) ? "" : currentStock.zqmc_qq);
            huIcon.setVisibility(View.GONE);
            shengIcon.setVisibility(View.GONE);
            // Market 1 or 18 shows the hu icon and 2 or 19 the sheng icon; any other market shows
            // neither.
            if (currentStock.market == 1
                    || currentStock.market == (byte) 18) {
                huIcon.setVisibility(View.VISIBLE);
            } else if (currentStock.market == 2
                    || currentStock.market == (byte) 19) {
                shengIcon.setVisibility(View.VISIBLE);
            }

            // The change is formatted with priceTimes digits and the change rate with 2 digits,
            // then joined as change, two spaces, rate and a percent sign.
            StockItemData zdItem = StringSplitUtils.formatValue(context, currentStock.zd, currentStock.priceTimes, currentStock.priceTimes, true);
            StockItemData zdfItem = StringSplitUtils.formatValue(context, currentStock.zf, 2, 2, true);
            changeText.setText(zdItem.stockItem + "  " + zdfItem.stockItem + "%");

            // Markets other than 18 and 19 show the code. For 18 and 19, non-price mode shows the
            // status and the days left until dqDate, while price mode shows the code and hides the
            // arrows, overriding updateArrowVisibility.
            if (currentStock.market != (byte) 18
                    && currentStock.market != (byte) 19) {
                stockCodeText.setText(StringUtils.isEmpty(currentStock.zqdm) ? "" : currentStock.zqdm);
            } else if (!StockViewUtils.isPriceMode(currentStock.market, currentStock.zqlb)) {
                currentDate = DateUtils.today();
                String dateText = DateUtils.remainingDays(String.valueOf(currentStock.dqDate), currentDate);
                stockCodeText.setText(StringSplitUtils.formatStatus(currentStock.status) + "  " + "剩余" + dateText + "天");
            } else {
                stockCodeText.setText(StringUtils.isEmpty(currentStock.zqdm) ? "" : currentStock.zqdm);
                arrowLeftImage.setVisibility(View.GONE);
                arrowRightImage.setVisibility(View.GONE);
            }
        }
    }

    @Subscribe(threadMode= ThreadMode.MAIN)
    public void onEvent(ChangeVisibleEvent event) {
        showChangeText = event.visible;
        // The code line and the change line are always shown one at a time.
        stockCodeText.setVisibility(showChangeText ? View.GONE : View.VISIBLE);
        changeText.setVisibility(showChangeText ? View.VISIBLE : View.GONE);
    }

    private void postQuoteEvent(QuoteEvent quoteEvent) {
        // Re-posted as sticky, so subscribers that register later still receive the latest stock
        // and selected flag.
        StockSelection stockSelection = new StockSelection(quoteEvent.stock,
                quoteEvent.selected);
        EventBus.getDefault().postSticky(stockSelection);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PickingEvent event) {
        if (event != null) {
            // A null event leaves the picking state unchanged.
            isPicking = event.picking;
        }
    }

    /**
     * Steps cyclically through StockListManager's list. With 5 items, left from index 0 goes to 4
     * and right from index 4 goes to 0. The new index is stored back in currentIndex, the item is
     * written to "hyinfo" as JSON, and a sticky StockHolder is posted. A null view or an empty
     * list returns before any change.
     */
    private void switchStock(View v) {
        StockInfo tmpStockListInfo;

        StockListManager mDataManager = StockListManager.getInstance();
        List<StockInfo> stockInfoList = mDataManager.stockList;
        updateArrowVisibility();
        int index = mDataManager.currentIndex;
        if (v == null)
            return;

        if (stockInfoList == null || stockInfoList.size() == 0) {
            return;
        }

        if (v.getId() == R.id.iv_arrow_left) { // left
            index--;
            if (index < 0)
                index = stockInfoList.size() - 1;
            tmpStockListInfo = stockInfoList.get(index);
            mDataManager.currentIndex = index;
        } else if (v.getId() == R.id.iv_arrow_right) { // right
            index++;
            if (index > stockInfoList.size() - 1)
                index = 0;
            tmpStockListInfo = stockInfoList.get(index);
            mDataManager.currentIndex = index;
        } else {
            tmpStockListInfo = null;
        }

        if (tmpStockListInfo != null) {
            ZxStockInfo zxStockInfo = new ZxStockInfo();
            zxStockInfo.name = tmpStockListInfo.zqmc;
            zxStockInfo.market = tmpStockListInfo.market;
            zxStockInfo.zqdm = tmpStockListInfo.zqdm;
            // A stockType of 0 maps to "C"; any other value maps to "P".
            zxStockInfo.hytype = tmpStockListInfo.stockType == 0 ? "C" : "P";
            zxStockInfo.priceTimes = tmpStockListInfo.priceTimes;
            zxStockInfo.zqlb = tmpStockListInfo.zqlb;

            PreferenceHelper sp = PreferenceHelper.getInstance(this);
            sp.putString("hyinfo", new Gson().toJson(zxStockInfo));
        }
        EventBus.getDefault().postSticky(new StockHolder(tmpStockListInfo));
    }

}
