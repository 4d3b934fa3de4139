/*
 * Options trading home screen: builds its text menu, paged icon menu and six account fields from
 * sections of the trade config, and opens trading pages when entries are tapped. Entries that need
 * a trade login first request a token, and LoginTokenCallback, LoginCallback and
 * DelayedTradeRefreshThread then log in and open the chosen page. Query replies reach
 * handleMessage either from the shared Handler or from EventBus through onEvent, and are told
 * apart by msg.what, arg1 and arg2. Position replies start a one-at-a-time chain of contract-info
 * queries, whose results feed the expiry-reminder dialog together with the stored notices and the
 * order list.
 */
package app.options.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.lczq.qqb.fz.R;
import com.sellalia.common.adapter.BaseListAdapter;
import com.sellalia.common.adapter.MultiItemTypeSupport;
import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.common.app.AppEvent;
import com.sellalia.common.app.GetTokenCallBack;
import com.sellalia.common.app.QLOptionsSDK;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.BusEvent;
import com.sellalia.common.bean.ImgInfo;
import com.sellalia.common.bean.ItemInfo;
import com.sellalia.common.bean.OptionInfo;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.bean.TradePosition;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.constant.ReminderManager;
import com.sellalia.hq.activity.BDZSActivity;
import com.sellalia.hq.activity.HybjActivity;
import com.sellalia.hq.activity.QQBDActivity;
import com.sellalia.main.activity.ImportantNoticeActivity;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.main.activity.SdxWebViewActivity;
import com.sellalia.yun.YunWebActivity;
import com.sellalia.main.activity.SettingActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.options.activity.EntrustSetActivity;
import com.sellalia.options.activity.ExerciseActivity;
import com.sellalia.options.activity.GroupDepositActivity;
import com.sellalia.options.activity.HeBinExerciseActivity;
import com.sellalia.options.activity.LockUnlockActivity;
import com.sellalia.options.activity.MoneyInfoActivity;
import com.sellalia.options.activity.OptionsCancelActivity;
import com.sellalia.options.activity.OptionsOpenActivity;
import com.sellalia.options.activity.OptionsQueryActivity;
import com.sellalia.options.activity.QQTransferActivity;
import com.sellalia.policy.activity.QLPolicySelectActivity;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.Logger;
import com.sellalia.utils.Md5Utils;
import com.sellalia.utils.PreferenceHelper;
import com.sellalia.utils.StringSplitUtils;
import com.sellalia.utils.TradeConfig;
import com.sellalia.utils.ViewUtils;
import com.sellalia.utils.AesCrypto;
import app.options.core.net.HqPacket;
import core.trade.client.net.QueryResponse;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class TradeHomeFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = TradeHomeFragment.class.getSimpleName();
    /**
     * 已登录时显示的资金管理布局
     */
    private LinearLayout manageLayout;
    /**
     * 未登录时显示的登录框架
     */
    private RelativeLayout loginRelativeLayout;
    /**
     * 登录按钮
     */
    private TextView loginButton;
    /**
     * 登录中进度条
     */
    private LinearLayout loginLayout;
    /**
     * Six label and six value TextViews filled in initViews; index i pairs with entry i of labels,
     * values and fieldKeys where those lists are long enough.
     */
    private List<TextView> labelViews = new ArrayList<>();
    private List<TextView> valueViews = new ArrayList<>();
    /**
     * Reply field number for each 首页 entry, read from the third comma piece of its config value;
     * kept parallel to labels.
     */
    private List<Integer> fieldKeys = new ArrayList<>();
    private List<String> labels = new ArrayList<>();
    /**
     * Last shown account values in fieldKeys order, rebuilt by updateAccountFields and
     * updateFieldsFromMessage. updateFieldsFromResult redisplays them when there are no positions,
     * and updateProfitLoss overwrites index 1.
     */
    private List<String> values = new ArrayList<>();
    /**
     * 持仓列表
     */
    private List<PositionInfo> positions = new ArrayList<>();
    /**
     * Static, so every instance of this fragment shares these flags. onPause clears both.
     * positionQueryEnabled is also cleared once every position's contract reply is in, and
     * orderQueryEnabled once the first order list is handled.
     */
    private static boolean positionQueryEnabled = true;
    private static boolean orderQueryEnabled = true;
    /**
     * 实时风险度字段号
     */
    private int riskKey;
    private boolean navigatingToSettings;
    /**
     * Contract replies still expected for the current position list. It stays -1 until a position
     * reply sets it to the row count, then counts down to 0 as each 252 reply arrives.
     */
    private int pendingPositionCount = -1;
    /**
     * Set once ReminderManager's worker has stored the 重要通告 (NOTICES_STORED).
     */
    private boolean noticesStored = false;
    private ViewPager menuViewPager;
    private ListView expireRemindListView;
    private BaseListAdapter expireRemindAdapter;
    private Dialog expireRemindDialog;
    /**
     * ReminderManager singleton set in initData; it receives positions, contract info and orders
     * and builds the reminder items.
     */
    private ReminderManager tradeDataManager;
    /**
     * Contract info appended by each 252 reply and handed to tradeDataManager when the countdown
     * reaches 0.
     */
    private List<OptionInfo> optionList = new ArrayList<>();
    private List<View> pageViews = new ArrayList<>();
    private List<ImageView> dotViews = new ArrayList<>();
    private LinearLayout dotsLayout;
    private ArrayList<String> menuNames, menuValues;
    private LinearLayout contentLayout;
    private GridView menuGridFirst, menuGridSecond;
    private List<ImgInfo> menuItems = new ArrayList<>();
    /**
     * Icons per page of the icon menu. MenuItemClickListener also uses it as the offset that turns
     * a page and grid position into a menuItems index.
     */
    private int pageSize = 8;
    /**
     * Function pair parsed from the 首页 func1 value by queryByFuncConfig. The pairs 146/217 and
     * 16/7 decide which account query is sent and how a 217 reply is handled.
     */
    private int funcMajor = 0;
    private int funcMinor = 0;
    private TradeConfig tradeCfg;

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_trade_huarong;
    }

    @Override
    public void initViews() {
        // The dialog is built before the views, so handleOrderList always has an adapter to fill.
        initExpireDialog();

        manageLayout = (LinearLayout) rootView.findViewById(R.id.line_manage);
        loginButton = (TextView) rootView.findViewById(R.id.tv_login);
        loginLayout = (LinearLayout) rootView.findViewById(R.id.line_login);
        loginRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.relative_login);
        menuViewPager = (ViewPager) rootView.findViewById(R.id.view_menu).findViewById(R.id.viewPager);
        // 170 dp is only the starting height; the layout listener in initMenuGrid later replaces
        // it with the first grid's measured height.
        ViewGroup.LayoutParams params = menuViewPager.getLayoutParams();
        params.height = (int) DensityUtils.dp2px(context, 170f);
        menuViewPager.setLayoutParams(params);
        dotsLayout = (LinearLayout) rootView.findViewById(R.id.view_menu).findViewById(R.id.ll_dots);
        labelViews.add((TextView) rootView.findViewById(R.id.tv_label));
        labelViews.add((TextView) rootView.findViewById(R.id.tv_labe2));
        labelViews.add((TextView) rootView.findViewById(R.id.tv_labe3));
        labelViews.add((TextView) rootView.findViewById(R.id.tv_labe4));
        labelViews.add((TextView) rootView.findViewById(R.id.tv_labe5));
        labelViews.add((TextView) rootView.findViewById(R.id.tv_labe6));
        valueViews.add((TextView) rootView.findViewById(R.id.tv_valuel));
        valueViews.add((TextView) rootView.findViewById(R.id.tv_value2));
        valueViews.add((TextView) rootView.findViewById(R.id.tv_value3));
        valueViews.add((TextView) rootView.findViewById(R.id.tv_value4));
        valueViews.add((TextView) rootView.findViewById(R.id.tv_value5));
        valueViews.add((TextView) rootView.findViewById(R.id.tv_value6));
        contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_content);

        manageLayout.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        // initConfig needs the label views, content layout and dots layout found above.
        initConfig();
    }

    /**
     * Reads three config sections. 期权首页菜单 gives one text row per entry, with the title from piece
     * 1 and the menu value from piece 3. 首页 gives the labels and reply field numbers for the
     * account fields, and the label containing 风险度 sets riskKey. 期权首页功能菜单 sizes the icon pager at
     * one page per pageSize entries.
     */
    private void initConfig() {
        Logger.logInfo("initConfigFile");
        if (tradeCfg == null)
            tradeCfg = appSession.getTradeCfg();

        // 期权首页菜单
        menuNames = new ArrayList<>();
        menuValues = new ArrayList<>();
        labels.clear();
        fieldKeys.clear();

        int index = 0;
        // Entries are the keys c1..cN, where N is the cn value; a missing cn gives 0 and no rows.
        int count = tradeCfg.getInt("opt_期权首页菜单","cn",0);
        while (index < count) {
            index++;
            String key = "c" + index;
            String value = tradeCfg.getString("opt_期权首页菜单",key, "");
            String title = StringSplitUtils.split(value, 1, ',');
            String menu = StringSplitUtils.split(value, 3, ',');
            menuNames.add(title);
            menuValues.add(menu);
        }

        int i = 0;
        count = tradeCfg.getInt("opt_首页","cn",0);
        while (i < count) {
            i++;
            String key = "c" + i;
            String value = tradeCfg.getString("opt_首页",key, "");
            String text = StringSplitUtils.split(value, 1, ',');
            labels.add(text);
            // Labels past the sixth are still kept in labels and fieldKeys but have no view to
            // show them.
            if (i - 1 < labelViews.size()) {
                labelViews.get(i - 1).setText(text);
            }
            String str = StringSplitUtils.split(value, 3, ',');
            // The third comma piece is split on ':' and the piece at position 1 is parsed as the
            // field number that later replies are read with.
            int filedKey = StringSplitUtils.splitToInt(str, 1, ':');
            Logger.logInfo(TAG, "filedKey:" + filedKey);
            fieldKeys.add(filedKey);
            if (text.contains("风险度")) riskKey = filedKey;
        }

        populateTradeItems();

        dotViews.clear();
        pageViews.clear();
        dotsLayout.removeAllViews();
        int menuCount = tradeCfg.getInt("opt_期权首页功能菜单","cn",0);
        // Page=页数
        int Page = (int) Math.ceil(menuCount / (double) pageSize);
        Logger.logInfo(TAG, "menuCount:" + menuCount + " pageNum:" + Page);
        if (Page <= 1) {
            dotsLayout.setVisibility(View.GONE);
        } else {
            dotsLayout.setVisibility(View.VISIBLE);
        }
        for (int j = 0; j < Page; j++) {
            View view = LayoutInflater.from(context).inflate(R.layout.ql_view_slide_content, null);
            ImageView iv = new ImageView(context);
            // Page 0 gets its grid field and the selected dot. Every later page stores its grid in
            // menuGridSecond and gets a normal dot.
            if (j == 0) {
                menuGridFirst = (GridView) view.findViewById(R.id.gv_menu);
                iv.setImageResource(R.drawable.dot_select);
            } else {
                menuGridSecond = (GridView) view.findViewById(R.id.gv_menu);
                iv.setImageResource(R.drawable.dot_normal);
            }
            // Must run after the grid field above is set, because initMenuGrid attaches the
            // adapter to that field.
            initMenuGrid(j);
            iv.setPadding(15, 0, 0, 0);
            dotViews.add(iv);
            pageViews.add(view);
            dotsLayout.addView(iv);
        }

        // The adapter keeps the same pageViews list the loop filled, and the indicator listener
        // likewise keeps dotViews.
        MenuPagerAdapter adapter = new MenuPagerAdapter(pageViews);
        menuViewPager.setAdapter(adapter);
        menuViewPager.addOnPageChangeListener(new PageIndicatorListener(dotViews));
    }

    /**
     * Builds the non-cancelable expiry-reminder dialog, which only its confirm button closes. Its
     * list shows ItemInfo rows in a title layout when isTitle is set and in a content layout
     * otherwise. Any dialog still showing is dismissed first.
     */
    private void initExpireDialog() {
        if (expireRemindDialog != null && expireRemindDialog.isShowing()) {
            expireRemindDialog.dismiss();
            expireRemindDialog = null;
        }
        expireRemindDialog = new Dialog(getActivity(), R.style.dialog_translucent);
        expireRemindDialog.setContentView(R.layout.dialog_item_expire_remind);
        expireRemindDialog.setCancelable(false);
        expireRemindListView = (ListView) expireRemindDialog.findViewById(R.id.listview);
        expireRemindDialog.findViewById(R.id.tv_comfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expireRemindDialog.dismiss();
            }
        });
        MultiItemTypeSupport support = new MultiItemTypeSupport<ItemInfo>() {
            @Override
            public int getLayoutId(int position, ItemInfo itemInfo) {
                if (itemInfo.isTitle) {
                    return R.layout.ql_item_notice_title;
                }
                return R.layout.ql_item_opquery_content;
            }

            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public int getItemViewType(int position, ItemInfo itemInfo) {
                if (itemInfo.isTitle) {
                    return 1;
                } else {
                    return 2;
                }
            }
        };

        expireRemindAdapter = new BaseListAdapter<ItemInfo>(getActivity(), support) {

            // Each row's layout comes from the support object, so the holder's layout id tells
            // which text view to fill.
            @Override
            protected void convert(ViewHolder holder, ItemInfo itemInfo) {
                //标题
                if (holder.layoutId == R.layout.ql_item_notice_title) {
                    holder.setText(R.id.tv_notice_title, itemInfo.label);
                } else if (holder.layoutId == R.layout.ql_item_opquery_content) {
                    //内容
                    holder.setText(R.id.tv_label, itemInfo.label);
                }
            }
        };
        expireRemindListView.setAdapter(expireRemindAdapter);
    }

    /**
     * Runs after a login and on resume. It shows the panel matching appSession.isTradeLogin and
     * drops the cached config. When logged in, it also sends the account query from
     * resetTradeCache, then the position or account query and the order query. Without a login
     * only the views change.
     */
    final void refreshLoginState() {
        //未登录状态登录后首先刷新登录状态
        updateLoginVisibility();
        resetTradeCache();
        if (appSession.isTradeLogin) {
            refreshTradeData();
            queryOrderList();
        }
    }

    private void updateLoginVisibility() {
        if (appSession.isTradeLogin) {
            manageLayout.setVisibility(View.VISIBLE);
            loginRelativeLayout.setVisibility(View.INVISIBLE);
        } else {
            manageLayout.setVisibility(View.INVISIBLE);
            loginRelativeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the progress layout while the login runs. The Timer is a 30-second fallback: it then
     * sets the views from whatever appSession.isTradeLogin holds, so the progress does not stay up
     * if no callback arrives. It cancels itself after one run.
     */
    final void showLoginProgress() {
        manageLayout.setVisibility(View.INVISIBLE);
        loginLayout.setVisibility(View.VISIBLE);
        loginRelativeLayout.setVisibility(View.VISIBLE);
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                updateLoginViews(appSession.isTradeLogin);
                timer.cancel();
            }
        }, 30000);
    }

    /**
     * Clearing tradeCfg makes queryByFuncConfig fetch the config from appSession again before
     * reading func1. Nothing happens when appSession is null or there is no trade login.
     */
    private void resetTradeCache() {
        if (appSession != null) {
            tradeCfg = null;
            if (appSession.isTradeLogin)
                queryByFuncConfig();
        }
    }

    /**
     * Opens the transfer page with the BankTrans_Stock extra set to true; this is openFeature id
     * 7.
     */
    private void openTransfer() {
        Intent intent = new Intent(getActivity(), QQTransferActivity.class);
        intent.putExtra("BankTrans_Stock", true);
        getActivity().startActivity(intent);
    }

    /**
     * Sends the position query, whose reply comes back as arg1 218 and goes to
     * updateFieldsFromResult. It does nothing without a trade connection, and unlike the other
     * queries it does not set the handler itself.
     */
    public void queryStockPosition() {
        if (appSession.mTradeqqNet == null) {
            return;
        }
        Logger.logInfo(TAG, "[146,218] 个股持仓查询");
        TradePosition info = new TradePosition();
        info.zjzh = appSession.qqAccountInfo.mBasicInfo.ZJZH;
        info.tradePwd = appSession.qqAccountInfo.mBasicInfo.PassWord;
        appSession.mTradeqqNet.queryPosition(info);
    }

    /**
     * Sends at most once per enable, because the 226 reply clears orderQueryEnabled and onPause
     * clears it too. Any exception, such as a missing connection or missing account info, is
     * caught and printed.
     */
    public void queryOrderList() {
        try {
            if (orderQueryEnabled) {
                appSession.mTradeqqNet.setHandler(handler);
                TradeBaseBean info = new TradeBaseBean();
                info.zjzh = appSession.qqAccountInfo.mBasicInfo.ZJZH;
                info.tradePwd = appSession.qqAccountInfo.mBasicInfo.PassWord;
                appSession.mTradeqqNet.queryOrder(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the account query whose reply carries arg1 7 and arg2 16 and fills the fields through
     * updateFieldsFromMessage. This method has no null check on the connection.
     */
    public void queryAccountInfo() {
        appSession.mTradeqqNet.setHandler(handler);
        TradeBaseBean info = new TradeBaseBean();
        info.zjzh = appSession.qqAccountInfo.mBasicInfo.ZJZH;
        info.tradePwd = appSession.qqAccountInfo.mBasicInfo.PassWord;
        appSession.mTradeqqNet.queryAccount(info);
    }

    /**
     * With options open, the position chain runs and its total floating profit fills field 1.
     * Otherwise the func1 pair picks the account query.
     */
    public void refreshTradeData() {
        if (appSession.mConfigInfo.isOptionOpen()) {
            queryStockPosition();
        } else {
            queryByFuncConfig();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.line_manage:
                Intent intent = new Intent(getActivity(), MoneyInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_login:
                // Feature code 0 makes LoginCallback only refresh the login state, so no page is
                // opened.
                requestTokenThenOpen(0);
                break;
        }
    }

    @Override
    public void onEvent(AppEvent event) {
        super.onEvent(event);
        // Type 3 with the DisconnectQQSucceed string resets the views and cache, but only while
        // this fragment is shown. Type 4 runs the full refresh.
        if (event.getType() == 3) {
            if (event.getData() instanceof String) {
                String msg = (String) event.getData();
                if (TextUtils.equals("DisconnectQQSucceed", msg)) {
                    if (!isHidden() && isFragmentVisible) {
                        updateLoginVisibility();
                        resetTradeCache();
                    }
                }
            }
        } else if (event.getType() == 4) {
            refreshLoginState();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Shown again, so the visibility and the account query are redone; replies that arrive
        // while hidden are dropped by handleMessage.
        if (!hidden) {
            onShow();
            updateLoginVisibility();
            resetTradeCache();
        } else {
            onHide();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both static flags are turned off so that a late position or order reply is not
        // processed. The handler is then detached from the trade connection, and the views are
        // synced with the login flag.
        onHide();
        positionQueryEnabled = false;
        orderQueryEnabled = false;
        if (appSession.mTradeqqNet == null) {
            return;
        }
        appSession.mTradeqqNet.setHandler((Handler) null);
        updateLoginViews(appSession.isTradeLogin);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment skips both the refresh and the automatic login.
        if (!isHidden()) {
            onShow();
            refreshLoginState();
            //初始化登录交易账号
            if (!appSession.isTradeLogin) {
                // Without a login, this asks the SDK for a token with false as the second
                // argument, where requestTokenThenOpen passes true. An empty token here shows
                // nothing, unlike LoginTokenCallback.
                QLOptionsSDK.getInstance().getToken(getContext(), false, new GetTokenCallBack() {
                    @Override
                    public void tokenCallBack(String token) {
                        QLOptionsSDK.getInstance().setTokenValue(token);
                        if (!TextUtils.isEmpty(token)) {
                            showLoginProgress();
                            QLOptionsSDK.getInstance().initQQtradeLoginForHuarong(context, new QLOptionsSDK.QqTradeLoginListener() {
                                @Override
                                public void onSuccess() {
                                    // Same success path as LoginCallback with feature code 0:
                                    // refresh, then switch the views to logged-in after 200 ms on
                                    // a separate thread.
                                    refreshLoginState();
                                    //这里增加一个延时处理
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            super.run();
                                            try {
                                                Thread.sleep(200);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            } finally {
                                                updateLoginViews(true);
                                            }
                                        }
                                    }.start();
                                }

                                @Override
                                public void onFail(String message) {
                                    showMessage("登录期权交易失败:" + message);
                                    updateLoginViews(false);
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * Sends the capital query used for the 146/217 func pair; its reply arrives as arg1 217.
     * Returns at once without a trade connection.
     */
    public void queryCapital() {
        if (appSession.mTradeqqNet == null) {
            return;
        }
        appSession.mTradeqqNet.setHandler(handler);
        TradeBaseBean info = new TradeBaseBean();
        info.zjzh = appSession.qqAccountInfo.mBasicInfo.ZJZH;
        info.tradePwd = appSession.qqAccountInfo.mBasicInfo.PassWord;
        appSession.mTradeqqNet.queryCapital(info);
    }

    /**
     * Handles a position reply. With no rows it repaints the cached labels and values. Otherwise
     * it stores one PositionInfo per row, sums floating profit over rows with a positive quantity,
     * and hands the list to ReminderManager. It then starts the contract-info chain from the last
     * position.
     */
    private void updateFieldsFromResult(HqPacket result) {
        Logger.logDebug(TAG, "开始加载持仓列表");
        if (getActivity() == null) {
            return;
        }
        List<StockInfo> subList = new ArrayList<>();
        positions.clear();
        int recCount = result.getRowCount();
        Logger.logInfo(TAG, "recNum:" + recCount);
        // While enabled, the row count becomes the number of 252 replies to wait for;
        // showRemindersWhenReady needs it to reach 0.
        if (positionQueryEnabled) {
            pendingPositionCount = recCount;
        }
        // No positions: the cached labels and values are shown again. The loop runs over the
        // label views and stops at the first slot without a label or value.
        if (recCount == 0) {
            int i = 0;
            for (TextView view : labelViews) {
                if (i >= labels.size() || i >= values.size()) {
                    break;
                }
                // 浮动盈亏颜色处理
                if (labels.get(i).contains("浮动盈亏")) {
                    int color = 0;
                    // A non-empty value without '-' is shown red, and an empty or negative one
                    // blue; for example, "-3.20" is blue.
                    if (!TextUtils.isEmpty(values.get(i)) && !values.get(i).contains("-")) {
                        color = getResources().getColor(R.color.text_red);
                    } else {
                        color = getResources().getColor(R.color.text_blue);
                    }
                    valueViews.get(i).setTextColor(color);
                }
                labelViews.get(i).setText(labels.get(i));
                valueViews.get(i).setText(values.get(i));
                i++;
            }
        } else {
            double ploating = 0;
            for (int i = 0; i < recCount; i++) {
                result.moveToRow(i);
                PositionInfo info = new PositionInfo();
                //标的、当前持仓量
                info.type = result.getInt(26);
                info.tradeMarket = result.getInt(7);
                info.kysl = result.getString(31);
                info.hydm = result.getString(20);
                info.hyName = result.getString(22);
                info.typeName = result.getString(27);
                info.num = result.getString(34);
                info.hyType = result.getString(23);
                info.bdFlag = result.getInt(28);
                info.xj = result.getString(41);
                info.ccjj = result.getString(48);
                String fdyk = result.getString(32);
                int ccsl = 0;
                // A quantity that does not parse stays 0, so that row's profit is left out of the
                // sum; "2.0" counts as 2.
                try {
                    ccsl = (int) Double.parseDouble(info.num);
                } catch (Exception e) {
                }
                if (ccsl > 0) {
                    ploating = accumulateProfit(ploating, fdyk);
                }
                Logger.logInfo("isne", fdyk + "");
                // 更新持仓详情
                positions.add(info);
                StockInfo sInfo = new StockInfo();
                sInfo.zqdm = info.hydm;
                // A tradeMarket of 1 maps to 0x12, and any other value to 0x13.
                sInfo.market = info.tradeMarket == 1 ? (byte) 0x12 : (byte) 0x13;    //市场
                subList.add(sInfo);
            }
            // The summed profit is written into field 1 before ReminderManager gets the list.
            updateProfitLoss(ploating);
            ReminderManager.getInstance(getActivity()).setPositionList(positions);
            List<Integer> extraFields = new ArrayList<>();
            extraFields.add(19);
            appSession.mHqNet.setHandler(handler);
        }
        // 无持仓时没有可请求行情的合约
        if (positions != null && recCount > 0 && positions.size() == recCount) {
            PositionInfo last = positions.get(recCount - 1);
            subscribeQuote(last.tradeMarket, last.hydm, last.gdzh);
        }
    }

    /**
     * Package-visible entry used by LoginCallback and the click listeners; the ids are those
     * handled by openFeature.
     */
    void dispatchFeature(int id) {
        openFeature(id);
    }

    /**
     * Warns at most once per day when the risk value exceeds 100. "120%" parses as 120, and "1.2"
     * as 1.2×100=120. A missing ssfxd_tip_date counts as today. On today's date the warning needs
     * ssfxd_tip still false, then sets it. On another date the warning shows and today's date is
     * stored, so later calls take the first branch. An unparsable value throws
     * NumberFormatException out of this method.
     */
    private void checkRiskRatio(String value) {

        if(TextUtils.isEmpty(value)){
            return;
        }

        int ssfxd_tip_date = PreferenceHelper.getInstance(context).getInt("ssfxd_tip_date", Integer.parseInt(DateUtils.getToday()));
        boolean ssfxd_tip = PreferenceHelper.getInstance(context).getBoolean("ssfxd_tip");
        float ssfxd = 0f;

        if (!TextUtils.isEmpty(value)) {
            if (value.contains("%")) {
                ssfxd = Float.parseFloat(value.substring(0, value.length() - 1));
            } else {
                ssfxd = Float.parseFloat(value) * 100;
            }
            Logger.logInfo(TAG, "实时风险度===" + ssfxd);
        }

        if(ssfxd_tip_date == Integer.parseInt(DateUtils.getToday())){
            //判断是否弹框，弹过就不弹了
            if(!ssfxd_tip){
                if(ssfxd > 100){
                    showMessage("您的实时风险度已经超过100%,将会有强制平仓风险!请及时平仓或者增加保证金!");
                    PreferenceHelper.getInstance(context).put("ssfxd_tip",true);
                    PreferenceHelper.getInstance(context).put("ssfxd_tip_date",Integer.parseInt(DateUtils.getToday()));
                }
            }
        }else {
            if(ssfxd > 100){
                showMessage("您的实时风险度已经超过100%,将会有强制平仓风险!请及时平仓或者增加保证金!");
                PreferenceHelper.getInstance(context).put("ssfxd_tip_date",Integer.parseInt(DateUtils.getToday()));
            }
        }
    }

    /**
     * Turns a feature id into an Intent and starts it. Callers send ids matching their labels, for
     * example 行情 sends 0, 下单 1, 重要通知 8 and 策略交易 13. An id outside 0–13 opens nothing.
     */
    private void openFeature(int id) {

        if (id == 0) {
            Intent intent = new Intent(getActivity(), QQBDActivity.class);
            intent.putExtra("isFromHuaRongTradePage", true);
            startActivity(intent);
        } else if (id == 1) {
            Intent intent;
            // The config chooses between a standalone order page and SubMainActivity opened at
            // sub_index 4.
            if (QlMobileApp.getInstance().mConfigInfo.useStandalonePage()){
                intent = new Intent(getActivity(), OrderActivity.class);
            }else{
                intent = new Intent(getActivity(), SubMainActivity.class);
                intent.putExtra("sub_index", 4);
            }
            ZxStockInfo zxStockInfo = new ZxStockInfo();
            zxStockInfo.market = 0x12;
            // A ZxStockInfo with market 0x12 is stored as JSON under hyinfo before the page
            // starts.
            PreferenceHelper.getInstance(context).put("hyinfo", new Gson().toJson(zxStockInfo));
            startActivity(intent);
        } else if (id == 2) {
            startActivity(new Intent(getActivity(), OptionsCancelActivity.class));
        } else if (id == 3) {
            startActivity(new Intent(getActivity(), OptionsQueryActivity.class));
        } else if (id == 4) {
            startActivity(new Intent(getActivity(), OptionsOpenActivity.class));
        } else if (id == 5) {
            startActivity(new Intent(getActivity(), ExerciseActivity.class));
        } else if (id == 6) {
            startActivity(new Intent(getActivity(), LockUnlockActivity.class));
        } else if (id == 7) {
            openTransfer();
        } else if (id == 8) {
            //重要通知
            Intent intent = new Intent(getActivity(), ImportantNoticeActivity.class);
            intent.putExtra("isFromHuaRongTradePage", true);
            startActivity(intent);
        } else if (id == 9) {
            Intent intent = new Intent(getActivity(), BDZSActivity.class);
            intent.putExtra("isFromHuaRongTradePage", true);
            startActivity(intent);
        } else if (id == 10) {
            startActivity(new Intent(getActivity(), GroupDepositActivity.class));
        } else if (id == 11) {
            startActivity(new Intent(getActivity(), HeBinExerciseActivity.class));
        } else if (id == 12) {
            Intent intent = new Intent(getActivity(), HybjActivity.class);
            intent.putExtra("isFromHuaRongTradePage", true);
            startActivity(intent);
        } else if (id == 13) {
            startActivity(new Intent(getActivity(), QLPolicySelectActivity.class));
        }
    }

    @Override
    public void initData() {
        // The handler passed here is how ReminderManager reports NOTICES_STORED back to
        // handleMessage.
        tradeDataManager = ReminderManager.getInstance(getActivity());
        tradeDataManager.setHandler(handler);
        // 重要通告(29)交给提醒的后台线程存库，各标的的权息(16)给出除权日，持仓的停牌、除权、到期等提醒据此生成；
        // 应答经 EventBus 到达，请求放到本页注册之后
        handler.post(() -> tradeDataManager.requestNotices(appSession.mHqNet));
    }

    /**
     * Reads func1 from the 首页 section as two comma pieces and sends the matching query: 146/217
     * sends the capital query and 16/7 the account-info query. Any other pair sends nothing, but
     * the pair is still stored for handleMessage.
     */
    public void queryByFuncConfig() {
        if (tradeCfg == null)
            tradeCfg = appSession.getTradeCfg();
        String func = tradeCfg.getString("opt_首页", "func1", "");
        funcMajor = StringSplitUtils.splitToInt(func, 1, ',');
        funcMinor = StringSplitUtils.splitToInt(func, 2, ',');
        if (funcMajor == 146 && funcMinor == 217) {
            queryCapital();
        }
        if (funcMajor == 16 && funcMinor == 7) {
            queryAccountInfo();
        }
    }

    /**
     * Pager over prebuilt page views. Each page object is the view itself, which is why
     * isViewFromObject compares references.
     */
    private class MenuPagerAdapter extends PagerAdapter {
        private List<View> pageViews;

        private MenuPagerAdapter(List<View> pageViews) {
            this.pageViews = pageViews;
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }
    }

    /**
     * Adds one inflated ql_item_trade row per 期权首页菜单 title, with the row index as its view id and
     * the divider hidden on the last row. Clicks are routed by the title text. With no titles it
     * returns early and leaves earlier rows in place.
     */
    private void populateTradeItems() {
        if (menuNames == null || menuNames.size() < 1) {
            return;
        }
        contentLayout.removeAllViews();
        int i = 0;
        for (String info : menuNames) {
            View view = LayoutInflater.from(context).inflate(R.layout.ql_item_trade, null);
            view.setId(i);
            if (i == menuNames.size() - 1) {
                view.findViewById(R.id.divide).setVisibility(View.GONE);
            }
            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_name.setText(info);
            view.findViewById(R.id.rl_item).setOnClickListener(new FeatureClickListener(info));
            contentLayout.addView(view);
            i++;
        }
    }

    /**
     * Routes a text row by substring of its title, so the order of checks matters: 委托设置 is tested
     * before 设置, which it also contains. Entries that need a login open directly when logged in.
     * Otherwise they request a token with a feature code that LoginCallback maps to the same page.
     */
    class FeatureClickListener implements View.OnClickListener {

        String label;

        public FeatureClickListener(String label) {
            this.label = label;
        }

        @Override
        public void onClick(View v) {
            if (label.contains("重要通知")) {
                //重要通知
                dispatchFeature(8);
            } else if (label.contains("波动指数")) {
                //波动指数
                dispatchFeature(9);
            } else if (label.contains("组合申报")) {
                if (appSession.isTradeLogin) {
                    dispatchFeature(10);
                } else {
                    requestTokenThenOpen(10);
                }
                //组合申报
            } else if (label.contains("合并行权")) {
                if (appSession.isTradeLogin) {
                    dispatchFeature(11);
                } else {
                    requestTokenThenOpen(2);
                }
                //合并行权

            } else if (label.contains("合约筛选")) {
                //合约筛选
                dispatchFeature(12);
            } else if (label.contains("策略交易")) {
                if (appSession.isTradeLogin) {
                    dispatchFeature(13);
                } else {
                    requestTokenThenOpen(1);
                }
                //策略交易
            } else if (label.contains("委托设置")) {
                //委托设置
                navigatingToSettings = true;
                startActivity(new Intent(getActivity(), EntrustSetActivity.class));
            } else if (label.contains("设置")) {
                navigatingToSettings = true;
                startActivity(new Intent(getActivity(), SettingActivity.class));
            } else if (label.contains("风险测评")) {
                //风险测评：应答 108/152 带访问令牌打开测评页；应答只经 EventBus 到来，免得测评页打开两次
                if (appSession.isTradeLogin) {
                    appSession.mTradeqqNet.setHandler((Handler) null);
                    TradeBaseBean info = new TradeBaseBean();
                    info.zjzh = appSession.qqAccountInfo.mBasicInfo.ZJZH;
                    info.tradePwd = appSession.qqAccountInfo.mBasicInfo.PassWord;
                    appSession.mTradeqqNet.queryAccessToken(info);
                } else {
                    // Code 0 only refreshes the login state after login, so no assessment page
                    // opens from this branch.
                    requestTokenThenOpen(0);
                }
            } else if (label.contains("期权云单")) {
                startActivity(new Intent(getActivity(), YunWebActivity.class));
            }
        }
    }

    /**
     * Shared reply path for Handler messages and EventBus events, and a hidden fragment drops
     * everything. NOTICES_STORED and msg.what 100 are both checked. Within 100 the arg1/arg2
     * branches are tried in order, so onNoticeReply only sees replies that 217, 7/16, 218 and 252
     * did not match. The order and access-token branches run only when it returns false.
     */
    @Override
    public void handleMessage(Message msg) {
        Logger.logInfo(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        if (msg == null || isHidden()) {
            return;
        }
        if (msg.what == ReminderManager.NOTICES_STORED) {
            noticesStored = true;
            showRemindersWhenReady();
        }
        if (msg.what == 100) {
            //期权账户信息查询成功通知
            if (msg.arg1 == 217) {
                if (msg.obj instanceof HqPacket) {
                    HqPacket result = (HqPacket) msg.obj;
                    // For the 16/7 func pair, a 217 reply only triggers the account-info query,
                    // whose 7/16 reply fills the fields. Otherwise the 217 reply fills them
                    // directly.
                    if ((funcMinor == 7) && (funcMajor == 16)) {
                        queryAccountInfo();
                    } else {
                        updateAccountFields(result);
                    }
                }
                //账号信息
            } else if (msg.arg1 == 7 && msg.arg2 == 16) {
                updateFieldsFromMessage((QueryResponse) msg.obj);
                //期权持仓查询成功通知
            } else if (msg.arg1 == 218) {
                if (msg.obj instanceof HqPacket) {
                    updateFieldsFromResult((HqPacket) msg.obj);
                }
                //获取行情成功通知
            } else if (msg.arg1 == 252) {
                // Each contract reply counts down and, while positions remain, requests the next
                // one backwards. With 3 positions, the first request is for index 2. Replies then
                // bring the count to 2, 1 and 0, requesting indexes 1 and 0. At 0 the lists go to
                // the reminder manager and the flag turns off.
                if (msg.obj instanceof HqPacket && positionQueryEnabled) {
                    pendingPositionCount--;
                    HqPacket result = (HqPacket) msg.obj;
                    OptionInfo info = new OptionInfo();
                    info.hydm = result.getString(20);//合约代码
                    info.zqdm = result.getString(28);//标的
                    info.zqmc = result.getString(29);
                    info.dqDate = result.getString(41);//到期日
                    // An empty field 27 is stored as 0, and "C" in field 23 gives type 0 while
                    // anything else gives 1.
                    if (TextUtils.isEmpty(result.getString(27))) {
                        info.xqj = 0;
                    } else {
                        info.xqj = Double.parseDouble(result.getString(27));
                    }
                    info.market = result.getInt(7);
                    //认购
                    if ("C".equals(result.getString(23))) {
                        info.type = 0;
                    } else {
                        info.type = 1;
                    }
                    optionList.add(info);
                    int i = pendingPositionCount - 1;
                    Logger.logInfo(info.toString() + " index:" + i);
                    if (i > -1) {
                        PositionInfo pInfo = positions.get(i);
                        subscribeQuote(pInfo.tradeMarket, pInfo.hydm, pInfo.gdzh);
                    }
                    if (pendingPositionCount == 0) {
                        positionQueryEnabled = false;
                        tradeDataManager.setOptionList(optionList);
                        tradeDataManager.setPositionList(positions);
                        showRemindersWhenReady();
                    }
                }
            } else if (tradeDataManager.onNoticeReply(msg)) {
                //重要通告与权息已交给提醒
                //响应订单列表
            } else if (msg.arg1 == 226) {
                // One-shot: the flag is cleared before parsing, so any later 226 reply is ignored
                // until something sets it again.
                if (msg.obj instanceof HqPacket && orderQueryEnabled) {
                    orderQueryEnabled = false;
                    HqPacket result = (HqPacket) msg.obj;
                    List<OrderQueryInfo> orderQueryInfos = new ArrayList<>();
                    int recCount = result.getRowCount();
                    for (int i = 0; i < recCount; i++) {
                        result.moveToRow(i);
                        OrderQueryInfo order = new OrderQueryInfo();
                        order.hydm = result.getString(20);
                        order.hyType = result.getString(23);
                        order.cjDate = result.getString(53);
                        orderQueryInfos.add(order);
                    }
                    tradeDataManager.setOrderList(orderQueryInfos);
                    // Reminders are built at once here, without waiting for the conditions in
                    // showRemindersWhenReady.
                    handleOrderList(tradeDataManager.buildMyReminderItems(appSession.isTradeLogin));
                }
            } else if (108 == msg.arg2 && 152 == msg.arg1) {
                // Field 1865 of the reply is put into JSON with the account code and AES-encrypted
                // by AesCrypto. The ciphertext is paired with its MD5 hex in the
                // ENCRYTP_TOKEN=…&VALIDATE_TOKEN=… string passed to the web page. JSON or crypto
                // failures are printed, and no page opens.
                String acessToken = ((QueryResponse) msg.obj).getString(1865);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("accessToken", acessToken);
                    jsonObject.put("acctCode", appSession.qqAccountInfo.mBasicInfo.ZJZH);
                    String input = jsonObject.toString();
                    String eValue = AesCrypto.encrypt(input);
                    String keyCode = Md5Utils.md5Hex(eValue);
                    String TOKEN_VALUE = String.format(Locale.getDefault(), "ENCRYTP_TOKEN=%s&VALIDATE_TOKEN=%s", eValue, keyCode);
                    Intent intent = new Intent(getActivity(), SdxWebViewActivity.class);
                    intent.putExtra("from_where", "from_qq");
                    intent.putExtra("title", getString(R.string.txt_rise_check));
                    intent.putExtra("TOKEN_VALUE", TOKEN_VALUE);
                    intent.putExtra("ini_url",appSession.mConfigInfo.getIniUrl());
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Rebuilds values from a 217 reply, one entry per fieldKeys key in order, and shows '- - -'
     * for an empty field. Only the first six values are painted, and the risk field is checked
     * first. Any exception is printed and leaves values partly filled.
     */
    private void updateAccountFields(HqPacket result) {
        if (getActivity() == null) {
            return;
        }
        try {
            values.clear();
            checkRiskRatio(result.getString(riskKey));

            int i = 0;
            for (Integer key : fieldKeys) {
                String value = result.getString(key);
                Logger.logInfo(TAG, "key:" + key);
                String text = labels.get(i);
                if (TextUtils.isEmpty(value)) {
                    value = "- - -";
                }
                values.add(value);
                if (i < valueViews.size()) {
                    valueViews.get(i).setText(value);
                }
                i++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts to the UI thread, so Timer and worker threads can call it. true shows the account
     * panel and false shows the login frame, and both hide the progress layout. If the fragment
     * has no activity, the exception is caught and printed.
     */
    void updateLoginViews(final boolean success) {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (success) {
                        manageLayout.setVisibility(View.VISIBLE);
                        loginLayout.setVisibility(View.INVISIBLE);
                        loginRelativeLayout.setVisibility(View.INVISIBLE);

                    } else {
                        manageLayout.setVisibility(View.INVISIBLE);
                        loginLayout.setVisibility(View.INVISIBLE);
                        loginRelativeLayout.setVisibility(View.VISIBLE);
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The reminders, once both the positions (all quotes in) and the stored notices are in,
     * whichever comes last.
     */
    private void showRemindersWhenReady() {
        // Called both when notices are stored and when the last contract reply arrives. The
        // starting value of -1 keeps it from firing before any position reply, while zero
        // positions set the count to 0, so the notices alone are then enough.
        if (pendingPositionCount == 0 && noticesStored) {
            handleOrderList(tradeDataManager.buildMyReminderItems(appSession.isTradeLogin));
        }
    }

    /**
     * Shows the expiry reminders in the dialog built by initExpireDialog; nothing to remind
     * leaves it closed.
     */
    private void handleOrderList(List<ItemInfo> result) {
        // A detached fragment or an empty list returns without touching the dialog. Repeated calls
        // replace the rows while the dialog stays open.
        if (result == null || result.isEmpty() || getActivity() == null) {
            return;
        }
        expireRemindAdapter.setData(result);
        if (!expireRemindDialog.isShowing()) {
            expireRemindDialog.show();
        }
    }

    /**
     * EventBus delivers on the main thread. Events without data are ignored, and the rest go
     * through the same handleMessage path as Handler replies.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BusEvent event) {
        if (event.getData() == null) {
            return;
        }
        handleMessage(event.getMessage());
    }

    private class PageIndicatorListener implements ViewPager.OnPageChangeListener {
        private List<ImageView> dotViews;

        private PageIndicatorListener(List<ImageView> dotViews) {
            this.dotViews = dotViews;
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /**
         * Marks only the selected page's dot, and every other dot gets the normal image.
         */
        @Override
        public void onPageSelected(int arg0) {
            for (int i = 0; i < dotViews.size(); i++) {
                if (i == arg0) {
                    dotViews.get(arg0).setImageResource(R.drawable.dot_select);
                } else {
                    dotViews.get(i).setImageResource(R.drawable.dot_normal);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    }

    /**
     * Maps a tapped icon to its menuItems entry as page × pageSize + position; for example, page 1
     * position 2 with pageSize 8 is index 10. It then routes by exact label, and login-only labels
     * send a feature code when logged out. Failures such as an out-of-range index are logged.
     */
    private class MenuItemClickListener implements AdapterView.OnItemClickListener {
        private int menuIndex = 0;

        public MenuItemClickListener(int menuIndex) {
            this.menuIndex = menuIndex;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            try {
                ImgInfo info = menuItems.get(menuIndex * pageSize + position);

                if (TextUtils.equals(info.label, "行情")) {
                    dispatchFeature(0);

                } else if (TextUtils.equals(info.label, "下单")) {
                    if (appSession.isTradeLogin) {
                        dispatchFeature(1);
                    } else {
                        requestTokenThenOpen(3);
                    }
                } else if (TextUtils.equals(info.label, "撤单")) {
                    if (appSession.isTradeLogin) {
                        dispatchFeature(2);
                    } else {
                        requestTokenThenOpen(4);
                    }
                } else if (TextUtils.equals(info.label, "查询")) {
                    if (appSession.isTradeLogin) {
                        dispatchFeature(3);
                    } else {
                        requestTokenThenOpen(5);
                    }
                } else if (TextUtils.equals(info.label, "持仓")) {
                    if (appSession.isTradeLogin) {
                        dispatchFeature(4);
                    } else {
                        requestTokenThenOpen(6);
                    }
                } else if (TextUtils.equals(info.label, "行权")) {
                    if (appSession.isTradeLogin) {
                        dispatchFeature(5);
                    } else {
                        requestTokenThenOpen(7);
                    }
                } else if (TextUtils.equals(info.label, "锁定")) {
                    if (appSession.isTradeLogin) {
                        dispatchFeature(6);
                    } else {
                        requestTokenThenOpen(8);
                    }
                } else if (TextUtils.equals(info.label, "转账")) {
                    if (appSession.isTradeLogin) {
                        dispatchFeature(7);
                    } else {
                        requestTokenThenOpen(9);
                    }
                }
            } catch (Exception e) {
                Logger.logError(TAG, e.toString());
            }

        }
    }

    /**
     * Rebuilds menuItems from 期权首页功能菜单, skipping empty entries. In each value, piece 1 is the
     * label and piece 2 a mipmap resource name, resolved to an id that is 0 when not found. Page 0
     * gets the first pageSize items and page 1 everything from pageSize on; other page indexes set
     * nothing.
     */
    private void initMenuGrid(int pageIndex) {
        int menuCount = tradeCfg.getInt("opt_期权首页功能菜单","cn",0);
        menuItems.clear();
        for (int i = 0; i < menuCount; i++) {
            String key = "c" + (i + 1);
            String value = tradeCfg.getString("opt_期权首页功能菜单",key, "");
            if (value.length() > 0) {
                String tag = StringSplitUtils.split(value, 1, ',');
                String name = StringSplitUtils.split(value, 2, ',');
                int imgId = getResources().getIdentifier(name, "mipmap", context.getPackageName());
                menuItems.add(new ImgInfo(imgId, tag));
            }
        }
        switch (pageIndex) {
            case 0:
                int Index = 0;
                List<ImgInfo> infList = new ArrayList<ImgInfo>();
                for (ImgInfo info : menuItems) {
                    if (Index < pageSize) {
                        infList.add(info);
                    }
                    Index++;
                }
                //首次布局后按第一页菜单高度调整ViewPager高度
                menuGridFirst.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    // The flag limits the resize to the first layout pass. The pager's params must
                    // be LinearLayout.LayoutParams for the cast to hold.
                    boolean one = true;

                    @Override
                    public void onGlobalLayout() {
                        if (one) {
                            one = false;
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) menuViewPager.getLayoutParams();
                            params.height = menuGridFirst.getMeasuredHeight();
                            menuViewPager.setLayoutParams(params);
                        }

                    }
                });

                menuGridFirst.setAdapter(new BaseListAdapter<ImgInfo>(getActivity(), R.layout.ql_item_gridview_menu, infList) {
                    @Override
                    public void convert(ViewHolder holder, ImgInfo menuInfo) {
                        TextView textView = (TextView) holder.getView(R.id.tv_label);
                        textView.setText(menuInfo.label);
                        ViewUtils.setTextDrawable(context, textView, 0, menuInfo.resId, 0, 0);
                        textView.setCompoundDrawablePadding(10);
                    }
                });
                menuGridFirst.setOnItemClickListener(new MenuItemClickListener(pageIndex));
                break;
            case 1:
                List<ImgInfo> menuList = new ArrayList<ImgInfo>();
                int size = menuItems.size();
                // Items from index pageSize onward; for example, 10 items give page 1 the indexes
                // 8 and 9.
                for (int j = pageSize; j < size; j++) {
                    menuList.add(menuItems.get(j));
                }
                menuGridSecond.setAdapter(new BaseListAdapter<ImgInfo>(getActivity(), R.layout.ql_item_gridview_menu, menuList) {
                    @Override
                    public void convert(ViewHolder holder, ImgInfo menuInfo) {
                        TextView textView = (TextView) holder.getView(R.id.tv_label);
                        textView.setText(menuInfo.label);
                        ViewUtils.setTextDrawable(context, textView, 0, menuInfo.resId, 0, 0);
                        textView.setCompoundDrawablePadding(10);
                    }
                });
                menuGridSecond.setOnItemClickListener(new MenuItemClickListener(pageIndex));
                break;
        }
    }

    /**
     * 请求token
     * @param feature 类型
     */
    private void requestTokenThenOpen(final int feature) {
        // The feature code travels through LoginTokenCallback to LoginCallback, which picks the
        // page to open after login.
        QLOptionsSDK.getInstance().getToken(getContext(), true, new LoginTokenCallback(this, feature));
    }

    /**
     * Same field fill as updateAccountFields, but for the QueryResponse form of the 7/16 reply.
     */
    private void updateFieldsFromMessage(QueryResponse result) {
        if (getActivity() == null) {
            return;
        }
        values.clear();
        checkRiskRatio(result.getString(riskKey));

        int i = 0;
        for (Integer key : fieldKeys) {
            String value = result.getString(key);
            Logger.logInfo(TAG, "key:" + key);
            String text = labels.get(i);
            if (TextUtils.isEmpty(value)) {
                value = "- - -";
            }
            values.add(value);
            if (i < valueViews.size()) {
                valueViews.get(i).setText(value);
            }
            i++;
        }
    }

    /**
     * Runs only when options are open. It formats with '#.00', so 1234.5 becomes "1234.50". If
     * label 1 is 浮动盈亏, positive values show red and zero or negative blue, and the text is cached
     * at values index 1. With fewer than two labels or values it throws, and the exception is
     * printed.
     */
    public void updateProfitLoss(double value) {
        // 浮动盈亏
        if (appSession.mConfigInfo.isOptionOpen()) {
            try {
                DecimalFormat decimalFormat = new DecimalFormat("#.00");
                String s = decimalFormat.format(value);

                if (labels.get(1).contains("浮动盈亏")) {
                    int color = 0;
                    if (value > 0) {
                        color = getResources().getColor(R.color.text_red);
                    } else {
                        color = getResources().getColor(R.color.text_blue);
                    }
                    valueViews.get(1).setTextColor(color);
                    valueViews.get(1).setText(s);
                }
                values.set(1, s);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds one row's profit text to the running sum. A '-' takes the part after it as the
     * magnitude, so 100 plus "-12.5" gives 87.5. A positive text that fails to parse leaves the
     * sum unchanged, and a negative one that fails adds 0.
     */
    private double accumulateProfit(double profitLoss, String fdyk) {
        if (!TextUtils.isEmpty(fdyk)) {
            double plValue = 0;
            if (fdyk.contains("-")) {
                String[] split = fdyk.split("-");
                double value = 0;
                try {
                    value = Double.valueOf(split[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                plValue = -value;
            } else {
                try {
                    plValue = Double.valueOf(fdyk);

                } catch (Exception e) {
                    e.printStackTrace();
                    return profitLoss;
                }
            }

            profitLoss += plValue;
        }
        return profitLoss;
    }

    /**
     * Sends the contract-info query for one position, but only while positionQueryEnabled is set.
     * It points the trade connection's replies at this handler so the 252 reply comes back here.
     */
    private void subscribeQuote(int sz, String hydm, String gddm) {
        if (positionQueryEnabled) {
            appSession.mTradeqqNet.setHandler(handler);
            appSession.mTradeqqNet.queryContractInfo(appSession.qqAccountInfo.mBasicInfo.ZJZH, sz, hydm, gddm);
        }
    }
}
