/*
 * Shows a set of swipeable pages with a bottom tab bar and a right-hand drawer menu for the
 * instrument stored as JSON under "hyinfo". initContent, initViews, bindListeners and initData set
 * the layout, find the views, attach the listeners, and build the tabs, pages and pager adapter;
 * initData needs the views found by initViews. Every route to a tab passes through selectTab:
 * radio checks, pager swipes, event-bus events and handler messages -18 and -19. selectTab may
 * send the user to a login or contract-choosing screen, and those results come back through
 * onActivityResult as handler messages. Watchlist toggles change app.mZxStockInfos and save it
 * through HqRequests, and the arrow buttons cycle StockListManager's list and rewrite "hyinfo".
 */
package com.sellalia.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import base.app.ui.common.theme.ThemeManager;
import base.lib.core.util.text.StringUtils;

import ui.anim.ViewAnimHelper;
import app.core.common.net.HqRequests;

import app.quote.fragment.MinuteFragment;
import app.quote.fragment.OptionFragment;
import app.quote.fragment.QuoteFragment;
import app.quote.fragment.TrendFragment;
import app.options.ui.OptionOrderFragment;
import app.options.ui.RightMenuFragment;
import app.subject.PositionFragmentFactory;
import app.subject.SubjectFragment;

import com.google.gson.Gson;
import com.lczq.qqb.fz.R;
import com.sellalia.common.app.AppEvent;
import com.sellalia.common.app.GetTokenCallBack;
import com.sellalia.common.app.KLineScrollEvent;
import com.sellalia.common.app.QLOptionsSDK;
import com.sellalia.common.app.StockListManager;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.KlineSetingInfor;
import com.sellalia.common.bean.PageEvent;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.ZxStockBean;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.service.AppStatusService;
import com.sellalia.common.view.CustomViewPager;
import com.sellalia.common.view.TimeChoicePopup;
import com.sellalia.login.LoginForGPActivity;
import com.sellalia.login.LoginForQQActivity;
import com.sellalia.options.activity.ChooseContractActivity;
import com.sellalia.utils.IconResources;
import com.sellalia.utils.Logger;
import com.sellalia.utils.PreferenceHelper;
import com.sellalia.utils.StockViewUtils;
import com.sellalia.utils.StringSplitUtils;
import com.sellalia.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SubMainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private static final String TAG = SubMainActivity.class.getSimpleName();

    private TextView titleText; //标题
    private TextView backText; //返回按钮
    private TextView cancelAllText; //全撤文本按钮

    public ImageView zxIcon;  //自选按钮
    public ImageView refreshIcon; //右侧刷新按钮
    public ImageView moreIcon; //更多按钮
    private ProgressBar progressBar; //刷新数据滚动条
    private RefreshListener refreshListener;

    private DrawerLayout drawerLayout;
    public RadioGroup bottomMenuGroup;
    public RightMenuFragment rightMenuFragment;

    private CustomViewPager viewPager;
    private ImageView leftArrow, rightArrow;
    private TimeChoicePopup klinePopup;
    OptionFragment optionFragment;
    KlineSetingInfor klineSetting;

    /**
     * Read from the "sub" section's "num" key in initBottomMenu. It is one less when
     * hasHoldingStock is set, and it is also the divisor for each tab's width.
     */
    private int menuCount = 0; //从配置文件上获取的页签数
    /**
     * Starts from the "sub_index" extra or the saved "position" value. After each accepted tab
     * change it mirrors selectedIndex and indexes fragments when routing messages and results.
     */
    public int currentIndex = 0; //当前选择的页签索引
    /**
     * Passed to PositionFragmentFactory.create when the position page is built in initPages.
     */
    private int secondSubIndex = 0; //第二个Tab的Position

    /**
     * List order is pager position, and each bottom radio button's id is its loop index, so a
     * button id, a pager item and a list index all refer to the same page.
     */
    private List<BaseFragment> fragments = new ArrayList<>();
    /**
     * -1 until the first accepted selection, so the first selectTab call always counts as a new
     * tab. The -18 message uses it to re-check the last accepted button.
     */
    private int selectedIndex = -1;
    /**
     * Set only when the activity is started on tab 4. A cancelled result then closes the activity
     * instead of reverting the tab.
     */
    private boolean finishOnCancel = false;
    private boolean isInZx = false; //是否已经自选
    public boolean drawerOpen = false; // 手势抽屉菜单是否开启
    /**
     * Last tab id that selectTab moved the pager to; only logged on title clicks.
     */
    public int checkedId = -1;

    private boolean hasHoldingStock = false; //是否持有正股
    private boolean isStock = false; //是否是正股


    /**
     * The back button clears the "is_pingcang" preference before finishing, so the flag does not
     * carry over to the next screen.
     */
    private View.OnClickListener navClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.tv_back) {// 返回
                PreferenceHelper.getInstance(context).putBoolean("is_pingcang", false);
                finish();
            } else if (id == R.id.iv_more) {// 更多抽屉菜单
                openDrawer();
            } else if (id == R.id.tv_title) {
                Logger.logInfo("checkId:", "" + checkedId);
            }
        }
    };

    public View.OnClickListener zxClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleZxStock();
        }
    };

    // 右边菜单中的自选按钮
    private RightMenuFragment.MenuListener rightMenuListener = new RightMenuFragment.MenuListener() {
        // toggleZxStock inverts isInZx, so passing true here removes the current code from the
        // list and passing false adds it. The drawer stays in its updating state until
        // handleMessage receives the save reply.
        @Override
        public void onMenuChecked(boolean isChecked) {
            isInZx = isChecked;
            rightMenuFragment.setUpdating(true);
            toggleZxStock();
        }
    };

    /**
     * Removes only the first entry whose zqdm matches, or appends the current stock, and swaps the
     * icon to match. It then sends the whole list as a code list, with the activity's handler
     * attached so the reply reaches handleMessage.
     */
    private void toggleZxStock() {
        Logger.logDebug(TAG, "是否已加入自选:" + isInZx);
        ZxStockInfo zxStock = getCurrentStockInfo();
        if (zxStock == null) {
            return;
        }
        if (isInZx) {
            isInZx = false;
            for (int i = 0; i < app.mZxStockInfos.size(); i++) {
                if (TextUtils.equals(app.mZxStockInfos.get(i).zqdm, zxStock.zqdm)) {
                    app.mZxStockInfos.remove(i);
                    break;
                }
            }
            zxIcon.setImageResource(R.mipmap.btn_add_zx);
        } else {
            isInZx = true;
            app.mZxStockInfos.add(zxStock);
            zxIcon.setImageResource(R.mipmap.btn_del_zx);
        }
        app.mHqNet.setHandler(handler);
        ZxStockBean bean = new ZxStockBean();
        bean.codeList = app.getZxCodeList();
        // A null or empty code list is sent as "", so removing the last watched code still clears
        // the saved list.
        if (TextUtils.isEmpty(bean.codeList)) bean.codeList = "";
        HqRequests.saveZxStock(app.mHqNet, bean);
    }

    private void initBottomMenu() {
        Resources res = getBaseContext().getResources();
        ColorStateList colors;
        // Theme id 35 gets its own text colour selector; every other theme uses the default one.
        if (app.mConfigInfo.getThemeId() == 35)
            colors = res.getColorStateList(R.color.btmbar_text_selector_donghai);
        else colors = res.getColorStateList(R.color.btmbar_text_selector);

        menuCount = prefs.getInt("sub", "num", 0);
        // Dropping one from the count skips the last configured entry. This matches initPages,
        // which adds no fifth page for a market 1 or 2 stock that is held.
        if (hasHoldingStock) menuCount--;
        for (int i = 0; i < menuCount; i++) {
            String menuInfo = prefs.getString("sub", "menu" + (i + 1), "");
            // Empty entries are skipped, but the index is still used up, so the remaining buttons
            // keep ids equal to their page positions; the skipped slot simply has no button.
            if (menuInfo.length() <= 0) continue;
            // Field 1 of the comma-separated entry is the label and field 2 is an index into
            // IconResources.trendIconIds.
            String menuName = StringSplitUtils.splitPart(menuInfo, 1, ',');
            int resId = StringSplitUtils.splitPartInt(menuInfo, 2, ',');
            RadioButton rb = new RadioButton(this);
            rb.setId(i);
            rb.setButtonDrawable(android.R.color.transparent);//去除RadioButton的小圆点
            ViewUtils.applyCompoundDrawable(context, rb, 0, IconResources.trendIconIds[resId], 0, 0);
            rb.setCompoundDrawablePadding(5);
            rb.setGravity(Gravity.CENTER);
            rb.setText(menuName);
            rb.setTextColor(colors);
            rb.setBackgroundResource(R.drawable.btmbar_bg_selector);
            rb.setPadding(0, 15, 0, 10);
            // Each button gets an equal share of the screen width, for example 1080 / 5 = 216 px.
            // When menuCount is 0 the loop never runs, so this line never divides by zero.
            bottomMenuGroup.addView(rb, screenWidth / menuCount, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        initPages();
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(Gravity.RIGHT);
    }

    public void openDrawer() {
        drawerLayout.openDrawer(Gravity.RIGHT);
    }

    /**
     * 设置手势抽屉菜单打开和关闭的监听
     */
    private void setupDrawerListener() {
        // Opening the drawer copies the ZJZH values of both account infos into app fields before
        // the menu is used.
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                Logger.logDebug(TAG, "抽屉菜单 打开");
                drawerOpen = true;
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

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Shifts the main content left by the visible width of the drawer. For example, a
                // 600 px drawer at slideOffset 0.5 moves the content by -300 px, so it slides
                // along with the drawer.
                View mContent = drawerLayout.getChildAt(0);
                float offset = drawerView.getMeasuredWidth() * slideOffset;
                ViewAnimHelper.translateX(mContent, -offset);//滑动布局同时会向左滑动
            }
        });
    }


    /**
     * The first four pages are always quote, minute, trend and option, at positions 0 to 3. Only
     * the market decides whether a fifth page exists at position 4.
     */
    private void initPages() {
        ZxStockInfo info = getCurrentStockInfo();
        if (info == null) return;
        QuoteFragment quoteFragment = QuoteFragment.newInstance();
        MinuteFragment minuteFragment = MinuteFragment.newInstance();
        TrendFragment trendFragment = TrendFragment.newInstance();
        optionFragment = OptionFragment.newInstance();
        fragments.add(quoteFragment);
        fragments.add(minuteFragment);
        fragments.add(trendFragment);
        fragments.add(optionFragment);
        // Markets 1 and 2 add a position page only when no stock is held, and hide the arrows.
        // Case 18 falls through to 19, shows the arrows and adds the order page. Any other market
        // keeps just the four fixed pages.
        switch (info.market) {
            case 1:
            case 2: {
                if (!hasHoldingStock) {
                    setMenuVisibility(View.GONE);
                    if (app.mConfigInfo.useNewPosition()) {
                        PositionFragmentFactory page = PositionFragmentFactory.create(secondSubIndex);
                        fragments.add(page);
                    } else {
                        SubjectFragment holdFragment = SubjectFragment.newInstance();
                        fragments.add(holdFragment);
                    }
                }
            }
            break;
            case 18: {
            }
            case 19: {
                setMenuVisibility(View.VISIBLE);
                OptionOrderFragment optionOrderFragment = new OptionOrderFragment();
                fragments.add(optionOrderFragment);
            }
            break;
            default:
        }
    }

    /**
     * Recomputes isInZx by matching zqdm against the watchlist. With no code the icon is made
     * INVISIBLE rather than GONE, so the title bar keeps its layout.
     */
    private void updateZxIcon() {
        ZxStockInfo info = getCurrentStockInfo();
        isInZx = false;
        if (info != null && !StringUtils.isEmpty(info.zqdm)) {
            zxIcon.setVisibility(View.VISIBLE);
            for (ZxStockInfo zxstock : app.mZxStockInfos) {
                if (TextUtils.equals(zxstock.zqdm, info.zqdm)) {
                    isInZx = true;
                    break;
                }
            }
            if (isInZx) zxIcon.setImageResource(R.mipmap.btn_del_zx);
            else zxIcon.setImageResource(R.mipmap.btn_add_zx);
        } else {
            zxIcon.setVisibility(View.INVISIBLE);
        }

        // The drawer's watchlist toggle is kept in step with the icon.
        if (rightMenuFragment != null) rightMenuFragment.setZxChecked(isInZx);
    }

    public ZxStockInfo getCurrentStockInfo() {
        // The JSON is parsed again on every call, so each caller sees the latest "hyinfo" write.
        // When the value is empty, a freshly built object with default fields is returned instead.
        String json = app.spUtils.getString("hyinfo");
        if (TextUtils.isEmpty(json)) return new ZxStockInfo();
        return new Gson().fromJson(json, ZxStockInfo.class);
    }

    /**
     * 初始化标题信息
     */
    public void refreshTitleBar() {
        ZxStockInfo info = getCurrentStockInfo();
        String zqmc = info == null ? "" : info.name;
        int zqlb = info.market;
        setStockTitle(zqmc, zqlb);
        refreshIcon.setVisibility(View.VISIBLE);
        moreIcon.setVisibility(View.VISIBLE);
        zxIcon.setVisibility(View.VISIBLE);
        cancelAllText.setVisibility(View.GONE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (shouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.logDebug(TAG, "onActivityResult:" + resultCode);
        // RESULT_OK sends -19, which reselects tab 4. A cancel closes the activity when it was
        // started on tab 4; otherwise -18 re-checks the last accepted tab.
        if (resultCode == Activity.RESULT_OK) {
            handler.sendEmptyMessage(-19);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (finishOnCancel) {
                finish();
            } else {
                handler.sendEmptyMessage(-18);
            }
        } else if (resultCode == 222) {
        } else if (resultCode == 989) {
            handler.sendEmptyMessage(-19);
            fragments.get(currentIndex).onActivityResult(requestCode, resultCode, data);
        } else if (resultCode == 988 && requestCode == 1) {
            finish();
        } else if (resultCode == 990) {
            fragments.get(currentIndex).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press, so back closes the menu before it closes the
        // screen.
        if (drawerOpen) {
            closeDrawer();
            return;
        }
        finish();
    }

    /**
     * 当RadioGroup中的RadioButton被选择时回调
     *
     * @param group     RadioGroup
     * @param checkedId 当前选择的RadioButton的ID
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        selectTab(group, checkedId);
    }

    /**
     * KLine左右滑动
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(KLineScrollEvent event) {
        // Looks up the option page's position (3 in initPages' fixed order). Scroll events are
        // acted on only while that page is the selected tab.
        int klineIndex = -1;
        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(i) instanceof OptionFragment) {
                klineIndex = i;
                break;
            }
        }
        if (klineIndex == -1) return;
        if (klineIndex == selectedIndex) {
            // Direction 1 moves to the next tab and direction 0 to the previous one; from position
            // 3 these are tabs 4 and 2.
            if (event.getDirection() == 1) {
                selectTab(bottomMenuGroup, klineIndex + 1);
            } else if (event.getDirection() == 0) {
                selectTab(bottomMenuGroup, klineIndex - 1);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the title bar and drawer for the current tab. switchStock(null) stops before
        // any list change, so here it only sets the arrows' visibility.
        updatePage(currentIndex);
        switchStock(null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored by initContent into currentIndex, so the same tab is re-checked after
        // recreation.
        outState.putInt("position", selectedIndex);
    }

    /**
     * 处理传递过来的参数
     */
    @Override
    protected void readIntentExtras() {
        try {
            currentIndex = getIntent().getIntExtra("sub_index", 0);
            secondSubIndex = getIntent().getIntExtra("second_sub_index", 0);
            isStock = getIntent().getBooleanExtra("is_stock", false);
            // Remembering that the activity was started on tab 4 lets onActivityResult close the
            // screen when that login or selection is cancelled.
            if (currentIndex == 4) finishOnCancel = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化页面显示数据
     */
    @Override
    protected void initData() {
        ZxStockInfo info = getCurrentStockInfo();
        if (info == null) {
            return;
        }
        // A held stock is recognised only for markets 1 and 2 whose ini flag HaveStock/isHave is
        // 1. The flag must be set before initBottomMenu because it changes both the tab count and
        // the pages.
        boolean isStockMarket = (info.market == 1 ||
                info.market == 2);
        if (app.getMIniFile().getInt("HaveStock", "isHave", 0) == 1 && isStockMarket) {
            hasHoldingStock = true;
        }
        initBottomMenu();
        // The offscreen limit equals the page count, so every page stays alive while the user
        // swipes.
        viewPager.setOffscreenPageLimit(fragments.size());
        SubPagerAdapter pagerAdapter = new SubPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // Checking the starting button fires onCheckedChanged and so runs selectTab. When
        // currentIndex has no matching child, nothing is selected.
        View localView = bottomMenuGroup.getChildAt(currentIndex);
        if (localView instanceof RadioButton) {
            ((RadioButton) localView).setChecked(true);
        }
    }

    /**
     * 初始化页面控件
     */
    @Override
    protected void initViews() {
        titleText = findViewById(R.id.tv_title);
        backText = findViewById(R.id.tv_back);
        zxIcon = findViewById(R.id.iv_zx);
        moreIcon = findViewById(R.id.iv_more);
        refreshIcon = findViewById(R.id.iv_refresh);
        cancelAllText = findViewById(R.id.tv_cancel_all);
        progressBar = findViewById(R.id.mProgressBar);
        drawerLayout = findViewById(R.id.id_drawerLayout);
        // Locked closed, the drawer cannot be swiped open; only the more icon opens it, through
        // openDrawer.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
        setupDrawerListener();
        bottomMenuGroup = findViewById(R.id.rl_btm);
        // The drawer fragment is created here, before any tab is selected, because updatePage and
        // handleMessage call it without checking for null.
        rightMenuFragment = new RightMenuFragment();
        rightMenuFragment.setMenuListener(rightMenuListener);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.id_right_menu, rightMenuFragment);
        transaction.commit();
        viewPager = findViewById(R.id.vp_content);
        leftArrow = findViewById(R.id.iv_left);
        rightArrow = findViewById(R.id.iv_right);
        // With arrows disabled they stay GONE, and setMenuVisibility then leaves them alone.
        leftArrow.setVisibility(app.mConfigInfo.isArrowEnabled() ? View.VISIBLE : View.GONE);
        rightArrow.setVisibility(app.mConfigInfo.isArrowEnabled() ? View.VISIBLE : View.GONE);
        //5.0以上使用ColorStateList来更改ImageView的tintColor
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && appType == 9) {
            ColorStateList colors = ThemeManager.getInstance().getColorStateList(R.color.color_tint);
            leftArrow.setImageTintList(colors);
            rightArrow.setImageTintList(colors);
        }

    }

    @Override
    protected void bindListeners() {
        backText.setOnClickListener(navClickListener);
        zxIcon.setOnClickListener(zxClickListener);
        moreIcon.setOnClickListener(navClickListener);
        bottomMenuGroup.setOnCheckedChangeListener(this);
        titleText.setOnClickListener(navClickListener);
        viewPager.setOnPageChangeListener(new PageChangeListener());
        viewPager.setOnLoginListener(new CustomViewPager.OnLoginListener() {
        });
        // Both arrows share switchStock, which tells the direction apart by the clicked view's id.
        leftArrow.setOnClickListener((v) -> switchStock(v));
        rightArrow.setOnClickListener((v) -> switchStock(v));
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        // A saved "position" overrides the starting tab so recreation returns to the tab that was
        // showing.
        if (savedInstanceState != null) {
            // 如检测到保存过的index，则设置为该index
            currentIndex = savedInstanceState.getInt("position");
            Logger.logDebug(TAG, "savedInstanceState index:" + currentIndex);
        }
        setContentView(R.layout.ql_activity_sub_main);
        View layout_bzj = findViewById(R.id.include_bzj);
        // The include_bzj block is shown or hidden only by a config flag.
        layout_bzj.setVisibility(app.mConfigInfo.isBzjEnabled() ? View.VISIBLE : View.GONE);
    }

    private void setStockTitle(String zqmc, int zqlb) {
        // Each title change also records the stock as current in StockListManager and refreshes
        // the watchlist icon. An empty name clears the title's market icon by passing -1.
        StockListManager.getInstance().setCurrentStock(new StockInfo((byte) zqlb, zqmc));
        updateZxIcon();
        if (!StringUtils.isEmpty(zqmc)) {
            titleText.setText(zqmc);
            titleText.setTextSize(14);
            StockViewUtils.setTextCompoundIcon(context, titleText, zqlb);
        } else {
            StockViewUtils.setTextCompoundIcon(context, titleText, -1);
        }
    }

    private void updatePage(int id) {
        ZxStockInfo info = getCurrentStockInfo();
        if (info == null) {
            return;
        }
        // Markets 18 and 19 turn on both drawer options; markets 1 and 2 and any other market turn
        // on only the second.
        switch (info.market) {
            case 19:
                rightMenuFragment.setMenuOptions(true, true);
                break;
            case 18:
                rightMenuFragment.setMenuOptions(true, true);
                break;
            case 1:
            case 2:
                rightMenuFragment.setMenuOptions(false, true);
                break;
            default:
                rightMenuFragment.setMenuOptions(false, true);
        }
        // A local flag is computed first and then copied to the field, so the drawer and later
        // toggles start from the actual watchlist contents.
        boolean isInZx = false;
        for (ZxStockInfo zxInfo : app.mZxStockInfos) {
            if (TextUtils.equals(zxInfo.zqdm, info.zqdm)) {
                isInZx = true;
                break;
            }
        }
        this.isInZx = isInZx;
        rightMenuFragment.setZxChecked(isInZx);
        String zqmc = info == null ? "" : info.name;
        int zqlb = info.market;
        setStockTitle(zqmc, zqlb);
        moreIcon.setVisibility(View.VISIBLE);
        // Tab 4 turns the right icon into a refresh button that calls whichever RefreshListener a
        // page registered; nothing happens if none is set. The click listener is replaced on each
        // call.
        if (id == 4) {
            progressBar.setVisibility(View.GONE);
            refreshIcon.setVisibility(View.VISIBLE);
            refreshIcon.setImageResource(R.mipmap.tbt_refresh);
            refreshIcon.setOnClickListener((v) -> {
                if (refreshListener != null) refreshListener.refresh();
            });
        } else if (id == 3) {
            refreshIcon.setVisibility(View.VISIBLE);
            refreshIcon.setImageResource(R.mipmap.set_time);
            // Each click re-reads "k_setingdata" so the popup opens on the last saved period
            // position. The transparent full-size view is handed to the popup along with it.
            refreshIcon.setOnClickListener((v) -> {
                //初始化时间选择popup
                View viewMark = new View(context);
                viewMark.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                viewMark.setAlpha(0f);
                klineSetting = new Gson().fromJson(PreferenceHelper.getInstance(context).getString("k_setingdata"), KlineSetingInfor.class);
                klinePopup = TimeChoicePopup.create(context, this, new KlineSettingListener(),
                        klineSetting.periodPositon, viewMark);
                klinePopup.show(v);
            });
        } else {
            // All other tabs have no right-hand action.
            refreshIcon.setVisibility(View.GONE);
        }
    }

    /**
     * K线左右滑动切换期权合约
     *
     * @param v
     */
    private void switchStock(View v) {
        StockListManager manager = StockListManager.getInstance();
        List<StockInfo> stocks = manager.stockList;
        ZxStockInfo info = getCurrentStockInfo();
        if (info == null) {
            return;
        }
        // Markets 18 and 19 show the arrows and markets 1 and 2 hide them; other markets leave
        // them as they are.
        switch (info.market) {
            case 19:
                setMenuVisibility(View.VISIBLE);
                break;
            case 18:
                setMenuVisibility(View.VISIBLE);
                break;
            case 1:
            case 2:
                setMenuVisibility(View.GONE);
                break;
        }

        int currentPos = manager.currentIndex;
        // A null view, as sent from onResume and onMessageEvent, stops here, so those calls change
        // only the arrows.
        if (v == null) return;
        if (stocks == null || stocks.size() == 0) {
            return;
        }
        StockInfo localStockInfo = null;
        // 左切换期权合约
        if (v.getId() == R.id.iv_left) {
            // Wraps around at the ends: with 5 stocks, left from 0 goes to 4 and right from 4 goes
            // to 0. The new position is written back to the manager.
            currentPos--;
            if (currentPos < 0) {
                currentPos = stocks.size() - 1;
            }
            localStockInfo = stocks.get(currentPos);
            manager.currentIndex = currentPos;
            // 右切换期权合约
        } else if (v.getId() == R.id.iv_right) {
            currentPos++;
            if (currentPos > stocks.size() - 1) {
                currentPos = 0;
            }
            localStockInfo = stocks.get(currentPos);
            manager.currentIndex = currentPos;
        }
        if (localStockInfo != null) {
            String zqmc = localStockInfo.zqmc;
            int zqlb = localStockInfo.market;
            updateStockTitle(zqmc, zqlb);
            ZxStockInfo btend = new ZxStockInfo();
            btend.name = localStockInfo.zqmc;
            btend.market = localStockInfo.market;
            btend.zqdm = localStockInfo.zqdm;
            // Stock type 0 is saved as "C" and any other type as "P". The rewritten "hyinfo" makes
            // the next getCurrentStockInfo call return this stock.
            btend.hytype = localStockInfo.stockType == 0 ? "C" : "P";
            btend.priceTimes = localStockInfo.priceTimes;
            btend.zqlb = localStockInfo.zqlb;
            PreferenceHelper.getInstance(this).putString("hyinfo", new Gson().toJson(btend));
        }
        // Sticky posts let pages that register later still receive the switched stock.
        EventBus.getDefault().postSticky(new AppEvent(6, localStockInfo));
        EventBus.getDefault().postSticky(new AppEvent(4, Integer.valueOf(6)));

        updateZxIcon(); //设置自选图标
    }

    public void selectOptionTab(String gotoPrice) {
        // Checking button 4 runs selectTab for that tab. The price is stored afterwards, so it is
        // set once the check listener has returned.
        View localView = bottomMenuGroup.getChildAt(4);
        if (localView instanceof RadioButton) {
            ((RadioButton) localView).setChecked(true);
        }
        app.dishPrice = gotoPrice;
    }

    /**
     * 默认显示标题
     */
    public void showPlainTitle(String defTitle, boolean isScroll) {
        // Plain titles use size 18 with no icon, against 14 for stock titles, and hide the three
        // action icons.
        titleText.setText(defTitle);
        titleText.setTextSize(18);
        titleText.setCompoundDrawables(null, null, null, null);//清空小三角
        refreshIcon.setVisibility(View.GONE);
        zxIcon.setVisibility(View.GONE);
        moreIcon.setVisibility(View.GONE);
    }

    public void updateStockTitle(String zqmc, int zqlb) {
        if (TextUtils.isEmpty(zqmc)) {
            return;
        }
        //判断当前标题和要显示的标题是否一致，不一致才设置
        if (!titleText.getText().toString().trim().equals(zqmc.trim())) {
            setStockTitle(zqmc, zqlb);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PageEvent event) {
        // Only events with subIndex 2 are handled; their secondSubIndex is used directly as a tab
        // id.
        if (event.subIndex == 2) {
            selectTab(bottomMenuGroup, event.secondSubIndex);
        }
    }

    private void setMenuVisibility(int visibility) {
        // The arrows change only when the config enables them; otherwise they stay GONE from
        // initViews.
        if (app.mConfigInfo.isArrowEnabled()) {
            leftArrow.setVisibility(visibility);
            rightArrow.setVisibility(visibility);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        Logger.logInfo(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            // -19 selects tab 4 without checking its radio button. -18 re-checks the last accepted
            // button, which puts the tab bar back after a refused selection.
            case -19:
                onCheckedChanged(bottomMenuGroup, 4);
                break;
            case -18:
                View localView = bottomMenuGroup.getChildAt(selectedIndex);
                if (localView instanceof RadioButton) {
                    ((RadioButton) localView).setChecked(true);
                }
                break;
            case 100:
                // what 100 with arg1 53 ends the drawer's updating state, restores its toggle and
                // saves the watchlist under "zx_data". It then posts AppEvent 4, and the progress
                // bar is hidden except on tab 4. Any other 100 or 101 message goes to the current
                // page.
                if (msg.arg1 == 53) {
                    rightMenuFragment.setUpdating(false);
                    rightMenuFragment.setZxChecked(isInZx);
                    app.spUtils.putString("zx_data", new Gson().toJson(app.mZxStockInfos));
                    if (currentIndex != 4) progressBar.setVisibility(View.GONE);
                    EventBus.getDefault().post(new AppEvent(4));
                } else {
                    BaseFragment currentFrag = fragments.get(currentIndex);
                    if (currentFrag != null) currentFrag.handleMessage(msg);
                }
                break;
            case 101:
                BaseFragment currentFrag = fragments.get(currentIndex);
                if (currentFrag != null) {
                    currentFrag.handleMessage(msg);
                }
                break;
        }
    }

    /**
     * Static, so it is shared by every instance and updated on each accepted tab change.
     */
    public static BaseFragment currentPage;

    /**
     * 选择Tab
     *
     * @param group
     * @param checkedId
     */
    public void selectTab(RadioGroup group, int checkedId) {
        Logger.logInfo(TAG, "checkId:" + checkedId);
        ZxStockInfo info = getCurrentStockInfo();
        if (info == null) {
            return;
        }
        StockListManager.getInstance().setCurrentStock(new StockInfo(info.market, info.name));
        Logger.logInfo(TAG, "name:" + info.name + " market:" + info.market);
        // Markets 1, 2, 18 and 19, any stock with a code, and tab 4 itself pass this check.
        // Everything else is moved to tab 4 with a prompt to choose a contract first.
        if (info.market == 1 ||
                info.market == 2 ||
                info.market == 18 ||
                info.market == 19) {
        } else if (!TextUtils.isEmpty(info.zqdm)) {
            //已经具有zqdm
        } else if (checkedId == 4) {
        } else {
            View localView = bottomMenuGroup.getChildAt(4);
            if (localView instanceof RadioButton) {
                ((RadioButton) localView).setChecked(true);
            }
            showTip("请先选择期权合约");
            return;
        }

        // 期权交易是否需要登录
        int qqSubTag = 0;
        if (!app.isTradeLogin && (info.market == 18 || info.market == 19)) {
            qqSubTag = 1;
        }
        // 股票交易是否需要登录
        int gpSubTag = 0;
        if (!app.isGpLogin && (info.market == 1 || info.market == 2)) {
            gpSubTag = 1;
        }

        // Tab 3 turns off pager swiping; every other tab turns it back on.
        if (checkedId == 3) {
            viewPager.setCanScroll(false);
        } else {
            viewPager.setCanScroll(true);
        }

        // Tab 4 for markets 18 or 19 without a trade login stops here. QSID 75 fetches a token and
        // logs in directly, and on success sends -19 to retry tab 4. Otherwise the login screen
        // opens as request 1, unless it is already running.
        if (checkedId == 4 && qqSubTag != 0) {
            if (app.getQSIDFromMIniFile() == 75) {
                QLOptionsSDK.getInstance().getToken(this, true, new GetTokenCallBack() {
                    @Override
                    public void tokenCallBack(String token) {
                        QLOptionsSDK.getInstance().setTokenValue(token);
                        if (!StringUtils.isEmpty(token)) {
                            showLoading("期权交易正在登录,请稍等...");
                            QLOptionsSDK.getInstance().initQQtradeLoginForHuarong(SubMainActivity.this, new QLOptionsSDK.QqTradeLoginListener() {
                                @Override
                                public void onSuccess() {
                                    handler.sendEmptyMessage(-19);
                                    dismissLoading();
                                }

                                @Override
                                public void onFail(String info) {
                                    showError("登录期权交易失败:" + info);
                                    dismissLoading();
                                }
                            });
                        } else {
                            showError("登录期权交易失败:" + "无token值");
                        }
                    }
                });
            } else {
                Intent intent = new Intent(this, LoginForQQActivity.class);
                intent.putExtra("from_which_page", 2);
                if (!AppStatusService.isRunning(LoginForQQActivity.class.getSimpleName())) {
                    startActivityForResult(intent, 1);
                }
            }
            return;
        } else if (app.getMIniFile().getInt("HaveStock", "isHave", 0) == 0) {
            if ((info.market == 1 || info.market == 2) &&
                    checkedId == 4 && gpSubTag != 0) {
                Intent intent = new Intent(this, LoginForGPActivity.class);
                intent.putExtra("from_which_page", 2);
                startActivityForResult(intent, 1);
                return;
            }
        }

        //更新顶部按钮，然后viewpager执行滑动，最后更新图标
        if (checkedId >= fragments.size()) {
            handler.sendEmptyMessage(-18);
            return;
        }
        this.checkedId = checkedId;
        // The pager moves before the new-tab check, so selecting the current tab again only
        // realigns the pager.
        viewPager.setCurrentItem(checkedId);
        // 选中新tab
        if (selectedIndex != checkedId) {
            // A new tab with no contract code opens contract selection as request 1, except for
            // market 7 or when started as a stock. selectedIndex then stays unchanged.
            if (info == null || TextUtils.isEmpty(info.zqdm)) {
                //未选择合约时跳转到合约选择界面
                if (info.market != 7 && !isStock) {
                    Intent intent = new Intent(this, ChooseContractActivity.class);
                    startActivityForResult(intent, 1);
                    return;
                }
            }
            // currentIndex and currentPage follow the accepted tab, so messages and results are
            // routed to it. A position page is reloaded every time it becomes the current tab.
            selectedIndex = checkedId;
            currentIndex = selectedIndex;
            currentPage = fragments.get(currentIndex);
            updatePage(selectedIndex);
            if (currentPage instanceof PositionFragmentFactory) {
                ((PositionFragmentFactory) currentPage).reload();
            }
        }
    }

    public interface RefreshListener {
        void refresh();//刷新
    }

    public void setRefreshListener(RefreshListener mRefreshListener) {
        this.refreshListener = mRefreshListener;
    }

    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            // Swiping checks the matching button, which runs selectTab; its setCurrentItem then
            // targets the page already showing.
            View localView = bottomMenuGroup.getChildAt(position);
            if (localView instanceof RadioButton) {
                ((RadioButton) localView).setChecked(true);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    //改变输入法的隐藏（点击输入框键盘是弹出的，点击输入框之外的地方要隐藏输入法，点击输入框本身不隐藏）
    public boolean shouldHideInput(View v, MotionEvent event) {
        // The touch position and the field's window location are compared with strict bounds, so a
        // tap exactly on an edge counts as outside.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                // Turning off focusable makes the field drop focus. Turning on focusable in touch
                // mode lets a later tap focus it again.
                v.setFocusable(false);
                v.setFocusableInTouchMode(true);
                return true;
            }
        }
        return false;
    }

    public class KlineSettingListener implements TimeChoicePopup.OnTimeSelectListener {
        @Override
        public void onTimeSelected(int optPeriod, int position) {
            // The option page is updated first. The stored settings are then re-read, given the
            // new period and position, and written back so the popup reopens on this choice.
            optionFragment.updatePeriod(optPeriod, position);
            klineSetting = new Gson().fromJson(PreferenceHelper.getInstance(context).getString("k_setingdata"), KlineSetingInfor.class);
            klineSetting.periodPositon = position;
            klineSetting.period = optPeriod;
            PreferenceHelper.getInstance(context).putString("k_setingdata", new Gson().toJson(klineSetting));
        }
    }

    /**
     * Holds the activity's own list, so getCount reflects whatever fragments contains when the
     * pager asks.
     */
    static class SubPagerAdapter extends FragmentPagerAdapter {
        List<BaseFragment> pages;

        public SubPagerAdapter(FragmentManager fm, List<BaseFragment> pages) {
            super(fm);
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public BaseFragment getItem(int arg0) {
            return pages.get(arg0);
        }
    }


    @Override
    public void onMessageEvent(AppEvent event) {
        super.onMessageEvent(event);
        // Event types 4 and 5 refresh the arrows through switchStock(null) and close any loading
        // dialog. Type 4 is also posted by switchStock and handleMessage.
        switch (event.getType()) {
            case 4:
            case 5:
                switchStock(null);
                dismissLoading();
                break;
        }
    }

}
