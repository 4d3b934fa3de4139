/*
 * Drives an options order-entry screen: it shows the selected contract's quote and ten-level order
 * book, lets the user pick a contract, a price mode or a typed price, and a quantity, and sends
 * buy or sell, open or close orders through OrderPresenter, with four bottom tabs hosting position
 * and query fragments. onFirstUserVisible creates the presenter, restores defaults and the saved
 * contract and starts quoting; the presenter then calls back refreshStock, showCount,
 * showMoneyInfo, showContractInfo and onSubmitSuccess. The text of priceView is the source of
 * price state: priceTextWatcher turns each change into priceModeIndex, priceType, fokFlag and the
 * buy, sell and close price labels. An order runs from a button through checkHandCount,
 * checkRiskAndOrder, prepareOrder and the confirm dialog into submitOrder, which may split it into
 * several placeOrder calls whose replies are counted down in onSubmitSuccess.
 */
package app.order.entry;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import app.options.core.net.HqPacket;
import app.options.ui.OptionQueryFragment;
import app.options.ui.OptionChildFragment;
import app.order.presenter.OrderPresenter;
import app.order.event.PositionEvent;
import app.order.view.OrderView;

import com.google.gson.Gson;
import com.lczq.qqb.fz.R;
import com.sellalia.common.adapter.BaseListAdapter;
import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.common.app.AppEvent;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.FiveDisc;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.QuMaxAmount;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.common.bean.TMenu;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.view.EntrustConfirmDialog;
import com.sellalia.common.view.PriceKeyboardPopup;
import com.sellalia.common.view.QueryKeyboardPopup;
import com.sellalia.options.activity.ChooseContractActivity;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.StringSplitUtils;
import com.sellalia.utils.Logger;
import com.sellalia.utils.NumberFormatter;

import base.app.ui.common.theme.ThemeManager;
import base.lib.core.util.text.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements OrderView so that the presenter built in onFirstUserVisible can push quotes,
 * quantities, fund figures and order results back; the handlers that call presenter depend on that
 * method having run first.
 */
public class OrderEntryFragment extends BaseTradeFragment implements OrderView {
    private static final String TAG = OrderEntryFragment.class.getSimpleName();
    /**
     * Quantity in lots, parsed from handEdit by checkHandCount or the +/- buttons; submitOrder and
     * prepareOrder read this field, so it holds the typed value only after one of those has parsed
     * it.
     */
    private int handCount = 1;
    private OrderPresenter presenter;
    private LinearLayout topLayout;
    private FrameLayout controlLayout;
    private CheckBox coveredCheckBox;
    private ListView fiveListView;
    private LinearLayout addPriceLayout, delPriceLayout;
    private BaseListAdapter<FiveDisc> fiveAdapter;
    private List<FiveDisc> fiveDiscList = new ArrayList<>();
    private LinearLayout codeTableLayout;
    private LinearLayout operLayout;
    private RadioGroup tabGroup;
    /**
     * Price string sent as wtPrice. The text watcher and the step buttons write it, but
     * prepareOrder overwrites it with the displayed buy or sell label, and that is the value
     * submitOrder sends.
     */
    private String entrustPrice = "";
    /**
     * Mirrors the price field: either a mode label such as the opponent-price text (possibly with
     * a trailing F) or a numeric string. prepareOrder shows a non-numeric value as the price type,
     * and priceStepListener only steps numeric values.
     */
    private String priceMode = "";
    /**
     * True when the price field holds one of the four book-based labels or a number; it decides
     * whether the FOK box is visible and whether toggling it has any effect.
     */
    private boolean priceSpecial = false;
    private ImageView cursorView;
    private int cursorOffset = 0;
    /**
     * Cursor width in dp; initCursor converts it to pixels to centre the cursor under a tab.
     */
    private int cursorWidth = 60;
    /**
     * Index of the tab fragment currently shown; -1 until the first selection, so
     * TabChangeListener knows there is nothing to hide.
     */
    private int currentTab = -1;
    private int selectedTab;
    /**
     * Pixel width of one tab, set in initCursor; the cursor animation moves in multiples of it.
     * The local variable of the same name in onFirstUserVisible holds the tab count instead.
     */
    private int tabWidth = 0;
    /**
     * Tab order: positions, cancel, entrusts, trades. The index is also the RadioButton id and the
     * index into tabFragments.
     */
    private String[] tabTitles = {"持仓", "撤单", "委托", "成交"};

    // 股票代码名称
    private String stockName = "";
    private String stockCode = "";
    // 1:买入 2:卖出
    public int orderType = 1;
    // 1:开仓 2:平仓
    private int openCloseFlag = 1;
    // 行情市场:18/19
    public int marketCode = 18;
    // 交易市场:1/2
    private int marketType = 0;
    /**
     * Shareholder account for the current trade market, looked up from the logged-in account;
     * while it is empty getQuMaxAmount skips the quantity query.
     */
    private String shareholderAccount = "";
    private boolean coveredFlag = false;
    /**
     * Covered flag of the loaded position (1 means covered); loadPosition resets it to 0 each
     * time, and close orders and the close-key label read it.
     */
    private int positionBdFlag = 0;
    /**
     * 价格类别:1 对手价；2 挂单价；3 涨停价；4 跌停价；6 市价转限；7 市价IOC；8 市价FOK；
     * 20 对方最优价；21 本方最优价；22 即时成交剩余撤销；23 五档即成剩撤；24 全额成交或撤销
     */
    private int priceType = 1;
    /**
     * fok标志 1：FOK 0：普通
     */
    private int fokFlag = 0;
    /**
     * 对手价：0
     * 挂单价：1
     * 涨停板:2
     * 跌停板:3
     * 最新价:4
     */
    private int priceModeIndex = 0;
    // 是否输入了数值价格
    private boolean fokManual = false;


    // 0.无仓位，3.买入平仓，4.卖出平仓
    public int positionMode = 0;
    /**
     * Open (true) or close mode of the traditional two-button layout; it picks order types 1/2 or
     * 3/4.
     */
    private boolean kcMode = true;
    // 当前合约类型
    private String contractType;
    /**
     * Unit margin text from the contract packet, shown in the confirm dialog for uncovered
     * sell-open orders.
     */
    private String guaranteeText = "";
    /**
     * Latest full quote from refreshStock; the text watcher, the price keyboard and the step
     * buttons read book prices and priceTimes from it and fall back to placeholders or return
     * while it is null.
     */
    private StockInfo currentStock;
    /**
     * Copy of the level-one prices, limits and scale of the last quote. The price +/- buttons
     * change its best bid and ask in raw units, so stepping never touches currentStock.
     */
    private StockInfo lastStockInfo;
    // 参考价
    private double referencePrice;
    // 停牌标志
    private int tzFlag;
    // 到期日期
    private String expireDate;
    // 最新价、涨停价、跌停价
    private StockItemData nowPriceData, upPriceData, downPriceData;
    // 持仓量
    private String positionVolume;
    // 保证金
    private String depositText;
    /**
     * Menu whose entries carry a 'yesterday' value per code; getRiskWarning finds menuCode here
     * and compares that value with the reference price.
     */
    private TMenu tMenu;
    /**
     * Code from column 28 of the contract packet, matched against tMenu entries.
     */
    private String menuCode;
    private TextView titleView, nowPriceView, priceView, handAddView, handDelView, addUnitView, delUnitView, changeRateView;
    // 价格与可开数量文本
    private TextView buyPriceView, sellPriceView, positionPriceView, buyNumView, sellNumView;
    // 资金信息
    private TextView totalAssetView, availableFundView, frozenFundView;
    /**
     * Ordered as total asset, available fund, frozen fund; showMoneyInfo fills them by index, so
     * this order must match the presenter's list.
     */
    private List<TextView> totalTextViews = new ArrayList<>();
    // 涨停价、跌停价文本
    private TextView priceUpView, priceDownView;
    // 名称标签的文本
    private TextView buyNameView, coverNameView, positionNameView;
    private EditText handEdit;
    private ImageView searchView;
    private CheckBox fokCheckBox;
    private Button kcButton, pcButton;
    private LinearLayout order1Layout, order2Layout, order3Layout;
    private Button traditionalBuyButton, traditionalSellButton;
    private LinearLayout threeKeyLayout, traditionalLayout;
    /**
     * Which max-quantity answer showCount expects next: true for buy-open, false for sell-open.
     * showCount sets it to false after the buy answer, and getQuMaxAmount also writes it.
     */
    private boolean isBuyQuery = true;
    /**
     * When false, the next loadDefaultPrice call only sets it back to true and returns without
     * loading anything; it starts true so the defaults load.
     */
    private boolean skipDefaultPrice = true;
    /**
     * Coordinates of the gesture on the query area, kept between ACTION_DOWN and ACTION_UP.
     */
    private float touchDownY, touchDownX, touchMoveY;
    /**
     * Child fragments in tab order, built once in initTabFragments and added to the container on
     * first selection by TabChangeListener.
     */
    private List<BaseFragment> tabFragments = new ArrayList<>();
    // 待返回的委托笔数
    private int pendingOrderCount = 1;
    /**
     * Lots per sub-order when split ordering is enabled; loadDefaultPrice reads it from settings
     * and caps it at 10.
     */
    private int splitSize = 10;
    /**
     * True for price types 6, 7 and 8, which are always sent as one order.
     */
    private boolean immediateOrder = false;
    private boolean riskRemind = true; // 是否需要风险提醒
    // 合约代码
    public TextView contractView;
    /**
     * Created on the first tap of the contract view and reused; dismissed when a code is picked
     * from the list.
     */
    private QueryKeyboardPopup contractPopup = null;
    private ListView codeListView;
    private BaseListAdapter<StockInfo> codeAdapter = null;

    /**
     * Runs on the main thread for position events. Type 1 comes from a click in the holdings list
     * and switches the screen to that contract: trade market 1 maps to quote market 18 and any
     * other value to 19, the quote is resubscribed and the covered box cleared. Any other type
     * only reloads the position state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PositionEvent positionEvent) {
        PositionInfo info = positionEvent.position;
        if (info == null) return;
        if (positionEvent.type == 1) {
            Logger.logInfo(TAG, "onClickPosition--->合约名称:" + positionEvent.position.hyName + "hydm:" + positionEvent.position.hydm);
            // 持仓列表click 事件
            titleView.setText(positionEvent.position.hyName);
            contractView.setText(positionEvent.position.hydm);
            marketType = positionEvent.position.tradeMarket;
            marketCode = marketType == 1 ? 18 : 19;
            // The shareholder account depends on the trade market, so it is looked up again
            // whenever the market changes.
            shareholderAccount = app.qqAccountInfo.getAccount(marketType);
            Logger.logDebug(TAG, "交易市场:" + marketType + " 股东账号:" + shareholderAccount);
            presenter.subscribeQuote(marketCode, positionEvent.position.hydm);
            loadPosition(positionEvent.position);
            coveredCheckBox.setChecked(false);
        } else {
            loadPosition(info);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_order_qq;
    }

    @Override
    public void onPause() {
        // Stops the quote push and clears the shared dishPrice, so loadDefaultPrice will not show
        // that price again after the page returns.
        super.onPause();
        // 页面离开 停止推送请求
        presenter.stopQuote();
        app.dishPrice = "";
    }

    /**
     * 检查手数:
     * true 填写正确
     */
    private boolean checkHandCount() {
        // Parses the quantity into handCount. Empty text shows a prompt; text that parseInt
        // rejects, such as '1.5' or a value above Integer.MAX_VALUE, returns false without a
        // message.
        String handText = handEdit.getText().toString().trim();
        if (TextUtils.isEmpty(handText)) {
            showToast("请输入手数");
            return false;
        }
        try {
            handCount = Integer.parseInt(handText);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Returns the first warning that applies, checked in order: moneyness, expiry, suspension; an
     * empty string means no warning. For a call (contractType 'C') it warns when changeRate(qs,
     * referencePrice) is -10 or less, e.g. qs 2.5 and reference 3.0 give -16.7; for any other type
     * it warns when changeRate(referencePrice, qs) is 10 or more.
     */
    private String getRiskWarning() {
        double qs = 0.00;
        // qs stays 0 when no entry matches menuCode. For a call with a non-zero reference price
        // changeRate then gives -100 and the moneyness warning fires; for a put the zero divisor
        // makes changeRate return 0.
        for (TypeTmenu type : tMenu.menuList) {
            if (TextUtils.equals(type.code, menuCode)) {
                qs = type.yesterday;
                break;
            }
        }
        // 虚实度
        if (TextUtils.equals(contractType, "C")) {
            Logger.logInfo("认购虚实度==" + changeRate(qs, referencePrice));
            if (changeRate(qs, referencePrice) <= -10) {
                return context.getResources().getString(R.string.order_risk_xs);
            }
        } else {
            Logger.logInfo("认沽虚实度==" + changeRate(referencePrice, qs));
            if (changeRate(referencePrice, qs) >= 10) {
                return context.getResources().getString(R.string.order_risk_xs);
            }
        }
        // 到期日 期权到期日提醒
        if (!TextUtils.isEmpty(expireDate)) {
            // Both dates are parsed as yyyyMMdd dates and the days between them counted; an
            // unparsable value counts as 0. Any difference of 5 or less warns, including negative
            // ones; exactly 0 gets the same-day text.
            int days = DateUtils.daysBetween(expireDate, DateUtils.getCurrentDate());
            if (days <= 5) {
                if (days == 0) {
                    return context.getResources().getString(R.string.order_risk_today_dq);
                } else {
                    return String.format(context.getResources().getString(R.string.order_risk_dq), days);
                }
            }
        }
        // 停牌
        if (tzFlag != 0) {
            return context.getResources().getString(R.string.order_risk_tz);
        }
        return "";
    }

    /**
     * 合约列表相关
     */
    private void initCodeList() {
        // Sets up the search-result list that replaces the operation area while a code query has
        // results; each row shows code, name and numeric market.
        operLayout = rootView.findViewById(R.id.ll_oper);
        codeTableLayout = rootView.findViewById(R.id.ll_code_table);
        codeListView = rootView.findViewById(R.id.lv_code);
        codeAdapter = new BaseListAdapter<StockInfo>(context, R.layout.ql_item_listview_code) {
            @Override
            protected void convert(ViewHolder helper, StockInfo item) {
                helper.setText(R.id.tv_code, item.zqdm);
                helper.setText(R.id.tv_name, item.zqmc);
                helper.setText(R.id.tv_market, String.valueOf(item.market));
            }
        };
        codeListView.setAdapter(codeAdapter);
        codeListView.setOnItemClickListener(codeItemClickListener);
    }

    private void initFiveDisc() {
        // Ten placeholder rows, asks 5 down to asks 1 then bids 1 to 5, so the book shows dashes
        // before the first quote; refreshFiveDisc rebuilds the list in the same order.
        fiveDiscList.add(new FiveDisc("卖5", null, ""));
        fiveDiscList.add(new FiveDisc("卖4", null, ""));
        fiveDiscList.add(new FiveDisc("卖3", null, ""));
        fiveDiscList.add(new FiveDisc("卖2", null, ""));
        fiveDiscList.add(new FiveDisc("卖1", null, ""));
        fiveDiscList.add(new FiveDisc("买1", null, ""));
        fiveDiscList.add(new FiveDisc("买2", null, ""));
        fiveDiscList.add(new FiveDisc("买3", null, ""));
        fiveDiscList.add(new FiveDisc("买4", null, ""));
        fiveDiscList.add(new FiveDisc("买5", null, ""));
        fiveAdapter = new BaseListAdapter<FiveDisc>(context, R.layout.ql_item_listview_five_disc, fiveDiscList) {
            @Override
            protected void convert(ViewHolder helper, FiveDisc item) {
                helper.setText(R.id.tv_name, item.label);
                TextView priceV = (TextView) helper.getView(R.id.tv_price);
                priceV.setText(item.price == null ? "- - - -" : item.price.stockItem);
                // A row with no price yet shows the dash placeholder in the price-up colour.
                priceV.setTextColor(item.price == null ? OrderEntryFragment.this.getResources().getColor(R.color.ql_price_up) : item.price.colorId);
                helper.setText(R.id.tv_num, !TextUtils.isEmpty(item.volume) ? item.volume : "- - - -");
                View lineView = helper.getView(R.id.divider_line);
                // Only row 4, the lowest ask directly above the first bid, shows the divider
                // separating asks from bids.
                lineView.setVisibility(helper.getPosition() == 4 ? View.VISIBLE : View.GONE);
            }
        };
        fiveListView.setAdapter(fiveAdapter);
        fiveListView.setOnItemClickListener(fiveItemClickListener);
    }

    private void initTabFragments() {
        // Builds the four child fragments in the order of tabTitles; the two query fragments
        // differ only by query_child_type, 10 for entrusts and 12 for trades.
        HoldingFragment holdingFragment = new HoldingFragment();
        // 撤单
        OptionQueryFragment optionQueryFragment = new OptionQueryFragment();
        // 委托查询
        Bundle bundle1 = new Bundle();
        bundle1.putInt("query_child_type", 10);
        OptionChildFragment entrustQueryFragment = OptionChildFragment.newInstance(bundle1);
        // 成交查询
        Bundle bundle2 = new Bundle();
        bundle2.putInt("query_child_type", 12);
        OptionChildFragment tradeQueryFragment = OptionChildFragment.newInstance(bundle2);
        tabFragments.add(holdingFragment);
        tabFragments.add(optionQueryFragment);
        tabFragments.add(entrustQueryFragment);
        tabFragments.add(tradeQueryFragment);
    }

    /**
     * Builds one OrderBean from the fields prepareOrder set and sends it through the presenter.
     * Price types 6-8 always go as one order; otherwise, when the split setting is on, the
     * quantity is cut into chunks of splitSize and the same bean is sent for each chunk with only
     * wtNum changed. Example: handCount 23 with splitSize 10 gives 3 orders of 10, 10 and 3;
     * handCount 20 gives 2 orders of 10.
     */
    private void submitOrder() {
        showLoading("委托中，请稍后...");
        OrderBean orderBean = new OrderBean();
        AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
        orderBean.zjzh = basicInfo.ZJZH;
        orderBean.tradePwd = basicInfo.PassWord;
        orderBean.gdzh = shareholderAccount;
        orderBean.hydm = stockCode;
        orderBean.market = marketType;
        orderBean.kpcFlag = openCloseFlag;
        orderBean.mmlb = orderType;
        orderBean.wtPrice = entrustPrice;
        // Only the covered case assigns bdFlag here; otherwise the bean keeps whatever OrderBean
        // starts with.
        if (coveredFlag) orderBean.bdFlag = 1;
        orderBean.jglb = priceType;
        orderBean.fokFlag = fokFlag;

        // The immediate-order test is repeated here from the bean's price type, so submitOrder
        // does not depend on prepareOrder having computed it.
        if (orderBean.jglb == 6 || orderBean.jglb == 7 || orderBean.jglb == 8) {
            immediateOrder = true;
        } else {
            immediateOrder = false;
        }

        if (!immediateOrder && app.spUtils.getBoolean("dp_is_xj_divide", false)) {
            // Ceiling division: 23 / 10 gives 2, plus 1 for the remainder 3, so 3 orders.
            int amount = handCount % splitSize > 0 ? (handCount / splitSize) + 1 : (handCount / splitSize);
            pendingOrderCount = amount;
            for (int i = 1; i <= amount; i++) {
                orderBean.wtNum = splitSize;
                // 最后一笔为余数，整除时仍为整笔
                if (i == amount && handCount % orderBean.wtNum > 0) {
                    orderBean.wtNum = handCount % orderBean.wtNum;
                }
                presenter.placeOrder(orderBean);
            }
        } else {
            orderBean.wtNum = handCount;
            // An unsplit order expects exactly one reply.
            pendingOrderCount = 1;
            presenter.placeOrder(orderBean);
        }
    }

    /**
     * Restores the default price mode, quantity, split size and risk-reminder setting from
     * preferences. It runs from onFirstUserVisible and from every non-order quote refresh, so each
     * such refresh puts the price field and quantity back to the defaults. Each setText on
     * priceView fires priceTextWatcher, which recomputes priceMode, priceModeIndex, priceType and
     * fokFlag and queries the max quantity before the branches below run.
     */
    private void loadDefaultPrice() {
        Logger.logInfo(TAG, "---setDefaultPrice---");
        if (!skipDefaultPrice) {
            skipDefaultPrice = true;
            return;
        }
        priceMode = app.spUtils.getString("dp_name");
        // The opponent-price label is the fallback when no default mode is stored.
        if (TextUtils.isEmpty(priceMode)) priceMode = "对手价";
        priceView.setText(priceMode);
        // A non-empty dishPrice replaces the mode label in the field, and the watcher then treats
        // it like any typed price.
        if (!TextUtils.isEmpty(app.dishPrice)) {
            priceView.setText(app.dishPrice);
        }
        // By now priceMode holds the text the watcher last saw, so these branches only reassign
        // the index for the three exact labels; any other text keeps the index the watcher chose.
        if (TextUtils.equals(priceMode, "对手价")) priceModeIndex = 0;
        else if (TextUtils.equals(priceMode, "挂单价")) priceModeIndex = 1;
        else if (TextUtils.equals(priceMode, "最新价")) priceModeIndex = 4;
        // This local shadows the field; only the edit text changes here, and handCount is updated
        // later by checkHandCount.
        String handCount = app.spUtils.getString("dp_number");
        handEdit.setText(TextUtils.isEmpty(handCount) ? "1" : handCount);
        String divideNumber = app.spUtils.getString("dp_xj_divide_number_hushi");
        // A missing setting means 10 and larger values are capped, so '15' becomes 10 and '5'
        // stays 5; a non-numeric stored value makes parseInt throw NumberFormatException.
        splitSize = Integer.parseInt(TextUtils.isEmpty(divideNumber) ? "10" : divideNumber);
        if (splitSize >= 10) splitSize = 10;
        riskRemind = app.spUtils.getBoolean("is_risk_remind", true);
    }

    /**
     * Attaches listeners to the controls. The ones that call presenter only work once
     * onFirstUserVisible has created it.
     */
    private void bindListeners() {
        // 返回
        rootView.findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // tab切换
        tabGroup.setOnCheckedChangeListener(new TabChangeListener());
        // fragment 背景布局
        controlLayout = (FrameLayout) rootView.findViewById(R.id.fl_control);
        // Handles gestures over the query area. On release, a vertical move of at least 50 px
        // hides the top layout when upwards and shows it when downwards; a shorter move counts as
        // a tap and selects the tab whose quarter of the screen contains the release x. Returning
        // true consumes every event, so the frame keeps receiving the gesture.
        controlLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Logger.logInfo(TAG, "--------onTouch---------");
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 获取按下的点的X,Y坐标
                        touchDownX = event.getX();
                        touchDownY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        Logger.logInfo(TAG, "downY:" + touchDownY + " moveY:" + touchMoveY);
                        touchMoveY = event.getY();
                        if ((touchDownY - touchMoveY) >= 50) {
                            topLayout.setVisibility(View.GONE);
                        } else if ((touchMoveY - touchDownY) >= 50) {
                            topLayout.setVisibility(View.VISIBLE);
                        } else {
                            // The tab is chosen from the release x, which overwrites the down x.
                            // Example: screenWidth 1080 gives itemWidth 270, so x 600 selects tab
                            // 2.
                            touchDownX = event.getX();
                            Logger.logInfo(TAG, "downX:" + touchDownX + " screenW:" + screenWidth);
                            int itemWidth = screenWidth / 4;
                            int tab = 0;
                            if (touchDownX >= 0 && (touchDownX < itemWidth)) {
                                tab = 0;
                            } else if (touchDownX >= itemWidth && (touchDownX < itemWidth * 2)) {
                                tab = 1;
                            } else if (touchDownX >= itemWidth * 2 && (touchDownX < itemWidth * 3)) {
                                tab = 2;
                            } else {
                                // Any x at or past three quarters of the width, including a
                                // negative x that fails the first test, lands on tab 3.
                                tab = 3;
                            }
                            selectTab(tab);
                        }
                        break;
                }
                return true;
            }
        });
        // 代码
        contractView.setOnClickListener(contractClickListener);
        // Search and price field share backClickListener, which dispatches on the view id.
        searchView.setOnClickListener(backClickListener);
        priceView.setOnClickListener(backClickListener);
        // 委托
        order1Layout.setOnClickListener(orderLayoutListener);
        order2Layout.setOnClickListener(orderLayoutListener);
        order3Layout.setOnClickListener(orderLayoutListener);
        // 买入卖出
        traditionalBuyButton.setOnClickListener(tradeButtonListener);
        traditionalSellButton.setOnClickListener(tradeButtonListener);
        // 开仓平仓
        kcButton.setOnClickListener(tradeModeListener);
        pcButton.setOnClickListener(tradeModeListener);
        // 减加价格
        addPriceLayout.setOnClickListener(priceStepListener);
        delPriceLayout.setOnClickListener(priceStepListener);
        // 减加手数
        handAddView.setOnClickListener(handStepListener);
        handDelView.setOnClickListener(handStepListener);
        fokCheckBox.setOnCheckedChangeListener(fokCheckListener); // fok checkbox
        rootView.findViewById(R.id.ll_price_now).setOnClickListener(priceClickListener);// 最新价
        priceUpView.setOnClickListener(priceClickListener);// 涨停价
        priceDownView.setOnClickListener(priceClickListener);// 跌停价
        // Every change to the price text runs the price-mode logic in priceTextWatcher.
        priceView.addTextChangedListener(priceTextWatcher);
    }

    @Override
    public void initViews() {
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        topLayout = (LinearLayout) rootView.findViewById(R.id.ll_top);
        totalAssetView = (TextView) rootView.findViewById(R.id.tv_zzc);
        availableFundView = (TextView) rootView.findViewById(R.id.tv_kyzj);
        frozenFundView = (TextView) rootView.findViewById(R.id.tv_fxd);
        totalTextViews.add(totalAssetView);
        totalTextViews.add(availableFundView);
        totalTextViews.add(frozenFundView);
        contractView = (TextView) rootView.findViewById(R.id.tv_contract);
        searchView = (ImageView) rootView.findViewById(R.id.tbt_search);
        handEdit = (EditText) rootView.findViewById(R.id.et_hand);
        priceView = (TextView) rootView.findViewById(R.id.tv_price);
        addPriceLayout = (LinearLayout) rootView.findViewById(R.id.ll_price_add);
        delPriceLayout = (LinearLayout) rootView.findViewById(R.id.ll_price_del);
        handAddView = (TextView) rootView.findViewById(R.id.tv_hand_add);
        handDelView = (TextView) rootView.findViewById(R.id.tv_hand_del);
        delUnitView = (TextView) rootView.findViewById(R.id.tv_del_unit);
        addUnitView = (TextView) rootView.findViewById(R.id.tv_add_unit);
        nowPriceView = (TextView) rootView.findViewById(R.id.tv_price_now);
        changeRateView = (TextView) rootView.findViewById(R.id.tv_fd);
        buyNumView = (TextView) rootView.findViewById(R.id.tv_buy_num);
        sellNumView = (TextView) rootView.findViewById(R.id.tv_sell_num);
        fokCheckBox = (CheckBox) rootView.findViewById(R.id.cb_fok);
        fiveListView = (ListView) rootView.findViewById(R.id.lv_five);
        priceUpView = (TextView) rootView.findViewById(R.id.tv_price_up);
        priceDownView = (TextView) rootView.findViewById(R.id.tv_price_down);

        order1Layout = (LinearLayout) rootView.findViewById(R.id.ll_order1);
        order2Layout = (LinearLayout) rootView.findViewById(R.id.ll_order2);
        order3Layout = (LinearLayout) rootView.findViewById(R.id.ll_order3);
        threeKeyLayout = (LinearLayout) rootView.findViewById(R.id.ll_main_threekey);
        buyPriceView = (TextView) rootView.findViewById(R.id.tv_bPrice);
        buyNameView = (TextView) rootView.findViewById(R.id.tv_cName1);
        sellPriceView = (TextView) rootView.findViewById(R.id.tv_sPrice);
        coverNameView = (TextView) rootView.findViewById(R.id.tv_cName2);
        positionPriceView = (TextView) rootView.findViewById(R.id.tv_cPrice);
        positionNameView = (TextView) rootView.findViewById(R.id.tv_cName3);

        traditionalLayout = (LinearLayout) rootView.findViewById(R.id.ll_main_traditional);
        kcButton = (Button) rootView.findViewById(R.id.btn_kc);
        pcButton = (Button) rootView.findViewById(R.id.btn_pc);
        traditionalBuyButton = (Button) rootView.findViewById(R.id.btn_traditional_buy);
        traditionalSellButton = (Button) rootView.findViewById(R.id.btn_traditional_sell);
        coveredCheckBox = rootView.findViewById(R.id.cb_covered);
        // The covered box gets its listener here rather than in bindListeners; unchecking it
        // resets the sell-open label.
        coveredCheckBox.setOnCheckedChangeListener(coveredCheckListener);
        tabGroup = (RadioGroup) rootView.findViewById(R.id.rl_tab);

        bindListeners();
        initCodeList();
    }

    @Override
    public void onFirstUserVisible() {
        Logger.logInfo(TAG, "onFirstUserVisible");
        presenter = new OrderPresenter(this);
        loadDefaultPrice();
        initFiveDisc();
        initTabFragments();
        ColorStateList colorStateList = ThemeManager.getInstance().getColorStateList(R.color.text_main_red_selector);
        // 选项卡初始化
        int tabWidth = tabTitles.length;
        for (int i = 0; i < tabWidth; i++) {
            RadioButton radioButton = new RadioButton(context);
            // Ids 0-3 double as indexes into tabFragments in TabChangeListener.
            radioButton.setId(i);
            radioButton.setButtonDrawable(android.R.color.transparent);
            radioButton.setGravity(Gravity.CENTER);
            radioButton.setText(tabTitles[i]);
            radioButton.setTextColor(colorStateList);
            radioButton.setTextSize(18);
            tabGroup.addView(radioButton, screenWidth / tabWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Prefers the in-memory menu; if it is empty, the JSON cached under 'txbj_menu' is parsed,
        // and if that yields null the empty in-memory menu is used.
        if (app.mTMenu.menuList.size() <= 0) {
            String tMenuJson = app.spUtils.getString("txbj_menu");
            tMenu = (new Gson()).fromJson(tMenuJson, TMenu.class);
            if (tMenu == null) tMenu = app.mTMenu;
        } else {
            tMenu = app.mTMenu;
        }
        // 游标
        initCursor();
        // Selecting tab 0 fires TabChangeListener; with currentTab still -1 the cursor slides in
        // from -tabWidth and the holdings fragment is added.
        selectTab(0);

        ZxStockInfo stockInfo = loadSavedStock();
        if (stockInfo != null) {
            stockName = stockInfo.name;
            stockCode = stockInfo.zqdm;
            marketCode = stockInfo.market;
            // Saved quote market 18 maps to trade market 1, any other value to 2.
            marketType = marketCode == 18 ? 1 : 2;
            contractType = stockInfo.hytype;
            shareholderAccount = app.qqAccountInfo.getAccount(marketType);

            titleView.setText(stockInfo.name);
            contractView.setText(stockInfo.zqdm);
        }

        // 处理行情
        presenter.startQuote();
        // 加载资金
        presenter.initAccount();
        // 订阅行情
        if (stockInfo != null) presenter.subscribeQuote(marketCode, stockCode);
    }

    @Override
    public void onUserVisible() {
        // Restarts the quote push that onPause stopped.
        Logger.logInfo(TAG, "onUserVisible");
        presenter.startQuote();
    }

    public ZxStockInfo loadSavedStock() {
        // Restores the contract stored as JSON under 'hyinfo'; returns null when nothing is
        // stored.
        String hyinfo = app.spUtils.getString("hyinfo");
        if (TextUtils.isEmpty(hyinfo)) return null;
        ZxStockInfo info = (new Gson()).fromJson(hyinfo, ZxStockInfo.class);
        return info;
    }

    /**
     * 显示代码表
     */
    @Override
    public void showHq11Info(List<StockInfo> info) {
        // Swaps the operation area for the code list while search results exist; a null or empty
        // result brings the operation area back.
        if (info == null || info.size() == 0) {
            codeTableLayout.setVisibility(View.GONE);
            operLayout.setVisibility(View.VISIBLE);
        } else {
            Logger.logInfo(TAG, "showHq11Info--->size:" + info.size());
            codeTableLayout.setVisibility(View.VISIBLE);
            operLayout.setVisibility(View.GONE);
            codeAdapter.setData(info);
        }
    }

    @Override
    public void showCount(String value) {
        if (isBuyQuery) {
            Logger.logDebug(TAG, "买开:" + value);
            buyNumView.setText("买开:" + value);
            // 查询可卖开数量
            presenter.requestMaxAmount(false);
            isBuyQuery = false;
        } else {
            Logger.logDebug(TAG, "卖开:" + value);
            sellNumView.setText("卖开:" + value);
        }
    }

    @Override
    public void showMoneyInfo(List<String> strings) {
        Logger.logInfo(TAG, "---showMoneyInfo---");
        int index = 0;
        for (TextView textView : totalTextViews) {
            Logger.logInfo(TAG, strings.get(index));
            textView.setText(strings.get(index));
            index++;
        }
    }

    /**
     * Takes contract, account, covered flag, held volume and margin from the position only when it
     * has holdings; otherwise it keeps the current contract and just clears positionBdFlag. It
     * then relabels the order keys, resets the covered box for the contract type and subscribes
     * account data.
     */
    private void loadPosition(PositionInfo info) {
        Logger.logInfo(TAG, "加载仓位信息--->loadPositionsInfo");
        positionBdFlag = 0;
        if (info.isHasPosition) {
            stockName = info.hyName;
            stockCode = info.hydm;
            marketType = info.tradeMarket;
            shareholderAccount = info.gdzh;
            contractType = info.hyType;
            positionBdFlag = info.bdFlag;
            positionVolume = info.sjcc;
            depositText = info.bzj;
        }
        Logger.logDebug(TAG, "----开始加载仓位信息-----" + info.hyType);
        // info.type 0 makes the close key a sell close (positionMode 4); any other type a buy
        // close (3).
        updatePositionButtons(info.isHasPosition, info.type);
        updateCoveredCheck(contractType);
        presenter.subscribeAccount(marketType, stockCode, shareholderAccount);
    }

    @Override
    public void onSubmitSuccess(String msg) {
        hideLoading();
        pendingOrderCount--;
        if (pendingOrderCount == 0) {
            saveZxStock();
            showToast("委托成功");
        }
        // 刷新当前 Tab
        selectTab(currentTab);
    }

    @Override
    public void refreshStock(boolean orderMode, StockInfo stockInfo) {
        lastStockInfo = new StockInfo();
        lastStockInfo.ZRJSJ = stockInfo.ZRJSJ;
        lastStockInfo.priceTimes = stockInfo.priceTimes;
        lastStockInfo.now = stockInfo.now;
        lastStockInfo.sellprice[0] = stockInfo.sellprice[0];
        lastStockInfo.buyprice[0] = stockInfo.buyprice[0];
        lastStockInfo.upprice = stockInfo.upprice;
        lastStockInfo.downprice = stockInfo.downprice;

        currentStock = stockInfo;
        if (orderMode) {
            refreshFiveDisc(stockInfo);
        } else {
            refreshQuote(stockInfo);
        }
    }

    @Override
    public void onEvent(AppEvent event) {
        if (event.getType() == 3 && event.getData() instanceof String
                && TextUtils.equals("DisconnectQQSucceed", (String) event.getData())
                && app.isTradeLogin && !isHidden() && userVisible) {
            Logger.logError("=====");
        }
    }

    @Override
    public void showContractInfo(HqPacket packet) {
        packet.moveToRow(0);
        if (TextUtils.isEmpty(packet.getString(27))) {
            referencePrice = 0.0;
        } else {
            referencePrice = Double.parseDouble(packet.getString(27));
        }
        tzFlag = packet.getInt(36);
        expireDate = packet.getString(41);
        menuCode = packet.getString(28);
        guaranteeText = packet.getString(42);
        Logger.logDebug(TAG, "单位保证金:" + guaranteeText);
    }

    @Override
    public void onRequestFailed(String msg) {
        hideLoading();
        showMessage(msg);
    }

    @Override
    public QuMaxAmount getQuMaxAmount(boolean isBuy) {
        Logger.logInfo(TAG, "getQuMaxAmount--->isBuy:" + isBuy + " gdzh:" + shareholderAccount);
        isBuyQuery = isBuy;
        String buyPrice = buyPriceView.getText().toString().trim();
        String sellPrice = sellPriceView.getText().toString().trim();
        if (TextUtils.isEmpty(shareholderAccount)) {
            buyNumView.setText("买开:");
            sellNumView.setText("卖开:");
            return null;
        }
        QuMaxAmount amount = new QuMaxAmount();
        AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
        amount.zjzh = basicInfo.ZJZH;
        amount.tradePwd = basicInfo.PassWord;
        amount.market = marketType;
        amount.jglb = priceType;
        amount.fokFlag = fokFlag;
        amount.bdFlag = coveredFlag ? 1 : 0;
        amount.gdzh = shareholderAccount;
        amount.hydm = stockCode;
        amount.mmlb = isBuy ? 1 : 2;
        amount.wtPrice = isBuy ? buyPrice : sellPrice;
        return amount;
    }

    private void saveZxStock() {
        // Appends the traded contract to the app's list and stores the whole list as JSON under
        // 'zx_data'; ordering the same contract twice appends it twice.
        ZxStockInfo stockInfo = new ZxStockInfo();
        stockInfo.zqdm = stockCode;
        // Quote markets 18 and 19 fit in a byte without change.
        stockInfo.market = (byte) marketCode;
        stockInfo.name = stockName;
        app.mZxStockInfos.add(stockInfo);
        String json = (new Gson()).toJson(app.mZxStockInfos);
        app.spUtils.putString("zx_data", json);
    }

    /**
     * Centres the cursor under the first tab, offset by half the gap between tab width and cursor
     * width in pixels. Example: a 1080 px screen gives tabWidth 270; if 60 dp is 180 px, the
     * offset is 45.
     */
    private void initCursor() {
        // 游标初始化
        cursorView = (ImageView) rootView.findViewById(R.id.cursor);
        tabWidth = screenWidth / tabTitles.length;
        cursorOffset = (int) ((tabWidth - DensityUtils.dpToPx(context, cursorWidth)) / 2.0F);
        Matrix matrix = new Matrix();
        matrix.postTranslate(cursorOffset, 0.0F);
        cursorView.setImageMatrix(matrix);
    }

    private String formatPriceText(String price) {
        // Empty text and the dash placeholder show as '0.000'; any other text, mode labels
        // included, passes through unchanged.
        return TextUtils.isEmpty(price) || TextUtils.equals(price, "- - - -") ? "0.000" : price;
    }

    /**
     * The argument is the contract type (loadPosition passes contractType); only 'C' enables the
     * covered box. It always unchecks the box, and if it was checked the listener resets the
     * sell-open label.
     */
    private void updateCoveredCheck(String marketType) {
        int textColor = ThemeManager.getInstance().getColor(R.color.ql_text_main);
        coveredCheckBox.setChecked(false);
        coveredCheckBox.setTextColor(TextUtils.equals(marketType, "C") ?
                textColor : getResources().getColor(R.color.text_gray));
        coveredCheckBox.setEnabled(TextUtils.equals(marketType, "C"));
    }

    /**
     * 刷新五档
     */
    private void refreshFiveDisc(StockInfo stockInfo) {
        if (getActivity() == null) return;
        if (stockInfo == null) {
            return;
        }
        int zrjsj = stockInfo.ZRJSJ;
        StockItemData buyPriceItem5 = StringSplitUtils.createPriceItem(context, stockInfo.buyprice[0], zrjsj,
                stockInfo.priceTimes, stockInfo.priceTimes);
        StockItemData buyPriceItem4 = StringSplitUtils.createPriceItem(context, stockInfo.buyprice[1], zrjsj,
                stockInfo.priceTimes, stockInfo.priceTimes);
        StockItemData buyPriceItem3 = StringSplitUtils.createPriceItem(context, stockInfo.buyprice[2], zrjsj,
                stockInfo.priceTimes, stockInfo.priceTimes);
        StockItemData buyPriceItem2 = StringSplitUtils.createPriceItem(context, stockInfo.buyprice[3], zrjsj,
                stockInfo.priceTimes, stockInfo.priceTimes);
        StockItemData buyPriceItem1 = StringSplitUtils.createPriceItem(context, stockInfo.buyprice[4], zrjsj,
                stockInfo.priceTimes, stockInfo.priceTimes);

        StockItemData sellPriceItem5 = StringSplitUtils.createPriceItem(context, stockInfo.sellprice[0], zrjsj,
                stockInfo.priceTimes, stockInfo.priceTimes);
        StockItemData sellPriceItem4 = StringSplitUtils.createPriceItem(context, stockInfo.sellprice[1], zrjsj,
                stockInfo.priceTimes, stockInfo.priceTimes);
        StockItemData sellPriceItem3 = StringSplitUtils.createPriceItem(context, stockInfo.sellprice[2], zrjsj,
                stockInfo.priceTimes, stockInfo.priceTimes);
        StockItemData sellPriceItem2 = StringSplitUtils.createPriceItem(context, stockInfo.sellprice[3], zrjsj,
                stockInfo.priceTimes, stockInfo.priceTimes);
        StockItemData sellPriceItem1 = StringSplitUtils.createPriceItem(context, stockInfo.sellprice[4], zrjsj,
                stockInfo.priceTimes, stockInfo.priceTimes);

        fiveDiscList.clear();
        // Volumes are shown in units of VOLUNIT through formatVolume.
        fiveDiscList.add(new FiveDisc("卖5", sellPriceItem1, formatVolume(stockInfo.sellvolume[4], stockInfo.VOLUNIT.shortValue())));
        fiveDiscList.add(new FiveDisc("卖4", sellPriceItem2, formatVolume(stockInfo.sellvolume[3], stockInfo.VOLUNIT.shortValue())));
        fiveDiscList.add(new FiveDisc("卖3", sellPriceItem3, formatVolume(stockInfo.sellvolume[2], stockInfo.VOLUNIT.shortValue())));
        fiveDiscList.add(new FiveDisc("卖2", sellPriceItem4, formatVolume(stockInfo.sellvolume[1], stockInfo.VOLUNIT.shortValue())));
        fiveDiscList.add(new FiveDisc("卖1", sellPriceItem5, formatVolume(stockInfo.sellvolume[0], stockInfo.VOLUNIT.shortValue())));
        fiveDiscList.add(new FiveDisc("买1", buyPriceItem5, formatVolume(stockInfo.buyvolume[0], stockInfo.VOLUNIT.shortValue())));
        fiveDiscList.add(new FiveDisc("买2", buyPriceItem4, formatVolume(stockInfo.buyvolume[1], stockInfo.VOLUNIT.shortValue())));
        fiveDiscList.add(new FiveDisc("买3", buyPriceItem3, formatVolume(stockInfo.buyvolume[2], stockInfo.VOLUNIT.shortValue())));
        fiveDiscList.add(new FiveDisc("买4", buyPriceItem2, formatVolume(stockInfo.buyvolume[3], stockInfo.VOLUNIT.shortValue())));
        fiveDiscList.add(new FiveDisc("买5", buyPriceItem1, formatVolume(stockInfo.buyvolume[4], stockInfo.VOLUNIT.shortValue())));
        fiveAdapter.setData(fiveDiscList);
        // 现价
        nowPriceData = StringSplitUtils.createStockItem(context, stockInfo.now, stockInfo.ZRJSJ, stockInfo.priceTimes, stockInfo.priceTimes);
        nowPriceView.setText(nowPriceData.stockItem);
        nowPriceView.setTextColor(nowPriceData.colorId);
        // 涨幅
        StockItemData changeRate = StringSplitUtils.createPercentItem(context, stockInfo.zf, 2, 2, true);
        changeRateView.setText(changeRate.stockItem + "%"); // 百分比
        changeRateView.setTextColor(changeRate.colorId);
        // 涨跌停价
        upPriceData = StringSplitUtils.createPriceItem(context, stockInfo.upprice, zrjsj, stockInfo.priceTimes, stockInfo.priceTimes);
        downPriceData = StringSplitUtils.createPriceItem(context, stockInfo.downprice, zrjsj, stockInfo.priceTimes, stockInfo.priceTimes);
        priceUpView.setText(String.format(getString(R.string.ql_sjwt_price_up), upPriceData.stockItem));
        priceDownView.setText(String.format(getString(R.string.ql_sjwt_price_down), downPriceData.stockItem));
    }

    /**
     * Integer division truncates: volume 1250 with unit 100 shows '12'. A unit of 0 shows the raw
     * volume.
     */
    private String formatVolume(long volume, short VOLUNIT) {
        if (VOLUNIT != 0) {
            return String.valueOf(volume / VOLUNIT);
        }
        return String.valueOf(volume);
    }

    /**
     * The 'entrust_btn_style' setting (default true) picks the three-key layout. There
     * positionMode comes from the position side, or is 0 with no holdings, and the close key reads
     * 'close covered' for covered positions; the traditional layout only redraws the open/close
     * buttons for kcMode.
     */
    private void updatePositionButtons(boolean isPosition, int type) {
        boolean entrust_btn_style = app.spUtils.getBoolean("entrust_btn_style", true);
        threeKeyLayout.setVisibility(entrust_btn_style ? View.VISIBLE : View.GONE);
        traditionalLayout.setVisibility(entrust_btn_style ? View.GONE : View.VISIBLE);
        if (entrust_btn_style) {
            if (isPosition) {
                if (type == 0) {
                    positionMode = 4;
                    positionNameView.setText(positionBdFlag == 1 ? "平备兑仓" : "卖平");
                } else {
                    positionMode = 3;
                    positionNameView.setText(positionBdFlag == 1 ? "平备兑仓" : "买平");
                }
            } else {
                positionMode = 0;
                positionNameView.setText("平仓");
                positionPriceView.setText("无仓位");
            }
            buyNameView.setText("买开");
            coverNameView.setText(coveredCheckBox.isChecked() ? "备兑开仓" : "卖开");
            // Redraws the price labels for the new positionMode; before the first quote
            // currentStock is null and nothing changes.
            refreshPrices(currentStock);
        } else {
            setKcPcState(kcMode);
        }
    }

    private void setKcPcState(boolean isKcMode) {
        // Exactly one of the two mode buttons is shown as selected, and the trade buttons are
        // relabelled to match.
        kcButton.setSelected(isKcMode);
        pcButton.setSelected(!isKcMode);
        traditionalBuyButton.setText(isKcMode ? "买入开仓" : "买入平仓");
        traditionalSellButton.setText(isKcMode ? "卖出开仓" : "卖出平仓");
    }

    /**
     * Checks the RadioButton at index, which fires TabChangeListener when it was not already
     * checked; getChildAt returns null for an index out of range, such as -1, so nothing happens
     * then.
     */
    private void selectTab(int index) {
        try {
            View view = tabGroup.getChildAt(index);
            if (view instanceof RadioButton) {
                RadioButton rb = (RadioButton) view;
                rb.setChecked(true);
            }
        } catch (Exception e) {
            Logger.logError(TAG, "changeIndex--->" + e.toString());
        }
    }

    /**
     * 刷新 行情
     */
    private void refreshQuote(StockInfo stockInfo) {
        // Refreshes everything for a non-order quote. loadDefaultPrice runs before refreshPrices
        // because its setText may change priceModeIndex through the watcher.
        if (getActivity() == null) return;
        if (stockInfo == null) return;
        // 加减价格单位
        String priceTick = NumberFormatter.formatPrice(1.0F, stockInfo.priceTimes, stockInfo.priceTimes);
        addUnitView.setText(priceTick);
        delUnitView.setText(priceTick);
        // 默认价格
        loadDefaultPrice();
        // 刷新五档
        refreshFiveDisc(stockInfo);
        // 刷新价格
        refreshPrices(stockInfo);
    }

    /**
     * Fills the buy-open, sell-open and close labels from the quote according to priceModeIndex;
     * -1 (typed number or market label) and any other out-of-range value return, so the watcher's
     * labels stay. Opponent price (0) buys at ask 1 and sells at bid 1; queue price (1) is the
     * reverse. A buy close (positionMode 3) uses the buy side and a sell close the sell side;
     * limit up, limit down and last price put one value on all labels.
     */
    private void refreshPrices(StockInfo stockInfo) {
        if (getActivity() == null) return;
        if (priceModeIndex < 0 || priceModeIndex > 4) return;
        if (stockInfo == null) return;
        int zrjsj = stockInfo.ZRJSJ;
        StockItemData priceSell1 = StringSplitUtils.createPriceItem(context, stockInfo.sellprice[0], zrjsj, stockInfo.priceTimes, stockInfo.priceTimes);
        StockItemData priceBuy1 = StringSplitUtils.createPriceItem(context, stockInfo.buyprice[0], zrjsj, stockInfo.priceTimes, stockInfo.priceTimes);
        StockItemData priceNow = StringSplitUtils.createPriceItem(context, stockInfo.now, zrjsj, stockInfo.priceTimes, stockInfo.priceTimes);
        String priceText;
        if (priceModeIndex == 0) {
            buyPriceView.setText(formatPriceText(priceSell1.stockItem));
            sellPriceView.setText(formatPriceText(priceBuy1.stockItem));
            if (positionMode == 0) positionPriceView.setText("无仓位");
            else {
                if (positionMode == 3) {
                    priceText = priceSell1.stockItem;
                } else {
                    priceText = priceBuy1.stockItem;
                }
                positionPriceView.setText(formatPriceText(priceText));
            }
        } else if (priceModeIndex == 1) {
            buyPriceView.setText(formatPriceText(priceBuy1.stockItem));
            sellPriceView.setText(formatPriceText(priceSell1.stockItem));
            if (positionMode == 0) positionPriceView.setText("无仓位");
            else {
                if (positionMode == 3) {
                    priceText = priceBuy1.stockItem;
                } else {
                    priceText = priceSell1.stockItem;
                }
                positionPriceView.setText(formatPriceText(priceText));
            }
        } else if (priceModeIndex == 2) {
            priceText = NumberFormatter.formatPrice(stockInfo.upprice, stockInfo.priceTimes, stockInfo.priceTimes);
            priceText = formatPriceText(priceText);
            buyPriceView.setText(priceText);
            sellPriceView.setText(priceText);
            if (positionMode == 0) {
                positionPriceView.setText("无仓位");
            } else {
                positionPriceView.setText(formatPriceText(priceText));
            }
        } else if (priceModeIndex == 3) {
            priceText = NumberFormatter.formatPrice(stockInfo.downprice, stockInfo.priceTimes, stockInfo.priceTimes);
            priceText = formatPriceText(priceText);
            buyPriceView.setText(priceText);
            sellPriceView.setText(priceText);
            if (positionMode == 0) {
                positionPriceView.setText("无仓位");
            } else {
                positionPriceView.setText(formatPriceText(priceText));
            }
        } else if (priceModeIndex == 4) {
            buyPriceView.setText(formatPriceText(priceNow.stockItem));
            sellPriceView.setText(formatPriceText(priceNow.stockItem));
            if (positionMode == 0) {
                positionPriceView.setText("无仓位");
            } else {
                positionPriceView.setText(formatPriceText(priceNow.stockItem));
            }
        }
    }

    private void adjustPrice(View view) {
        // Steps level-one bid and ask of lastStockInfo by one raw unit, clamped at 0 on the way
        // down, then redraws the labels from it. refreshStock replaces lastStockInfo on every
        // call, so a step lasts only until the next quote.
        if (lastStockInfo == null) return;
        if (view.getId() == R.id.ll_price_del) {
            lastStockInfo.sellprice[0]--;
            lastStockInfo.buyprice[0]--;
            if (lastStockInfo.sellprice[0] < 0) {
                lastStockInfo.sellprice[0] = 0;
            }
            if (lastStockInfo.buyprice[0] < 0) {
                lastStockInfo.buyprice[0] = 0;
            }
        } else if (view.getId() == R.id.ll_price_add) {
            lastStockInfo.sellprice[0]++;
            lastStockInfo.buyprice[0]++;
        }
        refreshPrices(lastStockInfo);
    }

    /**
     * Percent change of a against b, rounded to one decimal with HALF_UP (rounding mode 4); b of
     * 0, or a equal to b, gives 0. Example: a 3.3, b 3.0 computes 9.999999999999993, which rounds
     * to 10.0.
     */
    public double changeRate(double a, double b) {
        if (b != 0) {
            if (a == b) {
                return 0;
            }
            BigDecimal r = new BigDecimal((a - b) / b * 100.0000D);
            Logger.logInfo("a=" + a + ",---b=" + b);
            return r.setScale(1, 4).doubleValue();
        } else {
            return 0;
        }
    }

    /**
     * 五档行情item点击
     */
    private AdapterView.OnItemClickListener fiveItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (fiveDiscList != null && fiveDiscList.size() != 0) {
                FiveDisc bean = fiveDiscList.get(position);
                String priceStr = bean.price == null ? "- - - -" : bean.price.stockItem;
                priceView.setText(priceStr);
            }
        }
    };

    /**
     * Copies the last, limit-up or limit-down text into the price field; does nothing until the
     * first book refresh has created all three items.
     */
    private View.OnClickListener priceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vId = v.getId();
            if (nowPriceData == null || upPriceData == null || downPriceData == null) return;
            if (vId == R.id.ll_price_now) {
                priceView.setText(nowPriceData.stockItem);
            } else if (vId == R.id.tv_price_up) {
                priceView.setText(upPriceData.stockItem);
            } else if (vId == R.id.tv_price_down) {
                priceView.setText(downPriceData.stockItem);
            }
        }
    };

    /**
     * Treats the price field as the order price. After each change it resets the mode state and
     * classifies the text: the four book labels set priceModeIndex 0-3 and priceType 1-4 and take
     * their labels from currentStock; exact market-order labels only set priceType (6-8, 20-24);
     * numeric text is a limit price of type 1. It then updates the FOK box and the three price
     * labels and queries the buy-open quantity.
     */
    private TextWatcher priceTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Logger.logDebug(TAG, "onTextChanged s--->" + s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
            Logger.logDebug(TAG, "afterTextChanged s--->" + s.toString());
            String priceText = s.toString();
            String buy1Text;
            String sell1Text;
            String posT;
            fokManual = false;
            priceSpecial = false;
            // -1 means no book-based mode; refreshPrices then leaves the labels alone and
            // prepareOrder skips its second price line.
            priceModeIndex = -1;
            fokFlag = 0;
            entrustPrice = priceText;
            priceMode = priceText;
            // contains is used, so book labels with a trailing F still match.
            if (!StringUtils.isNumeric(s.toString())) {
                if (priceText.contains("对手价")) {
                    priceSpecial = true;
                    priceModeIndex = 0;
                    priceType = 1;
                    buy1Text = currentStock == null ? "- - - -" : NumberFormatter.formatPrice(currentStock.sellprice[0],
                            currentStock.priceTimes, currentStock.priceTimes);
                    sell1Text = currentStock == null ? "- - - -" : NumberFormatter.formatPrice(currentStock.buyprice[0],
                            currentStock.priceTimes, currentStock.priceTimes);

                    // A buy close (3) shows the buy label and a sell close (4) the sell label;
                    // with no position posT is the raw label, but the close label is set to the
                    // no-position text below anyway.
                    if (positionMode == 3) {
                        posT = buy1Text;
                    } else if (positionMode == 4) {
                        posT = sell1Text;
                    } else {
                        posT = priceText;
                    }
                } else if (priceText.contains("挂单价")) {
                    priceSpecial = true;
                    priceModeIndex = 1;
                    priceType = 2;
                    buy1Text = currentStock == null ? "- - - -" : NumberFormatter.formatPrice(currentStock.buyprice[0],
                            currentStock.priceTimes, currentStock.priceTimes);
                    sell1Text = currentStock == null ? "- - - -" : NumberFormatter.formatPrice(currentStock.sellprice[0],
                            currentStock.priceTimes, currentStock.priceTimes);

                    if (positionMode == 3) {
                        posT = buy1Text;
                    } else if (positionMode == 4) {
                        posT = sell1Text;
                    } else {
                        posT = priceText;
                    }
                } else if (priceText.contains("涨停价")) {
                    priceSpecial = true;
                    priceModeIndex = 2;
                    priceType = 3;
                    posT = sell1Text = buy1Text = currentStock == null ? "- - - -" : NumberFormatter.formatPrice(currentStock.upprice,
                            currentStock.priceTimes, currentStock.priceTimes);
                } else if (priceText.contains("跌停价")) {
                    priceSpecial = true;
                    priceModeIndex = 3;
                    priceType = 4;
                    posT = sell1Text = buy1Text = currentStock == null ? "- - - -" : NumberFormatter.formatPrice(currentStock
                            .downprice, currentStock.priceTimes, currentStock.priceTimes);
                } else {
                    posT = sell1Text = buy1Text = priceText;
                    if (TextUtils.equals(priceText, "市价转限")) {
                        priceType = 6;
                    } else if (TextUtils.equals(priceText, "市价FOK")) {
                        priceType = 8;
                    } else if (TextUtils.equals(priceText, "市价IOC")) {
                        priceType = 7;
                    } else if (TextUtils.equals(priceText, "对方最优价")) {
                        priceType = 20;
                    } else if (TextUtils.equals(priceText, "本方最优价")) {
                        priceType = 21;
                    } else if (TextUtils.equals(priceText, "即时成交剩余撤销")) {
                        priceType = 22;
                    } else if (TextUtils.equals(priceText, "五档即成剩撤")) {
                        priceType = 23;
                    } else if (TextUtils.equals(priceText, "全额成交或撤销")) {
                        priceType = 24;
                    }
                }
            } else {
                // A typed number keeps the FOK box visible and takes fokFlag from its current
                // state; fokManual keeps the label-based FOK handling below from changing the box.
                fokManual = true;
                priceSpecial = true;
                priceType = 1;
                if (fokCheckBox.isChecked()) {
                    fokFlag = 1;
                }
                sell1Text = buy1Text = posT = priceText;
            }
            // INVISIBLE keeps the box's space, so the layout does not shift for market-order
            // labels.
            fokCheckBox.setVisibility(priceSpecial ? View.VISIBLE : View.INVISIBLE);
            // For book labels the FOK state is carried in the text: a trailing 'F' checks the box.
            // If this changes the box, fokCheckListener sets the same label again, which reruns
            // this watcher once; the second pass finds the box already matching and stops.
            if (priceSpecial && !fokManual) {
                boolean checked = priceText.contains("F");
                fokCheckBox.setChecked(checked);
                fokFlag = checked ? 1 : 0;
            }
            buyPriceView.setText(formatPriceText(buy1Text));
            sellPriceView.setText(formatPriceText(sell1Text));
            if (positionMode == 0) positionPriceView.setText("无仓位");
            else {
                positionPriceView.setText(formatPriceText(posT));
            }
            Logger.logInfo(TAG, "afterTextChanged--->buy price:" + buyPriceView.getText().toString().trim()
                    + " sell price:" + sellPriceView.getText().toString().trim());
            // 输入价格后查询可买开张数
            presenter.requestMaxAmount(true);
        }
    };

    /**
     * Has no effect unless priceSpecial. For a book label, checking adds the trailing 'F' and
     * unchecking removes it, so the text carries the FOK state; for a number the same text is set
     * again and the watcher takes fokFlag from the box.
     */
    private CompoundButton.OnCheckedChangeListener fokCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!priceSpecial) return;
            fokFlag = isChecked ? 1 : 0;
            String priceText = priceView.getText().toString().trim();
            if (priceText.contains("对手价")) {
                priceText = isChecked ? "对手价F" : "对手价";
            } else if (priceText.contains("挂单价")) {
                priceText = isChecked ? "挂单价F" : "挂单价";
            } else if (priceText.contains("涨停价")) {
                priceText = isChecked ? "涨停价F" : "涨停价";
            } else if (priceText.contains("跌停价")) {
                priceText = isChecked ? "跌停价F" : "跌停价";
            }
            priceView.setText(priceText);
        }
    };

    /**
     * 减加价格
     */
    private View.OnClickListener priceStepListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Logger.logDebug(TAG, "点击 委托价格 + -" + priceMode);
            if (TextUtils.equals(priceMode, "对手价")) {
                adjustPrice(v);
                return;
            } else if (TextUtils.equals(priceMode, "挂单价")) {
                adjustPrice(v);
                return;
            } else if (TextUtils.equals(priceMode, "涨停价") && upPriceData != null) {
                priceMode = upPriceData.stockItem;
            }
            if (TextUtils.equals(priceMode, "跌停价") && downPriceData != null) {
                priceMode = downPriceData.stockItem;
            }
            Logger.logDebug(TAG, "委托价格--->" + priceMode);
            if (!StringUtils.isNumeric(priceMode)) return;
            if (currentStock == null) return;
            Logger.logDebug(TAG, "是数值 进行 + -");
            int viewId = v.getId();
            if (viewId == R.id.ll_price_del) {
                try {
                    // At exactly 0 the minus button only writes 0 back; a value parseFloat rejects
                    // turns into the dash placeholder.
                    if (Float.parseFloat(priceMode) == 0) {
                        entrustPrice = priceMode;
                        priceView.setText(entrustPrice);
                        return;
                    }
                } catch (Exception e) {
                    entrustPrice = "- - - -";
                    priceView.setText(entrustPrice);
                    return;
                }
                entrustPrice = NumberFormatter.subtractTick(priceMode, currentStock.priceTimes);
            } else if (viewId == R.id.ll_price_add) {
                entrustPrice = NumberFormatter.addTick(priceMode, currentStock.priceTimes);
            }
            priceView.setText(entrustPrice);
        }
    };

    /**
     * 减加手数
     */
    private View.OnClickListener handStepListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String handText = handEdit.getText().toString().trim();
            if (TextUtils.isEmpty(handText)) return;
            try {
                handCount = Integer.parseInt(handText);
            } catch (Exception e) {
                return;
            }
            int vId = v.getId();
            if (vId == R.id.tv_hand_del) {
                if (handCount == 1) return;
                handCount--;
            } else if (vId == R.id.tv_hand_add) {
                handCount++;
            }
            handEdit.setText(String.valueOf(handCount));
        }
    };

    /**
     * Switches the traditional layout between open and close mode and relabels its buttons.
     */
    private View.OnClickListener tradeModeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vId = v.getId();
            if (vId == R.id.btn_kc) {
                kcMode = true;
            } else if (vId == R.id.btn_pc) {
                kcMode = false;
            }
            setKcPcState(kcMode);
        }
    };

    /**
     * Traditional layout: in open mode buy is order type 1 and sell type 2, in close mode 3 and 4.
     * Short-circuiting on kcMode means checkHandCount runs only once per tap.
     */
    private View.OnClickListener tradeButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vId = v.getId();
            if (vId == R.id.btn_traditional_buy) {
                if (kcMode && checkHandCount()) {
                    checkRiskAndOrder(1);
                } else if (!kcMode && checkHandCount()) {
                    checkRiskAndOrder(3);
                }
            } else if (vId == R.id.btn_traditional_sell) {
                if (kcMode && checkHandCount()) {
                    checkRiskAndOrder(2);
                } else if (!kcMode && checkHandCount()) {
                    checkRiskAndOrder(4);
                }
            }
        }
    };

    /**
     * Three-key layout: keys 1 and 2 open long and short; key 3 closes, using positionMode (3 or
     * 4) as the order type. With no position, or an invalid quantity, key 3 shows the
     * zero-available message instead.
     */
    private View.OnClickListener orderLayoutListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vId = v.getId();
            if (vId == R.id.ll_order1) {
                if (checkHandCount()) {
                    checkRiskAndOrder(1);
                }
            } else if (vId == R.id.ll_order2) {
                if (checkHandCount()) {
                    checkRiskAndOrder(2);
                }
            } else if (vId == R.id.ll_order3) {
                if (positionMode == 0 || !checkHandCount()) {
                    showOrderDialog("您要平仓的合约可用数量为0,请选择有效合约进行平仓!", "", true);
                    return;
                }
                // 平仓
                checkRiskAndOrder(positionMode);
            }
        }
    };

    /**
     * Dispatches on the view id. Search opens the contract chooser with request code 2; the price
     * field opens a price keyboard seeded with the current mode, the manual flag, the scale and
     * the market, and shows the field as selected until the popup closes. Before the first quote a
     * tap on the price field does nothing.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.tv_back) {
                getActivity().finish();
            } else if (viewId == R.id.tbt_search) {
                Intent intent = new Intent(getActivity(), ChooseContractActivity.class);
                startActivityForResult(intent, 2);
            } else if (viewId == R.id.tv_price) {
                if (currentStock == null) return;
                priceView.setSelected(true);
                PriceKeyboardPopup priceKeyboardPopup = new PriceKeyboardPopup(getActivity(),
                        priceMode, fokManual, currentStock.priceTimes, marketCode, true);
                priceKeyboardPopup.setListener(popupListener);
                priceKeyboardPopup.toggleAtBottom(getActivity().findViewById(R.id.rg_btm));
                priceKeyboardPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        priceView.setSelected(false);
                    }
                });
            }
        }
    };

    private PriceKeyboardPopup.PriceKeyboardListener popupListener = new PriceKeyboardPopup.PriceKeyboardListener() {
        @Override
        public void onPriceSelected(String s) {
            // The chosen price goes through priceTextWatcher like any other change.
            priceView.setText(s);
        }

        @Override
        public void onStateChanged(boolean post) {
        }
    };

    /**
     * 合约代码列表点击
     */
    private AdapterView.OnItemClickListener codeItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            operLayout.setVisibility(View.VISIBLE);
            codeTableLayout.setVisibility(View.GONE);
            if (contractPopup != null && contractPopup.isShowing()) {
                contractPopup.dismiss();
            }
            StockInfo stockInfo = (StockInfo) codeAdapter.getItem(position);
            contractView.setText(stockInfo.zqdm);
            titleView.setText(stockInfo.zqmc);

            stockCode = stockInfo.zqdm;
            stockName = stockInfo.zqmc;
            marketType = stockInfo.market == 18 ? 1 : 2;
            marketCode = stockInfo.market;
            shareholderAccount = app.qqAccountInfo.getAccount(marketType);
            presenter.subscribeQuote(stockInfo.market, stockInfo.zqdm);
            presenter.subscribeAccount(marketType, stockCode, shareholderAccount);
        }
    };

    /**
     * Creates the query keyboard on first use, seeds it with the current code and toggles it on
     * each tap.
     */
    private View.OnClickListener contractClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (contractPopup == null) {
                contractPopup = new QueryKeyboardPopup(getActivity());
                contractPopup.setListener(contractSelectListener);
            }
            String contractCode = contractView.getText().toString().trim();
            contractPopup.setInput(contractCode);
            contractPopup.toggleAtBottom(getActivity().findViewById(R.id.rg_btm));
        }
    };

    /**
     * Mirrors typed text into the contract view; empty text hides the results, anything else
     * searches through the presenter, whose answer arrives in showHq11Info.
     */
    private QueryKeyboardPopup.QueryKeyboardListener contractSelectListener = new QueryKeyboardPopup.QueryKeyboardListener() {
        @Override
        public void onInputChanged(String s) {
            contractView.setText(s);
            if (TextUtils.isEmpty(s)) {
                codeTableLayout.setVisibility(View.GONE);
                operLayout.setVisibility(View.VISIBLE);
            } else {
                presenter.searchStock(s);
            }
        }
    };

    // 备兑开仓勾选框
    private CompoundButton.OnCheckedChangeListener coveredCheckListener = new CompoundButton.OnCheckedChangeListener() {
        // Only relabels the sell-open key; prepareOrder reads the box itself for order type 2.
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Logger.logDebug(TAG, "是否备兑:" + isChecked);
            if (isChecked) {
                coverNameView.setText("备兑开仓");
            } else {
                coverNameView.setText("卖开");
            }
        }
    };

    /**
     * With risk reminders on, shows the first warning from getRiskWarning and goes on to
     * prepareOrder only on OK; with no warning, or reminders off, it goes on directly.
     */
    private void checkRiskAndOrder(final int type) {
        if (riskRemind) {
            String riskStr = getRiskWarning();
            if (TextUtils.isEmpty(riskStr)) {
                prepareOrder(type);
            } else {
                DialogUtils dialog = new DialogUtils(context, "提醒", riskStr, null, false);
                dialog.show();
                dialog.setonClick(new IClickCallBack() {
                    @Override
                    public void onClickOk() {
                        prepareOrder(type);
                    }

                    @Override
                    public void onClickCancel() {
                        dialog.dismiss();
                    }
                });
            }
        } else {
            prepareOrder(type);
        }
    }

    private EntrustConfirmDialog.OrderConfirmCallback confirmListener = new EntrustConfirmDialog.OrderConfirmCallback() {
        @Override
        public void onConfirm() {
            submitOrder();
        }
    };

    /**
     * Turns an order type into trade fields and confirm-dialog lines: 1 buy open, 2 sell open, 3
     * buy close, 4 sell close. Closes take the covered flag from the loaded position, sell open
     * from the checkbox, and buy open is never covered. The 'is_order_confirm' setting (default
     * true) decides between showing the dialog, whose confirm calls submitOrder, and submitting at
     * once.
     */
    private void prepareOrder(int type) {
        ArrayList<String> contentList = new ArrayList<>();
        Bundle bundle = new Bundle();
        String titleStr = "";
        // The defaults read close and sell, so types 3 and 4 override only what differs; any other
        // type blanks both lines and keeps orderType and the flags from the previous order.
        String openCloseText = "开平类型:平仓";
        String typeText = "买卖类型:卖出";
        if (type == 1) {
            // 买入开仓
            orderType = 1;
            openCloseFlag = 1;
            coveredFlag = false;
            titleStr = "买入开仓";
            openCloseText = "开平类型:开仓";
            typeText = "买卖类型:买入";
        } else if (type == 3) {
            // 买入平仓
            orderType = 1;
            openCloseFlag = 2;
            coveredFlag = positionBdFlag == 1;
            titleStr = "买入平仓";
            typeText = "买卖类型:买入";
        } else if (type == 2) {
            // 卖出开仓
            orderType = 2;
            openCloseFlag = 1;
            coveredFlag = coveredCheckBox.isChecked();
            titleStr = "卖出开仓";
            openCloseText = "开平类型:开仓";
        } else if (type == 4) {
            // 卖出平仓
            orderType = 2;
            openCloseFlag = 2;
            coveredFlag = positionBdFlag == 1;
            titleStr = "卖出平仓";
        } else {
            openCloseText = "";
            typeText = "";
        }
        // The price sent is the label for the order's side, e.g. in opponent mode a buy uses ask 1
        // and a sell bid 1.
        entrustPrice = orderType == 1 ? buyPriceView.getText().toString() : sellPriceView.getText().toString();
        bundle.putString("order_name", titleStr);
        contentList.add("资金账号：" + app.qqAccountInfo.mBasicInfo.ZJZH);
        contentList.add("股东账号：" + shareholderAccount);
        contentList.add("合约代码：" + stockCode + "(" + stockName + ")");
        contentList.add(typeText);
        contentList.add(openCloseText);
        if (coveredFlag) {
            contentList.add("备兑标识:备兑");
        }
        // A numeric price is shown as a limit with its value; a label is shown as the price type,
        // and book-based labels add their resolved price below.
        if (StringUtils.isNumeric(priceMode)) {
            contentList.add("价格类型：限价");
            contentList.add("委托价格：" + entrustPrice);
        } else {
            contentList.add("价格类型：" + priceMode);
        }
        if (priceModeIndex != -1) {
            contentList.add("委托价格：" + entrustPrice);
        }
        contentList.add("委托数量：" + handCount);
        // Sell open without cover shows the unit margin text. Buy close estimates the released
        // margin pro rata as depositText / positionVolume * handCount, e.g. 6000 over 3 held,
        // closing 2, gives 4000.0; a parse failure, null values included, omits the line.
        if (type == 2 && !coveredFlag) {
            contentList.add("保证金:" + guaranteeText + " (预估值,仅供参考)");
        } else if (type == 3) {
            try {
                float bzj = Float.parseFloat(depositText) / Float.parseFloat(positionVolume) * handCount;
                Logger.logInfo(TAG, "占用保证金:" + depositText + " 实际持仓张数:" + positionVolume + "委托张数:" + handCount);
                contentList.add("释放保证金:" + bzj + " (预估值,仅供参考)");
            } catch (Exception e) {

            }
        }

        if (priceType == 6 || priceType == 7 || priceType == 8) {
            immediateOrder = true;
        } else {
            immediateOrder = false;
        }

        // The split is described only when the quantity exceeds splitSize, e.g. 23 lots at 10
        // reads 3 orders, the first 2 of 10 and the last of 3; this matches the chunks submitOrder
        // sends.
        if (!immediateOrder && app.spUtils.getBoolean("dp_is_xj_divide", false)) {
            if (handCount > splitSize) {
                int amount = handCount % splitSize > 0 ? (handCount / splitSize) + 1 : (handCount / splitSize);
                int last = handCount % splitSize;
                if (last == 0) {
                    contentList.add("将分成" + amount + "笔委托,每笔" + splitSize + "张");
                } else {
                    contentList.add("将分成" + amount + "笔委托,前" + (amount - 1) + "笔每笔" + splitSize + "张，最后1笔" + last + "张");
                }
            }
        }
        bundle.putStringArrayList("order_content", contentList);
        EntrustConfirmDialog dialog = EntrustConfirmDialog.newInstance(bundle);
        dialog.setCallback(confirmListener);
        if (app.spUtils.getBoolean("is_order_confirm", true)) {
            dialog.show(getFragmentManager(), "orderConfirmDialog");
        } else {
            submitOrder();
        }
    }

    /**
     * Slides the cursor from the old tab's x to the new one over 300 ms and keeps it there
     * (fillAfter). On a real change it hides the previous fragment, adds the new one to fl_query
     * on first use, shows it and commits allowing state loss. checkedId serves directly as the
     * index, relying on the RadioButton ids 0-3 set in onFirstUserVisible.
     */
    private class TabChangeListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            Animation animation = new TranslateAnimation(tabWidth * currentTab, tabWidth * checkedId, 0.0F, 0.0F);
            selectedTab = checkedId;
            animation.setFillAfter(true);
            animation.setDuration(300);
            cursorView.startAnimation(animation);

            if (currentTab != checkedId) {
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                if (currentTab != -1) {
                    ft.hide(tabFragments.get(currentTab));
                }
                if (!tabFragments.get(checkedId).isAdded()) {
                    ft.add(R.id.fl_query, tabFragments.get(checkedId));
                }
                ft.show(tabFragments.get(checkedId));
                ft.commitAllowingStateLoss();
                currentTab = checkedId;
            }
        }
    }

}
