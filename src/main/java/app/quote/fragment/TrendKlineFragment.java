/*
 * Shows a quote page for one instrument that switches between an intraday trend chart and K-line
 * charts, with an index ticker, buy/sell depth rows, a trade-detail list and a slide-up fast-trade
 * panel. The instrument is re-read from the JSON stored under "hyinfo" by getZxStockInfo on each
 * call, so most requests follow whatever that preference holds at the time. Quote replies come
 * back through the listener callbacks (onStock, onKLine, onTrendData, onHq45, onHq46) and through
 * handleMessage, which dispatches on msg.arg1 when msg.what is 100. The stockInfo field set by
 * onStock for klinePagerId is what the trend, header and trading code read later. Orders split by
 * order type: type 4 goes through showEntrustDialog and sendEntrustOrder, type 10 through
 * checkRiskThenOrder, openOrderConfirm and submitQqOrder, optionally sent in timed pieces by
 * OrderSplitHandler.
 */
package app.quote.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import base.lib.core.util.text.StringUtils;
import base.app.ui.common.theme.ThemeManager;

import listener.Hq45Listener;
import listener.Hq46Listener;
import listener.KLineListener;
import listener.StockListener;
import listener.TrendNoteListener;
import app.core.common.util.Hq46Formatter;
import app.core.common.util.TradeTimeUtils;
import app.options.core.net.HqPacket;
import app.core.common.net.HqRequests;
import core.trade.client.net.QueryResponse;
import net.dramenia.ConnectionManager;
import app.stockdata.QQDetailBundle;
import app.stockdata.StockHolder;
import core.quote.event.TradeRefreshEvent;
import core.quote.market.MarketKind;
import core.quote.order.bus.event.OrderEvent;

import com.google.gson.Gson;
import com.lczq.qqb.fz.R;
import com.sellalia.common.adapter.BaseListAdapter;
import com.sellalia.common.adapter.FragmentPageAdapter;
import com.sellalia.common.adapter.TrendDetailAdapter;
import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.common.app.AppEvent;
import com.sellalia.common.app.FastTradePanelEvent;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.app.QuoteEvent;
import com.sellalia.common.app.SdkMarker;
import com.sellalia.common.app.StickyNavEvent;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.BasePresenter;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.Hq45Bean;
import com.sellalia.common.bean.Hq46Bean;
import com.sellalia.common.bean.KLineBean;
import com.sellalia.common.bean.KLineData;
import com.sellalia.common.bean.KLineInfo;
import com.sellalia.common.bean.KlineSetingInfor;
import com.sellalia.common.bean.MustNumBean;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.bean.QQDetailBean;
import com.sellalia.common.bean.QQDetailList;
import com.sellalia.common.bean.QQDetailResponse;
import com.sellalia.common.bean.QuMaxAmount;
import com.sellalia.common.bean.QuanXiList;
import com.sellalia.common.bean.SecondIndexBean;
import com.sellalia.common.bean.SingleBuySellInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.common.bean.TrendBean;
import com.sellalia.common.bean.TrendData;
import com.sellalia.common.bean.TrendInfo;
import com.sellalia.common.bean.TrendKlinePageEvent;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.bean.ZxStockBean;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.hq.presenter.Hq10Presenter;
import com.sellalia.common.hq.presenter.Hq32Presenter;
import com.sellalia.common.hq.presenter.Hq45Presenter;
import com.sellalia.common.hq.presenter.Hq46Presenter;
import com.sellalia.common.hq.presenter.Hq_04_48_104_Presenter;
import com.sellalia.common.service.TradeService;
import com.sellalia.common.view.EntrustConfirmDialog;
import com.sellalia.common.view.IndexPopupWindow;
import com.sellalia.common.view.KLineFrameLayout;
import com.sellalia.common.view.MyListview;
import com.sellalia.common.view.QlgStockHeadView;
import com.sellalia.common.view.QlgStockKCBHeadView;
import com.sellalia.common.view.StickyNavLayoutViewpager;
import com.sellalia.common.view.StockDishPopup;
import com.sellalia.common.view.StockSubIndicator;
import com.sellalia.common.view.TrendLayout;
import com.sellalia.common.view.ViewPagerFixed;
import com.sellalia.hq.activity.KlingSetingActivity;
import com.sellalia.hq.activity.LandscapeActivity;
import com.sellalia.login.LoginForGPActivity;
import com.sellalia.login.LoginForQQActivity;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.news.NewsPresenter;
import com.sellalia.news.NewsQuery;
import com.sellalia.news.NewsTitle;
import com.sellalia.news.NewsView;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.Logger;
import com.sellalia.utils.MarketTypeMapper;
import com.sellalia.utils.NumberFormatter;
import com.sellalia.utils.PreferenceHelper;
import com.sellalia.utils.SecondMenuUtils;
import com.sellalia.utils.StockInfoUtils;
import com.sellalia.utils.StockTextViewBinder;
import com.sellalia.utils.StockViewUtils;
import com.sellalia.utils.StringSplitUtils;
import com.sellalia.utils.TimeUtils;
import com.sellalia.utils.TradeConfig;
import com.sellalia.utils.ViewUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TrendKlineFragment extends BaseFragment implements View.OnClickListener,Hq45Listener, NewsView,
        TrendNoteListener, Hq46Listener, StockListener, KLineListener
        {
    private static final String TAG = TrendKlineFragment.class.getSimpleName();
    private AccountInfo.StockHolderInfo stockHolderInfo;
    /**
     * Set by handleMessage (arg1 33) when the stock passes isKcbOrCybGgStock and the auction-time
     * check holds; while set, updateTrend asks hq04Presenter for the extra trend segment once the
     * base series holds 241 points. The StockHolder event clears it so a new instrument starts
     * without it.
     */
    private boolean forceTrend;
    private Hq_04_48_104_Presenter hq04Presenter;
    /**
     * True when the last Hq45 reply passed Hq46Formatter.isHq45Valid for the current zqlb;
     * showKcbStatus then prefers the Hq45 status over the Hq46 one.
     */
    private boolean hasHq45Data;
    KlineSetingInfor klineSetting;
    private BaseListAdapter<KlineSetingInfor> klineAdapter;
    List<KlineSetingInfor> klineSettingList;
    /**
     * Set from Hq46Formatter.isHq46Empty on each Hq46 reply; while true the header status shows
     * "----" and showKcbStatus does not look at either bean.
     */
    private boolean hq46Error;
    private Hq45Presenter hq45Presenter;
    private Hq46Presenter hq46Presenter;
    private Hq45Bean hq45Data;
    private Hq46Bean hq46Data;
    private PopupWindow popupWindow;
    //初始时间周期
    private int period;
    /**
     * Position in the period list handed to klineLayout.setPeriodId; setKlinePeriod keeps it in
     * step with period and saves both under k_setingdata, and onResume uses the pair to reload the
     * K-line.
     */
    private int periodPosition;
    /**
     * Full intraday series for the current instrument; null means updateTrend must request it
     * again before adding minute points. onResume and the StockHolder event clear it so points for
     * a new instrument are never appended to the previous instrument's series.
     */
    private TrendData trendData;
    private Hq10Presenter hq10Presenter = null;
    private Hq32Presenter hq32Presenter = null;
    private boolean hasSelectedHolder;
    private NewsPresenter<StockNewsFragment> newsPresenter = null;
    /**
     * Bars currently drawn; onKLine replaces it on a full reply and patches its last bar on a
     * single-bar update.
     */
    private KLineData klineData = new KLineData();
    private QuanXiList quanXiList;
    /**
     * Order built by sendEntrustOrder and passed to placeOrder; it is rebuilt on every send.
     */
    private OrderBean pendingOrder;
    String orderExtra = "0";
    private ZxStockInfo zxInfo;
    private int market;
    private List<StockInfo> stockList = new ArrayList<>();
    /**
     * Index into stockList of the index shown in the ticker line; loadIndexList resets it to 0
     * when the configured list has become shorter than this index.
     */
    private int selectedIndex = 0;
    private boolean hasSelfStock = false;
    /**
     * The four price holders below are filled by updatePriceLabels from each quote; checkPrice and
     * getPriceType read the limit pair, while getPriceInput and fillFastOrderNums resolve the
     * counterparty-price label through the bid/ask pair.
     */
    private StockItemData upLimit;
    private StockItemData downLimit;
    private StockItemData buyPriceData;
    private StockItemData sellPriceData;
    /**
     * Quantity to order, kept in step with handEdit by handWatcher and adjustQuantity;
     * OrderSplitHandler reads it again for every piece it sends.
     */
    private int orderNum = 1;
    /**
     * Raw text of the price box as last seen by priceWatcher; showEntrustDialog validates this
     * text, not the resolved price.
     */
    private String priceStr = "";
    /**
     * Resolved price from getPriceInput, written by showEntrustDialog and openOrderConfirm and
     * sent by sendEntrustOrder and submitQqOrder, so a confirmation dialog must run before either
     * send.
     */
    private String priceText = "";
    /**
     * 1 for a buy and 2 for a sell, set from the pressed button in showEntrustDialog and
     * openOrderConfirm and copied into the order's mmlb.
     */
    public int orderDirection = 1;
    private int openFlag = 1;
    private boolean orderSingleFlag = false;
    private String accountNo = "";
    private String hyAccountNo = "";
    /**
     * Reset to false right before each read in openOrderConfirm and submitQqOrder, so those
     * methods take the branch keyed by the dp_is_xj_divide preference.
     */
    private boolean sjDivideEnabled = false;
    /**
     * Piece sizes used when an order is split; loadDivideConfig overwrites these defaults from
     * preferences or string resources before the preview is built.
     */
    private int xjDivideNum = 30;
    private int sjDivideNum = 10;
    /**
     * Number of order acknowledgements still expected; handleMessage (arg1 213) counts it down and
     * shows the sent alert when it reaches 0, so a split order alerts once after its last piece.
     */
    private int orderPieces = 1;
    private boolean riskRemindEnabled = true;
    /**
     * costPrice, riskFlag, expireDate and marginAmount are filled by parseRiskFields and read by
     * getRiskMessage and the margin line in openOrderConfirm.
     */
    private double costPrice;
    private int riskFlag;
    private String expireDate;
    /**
     * Page id attached to this page's quote, trend, detail and K-line requests; replies carrying
     * another id (such as 100 for the index ticker) are routed elsewhere or ignored.
     */
    int klinePagerId = 112;
    private String marginAmount = "";
    /**
     * Result of MarketTypeMapper.getMarketType; 4 and 10 select the two trading paths, and other
     * values leave the order buttons without an action.
     */
    private int orderType = 4;
    private IndexPopupWindow indexPopup = null;
    /**
     * Latest quote for the main instrument from onStock; it stays null until the first reply for
     * klinePagerId arrives.
     */
    private StockInfo stockInfo;

    /**
     * Stores the starting tab under "select_page"; initViews reads it into selectedTab, which
     * initTabs then checks, so the fragment must be created through this method for getArguments
     * to be present.
     */
    public static TrendKlineFragment newInstance(int selectPage) {
        TrendKlineFragment mFragment = new TrendKlineFragment();
        Bundle args = new Bundle();
        args.putInt("select_page", selectPage);
        mFragment.setArguments(args);
        return mFragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_trendkline_fragment;
    }

    /**
     * Binds every view and listener once; the tab listener is attached before initTabs later
     * checks a tab, so that first check already switches the chart.
     */
    @Override
    public void initViews() {

        textColor = ThemeManager.getInstance().getColor(R.color.ql_text_main);
        FrameLayout fl_parent = (FrameLayout) rootView.findViewById(R.id.fr_parent);
        stickyLayout = (StickyNavLayoutViewpager) rootView.findViewById(R.id.snLayout);
        headerLayout = (LinearLayout) rootView.findViewById(R.id.ll_header);
        //trend
        tabGroup = (RadioGroup) rootView.findViewById(R.id.rg_qqbd);
        tab1 = (RadioButton) rootView.findViewById(R.id.radiobtn_1);
        tab2 = (RadioButton) rootView.findViewById(R.id.radiobtn_2);
        tab3 = (RadioButton) rootView.findViewById(R.id.radiobtn_3);
        tab4 = (RadioButton) rootView.findViewById(R.id.radiobtn_4);
        tab5 = (RadioButton) rootView.findViewById(R.id.radiobtn_5);
        moreRadio = (RadioButton) rootView.findViewById(R.id.radiobtn_6);
        settingRadio = (RadioButton) rootView.findViewById(R.id.radiobtn_7);
        cursor = (ImageView) rootView.findViewById(R.id.cursor);
        tabGroup.setOnCheckedChangeListener(radioCheckListener);

        rightLayout = (LinearLayout) rootView.findViewById(R.id.ll_rigth);
        rightLayout.setVisibility(View.GONE);
        trendContainer = (LinearLayout) rootView.findViewById(R.id.ll_trendView);
        rightPanel = (LinearLayout) rootView.findViewById(R.id.ll_rigth1);
        rightPanel.setVisibility(View.VISIBLE);
        bsLayout = (LinearLayout) rootView.findViewById(R.id.ll_bs);
        detailList = (MyListview) rootView.findViewById(R.id.ll_detail);

        timeCheckBox = (CheckBox) rootView.findViewById(R.id.checkbox_time_transaction);
        trendLayout = (TrendLayout) rootView.findViewById(R.id.trendView);
        allPageBtn = (TextView)rootView.findViewById(R.id.btn_allpage);
        allPageBtn.setVisibility(View.VISIBLE);

        //kline
        klineLayout = (KLineFrameLayout) rootView.findViewById(R.id.klineView);
        klineLayout.setSetingInvisible();//隐藏设置按钮
        lineIndexLayout = (LinearLayout) rootView.findViewById(R.id.line_index);
        indexName = (TextView) rootView.findViewById(R.id.tvIndexName);
        indexNow = (TextView) rootView.findViewById(R.id.tvIndexNow);
        indexZf = (TextView) rootView.findViewById(R.id.tvIndexZf);
        orderBtn = (TextView) rootView.findViewById(R.id.tv_order);
        addSelfTv = (TextView) rootView.findViewById(R.id.addSelf);
        subSelfTv = (TextView) rootView.findViewById(R.id.subSelf);

        fastBuyBtn = (Button) rootView.findViewById(R.id.btn_fast_buy);
        fastSellBtn = (Button) rootView.findViewById(R.id.btn_fast_sell);
        view1 = (View) rootView.findViewById(R.id.view1);
        view2 = (View) rootView.findViewById(R.id.view2);
        //交易
        fastTradeLayout = (LinearLayout) rootView.findViewById(R.id.line_fasttrade);
        closeBtn = (TextView) rootView.findViewById(R.id.tv_close);
        priceDelLayout = (LinearLayout) rootView.findViewById(R.id.ll_price_del);
        delUnitTv = (TextView) rootView.findViewById(R.id.tv_del_unit);
        priceEdit = (EditText) rootView.findViewById(R.id.tv_price);
        priceAddLayout = (LinearLayout) rootView.findViewById(R.id.ll_price_add);
        addUnitTv = (TextView) rootView.findViewById(R.id.tv_add_unit);
        handDelLayout = (LinearLayout) rootView.findViewById(R.id.ll_hand_del);
        handDelUnitTv = (TextView) rootView.findViewById(R.id.tv_hand_del_unit);
        handEdit = (EditText) rootView.findViewById(R.id.et_hand);
        handAddLayout = (LinearLayout) rootView.findViewById(R.id.ll_hand_add);
        handAddUnitTv = (TextView) rootView.findViewById(R.id.tv_hand_add_unit);
        buyNumLayout = (LinearLayout) rootView.findViewById(R.id.ll_buy_num);
        buyNumTv = (TextView) rootView.findViewById(R.id.tv_buy_num);
        sellNumLayout = (LinearLayout) rootView.findViewById(R.id.ll_sell_num);
        sellNumTv = (TextView) rootView.findViewById(R.id.tv_sell_num);
        upPriceLayout = (LinearLayout) rootView.findViewById(R.id.ll_up_price);
        upPriceTv = (TextView) rootView.findViewById(R.id.tv_up_price);
        downPriceLayout = (LinearLayout) rootView.findViewById(R.id.ll_down_price);
        downPriceTv = (TextView) rootView.findViewById(R.id.tv_down_price);
        TextView tv_bjPrice = (TextView) rootView.findViewById(R.id.tv_bPrice);
        TextView tv_sjPrice = (TextView) rootView.findViewById(R.id.tv_sPrice);
        buyBtn = (Button) rootView.findViewById(R.id.btn_buy);
        sellBtn = (Button) rootView.findViewById(R.id.btn_sell);

        // The checkbox picks between the short and the full depth list; toggling it rebuilds the
        // rows through updateBuySellList.
        timeCheckBox.setOnCheckedChangeListener(timeCheckListener);

        subIndicator = (StockSubIndicator) rootView.findViewById(R.id.subIndicator);
        viewPager = (ViewPagerFixed) rootView.findViewById(R.id.id_stickynavlayout_viewpager);
        subIndicator.setOnItemClickListener(indexClickListener);

        //更多按钮点击
        moreRadio.setOnClickListener(this);
        allPageBtn.setOnClickListener(this);
        fastBuyBtn.setOnClickListener(this);
        fastSellBtn.setOnClickListener(this);
        indexName.setOnClickListener(this);
        orderBtn.setOnClickListener(this);
        addSelfTv.setOnClickListener(this);
        subSelfTv.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        priceDelLayout.setOnClickListener(this);
        priceAddLayout.setOnClickListener(this);
        handDelLayout.setOnClickListener(this);
        handAddLayout.setOnClickListener(this);
        upPriceLayout.setOnClickListener(this);
        downPriceLayout.setOnClickListener(this);
        buyBtn.setOnClickListener(this);
        sellBtn.setOnClickListener(this);
        priceEdit.setOnClickListener(this);
        view1.setOnClickListener(this);
        view2.setOnClickListener(this);

        priceEdit.addTextChangedListener(priceWatcher);
        priceEdit.setOnTouchListener(touchListener);
        handEdit.addTextChangedListener(handWatcher);
        stickyLayout.setOnStickStateChangeListener(stickyListener);

        // getArguments() has no null check here, which is why newInstance is the way to create
        // this fragment.
        selectedTab = getArguments().getInt("select_page", 0);
        listAdapter = new TrendDetailAdapter(context);
        detailList.setAdapter(listAdapter);
        // Tapping any detail row flips the checkbox, which in turn rebuilds the depth rows.
        detailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                timeCheckBox.setChecked(!timeCheckBox.isChecked());
            }
        });
    }

    /**
     * Restores period and periodPosition from the JSON that setKlinePeriod saved under
     * k_setingdata. The presenters are tied to the fragment lifecycle. klineSettingList holds the
     * four minute periods offered in the More dropdown as (period code, position, label);
     * onEvent(TrendKlinePageEvent) repeats the same code and position pairs for each label.
     */
    @Override
    public void initData() {
        Gson gson = new Gson();
        klineSetting = gson.fromJson(PreferenceHelper.getInstance(context).getString("k_setingdata"), KlineSetingInfor.class);
        period = klineSetting.period;
        periodPosition = klineSetting.periodPositon;
        hq04Presenter = new Hq_04_48_104_Presenter(this, getLifecycle());
        hq45Presenter = new Hq45Presenter(this,getLifecycle());
        hq46Presenter = new Hq46Presenter(this,getLifecycle());
        klineSettingList = new ArrayList<>();
        klineSettingList.add(new KlineSetingInfor(4, 0, "5分钟"));
        klineSettingList.add(new KlineSetingInfor(6, 1, "15分钟"));
        klineSettingList.add(new KlineSetingInfor(7, 2, "30分钟"));
        klineSettingList.add(new KlineSetingInfor(5, 3, "60分钟"));
    }

    @Override
    public void onClick(View v) {
        // The More button toggles its dropdown: a second tap while it is showing closes it instead
        // of opening another one.
        if (v.getId() == R.id.radiobtn_6) {
            if (popupWindow != null && popupWindow.isShowing()) {
                dismissPopup();
            } else {
                showDropdown();
            }
        } else if (v.getId() == R.id.tvIndexName) {//右上角切换指数
            showIndexPopup();
        } else if (v.getId() == R.id.tv_order) {
            // Order type 10 needs the trade login and type 4 the stock login; without it the
            // matching login screen opens with request code 1, and other types do nothing.
            orderType = MarketTypeMapper.getMarketType(stockInfo);
            if (orderType == 10) {
                if (!AppSession.isTradeLogin) {
                    Intent intent = new Intent(getActivity(), LoginForQQActivity.class);
                    intent.putExtra("from_which_page", 2);
                    startActivityForResult(intent, 1);
                } else {
                    // OPEN_PAGE is posted before the order screen starts so that subscribers hear
                    // of it first.
                    EventBus.getDefault().post(new OrderEvent(OrderEvent.Type.OPEN_PAGE, null));
                    startActivity(new Intent(getActivity(), OrderActivity.class));
                }
            } else if (orderType == 4) {
                if (!AppSession.isGpLogin) {
                    Intent intent = new Intent(getActivity(), LoginForGPActivity.class);
                    intent.putExtra("from_which_page", 2);
                    startActivityForResult(intent, 1);
                } else {
                    startActivity(new Intent(getActivity(), OrderActivity.class));
                }
            }
        } else if (v.getId() == R.id.addSelf) {
            //添加自选
            updateOptionalStock(v.getId());
        } else if (v.getId() == R.id.subSelf) {
            //取消自选
            updateOptionalStock(v.getId());
        } else if (v.getId() == R.id.btn_fast_buy) {
            // Fast buy and fast sell repeat the same login gate as the order button but return
            // early, so the panel opens only for a logged-in user.
            orderType = MarketTypeMapper.getMarketType(stockInfo);
            if (orderType == 10) {
                if (!AppSession.isTradeLogin) {
                    Intent intent = new Intent(getActivity(), LoginForQQActivity.class);
                    intent.putExtra("from_which_page", 2);
                    startActivity(intent);
                    return;
                }
            } else if (orderType == 4) {
                if (!AppSession.isGpLogin) {
                    Intent intent = new Intent(getActivity(), LoginForGPActivity.class);
                    intent.putExtra("from_which_page", 2);
                    startActivity(intent);
                    return;
                }
            }
            // When getQSIDFromMIniFile returns 11 and no contract account is known, the trade
            // service reconnects. For type 10 the account lookup maps market 18 to 1 and any other
            // market to 2; other types pass the market code unchanged.
            if (AppSession.getQSIDFromMIniFile() == 11) {
                String hyAccount = AppSession.qqAccountInfo.getQqHyAccount(orderType == 10 ? (stockInfo.market == 18 ? 1 : 2) : stockInfo.market);
                if (StringUtils.isEmpty(hyAccount)) {
                    TradeService.getInstance().reconnect();
                }
            }

            // The price box starts at the counterparty label. priceWatcher ignores that text, so
            // the maximum quantity is requested explicitly at the end of this branch.
            priceEdit.setText("对手价");
            if (indexPopup != null && indexPopup.isShowing()) {
                indexPopup.dismiss();
            }
            // The default quantity is refilled only when the panel was closed, so a quantity typed
            // while it is open survives switching between buy and sell.
            if (fastTradeLayout.getVisibility() == View.GONE) refreshInputHint();
            setFastTradePanel(true);
            buyNumLayout.setVisibility(View.VISIBLE);
            sellNumLayout.setVisibility(View.GONE);
            buyBtn.setVisibility(View.VISIBLE);
            sellBtn.setVisibility(View.GONE);
            // fillFastOrderNums(0) asks for the maximum buy quantity; the sell branch passes 1 for
            // the sell side.
            fillFastOrderNums(0);
        } else if (v.getId() == R.id.btn_fast_sell) {
            orderType = MarketTypeMapper.getMarketType(stockInfo);
            if (orderType == 10) {
                if (!AppSession.isTradeLogin) {
                    Intent intent = new Intent(getActivity(), LoginForQQActivity.class);
                    intent.putExtra("from_which_page", 2);
                    startActivity(intent);
                    return;
                }
            } else if (orderType == 4) {
                if (!AppSession.isGpLogin) {
                    Intent intent = new Intent(getActivity(), LoginForGPActivity.class);
                    intent.putExtra("from_which_page", 2);
                    startActivity(intent);
                    return;
                }
            }
            if (AppSession.getQSIDFromMIniFile() == 11) {
                String hyAccount = AppSession.qqAccountInfo.getQqHyAccount(orderType == 10 ? (stockInfo.market == 18 ? 1 : 2) : stockInfo.market);
                if (StringUtils.isEmpty(hyAccount)) {
                    TradeService.getInstance().reconnect();
                }
            }
            priceEdit.setText("对手价");
            // Only the sell side sends the contract-information query for order type 10.
            if (orderType == 10) queryQqMaxAmount();
            if (indexPopup != null && indexPopup.isShowing()) {
                indexPopup.dismiss();
            }
            if (fastTradeLayout.getVisibility() == View.GONE) refreshInputHint();
            setFastTradePanel(true);
            buyNumLayout.setVisibility(View.GONE);
            sellNumLayout.setVisibility(View.VISIBLE);
            buyBtn.setVisibility(View.GONE);
            sellBtn.setVisibility(View.VISIBLE);
            fillFastOrderNums(1);
        } else if (v.getId() == R.id.tv_close || v.getId() == R.id.view1 || v.getId() == R.id.view2) {
            hideSoftKeyboard();
            setFastTradePanel(false);
        } else if (v.getId() == R.id.ll_price_del || v.getId() == R.id.ll_price_add) { //-+
            adjustPrice(v.getId());
        } else if (v.getId() == R.id.ll_hand_del || v.getId() == R.id.ll_hand_add) {
            adjustQuantity(v.getId());
        } else if (v.getId() == R.id.ll_up_price) {// 涨停价
            if (upLimit != null && !TextUtils.isEmpty(upLimit.stockItem))
                priceEdit.setText(upLimit.stockItem);
        } else if (v.getId() == R.id.ll_down_price) {// 跌停价
            if (downLimit != null && !TextUtils.isEmpty(downLimit.stockItem))
                priceEdit.setText(downLimit.stockItem);
        } else if (v.getId() == R.id.tv_price) {
        } else if (v.getId() == R.id.btn_buy) {
            // Buy and sell share one path per order type: type 10 goes through the risk reminder,
            // type 4 straight to the entrust dialog.
            if (orderType == 10) {
                checkRiskThenOrder(v.getId());
            } else if (orderType == 4) {
                showEntrustDialog(v.getId());
            }
        } else if (v.getId() == R.id.btn_sell) {
            if (orderType == 10) {
                checkRiskThenOrder(v.getId());
            } else if (orderType == 4) {
                showEntrustDialog(v.getId());
            }
        } else if (v.getId() == R.id.btn_allpage) {
            // The landscape screen gets the market and code of the stored instrument; the local
            // stockInfo here shadows the field.
            Intent intent = new Intent(context, LandscapeActivity.class);
            Bundle bundle = new Bundle();
            ZxStockInfo stockInfo = getZxStockInfo();
            bundle.putByte("market", stockInfo.market);
            bundle.putString("zqdm", stockInfo.zqdm);
            intent.putExtra("bundle", bundle);
            context.startActivity(intent);
        }
    }

    /**
     * The layout listener is added on the activity's decor view here and removed in onDestroy; the
     * two calls must stay paired because the listener pads fastTradeLayout on every global layout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
    }

    /**
     * Sticky, so a StockHolder posted before this fragment registered is still delivered. The page
     * is rebuilt only when the new stock's market type differs from the current orderType; after
     * that trend state is cleared, onResume re-runs the full refresh and the trend is requested at
     * once, then the sticky layout is scrolled back to the top.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(StockHolder stockHolder) {
        int marketType = MarketTypeMapper.getMarketType(stockHolder.stock);
        if (marketType != orderType) refreshPage();
        forceTrend = false;
        trendData = null;
        onResume();
        requestTrendData();
        if (stickyLayout != null) {
            stickyLayout.scrollTo(0, 0);
        }
    }

    /**
     * Only screens taller than 1280 px resize the charts: both containers get 60% of screenHeight,
     * so 1920 px gives 1152 px. Smaller screens keep the heights from the layout file.
     */
    private void adjustKlineHeight() {
        LinearLayout.LayoutParams trendLayoutParams = (LinearLayout.LayoutParams) trendContainer.getLayoutParams();
        LinearLayout.LayoutParams klineLayoutParams = (LinearLayout.LayoutParams) klineLayout.getLayoutParams();
        if (screenHeight > 1280) {
            klineLayoutParams.height = trendLayoutParams.height = (int) (screenHeight * 0.6);
            trendContainer.setLayoutParams(trendLayoutParams);
            klineLayout.setLayoutParams(klineLayoutParams);
        }
    }

    /**
     * Clears trendData so the next main quote re-requests the whole series. When the K-line is
     * showing it is reloaded with the saved period; requests are skipped while the fragment is
     * hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
        adjustKlineHeight();
        trendData = null;
        if (klineLayout != null && klineLayout.getVisibility() == View.VISIBLE)
            switchKline(period, periodPosition);
        refreshPage();
        if (!isHidden()) {
            resumeRequests();
            requestTrend();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseRequests();
    }

    /**
     * Asks only for the quote; the trend series follows from onStock, where updateTrend requests
     * it while trendData is null.
     */
    private void requestTrend() {
        requestStockInfo();
    }

    private void pauseRequests() {
        BasePresenter presenter = newsPresenter;
        if (presenter != null) {
            presenter.resume();
        }
    }

    private void resumeRequests() {
        BasePresenter presenter = newsPresenter;
        if (presenter != null) {
            presenter.pause();
        }
    }

    /**
     * Each tab gets an equal share of the screen width, and the cursor image is shifted to centre
     * a 60dp mark in its tab: with 1080 px and 7 tabs each is 154 px, and if 60dp is 120 px the
     * offset is 17 px. Checking the starting tab fires radioCheckListener.
     */
    private void initTabs() {
        tabWidth = screenWidth / tabGroup.getChildCount();
        cursorOffset = (int) ((tabWidth - DensityUtils.dp2px(context, 60F)) / 2f);
        Matrix matrix = new Matrix();
        matrix.postTranslate(cursorOffset, 0);
        cursor.setImageMatrix(matrix);
        View tabButton = tabGroup.getChildAt(selectedTab);
        if (tabButton instanceof RadioButton) {
            ((RadioButton) tabButton).setChecked(true);
        }
    }

    /**
     * refreshInputHint runs before refreshRightPanel recomputes orderType, so it uses the type
     * held from the previous refresh.
     */
    private void refreshPage() {
        refreshInputHint();
        initHeader();
        initTabs();
        loadIndexList();
        refreshSelfStatus();
        refreshRightPanel();
    }

    /**
     * Builds the ticker's index list from the config section for the stored market: entries c1 to
     * cN, each a comma-separated record whose fields 1 to 4 are name, market, code and category.
     * The section is expected to list at least one index, since the selected entry is read right
     * after clamping selectedIndex.
     */
    private void loadIndexList() {
        market = getZxStockInfo().market;
        TradeConfig hqCfg = QlMobileApp.getInstance().getHqCfg();
        String keyName;
        if (MarketKind.isHk(market)) {
            keyName = "走势港股指数";
        } else if (MarketKind.isUs(market)) {
            keyName = "走势美股指数";
        } else {
            keyName = "走势沪深指数";
        }
        stockList.clear();
        int indexNum = hqCfg.getInt(keyName, "num", 0);
        for (int i = 1; i <= indexNum; i++) {
            String custom = hqCfg.getString(keyName, "c" + i, "");
            StockInfo stockInfo = new StockInfo();
            stockInfo.zqmc = StringSplitUtils.getField(custom, 1, ',');
            stockInfo.market = (byte) StringSplitUtils.getFieldInt(custom, 2, ',');
            stockInfo.zqdm = StringSplitUtils.getField(custom, 3, ',');
            stockInfo.zqlb = (byte) StringSplitUtils.getFieldInt(custom, 4, ',');
            stockList.add(stockInfo);
        }
        if (hq10Presenter == null) {
            hq10Presenter = new Hq10Presenter(this, getLifecycle());
        }
        if (selectedIndex > stockList.size() - 1) selectedIndex = 0;
        StockInfo selectedInfo = stockList.get(selectedIndex);
        indexName.setText(selectedInfo.zqmc);
        // Page id 100 routes the reply to the index line in onStock rather than to the main
        // quote.
        hq10Presenter.requestStock(ConnectionManager.getInstance().connectHq1(), selectedInfo.market, selectedInfo.zqdm, 100);
    }

    /**
     * Matches the stored instrument against the self-selected list by code alone and shows exactly
     * one of the add and remove buttons.
     */
    private void refreshSelfStatus() {
        ZxStockInfo hyInfo = getZxStockInfo();
        hasSelfStock = false;
        addSelfTv.setVisibility(View.GONE);
        subSelfTv.setVisibility(View.GONE);
        for (ZxStockInfo stockInfo : AppSession.mZxStockInfos) {
            if (TextUtils.equals(stockInfo.zqdm, hyInfo.zqdm)) {
                hasSelfStock = true;
                break;
            }
        }
        if (hasSelfStock) {
            subSelfTv.setVisibility(View.VISIBLE);
        } else {
            addSelfTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The reply is tagged with klinePagerId, so onStock treats it as the main quote.
     */
    private void requestStockInfo() {
        ZxStockInfo zxStockInfo = getZxStockInfo();
        if (zxStockInfo == null) return;
        if (hq10Presenter == null) {
            hq10Presenter = new Hq10Presenter(this, getLifecycle());
        }
        hq10Presenter.requestStock(zxStockInfo.market, zxStockInfo.zqdm, klinePagerId);
    }

    /**
     * Points the shared quote connection's handler at this page before asking for the last 50
     * detail rows; the reply reaches handleMessage with arg1 14. onStock calls this on every main
     * quote, so the detail list refreshes with each one.
     */
    private void requestQqDetail() {
        ZxStockInfo zxStockInfo = getZxStockInfo();
        if (zxStockInfo == null) return;
        AppSession.mHqNet.setHandler(handler);
        QQDetailBean detailBean = new QQDetailBean();
        detailBean.code = zxStockInfo.zqdm;
        detailBean.market = zxStockInfo.market;
        detailBean.requestLen = (short) 50;
        HqRequests.requestDetail(AppSession.mHqNet, detailBean, klinePagerId);
    }

    /**
     * Asks for 240 bars of the current period; the reply reaches onKLine as a full replacement,
     * not an update.
     */
    private void requestKline() {
        ZxStockInfo zxStockInfo = getZxStockInfo();
        KLineBean kLineBean = new KLineBean();
        kLineBean.code = zxStockInfo.zqdm;
        kLineBean.market = zxStockInfo.market;
        kLineBean.period = (byte) period;
        kLineBean.num = 240;
        if (hq32Presenter == null) {
            hq32Presenter = new Hq32Presenter(this, getLifecycle());
        }
        hq32Presenter.requestKLine(AppSession.mHqNet, kLineBean, klinePagerId);
    }

    /**
     * A start time of 0 asks for the whole day's series; the reply reaches handleMessage with arg1
     * 33, which stores it in trendData.
     */
    private void requestTrendData() {
        ZxStockInfo zxStockInfo = getZxStockInfo();
        if (zxStockInfo == null) return;
        TrendBean trendBean = new TrendBean();
        trendBean.code = zxStockInfo.zqdm;
        trendBean.market = zxStockInfo.market;
        trendBean.startTime = (short) 0;
        AppSession.mHqNet.setHandler(handler);
        HqRequests.requestTrend(AppSession.mHqNet, trendBean, klinePagerId);
    }

    /**
     * The extra status request is made only for stocks that isCybGgStock accepts; onHq46 applies
     * the same filter to its reply.
     */
    private void requestHq46() {
        if (stockInfo != null && StockInfoUtils.isCybGgStock(stockInfo.market, stockInfo.zqlb)) {
            hq46Presenter.requestHq46(stockInfo.zqdm, stockInfo.market);
        }
    }

    /**
     * Nulling the field lets onClick's toggle see the dropdown as closed after any dismissal path.
     */
    private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = null;
    }

    /**
     * Parses the stored JSON on every call and returns a new object, so changes to the result are
     * not saved back; an empty preference gives a blank ZxStockInfo.
     */
    public ZxStockInfo getZxStockInfo() {
        String hyInfo = this.AppSession.spUtils.getString("hyinfo");
        if (TextUtils.isEmpty(hyInfo)) {
            return new ZxStockInfo();
        } else {
            Gson gson = new Gson();
            return gson.fromJson(hyInfo, ZxStockInfo.class);
        }
    }

    /**
     * Only markets 1 and 2 are checked. The instrument counts as an option market when some menu
     * entry has the same market and a code equal after trimming, for example " X1 " against "X1".
     */
    private boolean isOptionMarket() {
        boolean isOption = false;
        ZxStockInfo zxStockInfo = getZxStockInfo();
        if (zxStockInfo != null) {
            if (zxStockInfo.market == 2 ||
                    zxStockInfo.market == 1) {
                if (AppSession.mTMenu != null && AppSession.mTMenu.menuList != null && AppSession.mTMenu.menuList.size() > 0) {
                    for (TypeTmenu typeTmenu : AppSession.mTMenu.menuList) {
                        if (typeTmenu == null) continue;
                        if (typeTmenu.market == zxStockInfo.market
                                && !StringUtils.isEmpty(typeTmenu.code)
                                && !StringUtils.isEmpty(zxStockInfo.zqdm)
                                && zxStockInfo.zqdm.trim().equals(typeTmenu.code.trim())) {
                            isOption = true;
                        }
                    }
                }
            }
        }
        return isOption;
    }


    /**
     * A new popup is built on every call. Picking an entry blanks the three ticker labels until
     * the quote for page id 100 arrives in onStock.
     */
    public void showIndexPopup() {
        setIndexArrow(true);
        indexPopup = new IndexPopupWindow(context, getLifecycle());
        indexPopup.setStockList(stockList);
        indexPopup.refreshTrend();
        indexPopup.showAtView(lineIndexLayout, selectedIndex);
        indexPopup.setListener(new IndexPopupWindow.OnPositionSelectedListener() {
            @Override
            public void onPositionSelected(int position) {
                indexName.setText("- - - -");
                indexNow.setText("- - - -");
                indexZf.setText("- - - -");
                selectedIndex = position;
                StockInfo stockInfo = stockList.get(position);
                indexName.setText(stockInfo.zqmc);
                hq10Presenter.requestStock(ConnectionManager.getInstance().connectHq1(), stockInfo.market, stockInfo.zqdm, 100);
            }
        });
        // After dismissal isShowing is false, so the arrow is reset before the popup releases its
        // resources.
        indexPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Logger.logInfo(TAG, "setOnDismissListener--->isShowing:" + indexPopup.isShowing());
                setIndexArrow(indexPopup.isShowing());
                indexPopup.release();
            }
        });
    }

    /**
     * Rebuilds the header views on each refresh, giving new instances with fresh click listeners,
     * then refreshes the sticky layout so it measures the new header height.
     */
    private void initHeader() {
        headerLayout.removeAllViews();
        //股票状态
        headView = new QlgStockHeadView(context);
        headView.setOnClickListener(headClickListener);
        headerLayout.addView(headView);
        //科创板状态
        kcbHeadView = new QlgStockKCBHeadView(context);
        kcbHeadView.setOnClickListener(headClickListener);
        headerLayout.addView(kcbHeadView);

        arrowImage = new ImageView(context);
        arrowImage.setImageResource(R.mipmap.redarrow_down_white);
        arrowImage.setPadding(0, (int) getResources().getDimension(R.dimen.SPACE_5), 0, (int) getResources().getDimension(R.dimen.SPACE_5));
        headerLayout.addView(arrowImage);
        arrowImage.setOnClickListener(headClickListener);
        stickyLayout.refresh();
    }

    /**
     * Type 4 shows the right panel, and the three trade buttons only when fast trading is enabled;
     * types 10 and 14 show the panel and the buttons unless isPriceMode holds. The tab set comes
     * from SecondMenuUtils by order type, and type 10 in price mode uses menu 1 instead.
     */
    private void refreshRightPanel() {
        zxInfo = getZxStockInfo();
        orderType = MarketTypeMapper.getMarketType(zxInfo);
        rightPanel.setVisibility(View.GONE);
        fastBuyBtn.setVisibility(View.INVISIBLE);
        fastSellBtn.setVisibility(View.INVISIBLE);
        orderBtn.setVisibility(View.INVISIBLE);
        if (orderType == 4) {//显示
            rightPanel.setVisibility(View.VISIBLE);
            if (AppSession.mConfigInfo.isFastTradeEnabled()) {
                fastBuyBtn.setVisibility(View.VISIBLE);
                fastSellBtn.setVisibility(View.VISIBLE);
                orderBtn.setVisibility(View.VISIBLE);
            }
        }
        if (orderType == 10 || orderType == 14) {
            rightPanel.setVisibility(View.VISIBLE);
            if (!StockViewUtils.isPriceMode(zxInfo.market, zxInfo.zqlb)) {
                orderBtn.setVisibility(View.VISIBLE);
                fastBuyBtn.setVisibility(View.VISIBLE);
                fastSellBtn.setVisibility(View.VISIBLE);
            }
        }
        if (klineFragments == null) klineFragments = new ArrayList<>();
        klineFragments.clear();
        SecondIndexBean secondMenu;
        if (orderType == 10 && StockViewUtils.isPriceMode(zxInfo.market, zxInfo.zqlb)) {
            secondMenu = SecondMenuUtils.getSecondMenu(1);
        } else {
            secondMenu = SecondMenuUtils.getSecondMenu(orderType);
        }
        // For an option market a tab is inserted at index 0 into both the title list and the
        // fragment list, and the titles array is regenerated so indicator and pager stay aligned.
        if (isOptionMarket()) {
            secondMenu.mIndexTitleList.add(0, "期权");
            secondMenu.mIndexFragments.add(0, SecondMenuUtils.createFragment(15, orderType));
            secondMenu.mIndexTitles = (String[]) secondMenu.mIndexTitleList.toArray(new String[secondMenu.mIndexTitleList.size()]);
        }
        // Records the position of any TxbjFragment2 in the menu; when one exists the pager opens
        // on page 1 instead of page 0.
        int txbj = 0;
        for (Fragment fragment : secondMenu.mIndexFragments) {
            if (fragment instanceof TxbjFragment2) {
                secondMenu.isContainTxbj = true;
                secondMenu.indexTxbj = txbj;
            }
            txbj++;
        }
        if (secondMenu.mIndexTitles != null) {
            subIndicator.setTitles(secondMenu.mIndexTitles);
            stickyLayout.setTabCount(secondMenu.mIndexTitles.length);
        }
        klineFragments.addAll(secondMenu.mIndexFragments);
        if (klineFragments.size() == 0) return;
        // The page listener is detached while the adapter is replaced and attached again after;
        // the offscreen limit of size minus 1 keeps every tab's fragment alive.
        viewPager.removeOnPageChangeListener(pageChangeListener);
        FragmentPageAdapter adapter = new FragmentPageAdapter(getChildFragmentManager(), klineFragments);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(klineFragments.size() - 1);
        viewPager.addOnPageChangeListener(pageChangeListener);
        if (secondMenu.isContainTxbj) viewPager.setCurrentItem(1);
    }

    /**
     * Step for the quantity buttons: type 10 uses dp_add_number when it is numeric and 1
     * otherwise, type 4 uses 100, and any other type gets 0.
     */
    private int getStepNumber() {
        int step = 0;
        if (orderType == 10) {
            String numStr = AppSession.spUtils.getString("dp_add_number");
            if (!StringUtils.isEmpty(numStr) && StringUtils.isNumeric(numStr)) {
                step = Integer.parseInt(numStr);
            } else {
                step = 1;
            }
        } else if (orderType == 4) {
            step = 100;
        }
        return step;
    }

    /**
     * Shows the four minute periods under the More button at 1.1 times its width, so a 100 px
     * button gives a 110 px list. The entry whose label equals the button text is drawn in the
     * theme colour.
     */
    private void showDropdown() {
        // 将布局文件转换成View对象
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dropdownListView = inflater.inflate(R.layout.ql_view_dropdownlist_popupwindow, null, false);

        // 将下拉列表项添加到ListView中
        ListView listView = (ListView) dropdownListView.findViewById(R.id.listView);
        klineAdapter = new BaseListAdapter<KlineSetingInfor>(getContext(), R.layout.ql_item_listview_textview, klineSettingList) {
            @Override
            protected void convert(ViewHolder holder, KlineSetingInfor mItem) {
                holder.setText(R.id.tv_label, mItem.name);
                TextView tv_label = (TextView) holder.getView(R.id.tv_label);
                String mText = moreRadio.getText().toString().trim();
                tv_label.setTextSize(12);
                if (StringUtils.isEqual(mText, mItem.name)) {
                    tv_label.setTextColor(getResources().getColor(R.color.ql_page_theme_color));
                } else {
                    tv_label.setTextColor(getResources().getColor(R.color.ql_text_main));
                }
                FrameLayout frame1 = (FrameLayout) holder.getView(R.id.frame_1);
                frame1.setBackgroundColor(getResources().getColor(R.color.ql_page_bg));
            }
        };
        listView.setAdapter(klineAdapter);
        listView.setOnItemClickListener(klineItemListener);

        // 将ListView添加到PopupWindow中
        popupWindow = new PopupWindow(dropdownListView, (int) (moreRadio.getWidth() * 1.1), ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.bg_gray));
        popupWindow.setOutsideTouchable(false);
        // 显示下拉列表
        popupWindow.showAsDropDown(moreRadio);
    }

    /**
     * Builds the reminder text from three checks: how far the price is from costPrice, how close
     * expireDate is, and the risk flag or name suffix; the closing tip is appended only when
     * something was added. An empty contract type returns an empty message before the date and
     * flag checks.
     */
    private String getRiskMessage() {
        contractType = getZxStockInfo().hytype;

        if (stockInfo == null) {
            return "";
        }
        // When titleNow is not positive, the yesterday price of the first menu entry whose trimmed
        // name appears in the contract name is used instead.
        double tempTitleNow = stockInfo.titleNow;
        if (!(tempTitleNow > 0)) {
            List<TypeTmenu> menuList = AppSession.mTMenu.menuList;
            for (TypeTmenu typeTmenu : menuList) {
                if (stockInfo.zqmc_qq.contains(typeTmenu.name.trim())) {
                    tempTitleNow = typeTmenu.yesterday;
                    break;
                }
            }
        }
        String message = "";
        if (TextUtils.isEmpty(contractType)) {
            Logger.logDebug(TAG, "getRiskMsg: 合约类型为空");
            return message;
        } else {
            // Type "C" compares the price against costPrice, any other type compares costPrice
            // against the price; the text is added at -10% or below. For example,
            // percentChange(2.7, 3.0) gives -10.0, which triggers it.
            if (TextUtils.equals(contractType, "C")) {
                Logger.info("认购虚实度==" + percentChange(tempTitleNow, costPrice));
                if (percentChange(tempTitleNow, costPrice) <= -10) {
                    message += context.getResources().getString(R.string.order_risk_xs);
                }
            } else {
                Logger.info("认沽虚实度==" + percentChange(costPrice, tempTitleNow));
                if (percentChange(costPrice, tempTitleNow) <= -10) {
                    message += context.getResources().getString(R.string.order_risk_xs);
                }
            }
        }
        //判断到期日期
        if (!TextUtils.isEmpty(expireDate)) {
            // Both dates are compared as calendar days. A difference of 0 gets the due-today
            // text, a negative one is shown as 0, 1 to 5 is shown as is, and above 5 adds nothing.
            int result = DateUtils.daysBetween(expireDate, DateUtils.getCurrentDate());
            if (result <= 5) {
                if (result == 0) {
                    message += context.getResources().getString(R.string.order_risk_today_dq);
                } else if (result < 0) {
                    message += String.format(context.getResources().getString(R.string.order_risk_dq), 0);
                } else {
                    message += String.format(context.getResources().getString(R.string.order_risk_dq), result);
                }
            }
        }
        try {
            if (!StringUtils.isEmpty(stockInfo.zqmc_qq)) {
                // 风险标志非0，或合约名称以A/B结尾
                if (0 != riskFlag
                        || stockInfo.zqmc_qq.trim().endsWith("A")
                        || stockInfo.zqmc_qq.trim().endsWith("B")) {
                    message += context.getResources().getString(R.string.order_risk_tz);
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        // Only Resources.NotFoundException is caught in the step above; the tip is appended once,
        // after all the checks.
        if (!TextUtils.isEmpty(message)) {
            message += context.getResources().getString(R.string.order_risk_tip);
        }
        return message;
    }

    /**
     * Numeric text is returned as typed. The counterparty label resolves to the best ask while the
     * buy button shows and to the best bid while the sell button shows; anything else, or missing
     * quote data, gives "0".
     */
    private String getPriceInput() {
        if (!StringUtils.isEmpty(priceEdit.getText().toString().trim())) {
            if (StringUtils.isNumeric(priceEdit.getText().toString().trim())) {
                return priceEdit.getText().toString().trim();
            }
            if (StringUtils.isEqual("对手价", priceEdit.getText().toString().trim())) {
                if (buyBtn.getVisibility() == View.VISIBLE) {
                    if (sellPriceData != null) {
                        return sellPriceData.stockItem;
                    }
                }
                if (sellBtn.getVisibility() == View.VISIBLE) {
                    if (buyPriceData != null) return buyPriceData.stockItem;
                }
            }
        }
        return "0";
    }

    /**
     * The checks run in order: the counterparty label, then a string match against the limit-up
     * price, then the limit-down price, else limit. The match is by exact text, so "10.5" does not
     * match a limit shown as "10.50".
     */
    private String getPriceType() {
        String classInput = "限价";
        if (!StringUtils.isEmpty(priceEdit.getText().toString().trim())) {
            if (StringUtils.isEqual("对手价", priceEdit.getText().toString().trim())) {
                classInput = "对手价";
                return classInput;
            }
            if (upLimit != null && !StringUtils.isEmpty(upLimit.stockItem.trim())) {
                if (StringUtils.isEqual(upLimit.stockItem.trim(), getPriceInput())) {
                    classInput = "涨停价";
                    return classInput;
                }
            }
            if (downLimit != null && !StringUtils.isEmpty(downLimit.stockItem.trim())) {
                if (StringUtils.isEqual(downLimit.stockItem.trim(), getPriceInput())) {
                    classInput = "跌停价";
                    return classInput;
                }
            }
        }
        return classInput;
    }

    /**
     * Validates the raw price text and the quantity before building the dialog lines. An account
     * picked in the dialog is kept in stockHolderInfo with hasSelectedHolder for sendEntrustOrder,
     * and cancelling clears both.
     */
    private void showEntrustDialog(int id) {
        if (!checkPrice(priceStr)) return;
        if (!checkQuantity(handEdit.getText().toString())) return;
        List<String> contentStrList = new ArrayList<String>();
        Bundle bundle = new Bundle();
        bundle.putString("order_name", "委托下单");
        contentStrList.add("资金账号：" + this.AppSession.gpAccountInfo.mBasicInfo.ZJZH);
        String hyDm = stockInfo.zqdm;
        // Codes longer than six characters are cut to their first six for display only; the order
        // still uses the full code.
        if (hyDm.length() > 6) {
            hyDm = hyDm.substring(0, 6);
        }
        Logger.logInfo(TAG, "合约代码 ：" + hyDm);
        contentStrList.add("标的代码：" + hyDm + "(" + stockInfo.zqmc_qq + ")");
        if (id == R.id.btn_buy) {
            orderDirection = 1;
            contentStrList.add("买卖类型：买入");
        } else if (id == R.id.btn_sell) {
            orderDirection = 2;
            contentStrList.add("买卖类型：卖出");
        }
        priceText = getPriceInput();
        contentStrList.add("委托价格：" + priceText);
        contentStrList.add("委托数量：" + orderNum);
        contentStrList.add("如果股东账号有误,请选择正确的股东账号.");
        contentStrList.add("股东账号：" + AppSession.gpAccountInfo.getMainAccount(stockInfo.market));
        bundle.putStringArrayList("order_content", (ArrayList<String>) contentStrList);
        bundle.putBoolean("gp",true);
        EntrustConfirmDialog entrustConfirmDialog = EntrustConfirmDialog.newInstance(bundle);
        entrustConfirmDialog.setOrderConfirmCallback(entrustCallback);
        entrustConfirmDialog.setConfirmCallback(new EntrustConfirmDialog.ConfirmCallback() {
            @Override
            public void onAccountSelected(AccountInfo.StockHolderInfo stockHolderInfo) {
                TrendKlineFragment.this.stockHolderInfo = stockHolderInfo;
                hasSelectedHolder = true;
                entrustConfirmDialog.setAccount(stockHolderInfo.gdzh);
            }

            @Override
            public void onCancel() {
                stockHolderInfo = null;
                hasSelectedHolder = false;
            }
        });
        entrustConfirmDialog.show(getFragmentManager(), "entrustConfirmDialog");
    }

    /**
     * Posted to the next loop pass so the selection uses the list's count after the new data has
     * been laid out.
     */
    private void scrollToBottom() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                detailList.setSelection(listAdapter.getCount() - 1);
            }
        });
    }

    /**
     * An empty or null reply still posts a sticky bundle with a null list, so subscribers can
     * clear their view.
     */
    private void handleQqDetails(List<QQDetailResponse> responses) {
        if (responses == null || responses.size() == 0) {
            EventBus.getDefault().postSticky(new QQDetailBundle(null, stockInfo));
            return;
        }
        // Each item is cloned so the running sums below do not change the reply's own objects.
        ArrayList<QQDetailResponse> detailDataList = new ArrayList<>();
        for (QQDetailResponse item : responses) {
            detailDataList.add(item.clone());
        }
        // timeHms and price are turned into running sums over the list: values 10, 2 and 3 become
        // 10, 12 and 15.
        int totalTime = 0;
        int totalPrice = 0;
        for (QQDetailResponse item : detailDataList) {
            totalTime += item.timeHms;
            totalPrice += item.price;
            item.timeHms = totalTime;
            item.price = totalPrice;
        }

        EventBus.getDefault().postSticky(new QQDetailBundle(detailDataList, stockInfo));
        listAdapter.setData(detailDataList, stockInfo);
        detailList.setSelection(listAdapter.getCount() - 1);
        scrollToBottom();
    }

    /**
     * Text that StringUtils.isNumeric rejects, such as the counterparty label, passes here. A
     * numeric price must be above 0 and inside the limit range; a limit that is empty or holds "-"
     * stays 0, so with down 9.00 and up 11.00 a price of 11.5 is refused.
     */
    private boolean checkPrice(String priceText) {
        Logger.logDebug(TAG, "委托价格: " + priceText);
        if (!StringUtils.isNumeric(priceText)) return true;
        if (TextUtils.isEmpty(priceText) || priceText.contains("-") || Double.parseDouble(priceText) <= 0) {
            showToast("请输入正确的委托价格!");
            return false;
        }
        String upStr = upLimit.stockItem;
        String downStr = downLimit.stockItem;
        double up = 0;
        double down = 0;
        if (!TextUtils.isEmpty(upStr) && !upStr.contains("-")) {
            up = Double.parseDouble(upStr);
        }
        if (!TextUtils.isEmpty(downStr) && !downStr.contains("-")) {
            down = Double.parseDouble(downStr);
        }
        if (down > Double.parseDouble(priceText) || Double.parseDouble(priceText) > up) {
            showToast("价格已超出涨跌停!");
            return false;
        }
        return true;
    }

    /**
     * Rejects an empty quantity or one that parses to 0 or less, showing a toast and returning
     * false.
     */
    private boolean checkQuantity(String quantity) {
        Logger.logDebug(TAG, "委托数量: " + quantity);
        if (TextUtils.isEmpty(quantity) || Double.parseDouble(quantity) <= 0) {
            showToast("请输入正确的委托数量!");
            return false;
        }
        return true;
    }

    private EntrustConfirmDialog.OrderConfirmCallback entrustCallback = () -> sendEntrustOrder();

    /**
     * Uses the holder picked in the dialog when there is one, otherwise the main account for the
     * market, and stops with a toast when the account, the fund account or the code is empty. The
     * order carries the resolved priceText and the current orderNum.
     */
    private void sendEntrustOrder() {
        if (TextUtils.isEmpty(priceEdit.getText().toString().trim())) {
            Toast.makeText(context, "委托价格无效", Toast.LENGTH_LONG).show();
            return;
        }
        String holderAccount = AppSession.gpAccountInfo.getMainAccount(stockInfo.market);
        if (hasSelectedHolder && stockHolderInfo != null) {
            holderAccount = stockHolderInfo.gdzh;
        }
        Logger.logError(TAG, "send_146_27: 测试的股东账号" + holderAccount);
        if (TextUtils.isEmpty(holderAccount)) {
            Toast.makeText(context, "股东账号不能为null", Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(AppSession.gpAccountInfo.mBasicInfo.ZJZH)) {
            Toast.makeText(context, "资金账号不能为null", Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(stockInfo.zqdm)) {
            Toast.makeText(context, "交易市场不能为null", Toast.LENGTH_LONG).show();
            return;
        }

        AppSession.mTradegpNet.setHandler(handler);
        pendingOrder = new OrderBean();
        pendingOrder.gdzh = holderAccount;
        pendingOrder.market = stockInfo.market;
        pendingOrder.zjzh = AppSession.gpAccountInfo.mBasicInfo.ZJZH;
        pendingOrder.tradePwd = AppSession.gpAccountInfo.mBasicInfo.PassWord;
        pendingOrder.hydm = stockInfo.zqdm;
        pendingOrder.wtNum = orderNum;
        pendingOrder.wtPrice = priceText;
        orderExtra = "0";
        pendingOrder.mmlb = orderDirection;
        // The security type from the quote is overridden to 32 or 34 for the two board checks
        // below; fillFastOrderNums applies the same override so quantity queries and orders agree.
        pendingOrder.zqType = stockInfo.zqlb;
        // 科创板股
        if (StockInfoUtils.isKcbGgStock(stockInfo.market, stockInfo.zqlb)) {
            pendingOrder.zqType = 32;
        } else if (StockInfoUtils.isCybGgStock(stockInfo.market, stockInfo.zqlb)) {
            pendingOrder.zqType = 34;
        }
        Logger.logError("买入下单：", "" + orderExtra);
        Logger.logError("  bean.wtPrice ：", "" + pendingOrder.wtPrice);
        List<AccountInfo.FunctionInfo> functions = AppSession.gpAccountInfo.gpFunctionList;
        // Each branch below sends pendingOrder with the same arguments; the scan for function id
        // 0x0300 (768) whose bstypes contain the direction only decides whether the call is made
        // inside the loop or after it.
        int sdlxGetId = Integer.parseInt("0300", 16);

        boolean flag = false;
        if (AppSession.gpSdxEnable) {
            if (functions.size() > 0) {
                for (AccountInfo.FunctionInfo functionInfo : functions) {
                    if (sdlxGetId == functionInfo.intFuncID) {
                        for (int bsType : functionInfo.bstypes) {
                            if (Integer.valueOf(bsType) == pendingOrder.mmlb) {
                                AppSession.mTradegpNet.placeOrder(pendingOrder, 0, orderExtra);
                                flag = true;
                                break;
                            }
                        }
                    }
                }
                if (!flag && null != pendingOrder) {
                    AppSession.mTradegpNet.placeOrder(pendingOrder, 0, orderExtra);
                }
            } else {
                if (null != pendingOrder) {
                    AppSession.mTradegpNet.placeOrder(pendingOrder, 0, orderExtra);
                }
            }
        } else {
            if (null != pendingOrder) {
                AppSession.mTradegpNet.placeOrder(pendingOrder, 0, orderExtra);
            }
        }

        // The holder choice is dropped after sending, so the next dialog starts from the main
        // account again.
        hasSelectedHolder = false;
        stockHolderInfo = null;
    }

    /**
     * Stores the raw text for showEntrustDialog and, when it parses to a positive number, asks
     * again for the maximum quantity on whichever side's button is showing. The counterparty label
     * and unparseable text change nothing else.
     */
    private TextWatcher priceWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Logger.logDebug(TAG, "onTextChanged s--->" + s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
            priceStr = s.toString();
            if (TextUtils.isEmpty(priceStr) || TextUtils.equals(priceStr, "对手价")) return;
            double price;
            try {
                price = Double.parseDouble(priceStr);
            } catch (NumberFormatException e) {
                return;
            }
            if (price > 0) {
                if (buyBtn.getVisibility() == View.VISIBLE) {
                    fillFastOrderNums(0);
                } else if (sellBtn.getVisibility() == View.VISIBLE) {
                    fillFastOrderNums(1);
                }
            }
        }
    };
    private TextWatcher handWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Logger.logDebug(TAG, "onTextChanged s--->" + s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
            String handNum = s.toString();
            // Decimal input is cut to a whole number, so "2.9" sets orderNum to 2; text that is
            // not numeric leaves orderNum as it was.
            if (StringUtils.isNumeric(handNum)) orderNum = (int) Double.parseDouble(handNum);
        }
    };

    /**
     * Resets both labels to the placeholder and resolves the price first: numeric text is used for
     * both sides, while the counterparty label gives the best ask for buying and, only while the
     * sell button shows, the best bid for selling. The reply's page id, 21 for buy and 22 for
     * sell, tells handleMessage which label to fill.
     */
    private void fillFastOrderNums(int fxlx) {
        buyNumTv.setText("- - -");
        sellNumTv.setText("- - -");
        String buyPrice = "0";
        String salePrice = "0";
        if (!StringUtils.isEmpty(priceEdit.getText().toString().trim())) {
            if (StringUtils.isNumeric(priceEdit.getText().toString().trim())) {
                buyPrice = priceEdit.getText().toString().trim();
                salePrice = priceEdit.getText().toString().trim();
            } else if (StringUtils.isEqual("对手价", priceEdit.getText().toString().trim())) {
                if (sellPriceData != null) {
                    buyPrice = sellPriceData.stockItem;
                }
                if (sellBtn.getVisibility() == View.VISIBLE) {
                    if (buyPriceData != null) salePrice = buyPriceData.stockItem;
                }
            }
        }
        // For type 10, markets map 18 to 1 and anything else to 2; without an account the query is
        // skipped and the labels keep the placeholder.
        if (orderType == 10 && AppSession.isTradeLogin) {
            accountNo = AppSession.qqAccountInfo.getAccount(stockInfo.market == 18 ? 1 : 2);
            if (TextUtils.isEmpty(accountNo)) return;
            AppSession.mTradeqqNet.setHandler(handler);
            QuMaxAmount quMaxAm = new QuMaxAmount();
            quMaxAm.zjzh = AppSession.qqAccountInfo.mBasicInfo.ZJZH;
            quMaxAm.tradePwd = AppSession.qqAccountInfo.mBasicInfo.PassWord;
            quMaxAm.market = stockInfo.market == 18 ? 1 : 2;
            quMaxAm.jglb = 1;
            quMaxAm.fokFlag = 0;
            quMaxAm.bdFlag = 0;
            quMaxAm.gdzh = accountNo;
            quMaxAm.hydm = stockInfo.zqdm;
            if (fxlx == 0) {
                quMaxAm.mmlb = 1;
                quMaxAm.wtPrice = buyPrice;
                AppSession.mTradeqqNet.queryMaxAmount(quMaxAm, 21);
            } else if (fxlx == 1) {
                quMaxAm.mmlb = 2;
                quMaxAm.wtPrice = salePrice;
                AppSession.mTradeqqNet.queryMaxAmount(quMaxAm, 22);
            }
        } else if (orderType == 4 && AppSession.isGpLogin) {
            // Type 4 queries need the account, fund account, password and a six-character code;
            // any missing piece skips the query silently.
            accountNo = AppSession.gpAccountInfo.getMainAccount(stockInfo.market);
            if (TextUtils.isEmpty(accountNo)) return;
            if (TextUtils.isEmpty(AppSession.gpAccountInfo.mBasicInfo.ZJZH)) return;
            if (TextUtils.isEmpty(AppSession.gpAccountInfo.mBasicInfo.PassWord)) return;
            if (TextUtils.isEmpty(stockInfo.zqdm) || stockInfo.zqdm.length() != 6) return;
            AppSession.mTradegpNet.setHandler(handler);
            OrderBean orderBean = new OrderBean();
            orderBean.gdzh = accountNo;
            orderBean.market = stockInfo.market;
            orderBean.zjzh = AppSession.gpAccountInfo.mBasicInfo.ZJZH;
            orderBean.tradePwd = AppSession.gpAccountInfo.mBasicInfo.PassWord;
            orderBean.hydm = stockInfo.zqdm;
            orderBean.zqType = stockInfo.zqlb;
            // 科创板股
            if (StockInfoUtils.isKcbGgStock(stockInfo.market, stockInfo.zqlb)) {
                orderBean.zqType = 32;
            } else if (StockInfoUtils.isCybGgStock(stockInfo.market, stockInfo.zqlb)) {
                orderBean.zqType = 34;
            }
            if (fxlx == 0) {
                orderBean.mmlb = 1;
                orderBean.wtPrice = buyPrice;
                AppSession.mTradegpNet.queryMaxAmount(orderBean, 1, "0", 21);
            } else if (fxlx == 1) {
                orderBean.mmlb = 2;
                orderBean.wtPrice = salePrice;
                AppSession.mTradegpNet.queryMaxAmount(orderBean, 1, "0", 22);
            }
        }
    }


    /**
     * Opening orders only: both buttons set openFlag to 1 and orderSingleFlag to false. Unlike
     * showEntrustDialog, the price check here runs on the resolved priceText, after the account
     * and code lines are already added.
     */
    private void openOrderConfirm(int id) {
        List<String> contentStrList = new ArrayList<String>();
        Bundle bundle = new Bundle();
        String buySellString = "";
        String kpcTypeString = "";
        String orderTypeString = "";
        if (id == R.id.btn_buy) {
            orderTypeString = "买入开仓";
            orderDirection = 1;
            buySellString = "买卖类型：买入";
            openFlag = 1;
            orderSingleFlag = false;
            kpcTypeString = "开平类型：开仓";

        } else if (id == R.id.btn_sell) {
            orderTypeString = "卖出开仓";
            orderDirection = 2;
            buySellString = "买卖类型：卖出";
            openFlag = 1;
            orderSingleFlag = false;
            kpcTypeString = "开平类型：开仓";
        }
        priceText = getPriceInput();
        bundle.putString("order_name", orderTypeString);
        bundle.putInt("order_color",  orderDirection== 1
                ? getResources().getColor(R.color.ql_price_up)
                : getResources().getColor(R.color.ql_price_down));
        contentStrList.add("资金账号：" + AppSession.qqAccountInfo.mBasicInfo.ZJZH);
        accountNo = AppSession.qqAccountInfo.getAccount(stockInfo.market == 18 ? 1 : 2);
        hyAccountNo = AppSession.qqAccountInfo.getQqHyAccount(stockInfo.market == 18 ? 1 : 2);
        // When getQSIDFromMIniFile returns 11 the line shows the contract account instead of the
        // holder account.
        if (AppSession.getQSIDFromMIniFile() == 11) contentStrList.add("合约账户：" + hyAccountNo);
        else contentStrList.add("股东账号：" + accountNo);
        contentStrList.add("合约代码：" + stockInfo.zqdm + "(" + getZxStockInfo().name + ")");
        contentStrList.add(buySellString);
        contentStrList.add(kpcTypeString);
        if (!checkPrice(priceText)) return;
        if (!checkQuantity(handEdit.getText().toString())) return;
        contentStrList.add("价格类型：" + getPriceType());
        contentStrList.add("委托价格：" + priceText);
        contentStrList.add("委托数量：" + orderNum);
        // For a sell the margin line multiplies marginAmount by orderNum to 2 decimals, so 1500.5
        // times 3 shows 4501.50; a non-numeric margin is treated as 0.0.
        if (id == R.id.btn_sell && !orderSingleFlag) {
            if (!StringUtils.isNumeric(marginAmount)) marginAmount = "0.0";
            Logger.logInfo(TAG, "bzj==" + marginAmount + ";wtNum===" + orderNum);
            contentStrList.add("保证金：" + NumberFormatter.multiply(marginAmount, orderNum + "", 2) + " (预估值,仅供参考)");
        }
        sjDivideEnabled = false;
        if (!sjDivideEnabled && AppSession.spUtils.getBoolean("dp_is_xj_divide", false)) {
            loadDivideConfig();
            if (orderNum > xjDivideNum) {
                // Pieces are orderNum divided by the piece size, rounded up: 65 with 30 per piece
                // gives 3, described as two of 30 and a last one of 5, while 60 gives two of 30.
                int num = orderNum % xjDivideNum > 0 ? orderNum / xjDivideNum + 1 : orderNum
                        / xjDivideNum;
                if (orderNum % xjDivideNum == 0) {
                    contentStrList.add("将分成" + num + "笔委托,每笔" + xjDivideNum + "张");
                } else {
                    contentStrList.add("将分成" + num + "笔委托,前"
                            + (num - 1) + "笔每笔"
                            + xjDivideNum + "张,最后1笔"
                            + (orderNum % xjDivideNum) + "张");
                }

            }
        }
        if (sjDivideEnabled && AppSession.spUtils.getBoolean("dp_is_sj_divide", false)) {
            loadDivideConfig();
            if (orderNum > sjDivideNum) {
                int num = orderNum % sjDivideNum > 0 ? orderNum / sjDivideNum + 1 : orderNum
                        / sjDivideNum;
                if (orderNum % sjDivideNum == 0) {
                    contentStrList.add("将分成" + num + "笔委托,每笔" + sjDivideNum + "张");
                } else {
                    contentStrList.add("将分成" + num + "笔委托,前"
                            + (num - 1) + "笔每笔"
                            + sjDivideNum + "张,最后1笔"
                            + (orderNum % sjDivideNum) + "张");
                }

            }
        }
        bundle.putStringArrayList("order_content", (ArrayList<String>) contentStrList);
        EntrustConfirmDialog entrustConfirmDialog = EntrustConfirmDialog.newInstance(bundle);
        entrustConfirmDialog.setOrderConfirmCallback(orderConfirmCallback);
        // With is_order_confirm off the order is sent at once without showing the dialog; a holder
        // picked in the dialog replaces accountNo for submitQqOrder.
        if (AppSession.spUtils.getBoolean("is_order_confirm", true)) {
            bundle.putBoolean("QQ",false);
            entrustConfirmDialog.setOrderConfirmCallback(orderConfirmCallback);
            entrustConfirmDialog.setConfirmCallback(new EntrustConfirmDialog.ConfirmCallback() {
                @Override
                public void onAccountSelected(AccountInfo.StockHolderInfo stockHolderInfo) {
                    accountNo = stockHolderInfo.gdzh;
                    entrustConfirmDialog.setAccount(stockHolderInfo.gdzh);
                }

                @Override
                public void onCancel() {
                }
            });
            entrustConfirmDialog.show(getFragmentManager(), "orderConfirmDialog");
        } else {
            submitQqOrder();
        }
    }

    private EntrustConfirmDialog.OrderConfirmCallback orderConfirmCallback = new EntrustConfirmDialog.OrderConfirmCallback() {
        @Override
        public void onConfirm() {
            submitQqOrder();
        }
    };

    /**
     * Market 18 is sent as 1 and any other market as 2, as in the quantity query. An order above
     * the piece size is handed to OrderSplitHandler, which sets each piece's quantity; otherwise
     * the whole quantity is sent and orderPieces is set to 1 so the single acknowledgement shows
     * the alert.
     */
    private void submitQqOrder() {
        AppSession.mTradeqqNet.setHandler(handler);
        OrderBean orderBean = new OrderBean();
        orderBean.zjzh = AppSession.qqAccountInfo.mBasicInfo.ZJZH;
        orderBean.tradePwd = AppSession.qqAccountInfo.mBasicInfo.PassWord;
        orderBean.gdzh = accountNo;
        orderBean.hydm = stockInfo.zqdm;
        orderBean.market = stockInfo.market == 18 ? 1 : 2;
        orderBean.kpcFlag = openFlag;
        orderBean.mmlb = orderDirection;
        orderBean.zqType = 0;
        orderBean.wtPrice = priceText;
        orderBean.bdFlag = 0;
        orderBean.jglb = 1;
        orderBean.fokFlag = 0;
        sjDivideEnabled = false;
        if (sjDivideEnabled) {
            orderBean.wtPrice = "0";
        }
        if (!sjDivideEnabled && AppSession.spUtils.getBoolean("dp_is_xj_divide", false)) {
            if (orderNum > xjDivideNum) {
                new OrderSplitHandler(orderBean, xjDivideNum).start();
                return;
            }
        }
        if (sjDivideEnabled && AppSession.spUtils.getBoolean("dp_is_sj_divide", false)) {
            if (orderNum > sjDivideNum) {
                new OrderSplitHandler(orderBean, sjDivideNum).start();
                return;
            }
        }
        orderBean.wtNum = orderNum;
        orderPieces = 1;
        AppSession.mTradeqqNet.sendOrder(orderBean);
    }

    /**
     * 下单前风险提示
     */
    private void checkRiskThenOrder(int id) {
        // The reminder defaults to on. When getRiskMessage has text, OK in the reminder dialog
        // continues to the confirmation and Cancel only closes it.
        riskRemindEnabled = AppSession.spUtils.getBoolean("is_risk_remind", true);
        if (riskRemindEnabled) {
            String riskMessage = getRiskMessage();
            if (TextUtils.isEmpty(riskMessage)) {
                openOrderConfirm(id);
            } else {
                DialogUtils dialogUtils = new DialogUtils(context, "提醒", riskMessage, null, false);
                dialogUtils.show();
                dialogUtils.setonClick(new IClickCallBack() {
                    @Override
                    public void onClickOk() {
                        openOrderConfirm(id);
                    }

                    @Override
                    public void onClickCancel() {
                        dialogUtils.dismiss();
                    }
                });

            }
        } else {
            openOrderConfirm(id);
        }
    }

    /**
     * Moves the price by one tick using priceTimes. Because getPriceInput resolves the
     * counterparty label first, pressing + on the label starts from the opposite best price;
     * results at or below 0 become "0".
     */
    private void adjustPrice(int id) {
        String price = "";
        Logger.logDebug(TAG, "是数值 进行 + -");
        if (StringUtils.isNumeric(getPriceInput())) {
            if (id == R.id.ll_price_del) {
                price = NumberFormatter.subtractTick(getPriceInput(), stockInfo.priceTimes);
            } else if (id == R.id.ll_price_add) {
                price = NumberFormatter.addTick(getPriceInput(), stockInfo.priceTimes);
            }
        } else {
            price = "0";
        }
        if (StringUtils.isNumeric(price) && Double.parseDouble(price) <= 0)
            price = "0";
        // Writing the box triggers priceWatcher, which asks again for the maximum quantity when
        // the price is positive.
        priceEdit.setText(price);
    }

    /**
     * Clears the counterparty label or any other non-numeric text on touch so the user can type a
     * price; returning false lets the normal focus and cursor handling go on.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            String priceTouchStr = priceEdit.getText().toString();
            if (!StringUtils.isEmpty(priceTouchStr)) {
                if (!StringUtils.isNumeric(priceTouchStr)) {
                    priceEdit.setText("");
                }
            }
            return false;
        }
    };

    @Override
    public void showNews(List<NewsTitle> newsTitle) {
    }

    /**
     * Sends the contract-information query for the current code with the accountNo last set by
     * fillFastOrderNums or openOrderConfirm; it does nothing without a trade connection or a code.
     */
    private void queryQqMaxAmount() {
        if (AppSession.mTradeqqNet == null) return;
        if (TextUtils.isEmpty(stockInfo.zqdm)) return;
        String zjzh = this.AppSession.qqAccountInfo.mBasicInfo.ZJZH;
        AppSession.mTradeqqNet.setHandler(handler);
        this.AppSession.mTradeqqNet.queryContractInfo(zjzh, stockInfo.market == 18 ? 1 : 2,
                stockInfo.zqdm, accountNo);
    }

    /**
     * Setting the text fires handWatcher, which copies the default into orderNum: dp_number or "1"
     * for type 10, "100" for type 4, and no change for other types.
     */
    private void refreshInputHint() {
        if (handEdit == null) return;
        if (orderType == 10) {
            String num = AppSession.spUtils.getString("dp_number");
            if (TextUtils.isEmpty(num)) num = "1";
            handEdit.setText(num);
        } else if (orderType == 4) {
            handEdit.setText("100");
        }
    }

    /**
     * Markets 1 and 18 and markets 2 and 19 read separate split-size preferences; a missing or
     * non-numeric value makes parseInt throw and the string resource default is used. Other
     * markets keep the previous xjDivideNum.
     */
    private void loadDivideConfig() {
        if (stockInfo != null) {
            byte stockMarket = stockInfo.market;
            if (stockMarket == 1 || stockMarket == 18) {
                String num = AppSession.spUtils.getString("dp_xj_divide_number_hushi");
                try {
                    xjDivideNum = Integer.parseInt(num);
                } catch (NumberFormatException e) {
                    xjDivideNum = Integer.parseInt(getString(R.string.text_xianjia_defaultnum_hushi));
                }
            } else if (stockMarket == 2 || stockMarket == 19) {
                String num = AppSession.spUtils.getString("dp_xj_divide_number_shi");
                try {
                    xjDivideNum = Integer.parseInt(num);
                } catch (NumberFormatException e) {
                    xjDivideNum = Integer.parseInt(getString(R.string.text_xianjia_defaultnum_shengshi));
                }
            }
        }
        String num = AppSession.spUtils.getString("dp_sj_divide_number");
        try {
            sjDivideNum = Integer.parseInt(num);
        } catch (NumberFormatException e) {
            sjDivideNum = Integer.parseInt(getString(R.string.text_shijia_defaultnum));
        }
    }

    /**
     * Status priority: an Hq46 error shows "----"; otherwise a valid Hq45 bean wins, then a valid
     * Hq46 bean, and failing both the Hq45 status is shown anyway.
     */
    private void showKcbStatus() {
        if (hq46Error) {
            kcbHeadView.setStatusText("----");
            return;
        }
        String status = hasHq45Data ? Hq46Formatter.getHq45Status(hq45Data, stockInfo.zqlb)
                : Hq46Formatter.isHq46Valid(hq46Data) ? Hq46Formatter.getHq46Status(hq46Data)
                : Hq46Formatter.getHq45Status(hq45Data, stockInfo.zqlb);
        kcbHeadView.setStatusText(status);
    }


    /**
     * Called with true while the index popup is open and with false once it closes; each state
     * picks the white or black icon by the theme.
     */
    private void setIndexArrow(boolean up) {
        boolean isDark = ThemeManager.getInstance().isDark();
        if (up) {
            ViewUtils.setCompoundDrawable(context, indexName, 0, isDark
                    ? R.mipmap.redarrow_down_white : R.mipmap.redarrow_down_black, 0, 0);
        } else {
            ViewUtils.setCompoundDrawable(context, indexName, 0, isDark
                    ? R.mipmap.redarrow_up_white : R.mipmap.redarrow_up_black, 0, 0);
        }
    }

    private void updateHeader(StockInfo stockInfo, boolean can) {
        if (getActivity() == null) return;
        if (stockInfo == null) return;
        updateHeadView(stockInfo, can);
        updatePriceLabels(stockInfo);
    }

    /**
     * Posts the quote as a QuoteEvent before binding the header. Markets 18 and 19 hide the arrow,
     * matching headClickListener, which ignores taps for them; the arrow also stays hidden while
     * the price menu is showing.
     */
    private void updateHeadView(StockInfo stockInfo, boolean can) {
        if (getActivity() == null) return;
        if (stockInfo == null) return;
        EventBus.getDefault().post(new QuoteEvent(stockInfo, can));
        if (headView != null) {
            headView.bindStockInfo(stockInfo);
            if (stockInfo.market == 19
                    || stockInfo.market == 18) {
                if (arrowImage != null) arrowImage.setVisibility(View.GONE);
            } else if (arrowImage != null) {
                if (priceMenu != null && priceMenu.isShowing()) {
                    arrowImage.setVisibility(View.INVISIBLE);
                } else {
                    arrowImage.setVisibility(View.VISIBLE);
                }
            }
        }
        if (kcbHeadView != null) {
            // The second header shows only for stocks passing isKcbOrCybGgStock, and the sticky
            // layout is refreshed so its header height includes it.
            if (StockInfoUtils.isKcbOrCybGgStock(stockInfo.market, stockInfo.zqlb)) {
                kcbHeadView.bindStockInfo(stockInfo);
                kcbHeadView.setVisibility(View.VISIBLE);
                stickyLayout.refresh();
            } else {
                kcbHeadView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Formats the limit prices and the best bid and ask against ZRJSJ, reading index 0 of the bid
     * and ask arrays, so both must be non-empty. The tick unit and quantity step labels are
     * refreshed from the same quote.
     */
    private void updatePriceLabels(StockInfo info) {
        if (getActivity() == null || info == null) return;
        int settlePrice = info.ZRJSJ;
        upLimit = StringSplitUtils.formatPrice(context, info.upprice, settlePrice, info.priceTimes, info.priceTimes);
        downLimit = StringSplitUtils.formatPrice(context, info.downprice, settlePrice, info.priceTimes, info.priceTimes);
        StringSplitUtils.formatNowPrice(context, info.now, info.ZRJSJ, info.priceTimes, info.priceTimes);
        sellPriceData = StringSplitUtils.formatPrice(context, info.sellprice[0], settlePrice, info.priceTimes, info.priceTimes);
        buyPriceData = StringSplitUtils.formatPrice(context, info.buyprice[0], settlePrice, info.priceTimes, info.priceTimes);
        upPriceTv.setText(upLimit.stockItem);
        downPriceTv.setText(downLimit.stockItem);
        String unit = NumberFormatter.formatUnit(1.0F, info.priceTimes, info.priceTimes);
        addUnitTv.setText(unit);
        delUnitTv.setText(unit);
        handAddUnitTv.setText(String.valueOf(getStepNumber()));
        handDelUnitTv.setText(String.valueOf(getStepNumber()));
    }

    /**
     * Hides the trend, saves the period, then asks for the quote before the bars so klineLayout
     * receives the stock through onStock.
     */
    private void switchKline(int period, int positon) {
        trendContainer.setVisibility(View.GONE);
        klineLayout.setVisibility(View.VISIBLE);
        setKlinePeriod(period, positon);
        Log.d("hahaha", "refreshKlineView  send 10 period=" + period);
        requestTrend();
        requestKline();
    }

    /**
     * The panel state is also posted as a FastTradePanelEvent so other screens can react to it.
     */
    private void setFastTradePanel(boolean open) {
        if (open) fastTradeLayout.setVisibility(View.VISIBLE);
        else fastTradeLayout.setVisibility(View.GONE);
        EventBus.getDefault().post(new FastTradePanelEvent(open));
    }

    /**
     * Re-reads the stored settings so their other fields survive, then overwrites period and
     * position and saves them back.
     */
    public void setKlinePeriod(int period, int positon) {
        this.period = period;
        this.periodPosition = positon;
        Gson gson = new Gson();
        klineSetting = gson.fromJson(PreferenceHelper.getInstance(context).getString("k_setingdata"), KlineSetingInfor.class);
        klineSetting.periodPositon = positon;
        klineSetting.period = period;
        PreferenceHelper.getInstance(context).putString("k_setingdata", gson.toJson(klineSetting));
        if (klineLayout != null) {
            klineLayout.setPeriodId(positon);
        }
    }

    /**
     * Merges one quote into the minute series without a full reload. Points are stamped one minute
     * after the quote minute they are built from: a quote one minute before the last point's stamp
     * updates that point, a quote equal to the stamp appends a new point, and any other gap
     * reloads the series.
     */
    private void updateTrend(final StockInfo stockInfo) {
        if (trendData == null || trendData.mTrendInfos.isEmpty()) {
            requestTrendData();
            return;
        }
        // Outside the trading session no point is touched; when the extra segment is active and
        // the base series is complete at 241 points, that segment is requested instead.
        int hqTimeInt = TimeUtils.toMinutes(stockInfo.hqtime);
        if (!TimeUtils.isInSession(hqTimeInt, stockInfo)) return;
        if (forceTrend
                && trendData.mTrendInfos.size() == 241) {
            requestTrendByMarket(stockInfo);
            return;
        }
        TrendInfo lastTrendInfo = trendData.mTrendInfos.get(trendData.mTrendInfos.size() - 1);
        // After the session the last point keeps being updated in place. Example: last point
        // stamped 571 and a quote at 570 updates it, while a quote at 571 appends a point stamped
        // 572.
        if (hqTimeInt == lastTrendInfo.hqTimeInt - 1 || TimeUtils.isAfterSession(hqTimeInt, stockInfo)) {
            lastTrendInfo.now = stockInfo.now;
            lastTrendInfo.average = stockInfo.average;
            if (trendData.mTrendInfos.size() == 1) {
                lastTrendInfo.volume = stockInfo.volume;
                lastTrendInfo.amount = stockInfo.amount;
            } else {
                // Per-minute volume and amount are the day totals minus the totals stored on the
                // point before: a total of 12000 after 10000 gives 2000. A single-point series
                // takes the totals as they are.
                lastTrendInfo.volume = stockInfo.volume
                        - trendData.mTrendInfos.get(trendData.mTrendInfos.size() - 2).totalVolume;
                lastTrendInfo.amount = stockInfo.amount
                        - trendData.mTrendInfos.get(trendData.mTrendInfos.size() - 2).totalAmount;
            }

            lastTrendInfo.totalVolume = stockInfo.volume;
            lastTrendInfo.totalAmount = stockInfo.amount;
            lastTrendInfo.lb = stockInfo.lb;
            lastTrendInfo.ccl = stockInfo.cc;

            Message setTrendMessage = Message.obtain();
            setTrendMessage.what = 33;
            setTrendMessage.obj = trendData;
            handler.sendMessage(setTrendMessage);
        } else if (hqTimeInt == lastTrendInfo.hqTimeInt) {
            TrendInfo trendInfo = new TrendInfo();
            trendInfo.now = stockInfo.now;
            trendInfo.average = stockInfo.average;
            if (trendData.mTrendInfos.size() == 1) {
                trendInfo.volume = stockInfo.volume;
                trendInfo.amount = stockInfo.amount;
            } else {
                trendInfo.volume = stockInfo.volume
                        - trendData.mTrendInfos.get(trendData.mTrendInfos.size() - 1).totalVolume;
                trendInfo.amount = stockInfo.amount
                        - trendData.mTrendInfos.get(trendData.mTrendInfos.size() - 1).totalAmount;
            }
            trendInfo.totalVolume = stockInfo.volume;
            trendInfo.totalAmount = stockInfo.amount;
            trendInfo.ccl = stockInfo.cc;
            trendInfo.lb = stockInfo.lb;
            trendInfo.hqTimeInt = hqTimeInt + 1;
            trendInfo.hqTime = StringSplitUtils.formatTime(trendInfo.hqTimeInt);
            trendData.mTrendInfos.add(trendInfo);

            Message setTrendMessage = Message.obtain();
            setTrendMessage.what = 33;
            setTrendMessage.obj = trendData;
            handler.sendMessage(setTrendMessage);
        } else {
            // A gap in minutes means points were missed, so the series is dropped and requested
            // again.
            trendData = null;
            requestTrendData();
        }
    }

    /**
     * Returns ((a − b) / b) × 100 rounded half-up to one decimal; a zero b or equal inputs give 0.
     * Example: (2.7, 3.0) gives -10.0.
     */
    public double percentChange(double a, double b) {
        if (b != 0) {
            if (a != b) {
                BigDecimal data = new BigDecimal(((a - b) / b) * 100.0);
                Logger.info("a=" + a + ",---b=" + b);
                return data.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            }
            return 0;
        } else {
            return 0;
        }
    }

    /**
     * The box is parsed and cut to a whole number before stepping. Minus is refused when the
     * result would fall below 1, so with a step of 100 a quantity of 150 becomes 50 but 100 stays;
     * plus has no upper bound.
     */
    private void adjustQuantity(int id) {
        String qtyStr = handEdit.getText().toString().trim();
        if (TextUtils.isEmpty(qtyStr)) qtyStr = "0";
        try {
            orderNum = (int) Double.parseDouble(qtyStr);
        } catch (Exception e) {
            return;
        }
        int step = getStepNumber();
        if (id == R.id.ll_hand_del) {
            if (orderNum == 1 || orderNum - step < 1) return;
            orderNum -= step;
        } else if (id == R.id.ll_hand_add) {
            orderNum += step;
        }
        handEdit.setText(String.valueOf(orderNum));
    }

    /**
     * Removes the first entry with the stored code or appends the stored instrument, then saves
     * the whole code list; the reply (arg1 53) writes the list to zx_data and refreshes the add
     * and remove buttons. Adding does no duplicate check of its own, since refreshSelfStatus shows
     * the add button only when the code is absent.
     */
    private void updateOptionalStock(int id) {
        ZxStockInfo zxStockInfo = getZxStockInfo();
        if (zxStockInfo == null) return;
        if (id == R.id.subSelf) {
            for (ZxStockInfo item : AppSession.mZxStockInfos) {
                if (TextUtils.equals(item.zqdm, zxStockInfo.zqdm)) {
                    AppSession.mZxStockInfos.remove(item);
                    break;
                }
            }
        } else if (id == R.id.addSelf) {
            AppSession.mZxStockInfos.add(zxStockInfo);
        }
        AppSession.mHqNet.setHandler(handler);
        ZxStockBean zxStockBean = new ZxStockBean();
        zxStockBean.codeList = AppSession.getZxCodeList();
        if (TextUtils.isEmpty(zxStockBean.codeList)) {
            zxStockBean.codeList = "";
        }
        HqRequests.saveZxStock(AppSession.mHqNet, zxStockBean);
    }

    /**
     * The code comes from the stockInfo field while the board check uses the argument; stocks of
     * neither board request nothing. The reply reaches onTrendData, or onNote on error.
     */
    private void requestTrendByMarket(StockInfo info) {
        TrendBean trendBean = new TrendBean();
        trendBean.code = stockInfo.zqdm;
        if (StockInfoUtils.isCybGgStock(info.market, info.zqlb)) {
            hq04Presenter.requestCybTrend(trendBean);
        } else if (StockInfoUtils.isKcbGgStock(info.market, info.zqlb)) {
            hq04Presenter.requestKcbTrend(trendBean);
        }
    }

    /**
     * Routes by page id: 100 fills the index ticker, klinePagerId updates the main page, and other
     * ids are ignored.
     */
    @Override
    public void onStock(StockInfo info, int requestType, boolean refresh) {
        if (info == null) return;
        int pageId = info.pageId;
        if (pageId == 100) {
            Logger.logInfo(TAG, "showHq10Info--->pageId:" + info.pageId);
            StockTextViewBinder.setPriceText(indexNow, info, 5, context);
            StockItemData zfData = StringSplitUtils.formatRate(context, info.zf, 2, 2, true);
            indexZf.setText(zfData.stockItem + "%");
            indexZf.setTextColor(zfData.colorId);
        } else if (pageId == klinePagerId) {
            // Every main quote refreshes the header and the detail list; after that only the
            // visible chart, trend or K-line, is updated.
            this.stockInfo = info;
            updateHeader(info, true);
            requestQqDetail();
            if (trendContainer.getVisibility() == View.VISIBLE) {
                trendLayout.setRealStock(info);
                updateTrend(info);
                updateBuySellList(info, timeCheckBox.isChecked());
                requestHq46();
            } else if (klineLayout.getVisibility() == View.VISIBLE) {
                klineLayout.setStockInfo(info);
            }
        }
    }

    private void setTrendView(TrendData data) {
        ZxStockInfo zxStockInfo = getZxStockInfo();
        if (zxStockInfo != null) {
            trendLayout.setTrendData(data, zxStockInfo.market);
        }
    }

    /**
     * An update of exactly one bar with the same time as the last bar replaces that bar, keeping
     * the old yesterday value; a different time means a new bar started, so all bars are requested
     * again. A full reply replaces klineData outright.
     */
    @Override
    public void onKLine(boolean isUpdate, KLineData data) {
        if (data.pagerId == klinePagerId) {
            if (isUpdate) {
                if (data != null && data.mKLineInfos.size() == 1) {
                    if (klineData != null && !klineData.mKLineInfos.isEmpty()) {
                        int lastIndex = klineData.mKLineInfos.size() - 1;
                        KLineInfo lastInfo = klineData.mKLineInfos.get(lastIndex);
                        KLineInfo latestInfo = data.mKLineInfos.get(0);
                        if (lastInfo.time != latestInfo.time) {
                            requestKline();
                            return;
                        }
                        klineData.mKLineInfos.remove(lastIndex);
                        latestInfo.yesterday = lastInfo.yesterday;
                        klineData.mKLineInfos.add(latestInfo);
                    }
                }
            } else {
                klineData = data;
            }
            // The chart view takes the bars as JSON together with quanXiList.
            klineLayout.loadStock(new Gson().toJson(klineData), quanXiList);
        }
    }

    /**
     * On an error for the extra segment, the base series alone is drawn.
     */
    @Override
    public void onNote(String error) {
        Logger.debug("showHq04_48_104Error>>>" + error);
        setTrendView(trendData);
    }

    /**
     * Only stocks passing isCybGgStock use this reply; it sets hasHq45Data and redraws the status.
     */
    @Override
    public void onHq45(Hq45Bean bean, boolean refresh) {
        if (bean != null) {
            if (stockInfo != null && StockInfoUtils.isCybGgStock(stockInfo.market, stockInfo.zqlb)) {
                hq45Data = bean;
                hasHq45Data = Hq46Formatter.isHq45Valid(bean, stockInfo.zqlb);
                showKcbStatus();
            }
        }
    }

    /**
     * An empty reply shows "----" and stops. The first non-refresh reply triggers the Hq45
     * request, and refresh replies only redraw the status.
     */
    @Override
    public void onHq46(Hq46Bean bean, boolean refresh) {
        if (!StockInfoUtils.isCybGgStock(stockInfo.market, stockInfo.zqlb)) return;
        hq46Error = Hq46Formatter.isHq46Empty(bean);
        hq46Data = bean;
        if (hq46Error) {
            kcbHeadView.setStatusText("----");
            return;
        }
        if (!refresh) {
            hq45Presenter.requestHq45();
        }
        showKcbStatus();
    }

    /**
     * Appends the extra segment to a copy of the base series, so trendData itself is left
     * unchanged and the next merge starts from the base again. When the base is empty the new
     * points are dropped and an empty series is drawn.
     */
    @Override
    public void onTrendData(TrendData data) {
        if (data != null && data.mTrendInfos != null) {
            Logger.debug("showHq04_48_104Info>>>" + data.mTrendInfos.size());
            ArrayList<TrendInfo> mergedList = (ArrayList<TrendInfo>) trendData.mTrendInfos.clone();
            if (!mergedList.isEmpty()) {
                TrendInfo lastInfo = mergedList.get(mergedList.size() - 1);
                // Stamps start 5 minutes after the last base point and advance by the base point's
                // sjc, which is also copied into each item: last 900 with sjc 1 gives 906, 907 and
                // so on.
                int hqTimeInt = lastInfo.hqTimeInt + 5;
                for (TrendInfo item : data.mTrendInfos) {
                    item.sjc = lastInfo.sjc;
                    hqTimeInt += item.sjc;
                    item.hqTimeInt = hqTimeInt;
                    item.hqTime = StringSplitUtils.formatTime(hqTimeInt);
                    mergedList.add(item);
                }
            }
            TrendData mergedData = new TrendData();
            mergedData.pageId = data.pageId;
            mergedData.zqdm = data.zqdm;
            mergedData.market = data.market;
            mergedData.mTrendInfos = mergedList;
            // The minute count is raised to 266 so the chart leaves room for the appended points.
            stockInfo.minuteCount = 266;
            trendLayout.setRealStock(stockInfo);
            setTrendView(mergedData);
        }
    }

    /**
     * Reads row 0 and applies it only when field 20 equals the current code; an empty field 27
     * gives a costPrice of 0, while empty fields 41 and 42 keep the previous expiry date and
     * margin.
     */
    public void parseRiskFields(HqPacket packet) {
        packet.moveToRow(0);
        if (!TextUtils.isEmpty(packet.getString(20)) && stockInfo.zqdm.equals(packet.getString(20))) {
            if (TextUtils.isEmpty(packet.getString(27))) {
                costPrice = 0.0;
            } else {
                costPrice = Double.parseDouble(packet.getString(27));
            }
            riskFlag = packet.getInt(36);
            if (!StringUtils.isEmpty(packet.getString(41))) {
                expireDate = packet.getString(41);
            }
            if (!StringUtils.isEmpty(packet.getString(42))) {
                marginAmount = packet.getString(42);
            }
        }
    }

    /**
     * Holds the four views of one depth row while updateBuySellList fills it.
     */
    class SubRow {
        TextView keyText;
        TextView valueText;
        TextView extraText;
        View divider;
    }


    /**
     * Sends a type 10 order in timed pieces. Message numbers count down from the piece count to 1,
     * each sending one piece and scheduling the next after the interval; number 1 is the last
     * piece and carries the remainder, and 0 stops.
     */
    private class OrderSplitHandler extends Handler {
        private final int splitNum;
        private OrderBean orderBean;
        private int pieces;
        private int interval;

        public OrderSplitHandler(OrderBean orderBean, int fxNum) {
            splitNum = fxNum;
            this.orderBean = orderBean;
            pieces = orderNum;
            // Pieces are orderNum divided by the piece size, rounded up; orderPieces gets the same
            // count so handleMessage waits for every acknowledgement.
            pieces = pieces % fxNum > 0 ? pieces / fxNum + 1 : pieces
                    / fxNum;
            orderPieces = pieces;
            // The pause between pieces comes from dp_time, falling back to the string resource,
            // and is used as milliseconds by sendEmptyMessageDelayed.
            interval = AppSession.spUtils.getInt("dp_time",
                    Integer.valueOf(getString(R.string.txt_split_interval_time)).intValue());
        }

        public void start() {
            sendEmptyMessageDelayed(pieces, 0);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what != 0) {

                // For 65 with 30 per piece: messages 3 and 2 send (65 − 5) / 2 = 30 each and
                // message 1 sends 5; 60 divides evenly into two pieces of 30. orderNum is read
                // again for each message, so changing the quantity mid-split changes the pieces
                // still to come.
                if (orderNum % splitNum > 0) {
                    if (msg.what == 1) {
                        orderBean.wtNum = orderNum % splitNum;
                    } else {
                        orderBean.wtNum = (orderNum - orderNum % splitNum) / (pieces - 1);
                    }
                } else {
                    orderBean.wtNum = orderNum / pieces;
                }
                AppSession.mTradeqqNet.sendOrder(orderBean);
                Logger.logInfo("insen", "" + orderBean.wtNum);
                Logger.logInfo("insen", "num=" + msg.what);
                Logger.logInfo("insen", "mOrderBean=" + orderBean.wtNum);
                sendEmptyMessageDelayed(msg.what - 1, interval);
            } else {
                removeMessages(msg.what);
            }
        }

    }

    /**
     * Despite its name this holds the first visible window height measured, used as the
     * no-keyboard baseline.
     */
    private int maxKeyboardHeight = 0;

    int keyboardHeightDiff = 0;

    /**
     * Pads the bottom of the fast-trade panel by the keyboard height. With a baseline of 1800 px
     * and a visible height of 1100 px the padding is 700 px; back at the baseline it returns to 0.
     * The baseline is the first value seen, not the largest.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect rect = new Rect();
            getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            // 获取当前窗口的可见区域大小
            int newKeyboardHeight = rect.height();
            if (maxKeyboardHeight == 0) {
                maxKeyboardHeight = newKeyboardHeight;
            }
            // 如果当前可见区域的高度与记录下来的最大高度不同，说明软键盘
            // 的高度发生了变化
            else if (maxKeyboardHeight != newKeyboardHeight) {
                // 计算软键盘的高度
                keyboardHeightDiff = maxKeyboardHeight - newKeyboardHeight;
                System.out.println("SoftKeyboard height = " + keyboardHeightDiff);
            }
            // 软键盘被隐藏了，高度重置为0
            else {
                keyboardHeightDiff = 0;
            }
            fastTradeLayout.setPadding(0, 0, 0, keyboardHeightDiff);
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            subIndicator.scrollIndicator(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            subIndicator.setSelected(position);
            // Selecting a page also tells the sticky layout the page's sub type for the stored
            // market.
            stickyLayout.selectPage(subIndicator.getSubType(position, getZxStockInfo().market), position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private StockSubIndicator.OnIndexClickListener indexClickListener = new StockSubIndicator.OnIndexClickListener() {
        @Override
        public void onIndexClick(int position) {
            viewPager.setCurrentItem(position);
        }
    };

    /**
     * Moves the cursor and switches charts by tab. The four day-based tabs pass (period, position)
     * pairs (1,4), (2,5), (3,6) and (12,7); the fourth K-line tab leaves radioTab at its initial
     * 3. The More tab only recolours here, since its dropdown opens in onClick.
     */
    private RadioGroup.OnCheckedChangeListener radioCheckListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            int radioTab = 3;
            moreRadio.setTextColor(getResources().getColor(R.color.ql_text_black2));
            if (checkedId == R.id.radiobtn_1) {//分时
                radioTab = 0;
                trendContainer.setVisibility(View.VISIBLE);
                klineLayout.setVisibility(View.GONE);
                requestTrend();
                dismissPopup();
                moreRadio.setText("更多");
            } else if (checkedId == R.id.radiobtn_2) {
                radioTab = 1;
                switchKline(1, 4);
                dismissPopup();
                moreRadio.setText("更多");
            } else if (checkedId == R.id.radiobtn_3) {
                radioTab = 2;
                switchKline(2, 5);
                dismissPopup();
                moreRadio.setText("更多");
            } else if (checkedId == R.id.radiobtn_4) {
                switchKline(3, 6);
                dismissPopup();
                moreRadio.setText("更多");
            } else if (checkedId == R.id.radiobtn_5) {
                radioTab = 4;
                switchKline(12, 7);
                dismissPopup();
                moreRadio.setText("更多");
            } else if (checkedId == R.id.radiobtn_6) {
                radioTab = 5;
                moreRadio.setTextColor(getResources().getColor(R.color.ql_page_theme_color));
            } else if (checkedId == R.id.radiobtn_7) {
                // The settings tab keeps the cursor where it is, opens the settings screen with
                // whether the trend was showing, and unchecks itself so it can be tapped again.
                radioTab = selectedTab;
                Intent intent = new Intent(getActivity(), KlingSetingActivity.class);
                intent.putExtra("isFromTren", trendContainer.getVisibility() == View.VISIBLE);
                startActivity(intent);
                settingRadio.setChecked(false);
                dismissPopup();
                moreRadio.setText("更多");
            } else {
                // An unknown id animates the cursor to index -1, one tab width to the left of the
                // first tab.
                radioTab = -1;
            }
            Animation animation = new TranslateAnimation(tabWidth * selectedTab, tabWidth * radioTab, 0, 0);
            animation.setFillAfter(true);
            animation.setDuration(300);
            cursor.startAnimation(animation);
            selectedTab = radioTab;
        }
    };

    private View.OnClickListener headClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The popup is built before the market check, but markets 18 and 19 return without
            // showing it. The arrow is hidden while the menu shows and restored on dismissal.
            priceMenu = new StockDishPopup(context, stockInfo, TrendKlineFragment.this);
            if (stockInfo.market == 18 || stockInfo.market == 19) {
                return;
            }
            priceMenu.toggle(headerLayout);
            arrowImage.setVisibility(priceMenu.isShowing() ? View.INVISIBLE : View.VISIBLE);
            priceMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    arrowImage.setVisibility(View.VISIBLE);
                }
            });
        }
    };

    private CompoundButton.OnCheckedChangeListener timeCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            updateBuySellList(stockInfo, isChecked);
        }
    };

    /**
     * The checked state builds the short list and turns row 1 into a divider; the unchecked state
     * builds the full list with the divider at row 5. Rows are inflated again on each call after
     * clearing the old ones, and building stops at the first null entry.
     */
    private void updateBuySellList(StockInfo stockInfo, boolean isDetail) {
        int highlight = 1;
        List<SingleBuySellInfo> list = new ArrayList<>();
        if (isDetail) {
            list = StockInfoUtils.buildSimpleBuySellList(context, stockInfo, true);
        } else {
            list = StockInfoUtils.buildFullBuySellList(context, stockInfo, true);
            highlight = 5;
        }
        bsLayout.removeAllViews();
        if (list == null || list.size() == 0)
            return;
        View vItem2;
        RelativeLayout mRlSubLst;
        for (int i = 0; i < list.size(); i++) {
            SingleBuySellInfo info = list.get(i);
            if (info == null) {
                break;
            }
            vItem2 = LayoutInflater.from(getActivity()).inflate(R.layout.ql_trend_list_item2, null);
            SubRow subRow = new SubRow();
            mRlSubLst = (RelativeLayout) vItem2.findViewById(R.id.rl_sub_lst);
            subRow.keyText = (TextView) vItem2.findViewById(R.id.tv_item_sub_sell);
            subRow.valueText = (TextView) vItem2.findViewById(R.id.tv_item_sub_num);
            subRow.extraText = (TextView) vItem2.findViewById(R.id.tv_item_sub_dj);
            subRow.divider = (View) vItem2.findViewById(R.id.divider);
            if (i == highlight) {
                subRow.divider.setVisibility(View.VISIBLE);
                subRow.keyText.setVisibility(View.GONE);
                subRow.valueText.setVisibility(View.GONE);
                subRow.extraText.setVisibility(View.GONE);
            } else {
                subRow.keyText.setText(info.key);
                subRow.valueText.setText(info.value == null ? "---" : info.value.stockItem);
                if (info.value != null)
                    subRow.valueText.setTextColor(info.value.colorId);
                // A value2 of "0" is shown as "----"; an empty value2 leaves the layout's own
                // text.
                if (info.value2.equals("0")) {
                    subRow.extraText.setText("----");
                } else {
                    if (!TextUtils.isEmpty(info.value2)) {
                        subRow.extraText.setText(info.value2);
                    }
                }
                subRow.keyText.setTextColor(textColor);
            }
            subRow.extraText.setTextColor(Color.parseColor("#007AFF"));
            setTextSizeSp(subRow.keyText, 11);
            setTextSizeSp(subRow.valueText, 11);
            setTextSizeSp(subRow.extraText, 11);
            bsLayout.addView(vItem2);
        }
        scrollToBottom();
    }

    /**
     * Sizes are applied in dp units, so they do not follow the system font scale.
     */
    private void setTextSizeSp(TextView textView, int size) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (size));
    }

    /**
     * Posts a StickyNavEvent only when the scroll offset crosses the header height, with
     * stickyNavShown holding the last state. With a 300 px header: 280 to 320 posts true, 320 to
     * 330 posts nothing, 330 to 290 posts false.
     */
    private StickyNavLayoutViewpager.OnStickStateChangeListener stickyListener
            = new StickyNavLayoutViewpager.OnStickStateChangeListener() {
        @Override
        public void onScrolled(int offset) {
            boolean isStickyTop = offset > headerLayout.getHeight();
            if (stickyNavShown) {
                if (offset <= headerLayout.getHeight()) {
                    stickyNavShown = false;
                    EventBus.getDefault().post(new StickyNavEvent(isStickyTop));
                }
            } else {
                if (offset > headerLayout.getHeight()) {
                    stickyNavShown = true;
                    EventBus.getDefault().post(new StickyNavEvent(isStickyTop));
                }
            }
        }

        @Override
        public void onOffset(float offset) {

        }

        @Override
        public void onStickChanged(boolean stickyTop) {
        }
    };

    /**
     * Puts the chosen period's label on the More button, closes the list and loads that period's
     * bars.
     */
    private AdapterView.OnItemClickListener klineItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            moreRadio.setText(((KlineSetingInfor) klineAdapter.getItem(position)).name);
            dismissPopup();
            switchKline(((KlineSetingInfor) klineAdapter.getItem(position)).period,
                    ((KlineSetingInfor) klineAdapter.getItem(position)).periodPositon);
        }
    };

    /**
     * When msg.what is 100, arg1 picks the reply: 14 details, 33 trend, 53 saved self-selected
     * list, 213 split-order acknowledgement, 0 single-order success, 252 risk fields, and 212 or
     * 26 maximum quantity. Other values are ignored.
     */
    @Override
    public void handleMessage(Message msg) {
        Logger.logInfo(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        if (msg.what == 100) {
            if (msg.arg1 == 14) {
                Object obj = msg.obj;
                if (obj instanceof QQDetailList) {
                    QQDetailList qqDetailList = (QQDetailList) obj;
                    // Details for other page ids are ignored so this page's list is not
                    // overwritten.
                    if (qqDetailList.pagerId == klinePagerId) {
                        handleQqDetails(qqDetailList.qqDetails);
                    }
                }
            } else if (msg.arg1 == 33) {
                Object obj = msg.obj;
                if (obj instanceof TrendData) {
                    TrendData trendData = (TrendData) obj;
                    if (trendData.pageId == klinePagerId) {
                        // The board and auction-time checks read the main quote, so stockInfo must
                        // have arrived before the trend reply.
                        boolean isKcbOrCybStock = StockInfoUtils.isKcbOrCybGgStock(stockInfo.market, stockInfo.zqlb);
                        boolean isKcbTradeTime = TradeTimeUtils.isAuctionTime(stockInfo.hqtime, stockInfo.kcbStatus);
                        boolean isCybTradeTime = TradeTimeUtils.isAuctionTime(stockInfo.hqtime, stockInfo.cybStatus);
                        this.trendData = trendData;
                        // With the extra segment enabled the chart is sized for 266 minutes, and
                        // during the board's auction time forceTrend is set and the segment
                        // requested; otherwise the chart uses 241 minutes.
                        if (isKcbOrCybStock && QlMobileApp.getInstance().isShowPHFS) {
                            stockInfo.minuteCount = 266;
                            trendLayout.setRealStock(stockInfo);
                            setTrendView(trendData);
                            if (StockInfoUtils.isKcbGgStock(stockInfo.market, stockInfo.zqlb) ? isKcbTradeTime : isCybTradeTime) {
                                forceTrend = true;
                                requestTrendByMarket(stockInfo);
                            }
                        } else {
                            stockInfo.minuteCount = 241;
                            trendLayout.setRealStock(stockInfo);
                            setTrendView(trendData);
                        }
                    }
                }
            } else if (msg.arg1 == 53) {
                AppSession.spUtils.putString("zx_data", new Gson().toJson(AppSession.mZxStockInfos));
                refreshSelfStatus();
            } else if (msg.arg1 == 213) {
                // Each acknowledgement counts down; only the last one restores the default
                // quantity and shows the order number.
                orderPieces--;
                if (orderPieces == 0) {
                    refreshInputHint();
                    Object obj = msg.obj;
                    if (obj instanceof String) {
                        showAlert("委托已发送", String.format("委托编号:%s", obj), true);
                    }
                }
            } else if (msg.arg1 == 0) {
                Object obj = msg.obj;
                // Field 193 of the response is shown as the order number.
                QueryResponse response = (QueryResponse) obj;
                String orderSerial = response.getString(193);
                showAlert("委托成功", String.format("委托编号:%s", orderSerial), true);
            } else if (msg.arg1 == 252) {
                Object obj = msg.obj;
                if (obj instanceof HqPacket) {
                    HqPacket responseData = (HqPacket) obj;
                    parseRiskFields(responseData);
                }
            } else if (msg.arg1 == 212) {
                Object obj = msg.obj;
                // Replies 212 and 26 are handled the same way: page id 21 fills the buy label and
                // 22 the sell label, matching fillFastOrderNums.
                if (obj instanceof MustNumBean) {
                    MustNumBean bean = (MustNumBean) obj;
                    if (bean.mPageId == 21) {
                        Logger.logDebug(TAG, "买开:" + bean.num);
                        buyNumTv.setText(bean.num);

                    } else if (bean.mPageId == 22) {
                        Logger.logDebug(TAG, "卖开:" + bean.num);
                        sellNumTv.setText(bean.num);
                    }
                }
            } else if (msg.arg1 == 26) {
                Object obj = msg.obj;
                if (obj instanceof MustNumBean) {
                    MustNumBean bean = (MustNumBean) obj;
                    if (bean.mPageId == 21) {
                        Logger.logDebug(TAG, "买开:" + bean.num);
                        buyNumTv.setText(bean.num);
                    } else if (bean.mPageId == 22) {
                        Logger.logDebug(TAG, "卖开:" + bean.num);
                        sellNumTv.setText(bean.num);
                    }
                }
            }
        }
    }

    /**
     * News for the stored instrument, using query type 2.
     */
    @Override
    public NewsQuery getNewsQuery() {
        ZxStockInfo zxStockInfo = getZxStockInfo();
        if (zxStockInfo == null) return null;
        NewsQuery query = new NewsQuery();
        query.market = zxStockInfo.market;
        query.code = zxStockInfo.zqdm;
        query.type = 2;
        return query;
    }

    /**
     * Any SdkMarker event closes the fast-trade panel.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SdkMarker stockHolder) {
        if (stockHolder != null) {
            setFastTradePanel(false);
        }
    }

    /**
     * Sticky, so a refresh posted earlier still triggers the contract-information query once a
     * type 10 user is logged in.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(TradeRefreshEvent maxAmount) {
        if (maxAmount != null && AppSession.isTradeLogin && orderType == 10) {
            queryQqMaxAmount();
        }
    }

    /**
     * Indexes 0 to 4 check the matching tab, 5 selects More with the period named in klineName, 6
     * opens the settings tab, and anything else falls back to the first tab. A label outside the
     * four periods is shown on the button without switching the chart.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrendKlinePageEvent event) {
        if (event != null) {
            int defaultTab = event.subIndex;
            if (defaultTab == 0) {
                tab1.setChecked(true);
            } else if (defaultTab == 1) {
                tab2.setChecked(true);
            } else if (defaultTab == 2) {
                tab3.setChecked(true);
            } else if (defaultTab == 3) {
                tab4.setChecked(true);
            } else if (defaultTab == 4) {
                tab5.setChecked(true);
            } else if (defaultTab == 5) {
                if (!StringUtils.isEmpty(event.klineName)) {
                    moreRadio.setText(event.klineName);
                    if (event.klineName.equals("5分钟")) {
                        switchKline(4, 0);
                    } else if (event.klineName.equals("15分钟")) {
                        switchKline(6, 1);
                    } else if (event.klineName.equals("30分钟")) {
                        switchKline(7, 2);
                    } else if (event.klineName.equals("60分钟")) {
                        switchKline(5, 3);
                    }
                } else {
                    moreRadio.setText("更多");
                }
                moreRadio.setChecked(true);
            } else if (defaultTab == 6) {
                settingRadio.setChecked(true);
            } else {
                tab1.setChecked(true);
            }
        }
    }

    /**
     * App events of type 4 rerun onResume while the fragment is visible.
     */
    @Override
    public void onAppEvent(AppEvent event) {
        super.onAppEvent(event);
        if (!isHidden() && event.getType() == 4) {
            onResume();
        }
    }

    private RadioGroup tabGroup;//底部导航按钮组
    private RadioButton tab1;
    private RadioButton tab2;
    private RadioButton tab3;
    private RadioButton tab4;
    private RadioButton tab5;
    private RadioButton moreRadio;
    private RadioButton settingRadio;
    private String contractType;
    private ImageView cursor;
    private int tabWidth;
    private int cursorOffset;
    /**
     * Index of the tab the cursor sits on; it starts from the "select_page" argument and the tab
     * listener uses it as the animation start.
     */
    private int selectedTab = 0;

    private int textColor;
    private StockSubIndicator subIndicator;
    private ViewPagerFixed viewPager;
    private ArrayList<Fragment> klineFragments;
    private LinearLayout rightLayout;
    private EditText handEdit;
    private TextView subSelfTv;
    private QlgStockHeadView headView = null;
    private QlgStockKCBHeadView kcbHeadView = null;
    private TrendLayout trendLayout;
    private ImageView arrowImage;

    /**
     * True after the last StickyNavEvent reported the header scrolled past; stickyListener posts
     * again only when this changes.
     */
    private boolean stickyNavShown;
    private LinearLayout headerLayout;
    private TrendDetailAdapter listAdapter;
    private MyListview detailList;
    private LinearLayout trendContainer;
    private LinearLayout rightPanel;
    private LinearLayout bsLayout;
    private CheckBox timeCheckBox;
    private TextView allPageBtn;
    /**
     * Package-visible so updateHeadView can keep the arrow hidden while this menu is showing.
     */
    StockDishPopup priceMenu;
    private StickyNavLayoutViewpager stickyLayout;
    private KLineFrameLayout klineLayout;
    private LinearLayout lineIndexLayout;
    private TextView indexName;
    private TextView indexNow;
    private TextView indexZf;
    private Button fastBuyBtn;
    private Button fastSellBtn;
    private TextView orderBtn;
    private TextView addSelfTv;
    private View view1;
    private View view2;
    private LinearLayout fastTradeLayout;
    private TextView closeBtn;
    private LinearLayout priceDelLayout;
    private TextView delUnitTv;
    private EditText priceEdit;
    private LinearLayout priceAddLayout;
    private TextView addUnitTv;
    private LinearLayout handDelLayout;
    private TextView handDelUnitTv;
    private LinearLayout handAddLayout;
    private TextView handAddUnitTv;
    private LinearLayout buyNumLayout;
    private TextView buyNumTv;
    private LinearLayout sellNumLayout;
    private TextView sellNumTv;
    private LinearLayout upPriceLayout;
    private TextView upPriceTv;
    private LinearLayout downPriceLayout;
    private TextView downPriceTv;
    private Button buyBtn;
    private Button sellBtn;
}
