/*
 * Runs an options order-entry screen. A contract chosen by typed code, search, saved choice or
 * tapped position is subscribed for quotes, which fill a ten-row order book, limit prices and the
 * buy, sell and close price labels. priceWatcher turns the price text into priceMode, orderType
 * and fokFlag. Buttons go through placeOrder, which sets direction and open/close flags, shows a
 * confirmation and calls submitOrder, possibly splitting via SplitOrderHandler. Trade and quote
 * replies enter handleMessage and are routed by what and arg1 to funds, max-amount, contract-info
 * or child-tab handling, so many fields are state shared across these paths.
 */
package app.options.ui;

import android.content.Intent;

import app.quote.fragment.TrendFragment;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import app.options.core.net.HqPacket;
import app.core.common.net.HqRequests;
import core.trade.client.net.QueryResponse;
import app.core.protocol.TradeRequests;
import net.dramenia.transport.TaskExecutor;
import app.event.ContractChangedEvent;
import app.options.mode.event.ModeEvent;
import base.lib.core.util.text.StringUtils;
import base.app.ui.common.theme.ThemeManager;

import com.google.gson.Gson;
import com.lczq.qqb.fz.R;
import com.sellalia.common.adapter.BaseListAdapter;
import com.sellalia.common.adapter.ItemCallbacks;
import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.common.app.AppEvent;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.app.StockListManager;
import com.sellalia.common.base.BaseChildFragment;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.BusEvent;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.FiveDisc;
import com.sellalia.common.bean.MustNumBean;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.QuMaxAmount;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.common.bean.StockListData;
import com.sellalia.common.bean.TMenu;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.view.EntrustConfirmDialog;
import com.sellalia.common.view.PriceKeyboardPopup;
import com.sellalia.common.view.QueryKeyboardPopup;
import com.sellalia.login.LoginForQQActivity;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.options.activity.ChooseContractActivity;
import com.sellalia.options.activity.LockUnlockActivity;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.Logger;
import com.sellalia.utils.NumberFormatter;
import com.sellalia.utils.PreferenceHelper;
import com.sellalia.utils.StringSplitUtils;
import com.sellalia.utils.TradeConfig;
import com.sellalia.utils.TradeUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 期权委托
 */
public class OptionOrderFragment extends BaseFragment
        implements PositionFragment2.PositionListener, SubMainActivity.RefreshListener, ItemCallbacks.Callback,
        OrderActivity.RefreshListener {

    private static final String TAG = OptionOrderFragment.class.getSimpleName();

    /**
     * View fields below are bound in initView. zzcText, kyzjText and fxdText are also added, in
     * that order, to positionTexts, so initAssetConfig and onRecordLoaded can label and fill them
     * by index.
     */
    private ImageView searchImage;
    private TextView zzcText;
    private TextView kyzjText;
    private TextView fxdText;
    /**
     * Shows the typed or chosen contract code. onPositionRefresh compares its text with
     * contractCode to detect a contract switch, and priceWatcher only re-queries max amounts while
     * it is non-empty.
     */
    public TextView contractText;
    /**
     * Holds either a named price kind (such as 对手价, optionally with a trailing F) or a numeric
     * price. Every change runs priceWatcher, which derives priceMode, orderType and fokFlag from
     * this text, so writing it is how the rest of the class switches price mode.
     */
    private TextView priceText;
    /**
     * Quantity input. checkHandInput and the step buttons parse it into handQty, and
     * resetHandNumber refills it from the dp_number preference.
     */
    private EditText handEdit;
    private TextView priceNowText;
    private TextView fdText;
    private TextView buyNumText;
    private TextView sellNumText;
    private LinearLayout priceAddLayout;
    private LinearLayout priceDelLayout;
    private TextView addUnitText;
    private TextView delUnitText;
    private TextView handAddText;
    private TextView handDelText;
    private LinearLayout handDelLayout;
    private LinearLayout handAddLayout;
    /**
     * Shown only when priceWatcher finds a price kind that allows FOK; toggling it adds or removes
     * the F suffix on named kinds.
     */
    private CheckBox fokCheckBox;
    private ListView fiveListView;
    private BaseListAdapter<FiveDisc> fiveAdapter;
    private TextView priceUpText;
    private TextView priceDownText;
    private TextView statusText;
    /**
     * The three-key layout (order1..order3 with price labels) and traditionalLayout are
     * alternatives; updateViewMode shows exactly one of them according to the entrust_btn_style
     * preference.
     */
    private LinearLayout mainThreeKeyLayout;
    private LinearLayout order1Layout;
    private LinearLayout order2Layout;
    private LinearLayout order3Layout;
    private TextView buyPriceText;
    private TextView buyLabelText;
    private TextView sellPriceText;
    private TextView sellLabelText;
    private TextView positionPriceText;
    private TextView positionLabelText;
    private LinearLayout traditionalLayout;
    private Button kcButton;
    private Button pcButton;
    private Button traditionalBuyButton;
    private Button traditionalSellButton;
    /**
     * Covered toggle. When ticked in the three-key layout, key 1 opens LockUnlockActivity instead
     * of buying and sell-opens are sent as covered; updateCoveredState disables it for P
     * contracts.
     */
    private CheckBox coveredCheckBox;
    /**
     * RadioButtons are added at runtime in initData with ids equal to their index, so a checked id
     * doubles as an index into fragments.
     */
    private RadioGroup tabGroup;
    private ImageView cursorImage;
    private View dividerLine;
    private LinearLayout operLayout;
    private LinearLayout codeTableLayout;

    /**
     * Latest, upper-limit and lower-limit price items from the last quote, set by updateFiveDisc;
     * the price shortcut taps copy their stockItem text into priceText.
     */
    private StockItemData priceNowData;
    private StockItemData upPriceData;
    private StockItemData downPriceData;

    /**
     * Quantity as last parsed from handEdit; fractional input is truncated, so "3.7" becomes 3.
     * placeOrder, submitOrder and SplitOrderHandler read it after checkHandInput has run.
     */
    private int handQty = 1;
    /**
     * Price to submit. priceWatcher sets it to the raw text, and placeOrder overwrites it with the
     * buy or sell label for the chosen direction before validation.
     */
    private String orderPrice = "";
    /**
     * Raw price text, a named kind or a number; onPriceStep may replace a limit-price name with
     * its numeric value.
     */
    private String priceType = "";
    /**
     * True when the current price kind allows FOK; fokCheckListener ignores toggles while it is
     * false.
     */
    private boolean fokEnabled = false;
    /**
     * Rebuilt as ten rows each time: five asks from 卖5 down to 卖1, then bids 买1 to 买5, so index 4
     * is the best ask and index 5 the best bid.
     */
    private List<FiveDisc> fiveDiscs = new ArrayList<>();
    /**
     * Computed in initCursor as the left inset that centres the cursorWidth-dp cursor inside one
     * tab.
     */
    private int cursorOffset = 0; //偏移量
    private int cursorWidth = 60;
    /**
     * selectedTab is the last checked tab and is reselected by restoreSelfStock; currentTab is the
     * child actually shown and starts at -1 so the first switch hides nothing.
     */
    private int selectedTab = 0;
    private int currentTab = -1; //当前显示的tab
    private int tabWidth = 0; // 切换按钮的宽度
    private List<String> tabTitles;
    private String contractName = "";
    private String contractCode = "";
    public int orderDirection = 1; //买卖类型（1=买入,2=卖出）
    private int kpcFlag = 1; //开平标志(1=开仓,2=平仓)
    /**
     * marketCode is the contract's quote market (18 or 19 in the code search), while market is the
     * trade market derived from it: 18 gives 1 and any other value gives 2. subscribeQuote adds 17
     * back.
     */
    public int marketCode = 18; //合约的市场代码
    private int market = 0; //交易市场
    /**
     * Shareholder account for the trade market, looked up when the contract changes or copied from
     * a position; the confirmation dialog can replace it, and requestMaxAmount skips its queries
     * while it is empty.
     */
    private String shareholderAccount = "";
    /**
     * Latest quote for the contract, replaced by each matching full quote or push; price labels,
     * limit prices and the risk check read from it.
     */
    private StockInfo currentStock;
    /**
     * C or P, from the saved choice or the selected position; buildRiskMessage uses it to choose
     * which way round it compares price and the field-27 value.
     */
    private String contractType;
    private boolean bdFlag = false; //是否备兑
    /**
     * Comes from the selected position and is used as the covered flag on close orders, while
     * bdFlag follows the checkbox for opens.
     */
    private int bdFlagLoaded = 0; //持仓的备兑标志
    /**
     * Sent as jglb. priceWatcher sets it from the price text; the market-order switches in
     * submitOrder and placeOrder treat 6–13 and 20–24 as market kinds, while isMarketPriceType
     * treats anything above 5 as market.
     */
    private int orderType = 1; //委托类别
    private int fokFlag = 0; //fok标志(0:否，1：是)
    private int priceMode = 0; //下单价格模式(-1:自定义价格  0：对手价，1：挂单价，2：涨停价，3：跌停价, 4:最新价)
    /**
     * True while priceText holds a number, meaning the user set the price directly.
     */
    private boolean isCustomPrice = false;
    public int positionState = 0; //仓位状态(0无仓位，3买入平仓，4卖出平仓)
    private boolean isBuyMode = true; //功能按钮状态(true:开仓，false：平仓)
    /**
     * Per-contract margin from field 42 of the contract-info reply; placeOrder multiplies it by
     * handQty for the sell-open estimate and uses 0.0 when it is not numeric.
     */
    private String marginPerUnit = ""; //单位保证金
    private TradeConfig tradeCfg;
    /**
     * Parallel lists. positionLabels and positionKeys come from the trade config in
     * initAssetConfig, positionValues is refilled on each funds reply, and positionTexts are the
     * three views those pairs are written into.
     */
    private List<TextView> positionTexts = new ArrayList<>();
    private List<String> positionLabels = new ArrayList<>();
    private List<String> positionValues = new ArrayList<>();
    private List<Integer> positionKeys = new ArrayList<>();
    /**
     * While true, restoreSelfStock resets selectedTab to 0; it is cleared after the first restore
     * and set again by a 989 activity result.
     */
    private boolean firstLoad = true;
    /**
     * One-shot guard. refresh() on tab 0 sets it false, and the next loadPriceSettings call then
     * only flips it back and returns, so that quote does not reapply price settings.
     */
    private boolean skipRefresh = true;
    /**
     * Order must match tabTitles and the RadioButton ids built in initData; refreshAll also relies
     * on index 2 being the entrust-record tab.
     */
    private List<BaseFragment> fragments = new ArrayList<>(); //tab导航下面的fragment
    /**
     * Both come from the selected position; placeOrder divides deposit by availableQty to estimate
     * the margin a buy-close releases.
     */
    private String deposit; //保证金
    private String availableQty; //可用数量
    /**
     * Order replies still expected: 1 for a single order, the slice count for a split order. Each
     * arg1 213 reply decrements it, and the quantity reset and result message run only when it
     * reaches 0.
     */
    private int pendingOrderCount = 1;
    /**
     * These defaults hold until loadDivideConfig reads the per-market preferences.
     */
    private int xjDivideNum = 30; //限价分单
    private int sjDivideNum = 10; //市价分单
    private boolean isMarketOrder = false;
    /**
     * Scratch copy of the best prices so the price +/- buttons can move them without touching
     * currentStock.
     */
    private StockInfo tempStock;
    /**
     * Value of field 27 from the contract-info reply, or 0 when that field is empty;
     * buildRiskMessage compares it with the current price.
     */
    private double dividend;
    /**
     * Field 36 of the contract-info reply; any non-zero value adds the adjustment warning in
     * buildRiskMessage.
     */
    private int adjustFlag;
    /**
     * Field 41 of the contract-info reply; within five days of it buildRiskMessage adds an expiry
     * warning.
     */
    private String expiryDate;
    private TMenu menuInfo;
    private boolean riskRemind = true; //是否每次委托都弹出风险度提示
    private String exerciseCode; //行权代码
    /**
     * Read from the login section of the ini file; 61 swaps the search icon, and 208 selects the
     * fixed-field layout in onRecordLoaded.
     */
    private int loginQsdm;
    /**
     * Gates onEvent(BusEvent): bus messages are dropped while it is false; onPause clears it and
     * onResume or a visible hint sets it.
     */
    private boolean pageVisible = false;
    /**
     * Code keyboard, created on the first contract tap and then reused; the code list closes it
     * when an entry is chosen.
     */
    private QueryKeyboardPopup priceDialog = null;
    private BaseListAdapter<StockInfo> stockAdapter = null;
    /**
     * Set once a full quote or contract-info reply arrives for the current contract and cleared by
     * resetContract. Pushes redraw the book only after it is set, and fokCheckListener only
     * rewrites the price text when it is true.
     */
    private boolean quoteReady = false;
    private PositionFragment2 positionFragment;
    private TradeFragment tradeFragment;
    /**
     * Limit prices as display text; "-1" marks them unknown, which checkPrice reads as 0 because
     * the text contains a minus sign.
     */
    private String upLimitPrice = "-1";
    private String downLimitPrice = "-1";
    /**
     * Extra line taken from an arg1 134 reply, shown once in the next confirmation dialog and then
     * cleared.
     */
    private String extraTip;
    /**
     * Type of the previously selected position, -1 before any; a change of type on the same
     * contract makes onPositionRefresh reset price type, checkboxes and quantity.
     */
    private int lastPositionType = -1;
    /**
     * Tag sent with quote requests; full quotes and pushes carrying another pageId are ignored in
     * handleMessage.
     */
    private int pageId = 77;
    /**
     * Code of the last contract-info query; applyQuoteData accepts only a reply whose field 20
     * equals it.
     */
    private String pendingCode = "";
    /**
     * True after a quote push and false after a full quote; while true, onPositionRefresh leaves
     * the quantity of an unchanged contract and position type alone.
     */
    private boolean quotePushing = false;
    private ZxStockInfo selfStock;
    /**
     * True on first start and after a 989 result; onPause clears it so a plain resume keeps the
     * current contract view instead of resetting it.
     */
    private boolean resetOnResume = true;

    /**
     * Handles a tap in the code search list: swaps back to the order panel, adopts the tapped
     * contract, derives trade market and account, requests its quote and contract info, saves it
     * as the chosen contract and posts a sticky ContractChangedEvent.
     */
    private final AdapterView.OnItemClickListener codeItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                operLayout.setVisibility(View.VISIBLE);
                codeTableLayout.setVisibility(View.GONE);
                if (priceDialog != null && priceDialog.isShowing()) {
                    priceDialog.dismiss();
                }
                StockInfo item = (StockInfo) stockAdapter.getItem(position);
                contractCode = item.zqdm;
                contractName = item.zqmc;
                marketCode = item.market;
                // Quote market 18 maps to trade market 1; any other value, such as 19, maps to 2.
                market = item.market == 18 ? 1 : 2;
                shareholderAccount = app.qqAccountInfo.getAccount(market);
                // Clearing dishPrice stops loadPriceSettings from writing a previous contract's
                // price into priceText when the new quote arrives.
                app.dishPrice = "";
                subscribeQuote(item.zqdm);
                queryPosition(item.zqdm);
                showParentTip(item.zqmc, item.market);
                contractText.setText(item.zqdm);
                saveStockAndRefresh(item);
                StockListManager.getInstance().add(item);
                updateOrderButtons();
                EventBus.getDefault().postSticky(new ContractChangedEvent());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Toggles the code keyboard under the contract field, prefilled with the current code.
     */
    private final View.OnClickListener contractClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (priceDialog == null) {
                priceDialog = new QueryKeyboardPopup(getActivity());
                priceDialog.setListener(codeInputListener);
            }
            String code = contractText.getText().toString().trim();
            priceDialog.setInput(code);
            priceDialog.toggleAtBottom(contractText);
        }
    };

    /**
     * Reacts to each keystroke in the code keyboard. Empty text clears the contract and saves an
     * empty choice; exactly 8 characters counts as a complete code and requests contract info and
     * matching codes; shorter text resets the panel and searches codes for the list.
     */
    private final QueryKeyboardPopup.QueryKeyboardListener codeInputListener = new QueryKeyboardPopup.QueryKeyboardListener() {
        @Override
        public void onInputChanged(String text) {
            contractText.setText(text);
            if (TextUtils.isEmpty(text)) {
                codeTableLayout.setVisibility(View.GONE);
                operLayout.setVisibility(View.VISIBLE);
                clearContract(true);
                saveStockAndRefresh(new StockInfo((byte) -1, "", ""));
            } else if (text.length() == 8) {
                if (priceDialog != null && priceDialog.isShowing()) {
                    priceDialog.dismiss();
                }
                queryPosition(text);
                queryContractType(text);
                saveStockAndRefresh(new StockInfo((byte) -1, text, ""));
            } else {
                resetContract();
                queryContractType(text);
                saveStockAndRefresh(new StockInfo((byte) -1, text, ""));
            }
        }
    };

    /**
     * Receives typed or picked values from the price keyboard. Writing priceText lets priceWatcher
     * recompute the price kind, and the keyboard's +/- reuse onPriceStep with the same ids as the
     * on-screen buttons.
     */
    private PriceKeyboardPopup.PriceKeyboardListener priceSelectListener = new PriceKeyboardPopup.PriceKeyboardListener() {

        @Override
        public void onInputChanged(String text) {
            priceText.setText(text);
            updatePositionInfo();
        }

        @Override
        public void onAdjust(boolean isAdd) {
            if (isAdd)
                onPriceStep(R.id.ll_price_add);
            else
                onPriceStep(R.id.ll_price_del);
        }
    };

    /**
     * Switching covered mode relabels the three keys: covered hides the buy price and turns the
     * buy key into 锁定解锁, plain restores 买开 and 卖开. bdFlag follows the box, then key 1's enablement
     * and the max amounts are refreshed, since both depend on the covered flag.
     */
    private CompoundButton.OnCheckedChangeListener covredCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Logger.logDebug(TAG, "是否备兑:" + isChecked);
            if (isChecked) {
                sellLabelText.setText("备兑开仓");
                dividerLine.setVisibility(View.GONE);
                buyPriceText.setVisibility(View.GONE);
                buyLabelText.setText("锁定解锁");
                bdFlag = true;
            } else {
                sellLabelText.setText("卖开");
                dividerLine.setVisibility(View.VISIBLE);
                buyPriceText.setVisibility(View.VISIBLE);
                buyLabelText.setText("买开");
                bdFlag = false;
            }
            updateBuyButton(bdFlag);
            refreshAccount(tradeHandler);
        }
    };

    /**
     * The dialog's confirm submits with the direction and flags placeOrder has already set.
     */
    private EntrustConfirmDialog.OrderConfirmCallback confirmCallback = new EntrustConfirmDialog.OrderConfirmCallback() {
        @Override
        public void onConfirm() {
            // 点击确认
            submitOrder();
        }
    };

    /**
     * Tapping a book row copies its price into priceText, or the placeholder when the row has no
     * price; priceWatcher then reinterprets the text.
     */
    private AdapterView.OnItemClickListener fiveItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (fiveDiscs != null && fiveDiscs.size() != 0) {
                StockItemData price = fiveDiscs.get(position).price;
                String priceStr = price == null ? "- - - -" : price.stockItem;
                priceText.setText(priceStr);
            }
        }
    };

    /**
     * The latest, upper-limit and lower-limit labels act as shortcuts: each copies its stored
     * price into priceText when known, and FOK is then unticked.
     */
    private View.OnClickListener priceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.ll_price_now) {
                if (priceNowData != null && !TextUtils.isEmpty(priceNowData.stockItem)) {
                    priceText.setText(priceNowData.stockItem);
                }
            } else if (id == R.id.tv_price_up) {
                if (upPriceData != null && !TextUtils.isEmpty(upPriceData.stockItem)) {
                    priceText.setText(upPriceData.stockItem);
                }
            } else if (id == R.id.tv_price_down && downPriceData != null
                    && !TextUtils.isEmpty(downPriceData.stockItem)) {
                priceText.setText(downPriceData.stockItem);
            }
            fokCheckBox.setChecked(false);
        }
    };

    /**
     * Central interpreter of priceText. It clears the FOK and custom state, then classifies the
     * text: 对手价 and 挂单价 take opposite sides of the best quotes, 涨停价 and 跌停价 take the limits, fixed
     * market names map to their order-type codes, and a number becomes a custom price. It then
     * writes the three price labels, the market flag, the max-amount query and the position tab's
     * parameters.
     */
    private TextWatcher priceWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            Logger.logDebug(TAG, "afterTextChanged s--->" + editable.toString());
            isCustomPrice = false;
            changeFlags.customPrice = false;
            fokEnabled = false;
            priceMode = -1;
            fokFlag = 0;
            String text = editable.toString();
            orderPrice = text;
            priceType = text;
            String buyPrice;
            String sellPrice;
            String closePrice;
            if (!StringUtils.isNumber(editable.toString())) {
                if (text.contains("对手价")) {
                    fokEnabled = true;
                    priceMode = 0;
                    orderType = 1;
                    // 对手价 buys at ask1 and sells at bid1. With ask1 0.1250 and bid1 0.1240 the buy
                    // label shows 0.1250 and the sell label 0.1240; a state-3 position closes at
                    // the buy-side price, state 4 at the sell-side price, and no position keeps
                    // the raw text.
                    buyPrice = currentStock == null ? "- - - -"
                            : NumberFormatter.format((float) currentStock.sellprice[0], (int) currentStock.priceTimes,
                            (int) currentStock.priceTimes);
                    sellPrice = currentStock == null ? "- - - -"
                            : NumberFormatter.format((float) currentStock.buyprice[0], (int) currentStock.priceTimes,
                            (int) currentStock.priceTimes);
                    if (positionState == 3) {
                        closePrice = buyPrice;
                    } else if (positionState == 4) {
                        closePrice = sellPrice;
                    } else {
                        closePrice = text;
                    }
                } else if (text.contains("挂单价")) {
                    fokEnabled = true;
                    priceMode = 1;
                    orderType = 2;
                    // 挂单价 is the mirror case: buy at bid1 and sell at ask1, so the example above
                    // shows 0.1240 to buy and 0.1250 to sell.
                    buyPrice = currentStock == null ? "- - - -"
                            : NumberFormatter.format((float) currentStock.buyprice[0], (int) currentStock.priceTimes,
                            (int) currentStock.priceTimes);
                    sellPrice = currentStock == null ? "- - - -"
                            : NumberFormatter.format((float) currentStock.sellprice[0], (int) currentStock.priceTimes,
                            (int) currentStock.priceTimes);
                    if (positionState == 3) {
                        closePrice = buyPrice;
                    } else if (positionState == 4) {
                        closePrice = sellPrice;
                    } else {
                        closePrice = text;
                    }
                } else {
                    if (text.contains("涨停价")) {
                        fokEnabled = true;
                        priceMode = 2;
                        orderType = 3;
                        buyPrice = currentStock != null
                                ? NumberFormatter.format((float) currentStock.upprice, (int) currentStock.priceTimes,
                                (int) currentStock.priceTimes)
                                : "- - - -";
                    } else if (text.contains("跌停价")) {
                        fokEnabled = true;
                        priceMode = 3;
                        orderType = 4;
                        buyPrice = currentStock != null
                                ? NumberFormatter.format((float) currentStock.downprice, (int) currentStock.priceTimes,
                                (int) currentStock.priceTimes)
                                : "- - - -";
                    } else {
                        // Exact market-kind names map to fixed jglb codes; a name not listed keeps
                        // the previous orderType. The name itself is shown on every label because
                        // formatPrice only replaces empty or placeholder text.
                        if (TextUtils.equals(text, "市价转限")) {
                            orderType = 6;
                        } else if (TextUtils.equals(text, "市价FOK")) {
                            orderType = 8;
                        } else if (TextUtils.equals(text, "市价IOC")) {
                            orderType = 7;
                        } else if (TextUtils.equals(text, "对方最优价")) {
                            orderType = 20;
                        } else if (TextUtils.equals(text, "本方最优价")) {
                            orderType = 21;
                        } else if (TextUtils.equals(text, "即时成交剩余撤销")) {
                            orderType = 22;
                        } else if (TextUtils.equals(text, "五档即成剩撤")) {
                            orderType = 23;
                        } else if (TextUtils.equals(text, "全额成交或撤销")) {
                            orderType = 24;
                        }
                        buyPrice = text;
                    }
                    sellPrice = buyPrice;
                    closePrice = sellPrice;
                }
            } else {
                // A number is a custom limit price: type 1, or type 5 with fokFlag 1 when FOK is
                // ticked; the same number is shown for buy, sell and close.
                isCustomPrice = true;
                fokEnabled = true;
                changeFlags.customPrice = true;
                orderType = 1;
                if (fokCheckBox.isChecked()) {
                    fokFlag = 1;
                    orderType = 5;
                }
                buyPrice = text;
                sellPrice = buyPrice;
                closePrice = sellPrice;
            }
            fokCheckBox.setVisibility(fokEnabled ? View.VISIBLE : View.INVISIBLE);
            // For named kinds the FOK state comes from the text: a trailing F, as written by
            // fokCheckListener, ticks the box and forces type 5, so 对手价F gives priceMode 0 with
            // orderType 5.
            if (fokEnabled && !isCustomPrice) {
                boolean hasFok = text.contains("F");
                fokCheckBox.setChecked(hasFok);
                fokFlag = hasFok ? 1 : 0;
                if (hasFok) {
                    orderType = 5;
                }
            }
            buyPriceText.setText(formatPrice(buyPrice));
            sellPriceText.setText(formatPrice(sellPrice));
            if (positionState == 0) {
                positionPriceText.setText("无仓位");
            } else {
                positionPriceText.setText(formatPrice(closePrice));
            }
            // marketPrice is true for any type above 5 and suppresses push-driven max-amount
            // queries; the explicit query below only runs once a contract code is shown.
            changeFlags.marketPrice = isMarketPriceType(orderType);
            if (!TextUtils.isEmpty(contractText.getText().toString())) {
                refreshAccount(tradeHandler);
            }
            updatePositionInfo();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Logger.logDebug(TAG, "onTextChanged s--->" + s.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
    };

    /**
     * Keeps the FOK tick and the price text in step. For a named kind it adds or removes the F
     * suffix and writes the text back, so priceWatcher recomputes orderType; before the first
     * quote the text is left alone and only fokFlag changes. Numeric prices are not rewritten here
     * because priceWatcher reads the box directly.
     */
    private CompoundButton.OnCheckedChangeListener fokCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (fokEnabled) {
                fokFlag = isChecked ? 1 : 0;
                String price = priceText.getText().toString().trim();
                if (price.contains("对手价")) {
                    price = isChecked ? "对手价F" : "对手价";
                } else if (price.contains("挂单价")) {
                    price = isChecked ? "挂单价F" : "挂单价";
                } else if (price.contains("涨停价")) {
                    price = isChecked ? "涨停价F" : "涨停价";
                } else if (price.contains("跌停价")) {
                    price = isChecked ? "跌停价F" : "跌停价";
                }
                if (quoteReady) {
                    priceText.setText(price);
                }
            }
        }
    };

    private View.OnClickListener priceStepClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onPriceStep(v.getId());
        }
    };

    /**
     * Steps the quantity by getHandStep. With quantity 5 and step 10, minus does nothing because
     * 5-10 is below 1, and plus gives 15. Empty input counts as 0, so plus from empty gives the
     * step; unparsable input aborts silently.
     */
    private View.OnClickListener handStepClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String handNum = handEdit.getText().toString().trim();
            if (TextUtils.isEmpty(handNum)) {
                handNum = "0";
            }
            try {
                handQty = (int) Double.parseDouble(handNum);
            } catch (Exception e) {
                return;
            }

            int handStep = getHandStep();
            int id = v.getId();
            if (id == R.id.ll_hand_del) {
                if (handQty == 1 || (handQty - handStep) < 1) {
                    return;
                }
                handQty = handQty - handStep;
            } else if (id == R.id.ll_hand_add) {
                handQty = handQty + handStep;
            }
            handEdit.setText(String.valueOf(handQty));
        }
    };

    /**
     * Switches the traditional layout between open and close mode; updateTradeButtons may override
     * the choice when the is_pingcang preference is set.
     */
    private View.OnClickListener modeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_kc) {
                isBuyMode = true;
            } else if (id == R.id.btn_pc) {
                isBuyMode = false;
            }
            updateTradeButtons(isBuyMode);
        }
    };

    /**
     * Traditional layout. In open mode both buttons pass through the risk check (submitWithConfirm
     * with 1 or 2); in close mode they go straight to placeOrder with 3 or 4. For broker id 11 a
     * sell on a state-4 position is sent by submitCoveredClose, without a confirmation dialog.
     */
    private View.OnClickListener traditionalClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_traditional_buy) {
                if (isBuyMode && checkHandInput()) {
                    submitWithConfirm(1);
                } else if (!isBuyMode && checkHandInput()) {
                    placeOrder(3);
                }
            } else if (id == R.id.btn_traditional_sell) {
                if (isBuyMode && checkHandInput()) {
                    submitWithConfirm(2);
                } else if (!isBuyMode && checkHandInput()) {
                    if (app.mConfigInfo.getBrokerId() == 11 && positionState == 4) {
                        submitCoveredClose();
                        return;
                    }
                    placeOrder(4);
                }
            }
        }
    };

    /**
     * Three-key layout, which needs a chosen contract first. Key 1 opens LockUnlockActivity in
     * covered mode or submits a buy-open; key 2 submits a sell-open; key 3 closes by passing
     * positionState straight to placeOrder, which works because 3 means buy-close and 4 sell-close
     * in both places.
     */
    private View.OnClickListener orderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (TextUtils.isEmpty(contractCode)) {
                showDialog("提示", "您还没有选择需要委托的合约", true);
                return;
            }
            if (id == R.id.ll_order1) {
                if (coveredCheckBox.isChecked()) {
                    startActivity(new Intent(context, LockUnlockActivity.class));
                } else if (checkHandInput()) {
                    submitWithConfirm(1);
                }
            } else if (id == R.id.ll_order2) {
                if (checkHandInput()) {
                    submitWithConfirm(2);
                }
            } else if (id == R.id.ll_order3) {
                if (positionState != 0 && checkHandInput()) {
                    if (app.mConfigInfo.getBrokerId() == 11 && positionState == 4) {
                        submitCoveredClose();
                        return;
                    }
                    if (positionState == 3 || positionState == 4) {
                        placeOrder(positionState);
                    }
                } else {
                    // Reached with no position, and also when the quantity field fails
                    // checkHandInput.
                    showDialog("您要平仓的合约可用数量为0,请选择有效合约进行平仓!", "", true);
                }
            }
        }
    };

    /**
     * Back finishes the host, search opens ChooseContractActivity with request code 2, and the
     * price field opens the price keyboard configured with the current kind, custom flag, price
     * multiplier and market; priceText stays selected while the popup is open.
     */
    private View.OnClickListener viewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_back) {
                getActivity().finish();
            } else if (id == R.id.tbt_search) {
                startActivityForResult(new Intent(getActivity(), ChooseContractActivity.class), 2);
            } else if (id == R.id.tv_price) {
                hideSoftInput();
                priceText.setSelected(true);
                PriceKeyboardPopup popup = new PriceKeyboardPopup(getActivity(), priceType, isCustomPrice,
                        currentStock == null ? 1 : (int) currentStock.priceTimes, currentStock == null ? marketCode : currentStock.market, true);
                popup.setListener(priceSelectListener);
                popup.toggleAtBottom(rootView.findViewById(R.id.ll_main));
                popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        priceText.setSelected(false);
                    }
                });
            }
        }
    };

    /**
     * changeFlags decides whether a quote push should re-query max amounts (see
     * refreshAccountIfChanged); lastSnapshot holds the prices of the previous push for that
     * comparison.
     */
    private ChangeFlags changeFlags = new ChangeFlags();
    private PriceSnapshot lastSnapshot = new PriceSnapshot();

    /**
     * Only resultCode 989 matters: it re-arms resetOnResume and firstLoad, so the next onResume
     * rebuilds the contract from the saved choice and returns to tab 0.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logDebug(TAG, "onActivityResult:" + resultCode);
        if (resultCode == 989) {
            resetOnResume = true;
            firstLoad = true;
        }
    }

    /**
     * After a type-3 event carrying the text DisconnectQQSucceed, a shown and prepared fragment
     * restores the saved contract without clearing the view.
     */
    @Override
    public void onEvent(AppEvent event) {
        super.onEvent(event);
        if (event.getType() == 3 && event.getData() instanceof String
                && TextUtils.equals("DisconnectQQSucceed", (String) event.getData())
                && !isHidden() && isPrepared) {
            restoreSelfStock(false);
        }
    }

    /**
     * Showing the fragment refreshes funds, quote and the current tab, and opens the login screen
     * when not logged in to trading. Hiding it hides every visible child in one transaction;
     * failures there are only logged.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.logInfo(TAG, "onHiddenChanged--->isTradeLogin:" + app.isTradeLogin);
        if (!hidden) {
            refreshAll();
        }
        if (!hidden && !app.isTradeLogin) {
            startActivity(new Intent(getActivity(), LoginForQQActivity.class));
        }
        if (isHidden()) {
            try {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                for (BaseFragment fragment : fragments) {
                    if (!fragment.isHidden()) {
                        transaction.hide(fragment);
                    }
                }
                transaction.commit();
            } catch (Exception e) {
                Logger.logError(TAG, "Hidden child fragment:" + e.toString());
            }
        }
    }

    /**
     * Stops bus messages and forgets dishPrice; clearing resetOnResume means a later resume keeps
     * the current contract.
     */
    @Override
    public void onPause() {
        super.onPause();
        resetOnResume = false;
        pageVisible = false;
        app.dishPrice = "";
    }

    /**
     * Rebuilds the panel on every resume: layout mode, default quantity and step labels, then the
     * saved contract is restored only when this page is really showing, either as index 4 of
     * SubMainActivity while not hidden or inside any other host. loadPriceType writes the default
     * kind so priceWatcher resets its flags, and both checkboxes are resynced.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateViewMode(false, -1);
        resetHandNumber();
        refreshStepText();
        if (getActivity() instanceof SubMainActivity) {
            if (((SubMainActivity) getActivity()).currentIndex == 4 && !isHidden()) {
                pageVisible = true;
                restoreSelfStock(resetOnResume);
            }
        } else {
            pageVisible = true;
            restoreSelfStock(resetOnResume);
        }
        updateOrderButtons();
        loadPriceType();
        fokCheckBox.setChecked(false);
        coveredCheckBox.setChecked(bdFlag);
    }

    /**
     * On becoming visible it marks the page visible, restores the saved contract when prepared,
     * and asks both the selectedTab and the currentTab children to reload their data.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getActivity() != null) {
            pageVisible = true;
            if (!isHidden() && isPrepared) {
                restoreSelfStock(false);
                if (fragments.get(selectedTab) instanceof PositionFragment2) {
                    ((PositionFragment2) fragments.get(selectedTab)).resetAndQuery();
                } else if (fragments.get(selectedTab) instanceof TradeFragment) {
                    ((TradeFragment) fragments.get(selectedTab)).refreshData();
                }
            }
            if (fragments != null && fragments.size() > 0) {
                BaseFragment fragment = fragments.get(currentTab);
                if (fragment instanceof PositionFragment2) {
                    if (!fragment.isHidden()) {
                        ((PositionFragment2) fragment).resetAndQuery();
                    }
                } else if (fragment instanceof TradeFragment) {
                    if (!fragment.isHidden()) {
                        ((TradeFragment) fragment).refreshData();
                    }
                } else if (fragment instanceof OrderListFragment) {
                    if (!fragment.isHidden()) {
                        ((OrderListFragment) fragment).refreshOrders();
                    }
                } else if (fragment instanceof TradeRecordFragment && !fragment.isHidden()) {
                    ((TradeRecordFragment) fragment).refreshRecords();
                }
            }
        } else {
            pageVisible = false;
        }
    }

    /**
     * Positions the tab cursor. With screenWidth 1080 and four tabs each tab is 270 px; a 60 dp
     * cursor at density 3 is 180 px, so the offset is (270-180)/2 = 45 px.
     */
    private void initCursor() {
        cursorImage = (ImageView) rootView.findViewById(R.id.cursor);
        tabWidth = screenWidth / tabTitles.size();
        cursorOffset = (int) ((tabWidth - DensityUtils.dpToPx(context, cursorWidth)) / 2.0F);
        Matrix matrix = new Matrix();
        matrix.postTranslate(cursorOffset, 0.0F);
        cursorImage.setImageMatrix(matrix);
    }

    /**
     * Parses handEdit into handQty, truncating decimals. Empty input shows a prompt; unparsable
     * input fails silently. Zero and negative values pass here and are caught by checkQty in
     * placeOrder.
     */
    private boolean checkHandInput() {
        String handNum = handEdit.getText().toString().trim();
        if (TextUtils.isEmpty(handNum)) {
            showMessage("请输入手数");
            return false;
        }
        try {
            handQty = (int) Double.parseDouble(handNum);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Re-requests funds and the quote, then refreshes only the shown child. Record tabs are
     * re-queried with 10 on index 2 and 12 otherwise, matching the query_child_type each was
     * created with in initFragments; errors, such as currentTab still being -1, are only logged.
     */
    private void refreshAll() {
        requestAssets();
        subscribeQuote(contractCode);
        try {
            BaseFragment fragment = fragments.get(currentTab);
            if (fragment instanceof PositionFragment2) {
                ((PositionFragment2) fragment).resetAndQuery();
            } else if (fragment instanceof TradeFragment) {
                ((TradeFragment) fragment).refreshData();
            } else if (fragment instanceof TradeRecordFragment) {
                if (currentTab == 2) {
                    ((TradeRecordFragment) fragment).query(10);
                } else {
                    ((TradeRecordFragment) fragment).query(12);
                }
            } else if (fragment instanceof OrderListFragment) {
                ((OrderListFragment) fragment).refreshOrders();
            }
        } catch (Exception e) {
            Logger.logError(TAG, e.toString());
        }
    }

    /**
     * Returns the panel to an empty state: default price kind, ten empty book rows, unknown
     * limits, empty contractCode, no-position close state, zero labels and the default quantity.
     * contractText is not touched here; clearContract empties it first.
     */
    private void resetContract() {
        quoteReady = false;
        loadPriceType();
        fiveDiscs.clear();
        fiveDiscs.add(new FiveDisc("卖5", null, ""));
        fiveDiscs.add(new FiveDisc("卖4", null, ""));
        fiveDiscs.add(new FiveDisc("卖3", null, ""));
        fiveDiscs.add(new FiveDisc("卖2", null, ""));
        fiveDiscs.add(new FiveDisc("卖1", null, ""));
        fiveDiscs.add(new FiveDisc("买1", null, ""));
        fiveDiscs.add(new FiveDisc("买2", null, ""));
        fiveDiscs.add(new FiveDisc("买3", null, ""));
        fiveDiscs.add(new FiveDisc("买4", null, ""));
        fiveDiscs.add(new FiveDisc("买5", null, ""));
        fiveAdapter.setData(fiveDiscs);
        priceNowText.setText("");
        fdText.setText("");
        priceUpText.setText(String.format(getString(R.string.ql_sjwt_price_up), ""));
        upLimitPrice = "-1";
        priceDownText.setText(String.format(getString(R.string.ql_sjwt_price_down), ""));
        downLimitPrice = "-1";
        contractCode = "";
        updateCloseState(false, -1);
        buyPriceText.setText("0.000");
        sellPriceText.setText("0.000");
        buyNumText.setText("买开:0");
        sellNumText.setText("卖开:0");
        coveredCheckBox.setChecked(false);
        showParentTip("", 0);
        resetHandNumber();
    }

    /**
     * The is_pingcang preference locks keys 1 and 2, the open keys, with a gray background; the
     * arg1 213 branch of handleMessage clears the preference and calls this again.
     */
    private void updateOrderButtons() {
        if (PreferenceHelper.getInstance(context).getBoolean("is_pingcang", false)) {
            order1Layout.setClickable(false);
            order1Layout.setBackground(context.getResources().getDrawable(R.drawable.btn_backgroud_gray));
            order2Layout.setClickable(false);
            order2Layout.setBackground(context.getResources().getDrawable(R.drawable.btn_backgroud_gray));
        } else {
            order1Layout.setClickable(true);
            order1Layout.setBackground(context.getResources().getDrawable(R.drawable.btn_backgroud_buy));
            order2Layout.setClickable(true);
            order2Layout.setBackground(context.getResources().getDrawable(R.drawable.btn_backgroud_sell));
        }
    }

    /**
     * Step for the quantity +/- buttons from dp_add_number; empty or non-numeric values fall back
     * to 1.
     */
    private int getHandStep() {
        String handStepStr = app.spUtils.getString("dp_add_number");
        if (StringUtils.isEmpty(handStepStr) || !StringUtils.isNumber(handStepStr))
            return 1;
        return Integer.parseInt(handStepStr);
    }

    /**
     * Builds the warning shown before an open order, or "" when nothing applies. It may add a
     * moneyness warning when calcRatePercent gives -10 or less, an expiry warning within five
     * days, an adjustment warning for a non-zero adjustFlag or a name ending in A or B, and a
     * closing tip when anything was added. Without a quote or contractType it returns "".
     */
    private String buildRiskMessage() {

        if (currentStock == null) {
            return "";
        }

        double currentPrice = currentStock.titleNow;
        //实时价格获取不到时以昨收价取代
        if (!(currentPrice > 0) && menuInfo != null) {
            for (TypeTmenu typeTmenu : menuInfo.menuList) {
                if (currentStock.zqmc_qq.contains(typeTmenu.name.trim())) {
                    currentPrice = typeTmenu.yesterday;
                    break;
                }
            }
        }

        if (TextUtils.isEmpty(contractType)) {
            Logger.logDebug(TAG, "getRiskMsg: 合约类型为空");
            return "";
        }
        String result = "";
        // Calls compare price against the field-27 value, other types the reverse. Call price 2.70
        // against 3.00 gives (2.70-3.00)/3.00*100 = -10.0, which adds the warning; -9.9 would not.
        if (TextUtils.equals(contractType, "C")) {
            Logger.log("认购虚实度==" + calcRatePercent(currentPrice, dividend));
            if (calcRatePercent(currentPrice, dividend) <= -10) {
                result += context.getResources().getString(R.string.order_risk_xs);
            }
        } else {
            Logger.log("认沽虚实度==" + calcRatePercent(dividend, currentPrice));
            if (calcRatePercent(dividend, currentPrice) <= -10) {
                result += context.getResources().getString(R.string.order_risk_xs);
            }
        }

        //临近到期日 提醒
        if (!TextUtils.isEmpty(expiryDate)) {
            // remainDay is the number of calendar days from today to expiry. At 5 or below it warns: 0 shows
            // the expiry-today text and a negative value is shown as 0 days.
            int remainDay = DateUtils.daysFromToday(expiryDate);
            if (remainDay <= 5) {
                if (remainDay == 0) {
                    result += context.getResources().getString(
                            R.string.order_risk_today_dq);
                } else if (remainDay < 0) {
                    result += String.format(context.getResources().getString(R.string.order_risk_dq), 0);
                } else {
                    result += String.format(context.getResources().getString(R.string.order_risk_dq), remainDay);
                }
            }
        }

        //是否调整
        try {
            if (!StringUtils.isEmpty(contractName)) {
                if (adjustFlag != 0 || contractName.trim().endsWith("A") || contractName.trim().endsWith("B")) {
                    result += context.getResources().getString(R.string.order_risk_tz);
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(result)) {
            result += context.getResources().getString(
                    R.string.order_risk_tip);
        }

        return result;
    }

    /**
     * The code list shows code, name and market: 1 and 18 as 上海, 2 and 19 as 深圳, any other value
     * as its number. Taps go to codeItemClickListener.
     */
    private void initCodeList() {
        operLayout = (LinearLayout) rootView.findViewById(R.id.ll_oper);
        codeTableLayout = (LinearLayout) rootView.findViewById(R.id.ll_code_table);
        ListView codeListView = (ListView) rootView.findViewById(R.id.lv_code);
        stockAdapter = new BaseListAdapter<StockInfo>(context, R.layout.ql_item_listview_code) {
            @Override
            protected void convert(ViewHolder holder, StockInfo info) {
                holder.setText(R.id.tv_code, info.zqdm);
                holder.setText(R.id.tv_name, info.zqmc);
                String marketName = String.valueOf(info.market);
                byte marketId = info.market;
                if (marketId == 1 || marketId == 18) {
                    marketName = "上海";
                } else if (marketId == 2 || marketId == 19) {
                    marketName = "深圳";
                }
                holder.setText(R.id.tv_market, marketName);
            }
        };
        codeListView.setAdapter(stockAdapter);
        codeListView.setOnItemClickListener(codeItemClickListener);
    }

    /**
     * Reads the saved default price kind. Missing defaults to 对手价, and a saved 最新价 is rewritten to
     * 挂单价 and persisted. Writing priceText fires priceWatcher, so this also resets priceMode,
     * orderType and FOK.
     */
    private void loadPriceType() {
        priceType = app.spUtils.getString("dp_name");
        if (TextUtils.isEmpty(priceType)) {
            priceType = "对手价";
        } else if (TextUtils.equals(priceType, "最新价")) {
            //修正 默认显示最新价问题
            priceType = "挂单价";
            app.spUtils.putString("dp_name", "挂单价");
        }

        priceText.setText(priceType);
    }

    /**
     * Seeds ten placeholder rows so the list has its full shape before any quote; in the adapter,
     * row position 4 (卖1) is the only one that shows the divider between asks and bids.
     */
    private void initFiveDisc() {
        fiveDiscs.add(new FiveDisc("卖5", null, ""));
        fiveDiscs.add(new FiveDisc("卖4", null, ""));
        fiveDiscs.add(new FiveDisc("卖3", null, ""));
        fiveDiscs.add(new FiveDisc("卖2", null, ""));
        fiveDiscs.add(new FiveDisc("卖1", null, ""));
        fiveDiscs.add(new FiveDisc("买1", null, ""));
        fiveDiscs.add(new FiveDisc("买2", null, ""));
        fiveDiscs.add(new FiveDisc("买3", null, ""));
        fiveDiscs.add(new FiveDisc("买4", null, ""));
        fiveDiscs.add(new FiveDisc("买5", null, ""));
        fiveAdapter = new BaseListAdapter<FiveDisc>(context, R.layout.ql_item_listview_five_disc, fiveDiscs) {
            @Override
            protected void convert(ViewHolder holder, FiveDisc disc) {
                holder.setText(R.id.tv_name, disc.label);
                TextView priceView = (TextView) holder.getView(R.id.tv_price);
                StockItemData price = disc.price;
                priceView.setText(price == null ? "- - - -" : price.stockItem);
                priceView.setTextColor(price == null ? getResources().getColor(R.color.ql_price_up) : price.colorId);
                holder.setText(R.id.tv_num, !TextUtils.isEmpty(disc.volume) ? disc.volume : "- - - -");
                holder.getView(R.id.divider_line).setVisibility(holder.getPosition() == 4 ? View.VISIBLE : View.GONE);
            }
        };
        fiveListView.setAdapter(fiveAdapter);
        fiveListView.setOnItemClickListener(fiveItemClickListener);
    }

    /**
     * Builds the child tabs in fixed order: positions, cancel list, entrust records (type 10),
     * deals (type 12) and, when options and extra tabs are enabled, trend and watch-list tabs,
     * with titles added in the same order. The positions tab and the embedded TradeFragment report
     * back through this class.
     */
    private void initFragments() {
        positionFragment = new PositionFragment2();
        positionFragment.setListener(this);
        BaseChildFragment orderListFragment = new OrderListFragment();
        orderListFragment.setFragmentType(1);
        Bundle entrustBundle = new Bundle();
        entrustBundle.putInt("query_child_type", 10);
        TradeRecordFragment entrustFragment = TradeRecordFragment.newInstance(entrustBundle);
        Bundle dealBundle = new Bundle();
        dealBundle.putInt("query_child_type", 12);
        TradeRecordFragment dealFragment = TradeRecordFragment.newInstance(dealBundle);
        fragments.add(positionFragment);
        fragments.add(orderListFragment);
        fragments.add(entrustFragment);
        fragments.add(dealFragment);
        tabTitles = new ArrayList<>();
        tabTitles.add("持仓");
        tabTitles.add("撤单");
        tabTitles.add("委托");
        tabTitles.add("成交");
        if (app.mConfigInfo.isOptionOpen() && app.mConfigInfo.isShowExtraTabs()) {
            tabTitles.add("走势");
            tabTitles.add("自选");
            fragments.add(new TrendFragment());
            tradeFragment = new TradeFragment();
            tradeFragment.setEmbedded(true);
            tradeFragment.setListener(this);
            fragments.add(tradeFragment);
        }
    }

    /**
     * Reads the funds row layout from config section opt_期权下单资金: cn gives the entry count, and
     * each cK value is comma-separated, field 1 being the label and field 3, split on colon,
     * giving the packet key. Only the first three labels reach views; all keys are kept for
     * onRecordLoaded.
     */
    private void initAssetConfig() {
        tradeCfg = app.getTradeCfg();
        int count = tradeCfg.readInt("opt_期权下单资金", "cn", 0);
        for (int i = 0; i < count; i++) {
            String key = "c" + (i + 1);
            String value = tradeCfg.readString("opt_期权下单资金", key, "");
            String label = StringSplitUtils.getField(value, 1, ',');
            positionLabels.add(label);
            if (i < positionTexts.size()) {
                positionTexts.get(i).setText(label);
            }
            int fieldKey = StringSplitUtils.getIntField(StringSplitUtils.getField(value, 3, ','), 1, ':');
            Logger.logInfo(TAG, "filedKey:" + fieldKey);
            positionKeys.add(Integer.valueOf(fieldKey));
        }
    }

    /**
     * 委托
     */
    private void submitOrder() {
        // Builds the order from the fields placeOrder prepared. A non-numeric orderPrice is
        // replaced by the label for the direction, and market kinds send price 0. When splitting
        // is on and the quantity exceeds the split size, SplitOrderHandler sends slices; otherwise
        // one order of handQty is sent and one reply is expected.
        showProgress("委托中，请稍后...");
        // Setting the handler before sending routes the reply to handleMessage.
        app.mTradeqqNet.setHandler(tradeHandler);
        OrderBean mOrderBean = new OrderBean();

        AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
        mOrderBean.zjzh = basicInfo.ZJZH;
        mOrderBean.tradePwd = basicInfo.PassWord;
        mOrderBean.gdzh = shareholderAccount;
        mOrderBean.hydm = contractCode;
        mOrderBean.market = market;     //sh:1,sz:2
        mOrderBean.kpcFlag = kpcFlag;
        mOrderBean.mmlb = orderDirection;
        mOrderBean.zqType = 0;

        //委托价格
        if (StringUtils.isNumber(orderPrice)) {
            mOrderBean.wtPrice = orderPrice;
        } else {
            if (orderDirection == 1) {
                orderPrice = buyPriceText.getText().toString();
            } else {
                orderPrice = sellPriceText.getText().toString();
            }
            mOrderBean.wtPrice = orderPrice;
        }

        if (bdFlag)
            mOrderBean.bdFlag = 1;

        mOrderBean.jglb = orderType;
        mOrderBean.fokFlag = fokFlag;

        // This list of market kinds matches the one in placeOrder, so the split preview in the
        // dialog uses the same split size as the real send.
        switch (orderType) {
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
                isMarketOrder = true;
                break;
            default:
                isMarketOrder = false;
                break;
        }

        //市价单不带价格
        if (isMarketOrder) {
            mOrderBean.wtPrice = "0";
        }

        //限价分单
        if (!isMarketOrder && app.spUtils.getBoolean("dp_is_xj_divide", false) && handQty > xjDivideNum) {
            // wtNum is left unset on this path; the split handler fills it for each slice.
            SplitOrderHandler splitOrderHandler = new SplitOrderHandler(mOrderBean, xjDivideNum);
            splitOrderHandler.start();
            return;
        }

        //市价分单
        if (isMarketOrder && app.spUtils.getBoolean("dp_is_sj_divide", false) && handQty > sjDivideNum) {
            SplitOrderHandler splitOrderHandler = new SplitOrderHandler(mOrderBean, sjDivideNum);
            splitOrderHandler.start();
            return;
        }

        mOrderBean.wtNum = handQty;
        pendingOrderCount = 1;
        app.mTradeqqNet.sendOrder(mOrderBean);
    }

    /**
     * Queries funds on a background task after a 200 ms pause; the arg1 217 reply reaches
     * onRecordLoaded through tradeHandler.
     */
    private void requestAssets() {
        if (app.mTradeqqNet != null) {
            TaskExecutor.getInstance().execute2(() -> {
                SystemClock.sleep(200L);
                app.mTradeqqNet.setHandler(tradeHandler);
                TradeBaseBean bean = new TradeBaseBean();
                AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
                bean.zjzh = basicInfo.ZJZH;
                bean.tradePwd = basicInfo.PassWord;
                app.mTradeqqNet.queryCapital(bean);
            });
        }
    }

    /**
     * Sends a sell-close (mmlb 2, kpcFlag 2) with the position's own covered flag through the
     * close-order request, skipping the risk check, confirmation dialog and splitting. A
     * non-numeric orderPrice falls back to the sell label.
     */
    private void submitCoveredClose() {
        app.mTradeqqNet.setHandler(tradeHandler);
        OrderBean mOrderBean = new OrderBean();
        AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
        mOrderBean.zjzh = basicInfo.ZJZH;
        mOrderBean.tradePwd = basicInfo.PassWord;
        mOrderBean.gdzh = shareholderAccount;
        mOrderBean.hydm = contractCode;
        mOrderBean.market = market;
        mOrderBean.kpcFlag = 2;
        mOrderBean.mmlb = 2;
        if (StringUtils.isNumber(orderPrice)) {
            mOrderBean.wtPrice = orderPrice;
        } else {
            orderPrice = sellPriceText.getText().toString();
            mOrderBean.wtPrice = orderPrice;
        }
        mOrderBean.bdFlag = bdFlagLoaded;
        mOrderBean.wtNum = handQty;
        TradeRequests.sendCloseOrder(app.mTradeqqNet, mOrderBean);
    }

    private void refreshStepText() {
        handAddText.setText(String.valueOf(getHandStep()));
        handDelText.setText(String.valueOf(getHandStep()));
    }

    /**
     * Runs on each full quote via refreshStockView and once from initData. Unless skipRefresh was
     * cleared, it reapplies app.dishPrice, maps the kind name to priceMode (对手价 0, 挂单价 1, 最新价 4;
     * other text leaves it unchanged), reloads split sizes and reads whether risk reminders are
     * on.
     */
    private void loadPriceSettings() {

        if (!skipRefresh) {
            skipRefresh = true;
            return;
        }

        if (!TextUtils.isEmpty(app.dishPrice))
            priceText.setText(app.dishPrice);

        //设置价格模式
        if (TextUtils.equals(priceType, "对手价"))
            priceMode = 0;
        else if (TextUtils.equals(priceType, "挂单价"))
            priceMode = 1;
        else if (TextUtils.equals(priceType, "最新价"))
            priceMode = 4;

        loadDivideConfig();
        riskRemind = app.spUtils.getBoolean("is_risk_remind", true);
    }

    /**
     * Fills handEdit from dp_number, or 1 when unset; does nothing before the view is bound.
     */
    private void resetHandNumber() {
        if (handEdit != null) {
            String defaultNum = app.spUtils.getString("dp_number");
            if (TextUtils.isEmpty(defaultNum)) {
                defaultNum = "1";
            }
            handEdit.setText(defaultNum);
        }
    }

    /**
     * Wires the listeners once from initView; a SubMainActivity or OrderActivity host also gets
     * this fragment as its refresh listener.
     */
    private void initListeners() {
        if (getActivity() instanceof SubMainActivity) {
            ((SubMainActivity) getActivity()).setRefreshListener((SubMainActivity.RefreshListener) this);
        }
        if (getActivity() instanceof OrderActivity) {
            ((OrderActivity) getActivity()).setRefreshListener((OrderActivity.RefreshListener) this);
        }
        tabGroup.setOnCheckedChangeListener(new TabChangeListener());
        searchImage.setOnClickListener(viewClickListener);
        priceText.setOnClickListener(viewClickListener);
        order1Layout.setOnClickListener(orderClickListener);
        order2Layout.setOnClickListener(orderClickListener);
        order3Layout.setOnClickListener(orderClickListener);
        traditionalBuyButton.setOnClickListener(traditionalClickListener);
        traditionalSellButton.setOnClickListener(traditionalClickListener);
        kcButton.setOnClickListener(modeClickListener);
        pcButton.setOnClickListener(modeClickListener);
        priceAddLayout.setOnClickListener(priceStepClickListener);
        priceDelLayout.setOnClickListener(priceStepClickListener);
        handDelLayout.setOnClickListener(handStepClickListener);
        handAddLayout.setOnClickListener(handStepClickListener);
        fokCheckBox.setOnCheckedChangeListener(fokCheckListener);
        rootView.findViewById(R.id.ll_price_now).setOnClickListener(priceClickListener);
        priceUpText.setOnClickListener(priceClickListener);
        priceDownText.setOnClickListener(priceClickListener);
        priceText.addTextChangedListener(priceWatcher);
    }

    /**
     * Passes the close price label, orderType, margin and available quantity to the positions tab
     * through setOrderParams.
     */
    private void updatePositionInfo() {
        PositionFragment2 positionFragment = this.positionFragment;
        if (positionFragment != null) {
            positionFragment.setOrderParams(positionPriceText.getText().toString(), orderType, deposit, availableQty);
        }
    }

    /**
     * Reads the limit-order split size by market (1 or 18 use the hushi key, 2 or 19 the shi key)
     * and the market-order split size; a missing or non-numeric preference falls back to the
     * string resource default. Without a quote only the market-order size is reloaded.
     */
    private void loadDivideConfig() {
        if (currentStock != null) {
            if (currentStock != null) {
                if (currentStock.market == 1 || currentStock.market == 18) {
                    //沪市
                    String tempNum = app.spUtils.getString("dp_xj_divide_number_hushi");
                    try {
                        xjDivideNum = Integer.parseInt(tempNum);
                    } catch (NumberFormatException e) {
                        xjDivideNum = Integer.parseInt(getString(R.string.text_xianjia_defaultnum_hushi));
                    }
                } else if (currentStock.market == 2 || currentStock.market == 19) {
                    //深市
                    String tempNum = app.spUtils.getString("dp_xj_divide_number_shi");
                    try {
                        xjDivideNum = Integer.parseInt(tempNum);
                    } catch (NumberFormatException e) {
                        xjDivideNum = Integer.parseInt(getString(R.string.text_xianjia_defaultnum_shengshi));
                    }
                }

            }

        }
        String tempNum = app.spUtils.getString("dp_sj_divide_number");
        try {
            sjDivideNum = Integer.parseInt(tempNum);
        } catch (NumberFormatException e) {
            sjDivideNum = Integer.parseInt(getString(R.string.text_shijia_defaultnum));
        }
    }

    /**
     * Non-numeric price kinds pass. A numeric price must be positive and within the limits; a
     * limit that is empty or contains "-" counts as 0, so while limits are "-1" any positive price
     * fails as out of range. With limits 0.1000 to 0.2000, 0.2500 shows the out-of-limit toast.
     */
    private boolean checkPrice(String price) {
        Logger.logDebug(TAG, "委托价格: " + price);
        //非数值的价格类型不做校验
        if (!StringUtils.isNumber(price)) {
            return true;
        }
        if (!TextUtils.isEmpty(price) && !price.contains("-")) {
            double priceNum = Double.parseDouble(price);
            if (!(priceNum <= 0.0)) {
                String upPriceStr = upLimitPrice;
                String downPriceStr = downLimitPrice;
                double upPriceNum = !TextUtils.isEmpty(upPriceStr) && !upPriceStr.contains("-")
                        ? Double.parseDouble(upPriceStr) : 0.0;
                double downPriceNum = !TextUtils.isEmpty(downPriceStr) && !downPriceStr.contains("-")
                        ? Double.parseDouble(downPriceStr) : 0.0;
                if (downPriceNum <= Double.parseDouble(price) && Double.parseDouble(price) <= upPriceNum) {
                    return true;
                }
                showToast("价格已超出涨跌停!");
                return false;
            }
        }
        showToast("请输入正确的委托价格!");
        return false;
    }

    /**
     * Passes only a non-empty quantity above 0.
     */
    private boolean checkQty(String num) {
        Logger.logDebug(TAG, "委托数量: " + num);
        if (!TextUtils.isEmpty(num) && !(Double.parseDouble(num) <= 0.0)) {
            return true;
        }
        showToast("请输入正确的委托数量!");
        return false;
    }

    //查询合约信息
    private void queryPosition(String code) {
        // Requests contract info for code. pendingCode is stored first so applyQuoteData can drop
        // replies for an older code; nothing is sent for an empty code or without a trade
        // connection.
        this.pendingCode = code;
        if (app.mTradeqqNet != null && !TextUtils.isEmpty(code)) {
            String zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
            app.mTradeqqNet.setHandler(tradeHandler);
            app.mTradeqqNet.queryContractInfo(zjzh, market, code, shareholderAccount);
        }
    }

    /**
     * P contracts cannot be covered, so the box is unticked, disabled and grayed; C re-enables it.
     * Any other value leaves the box as it is.
     */
    private void updateCoveredState(String hyType) {
        if ("p".equalsIgnoreCase(hyType)) {
            coveredCheckBox.setChecked(false);
            coveredCheckBox.setEnabled(false);
            coveredCheckBox.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_cbox_gray));
        } else if ("c".equalsIgnoreCase(hyType)) {
            coveredCheckBox.setTextColor(ContextCompat.getColor(getActivity(), R.color.ql_text_main));
            coveredCheckBox.setEnabled(true);
        }
    }

    /**
     * Empty and placeholder prices become 0.000, which requestMaxAmount treats as no price and
     * does not query.
     */
    private String formatPrice(String priceStr) {
        if (TextUtils.isEmpty(priceStr)) {
            priceStr = "0.000";
        } else if (TextUtils.equals(priceStr, "- - - -")) {
            priceStr = "0.000";
        }
        return priceStr;
    }

    /**
     * Searches codes matching the typed text in quote markets 18 and 19; the reply arrives with
     * arg1 11 and fills the code list. queryCodeType is a static field on the app class, set to 2
     * before sending.
     */
    public void queryContractType(String code) {
        QlMobileApp instance = QlMobileApp.getInstance();
        instance.mHqNet.setHandler(tradeHandler);
        QlMobileApp.queryCodeType = 2;
        byte[] markets = {18, 19}; //查询这两个市场的
        HqRequests.queryCodes(instance.mHqNet, code, markets);
    }

    /**
     * Host refresh button: on the positions tab it arms skipRefresh so the next quote does not
     * reapply price settings, then refreshes everything.
     */
    @Override
    public void refresh() {
        Logger.logInfo(TAG, "点击刷新,更新网络请求");
        if (currentTab == 0) {
            skipRefresh = false;
        }
        refreshAll();
    }

    @Override
    public void onRefresh() {
        refreshAll();
    }

    /**
     * Order matters here: funds labels first, then price kind and settings, the book, and
     * fragments before the tab buttons and cursor, since both need tabTitles. Each tab RadioButton
     * gets id = index and width screenWidth/size, and selectTab(0) fires TabChangeListener to
     * attach the first child. The menu for yesterday's prices comes from the app or, when empty,
     * from the txbj_menu JSON preference.
     */
    @Override
    public void initData() {
        initAssetConfig();
        loadPriceType();
        loadPriceSettings();
        initFiveDisc();
        initFragments();
        ColorStateList colors = ThemeManager.getInstance().getColorStateList(R.color.text_main_red_selector);
        int size = tabTitles.size();
        for (int i = 0; i < size; i++) {
            RadioButton button = new RadioButton(context);
            button.setId(i);
            button.setButtonDrawable(android.R.color.transparent);
            button.setGravity(Gravity.CENTER);
            button.setText(tabTitles.get(i));
            button.setTextColor(colors);
            button.setTextSize(18.0F);
            tabGroup.addView(button, screenWidth / size, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        if (app.mTMenu.menuList.size() <= 0) {
            menuInfo = new Gson().fromJson(app.spUtils.getString("txbj_menu"), TMenu.class);
        } else {
            menuInfo = app.mTMenu;
        }
        initCursor();
        selectTab(0);
    }

    /**
     * Binds views and assigns app before anything reads it; updateOrderButtons and updateViewMode
     * run only after the views they touch are bound.
     */
    @Override
    public void initView() {
        searchImage = (ImageView) rootView.findViewById(R.id.tbt_search);
        app = QlMobileApp.getInstance();
        iniFile = app.getMIniFile();
        loginQsdm = iniFile.readInt("login", "qsdm", 0);
        if (61 == loginQsdm) {
            searchImage.setImageResource(R.mipmap.qqbd_search);
        }
        zzcText = (TextView) rootView.findViewById(R.id.tv_zzc);
        kyzjText = (TextView) rootView.findViewById(R.id.tv_kyzj);
        fxdText = (TextView) rootView.findViewById(R.id.tv_fxd);
        positionTexts.add(zzcText);
        positionTexts.add(kyzjText);
        positionTexts.add(fxdText);
        LinearLayout contractLayout = (LinearLayout) rootView.findViewById(R.id.ll_contract);
        handEdit = (EditText) rootView.findViewById(R.id.et_hand);
        contractText = (TextView) rootView.findViewById(R.id.tv_contract);
        contractText.setOnClickListener(contractClickListener);
        priceText = (TextView) rootView.findViewById(R.id.tv_price);
        priceAddLayout = (LinearLayout) rootView.findViewById(R.id.ll_price_add);
        priceDelLayout = (LinearLayout) rootView.findViewById(R.id.ll_price_del);
        handDelLayout = (LinearLayout) rootView.findViewById(R.id.ll_hand_del);
        handAddLayout = (LinearLayout) rootView.findViewById(R.id.ll_hand_add);
        handAddText = (TextView) rootView.findViewById(R.id.tv_hand_add);
        handDelText = (TextView) rootView.findViewById(R.id.tv_hand_del);
        delUnitText = (TextView) rootView.findViewById(R.id.tv_del_unit);
        addUnitText = (TextView) rootView.findViewById(R.id.tv_add_unit);
        priceNowText = (TextView) rootView.findViewById(R.id.tv_price_now);
        fdText = (TextView) rootView.findViewById(R.id.tv_fd);
        buyNumText = (TextView) rootView.findViewById(R.id.tv_buy_num);
        sellNumText = (TextView) rootView.findViewById(R.id.tv_sell_num);
        fokCheckBox = (CheckBox) rootView.findViewById(R.id.cb_fok);
        fiveListView = (ListView) rootView.findViewById(R.id.lv_five);
        priceUpText = (TextView) rootView.findViewById(R.id.tv_price_up);
        priceDownText = (TextView) rootView.findViewById(R.id.tv_price_down);
        statusText = (TextView) rootView.findViewById(R.id.tv_status);
        order1Layout = (LinearLayout) rootView.findViewById(R.id.ll_order1);
        order2Layout = (LinearLayout) rootView.findViewById(R.id.ll_order2);
        order3Layout = (LinearLayout) rootView.findViewById(R.id.ll_order3);
        updateOrderButtons();
        mainThreeKeyLayout = (LinearLayout) rootView.findViewById(R.id.ll_main_threekey);
        buyPriceText = (TextView) rootView.findViewById(R.id.tv_bPrice);
        buyLabelText = (TextView) rootView.findViewById(R.id.tv_cName1);
        sellPriceText = (TextView) rootView.findViewById(R.id.tv_sPrice);
        sellLabelText = (TextView) rootView.findViewById(R.id.tv_cName2);
        positionPriceText = (TextView) rootView.findViewById(R.id.tv_cPrice);
        positionLabelText = (TextView) rootView.findViewById(R.id.tv_cName3);
        traditionalLayout = (LinearLayout) rootView.findViewById(R.id.ll_main_traditional);
        kcButton = (Button) rootView.findViewById(R.id.btn_kc);
        pcButton = (Button) rootView.findViewById(R.id.btn_pc);
        traditionalBuyButton = (Button) rootView.findViewById(R.id.btn_traditional_buy);
        traditionalSellButton = (Button) rootView.findViewById(R.id.btn_traditional_sell);
        coveredCheckBox = (CheckBox) rootView.findViewById(R.id.cb_covered);
        coveredCheckBox.setOnCheckedChangeListener(covredCheckListener);
        tabGroup = (RadioGroup) rootView.findViewById(R.id.rl_tab);
        dividerLine = rootView.findViewById(R.id.line);
        initListeners();
        initCodeList();
        updateViewMode(false, -1);
    }

    /**
     * Reads the saved contract choice as JSON from hyinfo; returns null when nothing is saved.
     */
    public ZxStockInfo getSelfStock() {
        String infoStr = app.spUtils.getString("hyinfo");
        if (TextUtils.isEmpty(infoStr))
            return null;
        Gson gson = new Gson();
        return gson.fromJson(infoStr, ZxStockInfo.class);
    }

    /**
     * A second character of 1 wins over the first; otherwise the first character picks the status
     * text and unknown letters give "". So "T0" gives 连续交易 and "P1" gives 连续停牌.
     */
    public static String getStatusText(String status) {
        if (TextUtils.isEmpty(status)) {
            return "";
        }
        char first = status.charAt(0);
        char second = status.charAt(1);
        StringBuilder builder = new StringBuilder();
        if (second == '1') {
            return builder.append("连续停牌").toString();
        }
        switch (first) {
            case 'B':
                builder.append("休市");
                break;
            case 'C':
                builder.append("集合竞价");
                break;
            case 'E':
                builder.append("闭市");
                break;
            case 'P':
                builder.append("临时停牌");
                break;
            case 'S':
                builder.append("启动（开市前）");
                break;
            case 'T':
                builder.append("连续交易");
                break;
            case 'U':
                builder.append("收盘集合竞价");
                break;
            case 'V':
                builder.append("波动性中断");
                break;
            default:
                break;
        }
        return builder.toString();
    }

    /**
     * Empties the code field and, when asked, resets the rest of the panel.
     */
    private void clearContract(boolean refreshView) {
        contractText.setText("");
        if (refreshView)
            resetContract();
    }

    /**
     * Fills the buy, sell and close labels from a quote for the current priceMode; a custom price
     * (-1) leaves them as they are. Mode 0 buys at ask1 and sells at bid1, mode 1 the reverse, 2
     * and 3 use the limit price on all labels, and 4 the latest price. Ends by pushing the close
     * price to the positions tab.
     */
    private void updatePrices(StockInfo stockInfo) {
        if (getActivity() == null)
            return;

        if (priceMode < 0 || priceMode > 4)
            return;

        if (stockInfo == null)
            return;

        //前收价
        int ZRJSJ = stockInfo.ZRJSJ;

        StockItemData sellData = StringSplitUtils.getPriceItem(context, stockInfo.sellprice[0], ZRJSJ, stockInfo.priceTimes, stockInfo.priceTimes);
        StockItemData buyData = StringSplitUtils.getPriceItem(context, stockInfo.buyprice[0], ZRJSJ, stockInfo.priceTimes, stockInfo.priceTimes);
        StockItemData nowData = StringSplitUtils.getPriceItem(context, stockInfo.now, ZRJSJ, stockInfo.priceTimes, stockInfo.priceTimes);

        /*
         * 下单价格模式,0：对手价 1：挂单价 2：涨停价 3：跌停价 4:最新价
         * */
        if (priceMode == 0) {
            buyPriceText.setText(formatPrice(sellData.stockItem));
            sellPriceText.setText(formatPrice(buyData.stockItem));

            if (positionState == 0)
                positionPriceText.setText("无仓位");
            else {
                if (positionState == 3)
                    positionPriceText.setText(formatPrice(sellData.stockItem));
                else
                    positionPriceText.setText(formatPrice(buyData.stockItem));
            }
        } else if (priceMode == 1) {
            buyPriceText.setText(formatPrice(buyData.stockItem));
            sellPriceText.setText(formatPrice(sellData.stockItem));

            if (positionState == 0)
                positionPriceText.setText("无仓位");
            else {
                if (positionState == 3)
                    positionPriceText.setText(formatPrice(buyData.stockItem));
                else
                    positionPriceText.setText(formatPrice(sellData.stockItem));
            }
        } else if (priceMode == 2) {
            String upPrice = NumberFormatter.format(stockInfo.upprice, stockInfo.priceTimes, stockInfo.priceTimes);
            upPrice = formatPrice(upPrice);

            buyPriceText.setText(upPrice);
            sellPriceText.setText(upPrice);

            if (positionState == 0)
                positionPriceText.setText("无仓位");
            else
                positionPriceText.setText(formatPrice(upPrice));
        } else if (priceMode == 3) {
            String downPrice = NumberFormatter.format(stockInfo.downprice, stockInfo.priceTimes, stockInfo.priceTimes);
            downPrice = formatPrice(downPrice);

            buyPriceText.setText(downPrice);
            sellPriceText.setText(downPrice);

            if (positionState == 0)
                positionPriceText.setText("无仓位");
            else
                positionPriceText.setText(formatPrice(downPrice));
        } else if (priceMode == 4) {
            buyPriceText.setText(formatPrice(nowData.stockItem));
            sellPriceText.setText(formatPrice(nowData.stockItem));

            if (positionState == 0)
                positionPriceText.setText("无仓位");
            else
                positionPriceText.setText(formatPrice(nowData.stockItem));
        }

        updatePositionInfo();
    }

    /**
     * Persists the choice under hyinfo (stockType 0 saved as C, any other as P), then makes every
     * attached positions or watch-list child reload.
     */
    private void saveStockAndRefresh(StockInfo stockInfo) {
        //保存选中的数据
        ZxStockInfo mItemInfo = new ZxStockInfo();
        mItemInfo.name = stockInfo.zqmc;
        mItemInfo.market = stockInfo.market;
        mItemInfo.zqdm = stockInfo.zqdm;
        mItemInfo.hytype = stockInfo.stockType == 0 ? "C" : "P";

        mItemInfo.priceTimes = stockInfo.priceTimes;
        mItemInfo.zqlb = stockInfo.zqlb;
        PreferenceHelper.getInstance(context).putString("hyinfo", new Gson().toJson(mItemInfo));

        //修改后刷新持仓列表和自选列表
        for (BaseFragment mFragment : fragments) {
            if (mFragment.isAdded()) {
                if (mFragment instanceof PositionFragment2) {
                    PositionFragment2 mPositionFragment = (PositionFragment2) mFragment;
                    mPositionFragment.resetAndQuery();
                } else if (mFragment instanceof TradeFragment) {
                    TradeFragment tradeFragment = (TradeFragment) mFragment;
                    tradeFragment.refreshData();
                }
            }
        }
    }

    /**
     * With reminders on and a non-empty warning, placeOrder waits for the dialog's OK; otherwise
     * it runs at once.
     */
    private void submitWithConfirm(final int which) {
        // 风险提醒
        if (riskRemind) {
            final String temp = buildRiskMessage();
            if (TextUtils.isEmpty(temp)) {
                placeOrder(which);
            } else {
                final DialogUtils dialog = new DialogUtils(context, "提醒", temp, null, false);
                dialog.show();
                dialog.setonClick(new IClickCallBack() {
                    @Override
                    public void onClickOk() {
                        placeOrder(which);
                    }

                    @Override
                    public void onClickCancel() {
                        dialog.dismiss();
                    }
                });
            }
        } else {
            placeOrder(which);
        }
    }

    /**
     * Compares limits, latest and best prices with the previous push; only a difference updates
     * the snapshot and returns true, so identical pushes do not trigger max-amount queries.
     */
    private boolean isQuoteChanged(StockInfo info) {
        PriceSnapshot snapshot = new PriceSnapshot(info.upprice, info.downprice, info.now, info.sellprice[0], info.buyprice[0]);
        if (lastSnapshot.equals(snapshot)) {
            return false;
        }
        lastSnapshot.copyFrom(snapshot);
        return true;
    }

    /**
     * 订阅报价
     *
     * @param code
     */
    public void subscribeQuote(String code) {
        // The request asks for trade market plus 17, so market 1 asks quote market 18 and market 2
        // asks 19, the same markets the code search uses; pageId lets handleMessage keep only this
        // page's replies.
        if (!TextUtils.isEmpty(code)) {
            app.mHqNet.setHandler(tradeHandler);
            Logger.logInfo(TAG, "交易市场：" + market + " 合约市场:" + marketCode + " 合约代码:" + code);
            Logger.logInfo("123456", "交易市场：" + market + " 合约市场:" + marketCode + " 合约代码:" + code);

            //交易市场加17得到期权行情市场
            HqRequests.requestStockInfo(app.mHqNet, market + 17, code, pageId);
        }
    }

    /**
     * 持仓回调监听
     */
    @Override
    public void onPositionRefresh(PositionInfo info) {
        // Adopts a selected position as the contract: copies name, code, market, account, type,
        // covered flag, available quantity and margin, then sets the quantity. A different
        // contract, or a changed position type on the same contract, also resets price kind and
        // checkboxes; otherwise the quantity is only refreshed while no push is in flight. Only
        // the integer part is used, so 12.00 becomes 12.
        Logger.logInfo(TAG, "加载仓位信息--->loadPositionsInfo");
        Logger.logInfo("trace", "1");
        bdFlagLoaded = 0;
        selfStock = getSelfStock();
        if (info.isHasPosition && info.isSelected) {
            contractName = contractName = info.hyName;
            contractCode = info.hydm;
            market = info.tradeMarket;
            shareholderAccount = info.gdzh;
            contractType = info.hyType;
            bdFlagLoaded = info.bdFlag;
            availableQty = info.kysl;
            deposit = info.bzj;
            try {
                String tempCode = contractText.getText().toString().trim();
                if (!StringUtils.isEmpty(tempCode) && !tempCode.equals(contractCode)) {
                    loadPriceType();
                    coveredCheckBox.setChecked(false);
                    fokCheckBox.setChecked(false);
                    if (info.kysl.contains(".")) {
                        String kysl = info.kysl.split("\\.")[0];
                        handEdit.setText(kysl);
                    } else {
                        handEdit.setText(info.kysl);
                    }
                } else if (lastPositionType != -1 && lastPositionType != info.type && TextUtils.equals(tempCode, contractCode) && info.isSelected) {
                    loadPriceType();
                    coveredCheckBox.setChecked(false);
                    fokCheckBox.setChecked(false);
                    if (info.kysl.contains(".")) {
                        String kysl = info.kysl.split("\\.")[0];
                        handEdit.setText(kysl);
                    } else {
                        handEdit.setText(info.kysl);
                    }
                } else if (!quotePushing) {
                    if (info.kysl.contains(".")) {
                        String kysl = info.kysl.split("\\.")[0];
                        handEdit.setText(kysl);
                    } else {
                        handEdit.setText(info.kysl);
                    }
                }

                // A saved choice for the same holding with kyslShowStyle 1 overrides the quantity
                // with its own saved amount.
                if (TradeUtils.isSameHolding(selfStock, info) && selfStock.kyslShowStyle == 1) {
                    if (selfStock.kysl.contains(".")) {
                        String kysl = selfStock.kysl.split("\\.")[0];
                        handEdit.setText(kysl);
                    } else {
                        handEdit.setText(selfStock.kysl);
                    }
                }
            } catch (Exception e) {
                // Any failure while setting the quantity, such as a null available amount, falls
                // back to the default quantity.
                resetHandNumber();
            }
            lastPositionType = info.type;
            showParentTip(contractName, info.tradeMarket + 17);
            contractText.setText(contractCode);
            Logger.logDebug(TAG, "----开始加载仓位信息-----" + info.hyType);
            updateViewMode(info.isHasPosition, info.type);
            updateCoveredState(contractType);
            queryPosition(contractCode);
        }
    }

    /**
     * Turns bus events into Messages for handleMessage, but only while the page is visible and
     * only for type 1 with arg2 146 and arg1 217, 252 or 212, or type 0 with arg2 145 and arg1 10.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BusEvent event) {
        if (!pageVisible) {
            return;
        }
        int type = event.getType();
        int what = event.getWhat();
        int arg1 = event.getArg1();
        Object obj = event.getData();
        Message message = new Message();
        message.arg1 = arg1;
        message.arg2 = event.getArg1();
        message.obj = obj;
        message.what = what;
        Logger.logInfo(TAG, "onEvent--->type:" + type + "--->[" + what + ",(" + event.getArg2() + "," + arg1 + ")]");
        if (type != 0) {
            if (type == 1 && event.getArg2() == 146 && (arg1 == 217 || arg1 == 252 || arg1 == 212)) {
                handleMessage(message);
            }
        } else if (event.getArg2() == 145 && arg1 == 10) {
            handleMessage(message);
        }
    }

    /**
     * Single entry for trade and quote replies; it first dismisses any progress dialog. what 100
     * is routed by arg1: 217 funds row, 10 full quote, 252 contract info, 213 accepted order, 212
     * max amounts, 11 code search, 134 extra notice, while 218, 222, 221 and 224 go to the shown
     * child. what 101 carries quote pushes; what 102 forwards the child codes and handles 213 and
     * 134.
     */
    @Override
    public void handleMessage(Message message) {
        Logger.logInfo(TAG, "what:" + message.what + " arg1:" + message.arg1);
        dismissProgress();
        switch (message.what) {
            case 106:
                Logger.logError(TAG, "----期权超时----");
                break;
            case 204:
                Logger.logError(TAG, "----期权断开----");
                break;
            case 100: {
                int arg1 = message.arg1;
                if (arg1 == 217) {
                    Object obj = message.obj;
                    if (obj instanceof HqPacket) {
                        onRecordLoaded((HqPacket) obj);
                        PositionFragment2 positionFragment = this.positionFragment;
                        if (positionFragment != null) {
                            positionFragment.refreshPositions();
                        }
                    }
                    break;
                }
                // A full quote for this page becomes currentStock, marks the quote ready, redraws
                // book and prices, and re-queries max amounts; clearing quotePushing lets
                // onPositionRefresh update the quantity again.
                if (arg1 == 10) {
                    Object obj = message.obj;
                    if (obj instanceof StockInfo && ((StockInfo) obj).pageId == pageId) {
                        currentStock = (StockInfo) obj;
                        quoteReady = true;
                        refreshStockView(currentStock);
                        refreshAccount(tradeHandler);
                        quotePushing = false;
                    }
                    break;
                }
                if (arg1 == 252) {
                    Object obj = message.obj;
                    if (obj instanceof HqPacket) {
                        quoteReady = true;
                        applyQuoteData((HqPacket) obj);
                    }
                    break;
                }
                // Each accepted order decrements the pending count, and only the last one resets
                // the quantity and shows the order number. Either way the tab is reselected, the
                // close-only preference cleared and everything refreshed.
                if (arg1 == 213) {
                    pendingOrderCount--;
                    if (pendingOrderCount == 0) {
                        resetHandNumber();
                        Object obj = message.obj;
                        if (obj instanceof String) {
                            showDialog("委托已发送", String.format("委托编号:%s", obj), true);
                        }
                    }
                    selectTab(currentTab);
                    PreferenceHelper.getInstance(context).putBoolean("is_pingcang", false);
                    refreshAll();
                    updateOrderButtons();
                    break;
                }
                // Max-amount replies carry the tag they were sent with: 21 updates the buy-open
                // label and 22 the sell-open label.
                if (arg1 == 212 && message.obj instanceof MustNumBean) {
                    MustNumBean bean = (MustNumBean) message.obj;
                    byte mPageId = bean.mPageId;
                    if (mPageId == 21) {
                        Logger.logDebug(TAG, "买开:" + bean.num);
                        buyNumText.setText("买开:" + bean.num);
                    } else if (mPageId == 22) {
                        Logger.logDebug(TAG, "卖开:" + bean.num);
                        sellNumText.setText("卖开:" + bean.num);
                    }
                    break;
                }
                // Code search results show the list and hide the order panel; an empty result
                // restores the panel.
                int code = message.arg1;
                if (code != 218 && code != 222 && code != 221 && code != 224) {
                    if (code == 11 && message.obj instanceof StockListData) {
                        List mStockInfos = ((StockListData) message.obj).mStockInfos;
                        if (mStockInfos != null && mStockInfos.size() != 0) {
                            Logger.logInfo(TAG, "showHq11Info--->size:" + mStockInfos.size());
                            codeTableLayout.setVisibility(View.VISIBLE);
                            operLayout.setVisibility(View.GONE);
                            stockAdapter.setData(mStockInfos);
                            break;
                        }
                        codeTableLayout.setVisibility(View.GONE);
                        operLayout.setVisibility(View.VISIBLE);
                        return;
                    }
                    // When field 2078 is "1", field 2077 is kept as extraTip; either way
                    // placeOrder(4) rebuilds the sell-close confirmation, which then shows that
                    // tip once.
                    if (message.arg1 == 134 && message.obj instanceof QueryResponse) {
                        QueryResponse response = (QueryResponse) message.obj;
                        if ("1".equals(response.getString(2078))) {
                            extraTip = response.getString(2077);
                        }
                        placeOrder(4);
                        Logger.logDebug("我是134数据",
                                "状态：" + response.getString(2078) + "============：" + response.getString(2077));
                    }
                    break;
                }
                if (fragments.get(currentTab) != null) {
                    fragments.get(currentTab).handleMessage(message);
                }
                break;
            }
            // Pushes redraw only after a full quote has arrived; max amounts are then re-queried
            // only when the prices moved and the price is neither custom nor a market kind.
            case 101:
                if (message.arg1 == 10) {
                    Object obj = message.obj;
                    if (obj instanceof StockInfo && ((StockInfo) obj).pageId == pageId) {
                        quotePushing = true;
                        currentStock = (StockInfo) obj;
                        Logger.logInfo(TAG, "行情10数据推送中>>>pageId:" + currentStock.pageId
                                + ",mPageId:" + pageId + ",代码:" + currentStock.zqdm + ",名称:" + currentStock.zqmc_qq
                                + ",买卖五档:" + Arrays.toString(currentStock.buyprice) + "|"
                                + Arrays.toString(currentStock.sellprice));
                        if (quoteReady) {
                            updateFiveDisc(currentStock);
                            updatePrices(currentStock);
                            changeFlags.quoteChanged = isQuoteChanged(currentStock);
                            refreshAccountIfChanged(tradeHandler);
                        }
                    }
                }
                break;
            case 102: {
                int arg1 = message.arg1;
                if ((arg1 == 218 || arg1 == 222 || arg1 == 221 || arg1 == 224) && fragments.get(currentTab) != null) {
                    fragments.get(currentTab).handleMessage(message);
                }
                // On this path the last pending reply shows its text as a toast and resets the
                // quantity, without reselecting the tab.
                if (message.arg1 == 213) {
                    pendingOrderCount--;
                    if (pendingOrderCount == 0) {
                        showToast(message != null ? (String) message.obj : "");
                        resetHandNumber();
                    }
                }
                if (message.arg1 == 134 && message.arg2 == 16) {
                    placeOrder(4);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Copies only the fields adjustPrice and updatePrices read: ZRJSJ, multiplier, latest, best
     * prices and limits.
     */
    private void copyStockInfo(StockInfo stockInfo) {
        //复制一份数据用于五档操作
        tempStock = new StockInfo();
        tempStock.ZRJSJ = stockInfo.ZRJSJ; //前收价格
        tempStock.priceTimes = stockInfo.priceTimes;
        tempStock.now = stockInfo.now;
        tempStock.sellprice[0] = stockInfo.sellprice[0];
        tempStock.buyprice[0] = stockInfo.buyprice[0];
        tempStock.upprice = stockInfo.upprice;
        tempStock.downprice = stockInfo.downprice;
    }

    /**
     * When the config enables it, covered mode on a market-19 contract disables key 1, and any
     * other case re-enables it; without that config key 1 is left as it is.
     */
    private void updateBuyButton(boolean isCovered) {
        if (app.mConfigInfo.isOptionOpen() && app.mConfigInfo.isSzCoverLimited()) {
            StockInfo info = currentStock;
            if (info != null && info.market == 19 && isCovered) {
                order1Layout.setClickable(false);
                order1Layout.setBackground(context.getResources().getDrawable(R.drawable.btn_backgroud_gray));
            } else {
                order1Layout.setClickable(true);
                order1Layout.setBackground(context.getResources().getDrawable(R.drawable.btn_backgroud_buy));
            }
        }
    }

    /**
     * Labels and enables the traditional buttons. With is_pingcang set the layout is forced into
     * close mode and both mode buttons are locked. In close mode a state-4 position disables buy
     * and state 3 disables sell, leaving only the side that closes it.
     */
    private void updateTradeButtons(boolean isBuyMode) {
        boolean isPingcang = PreferenceHelper.getInstance(context).getBoolean("is_pingcang", false);
        String tempSell = "卖出平仓";
        String tempBuy = "买入平仓";
        if (isPingcang) {
            this.isBuyMode = false;
            kcButton.setSelected(false);
            kcButton.setEnabled(false);
            pcButton.setSelected(true);
            pcButton.setEnabled(false);
            traditionalBuyButton.setText("买入平仓");
            traditionalSellButton.setText("卖出平仓");
            traditionalSellButton.setClickable(true);
            traditionalSellButton.setBackground(context.getResources().getDrawable(R.drawable.btn_green_full));
            traditionalBuyButton.setClickable(true);
            traditionalBuyButton.setBackground(context.getResources().getDrawable(R.drawable.btn_backgroud_full));
            if (positionState == 4 || positionState == 3) {
                if (positionState == 4) {
                    traditionalBuyButton.setClickable(false);
                    traditionalBuyButton.setBackgroundColor(context.getResources().getColor(R.color.btn_gray_pressed_status));
                } else if (positionState == 3) {
                    traditionalSellButton.setClickable(false);
                    traditionalSellButton.setBackgroundColor(context.getResources().getColor(R.color.btn_gray_pressed_status));
                }

            }
        } else {
            kcButton.setSelected(isBuyMode);
            pcButton.setSelected(!isBuyMode);
            traditionalBuyButton.setText(isBuyMode ? "买入开仓" : tempBuy);
            traditionalSellButton.setText(isBuyMode ? "卖出开仓" : tempSell);
            traditionalSellButton.setClickable(true);
            traditionalSellButton.setBackground(context.getResources().getDrawable(R.drawable.btn_green_full));
            traditionalBuyButton.setClickable(true);
            traditionalBuyButton.setBackground(context.getResources().getDrawable(R.drawable.btn_backgroud_full));

            if (!isBuyMode) {
                if (positionState == 4 || positionState == 3) {
                    if (positionState == 4) {
                        traditionalBuyButton.setClickable(false);
                        traditionalBuyButton.setBackgroundColor(context.getResources().getColor(R.color.btn_gray_pressed_status));
                    } else if (positionState == 3) {
                        traditionalSellButton.setClickable(false);
                        traditionalSellButton.setBackgroundColor(context.getResources().getColor(R.color.btn_gray_pressed_status));
                    }
                }
            }
        }
    }

    /**
     * REFRESH, RELOAD and RESET restore the saved contract, only RESET also clearing the view, and
     * tell the positions tab to force its next refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ModeEvent event) {
        int type = event.type;
        if (type == ModeEvent.Type.REFRESH || type == ModeEvent.Type.RELOAD || type == ModeEvent.Type.RESET) {
            restoreSelfStock(event.type == ModeEvent.Type.RESET);
            BaseFragment firstFragment = fragments.get(0);
            if (firstFragment instanceof PositionFragment2) {
                ((PositionFragment2) firstFragment).setForceRefresh(true);
            }
        }
    }

    /**
     * Builds the confirmation for which = 1 buy-open, 2 sell-open, 3 buy-close, 4 sell-close,
     * setting orderDirection, kpcFlag and bdFlag for submitOrder. The price comes from the label
     * for the direction; for a named kind an invalid price falls back to the latest price or, if
     * that is not positive, ZRJSJ. A failed price or quantity check stops with a toast. Otherwise
     * it adds margin, split and extra-tip lines and shows the dialog, or submits at once when
     * confirmations are off.
     */
    private void placeOrder(int which) {
        ArrayList<String> details = new ArrayList<>();
        Bundle bundle = new Bundle();
        //买卖类型
        String orderDirectionText = "买卖类型：卖出";
        //开平类型
        String openCloseFlag = "开平类型：开仓";
        //标题
        String orderName;

        if (which == 1) { //买入开仓
            orderDirection = 1;
            kpcFlag = 1;
            bdFlag = false;
            orderName = "买入开仓";
            orderDirectionText = "买卖类型：买入";
        } else if (which == 2) { //卖出开仓
            orderDirection = 2;
            kpcFlag = 1;
            // A sell-open is covered only when the box is ticked, closes use the position's flag,
            // and a buy-open is never covered.
            bdFlag = coveredCheckBox.isChecked();
            orderName = "卖出开仓";
        } else if (which == 3) { //买入平仓
            orderDirection = 1;
            kpcFlag = 2;
            bdFlag = bdFlagLoaded == 1;
            openCloseFlag = "开平类型：平仓";
            orderName = "买入平仓";
            orderDirectionText = "买卖类型：买入";
        } else if (which == 4) { //卖出平仓
            orderDirection = 2;
            kpcFlag = 2;
            bdFlag = bdFlagLoaded == 1;
            openCloseFlag = "开平类型：平仓";
            orderName = "卖出平仓";
        } else {
            orderName = "";
            orderDirectionText = "";
            openCloseFlag = "";
        }

        //设置委托价格
        orderPrice = orderDirection == 1 ? buyPriceText.getText().toString() : sellPriceText.getText().toString();

        bundle.putString("order_name", orderName);
        bundle.putInt("order_color", orderDirection == 1
                ? getResources().getColor(R.color.ql_price_up)
                : getResources().getColor(R.color.ql_price_down));
        details.add("资金账号：" + app.qqAccountInfo.mBasicInfo.ZJZH);
        // When the ini file's id is 11 the contract account for the market is shown instead of the
        // shareholder account.
        if (app.getQSIDFromMIniFile() == 11) {
            details.add("合约账户：" + app.qqAccountInfo.getQqHyAccount(market));
        } else {
            details.add("股东账号：" + shareholderAccount);
        }
        // The name in brackets comes from the saved choice, not from the quote.
        if (TextUtils.isEmpty(contractCode)) {
            details.add("合约代码：" + contractText.getText() + "("
                    + getSelfStock().name + ")");
        } else {
            details.add("合约代码：" + contractCode + "("
                    + getSelfStock().name + ")");
        }
        details.add(orderDirectionText);
        details.add(openCloseFlag);

        //价格无效时用最新价或昨结算价代替
        if ((!StringUtils.isNumber(orderPrice) || Double.valueOf(orderPrice) <= 0.0)
                && !StringUtils.isEmpty(priceType)
                && (TextUtils.equals("对手价", priceType)
                || TextUtils.equals("涨停价", priceType)
                || TextUtils.equals("挂单价", priceType)
                || TextUtils.equals("跌停价", priceType))) {
            StockInfo info = currentStock;
            if (info != null) {
                if (info.now > 0) {
                    orderPrice = NumberFormatter.format((float) info.now, (int) info.priceTimes, (int) info.priceTimes);
                } else {
                    orderPrice = NumberFormatter.format((float) info.ZRJSJ, info.priceTimes, info.priceTimes);
                }
            }
        }
        if (!checkPrice(orderPrice)) {
            return;
        }

        if (!checkQty(handEdit.getText().toString())) {
            return;
        }

        if (bdFlag)
            details.add("备兑标识：备兑");

        // A numeric kind is shown as a limit price with its value; a named kind shows its name,
        // and any mode other than custom adds the price line.
        if (StringUtils.isNumber(priceType)) {
            details.add("价格类型：限价");
            details.add("委托价格：" + orderPrice);
        } else {
            details.add("价格类型：" + priceType);
        }
        if (priceMode != -1)
            details.add("委托价格：" + orderPrice);

        details.add("委托数量：" + handQty);
        // Sell-open margin estimate: marginPerUnit 1500.5 with 3 contracts shows 4501.50.
        if (which == 2 && !bdFlag) {
            if (!StringUtils.isNumber(marginPerUnit)) {
                marginPerUnit = "0.0";
            }
            Logger.logInfo(TAG, "bzj==" + marginPerUnit + ";wtNum===" + handQty);
            details.add("保证金：" + NumberFormatter.multiply(marginPerUnit, "" + handQty, 2) + " (预估值,仅供参考)");
        } else if (which == 3 && !bdFlag) {
            // Released margin for a buy-close is deposit / availableQty * handQty: 3000 over 10
            // available with 4 ordered gives 1200.0. Any parse failure leaves the line out.
            try {
                //释放保证金（占用保证金/持仓张数*委托张数）
                float bzj = Float.parseFloat(deposit) / Float.parseFloat(availableQty) * handQty;
                if (!StringUtils.isNumber(String.valueOf(bzj))) {
                    bzj = 0.0F;
                }
                Logger.logInfo(TAG, "占用保证金：" + deposit + " 实际持仓张数:" + availableQty + "委托张数:" + handQty);
                details.add("释放保证金：" + bzj + " (预估值,仅供参考)");
            } catch (Exception e) {
            }
        }

        //判断是否为市价单
        switch (orderType) {
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
                isMarketOrder = true;
                break;
            default:
                isMarketOrder = false;
                break;
        }

        //限价分单
        if (!isMarketOrder && app.spUtils.getBoolean("dp_is_xj_divide", false)) {
            loadDivideConfig();
            // Split preview: 65 contracts with size 30 gives tempNum 3 and lastNum 5, shown as 3
            // orders, the first 2 of 30 each and the last of 5; 60 gives 2 orders of 30.
            if (handQty > xjDivideNum) {
                int tempNum;
                if ((handQty % xjDivideNum) > 0) {
                    tempNum = (handQty / xjDivideNum) + 1;
                } else {
                    tempNum = handQty / xjDivideNum;
                }
                int lastNum = handQty % xjDivideNum;
                if (lastNum == 0) {
                    details.add("将分成" + tempNum + "笔委托,每笔" + xjDivideNum + "张");
                } else {
                    details.add("将分成" + tempNum + "笔委托,前" + (tempNum - 1) + "笔每笔" + xjDivideNum
                            + "张,最后1笔" + lastNum + "张");
                }
            }
        }
        //市价分单
        if (isMarketOrder && app.spUtils.getBoolean("dp_is_sj_divide", false)) {
            loadDivideConfig();
            if (handQty > sjDivideNum) {
                int tempNum;
                if ((handQty % sjDivideNum) > 0) {
                    tempNum = (handQty / sjDivideNum) + 1;
                } else {
                    tempNum = handQty / sjDivideNum;
                }
                int lastNum = handQty % sjDivideNum;
                if (lastNum == 0) {
                    details.add("将分成" + tempNum + "笔委托,每笔" + sjDivideNum + "张");
                } else {
                    details.add("将分成" + tempNum + "笔委托,前" + (tempNum - 1) + "笔每笔" + sjDivideNum
                            + "张,最后1笔" + lastNum + "张");
                }
            }
        }

        // The tip from an arg1 134 reply is shown in one dialog only.
        if (!StringUtils.isEmpty(extraTip)) {
            details.add(extraTip);
            extraTip = null;
        }
        bundle.putStringArrayList("order_content", details);
        final EntrustConfirmDialog dialog = EntrustConfirmDialog.newInstance(bundle);
        dialog.setOrderConfirmCallback(confirmCallback);
        // is_order_confirm defaults to on. Picking another account in the dialog replaces
        // shareholderAccount before submission.
        if (app.spUtils.getBoolean("is_order_confirm", true)) {
            bundle.putBoolean("QQ", false);
            dialog.setOrderConfirmCallback(confirmCallback);
            dialog.setConfirmCallback(new EntrustConfirmDialog.ConfirmCallback() {
                @Override
                public void onAccountSelected(AccountInfo.StockHolderInfo link) {
                    shareholderAccount = link.gdzh;
                    dialog.setAccount(link.gdzh);
                }

                @Override
                public void onCancel() {
                }
            });
            dialog.show(getFragmentManager(), "orderConfirmDialog");
        } else {
            submitOrder();
        }
    }

    //查询买开、卖开的最大可委托数量
    private void requestMaxAmount(Handler handler) {
        // Queries the maximum openable amount twice: buy side with tag 21 from the buy label, sell
        // side with tag 22 from the sell label; arg1 212 replies update 买开 and 卖开. A side is
        // skipped while its label is empty or 0.000, and both show --- without an account.
        // Clearing quoteChanged makes the next push query only after a new price change.
        if (TextUtils.isEmpty(shareholderAccount)) {
            buyNumText.setText("买开:---");
            sellNumText.setText("卖开:---");
            return;
        }
        String buyPrice = buyPriceText.getText().toString().trim();
        QuMaxAmount buyAmount = new QuMaxAmount();
        AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
        buyAmount.zjzh = basicInfo.ZJZH;
        buyAmount.tradePwd = basicInfo.PassWord;
        buyAmount.market = market;
        buyAmount.jglb = orderType;
        buyAmount.fokFlag = fokFlag;
        buyAmount.bdFlag = coveredCheckBox.isChecked() ? 1 : 0;
        buyAmount.gdzh = shareholderAccount;
        buyAmount.hydm = contractCode;
        buyAmount.mmlb = 1;
        buyAmount.wtPrice = buyPrice;
        app.mTradeqqNet.setHandler(handler);
        if (!buyAmount.wtPrice.isEmpty() && !buyAmount.wtPrice.equals("0.000")) {
            app.mTradeqqNet.queryMaxAmount(buyAmount, 21);
        }
        String sellPrice = sellPriceText.getText().toString().trim();
        QuMaxAmount sellAmount = new QuMaxAmount();
        AccountInfo.BasicInfo sellBasicInfo = app.qqAccountInfo.mBasicInfo;
        sellAmount.zjzh = sellBasicInfo.ZJZH;
        sellAmount.tradePwd = sellBasicInfo.PassWord;
        sellAmount.market = market;
        sellAmount.jglb = orderType;
        sellAmount.fokFlag = fokFlag;
        sellAmount.bdFlag = coveredCheckBox.isChecked() ? 1 : 0;
        sellAmount.gdzh = shareholderAccount;
        sellAmount.hydm = contractCode;
        sellAmount.mmlb = 2;
        sellAmount.wtPrice = sellPrice;
        app.mTradeqqNet.setHandler(handler);
        if (!sellAmount.wtPrice.isEmpty() && !sellAmount.wtPrice.equals("0.000")) {
            app.mTradeqqNet.queryMaxAmount(sellAmount, 22);
        }
        changeFlags.quoteChanged = false;
    }

    /**
     * Fills the funds row from a reply. For loginQsdm 208, fields 24 and 20 fill the first two
     * views and the third is field 46 over field 23 in percent, one decimal: 4000 over 10000 gives
     * 40.0%, and a zero field 23 gives 0.0. Otherwise each configured key is read in order, risk
     * values get a % suffix, empty values become 0.0, and extra values are folded into the last
     * view.
     */
    @Override
    public void onRecordLoaded(HqPacket instance) {
        //防止fragment中空指针
        if (getActivity() == null)
            return;

        positionValues.clear();

        int index = 0;
        if (loginQsdm == 208) {

            String availableBzj = instance.getString(46);
            String availableNum = instance.getString(23);
            if (TextUtils.isEmpty(availableBzj)) {
                availableBzj = "0.0";
            }
            if (TextUtils.isEmpty(availableNum)) {
                availableNum = "0.0";
            }
            positionValues.add(instance.getString(24));
            positionValues.add(instance.getString(20));

            double riskStr = Double.parseDouble(availableNum) != 0.0 && Double.parseDouble(availableBzj) != Double.parseDouble(availableNum)
                    ? new BigDecimal(Double.parseDouble(availableBzj) / Double.parseDouble(availableNum) * 100.0)
                    .setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue() : 0.0;
            positionValues.add(riskStr + "%"); //风险度

            for (TextView textView : positionTexts) {
                positionTexts.get(index).setText(positionLabels.get(index) + positionValues.get(index));
                index++;
            }
        } else {
            int keyIndex = 0;
            int riskIndex = 0;
            int sdkfIndex = 0;

            for (Integer mKey : positionKeys) {

                String mLabel = positionLabels.get(keyIndex);
                String mValue = instance.getString(mKey.intValue());
                Logger.logInfo(TAG, "key:" + mKey + "  " + mLabel + mValue);

                // riskIndex and sdkfIndex remember where the plain and the real-time risk values
                // sit in positionValues; both stay 0 when no such label exists.
                if (mLabel.contains("风险度")) {
                    if (mLabel.contains("实时风险度")) {
                        sdkfIndex = keyIndex;
                    } else {
                        riskIndex = keyIndex;
                    }
                }

                //兼容最后加上的“%”
                if (mLabel.contains("风险度") && !mValue.contains("%")) {
                    try {
                        mValue = Float.parseFloat(mValue) + "%";
                    } catch (Exception e) {
                        Logger.logError(TAG, e.toString());
                    }
                }
                if (TextUtils.isEmpty(mValue)) {
                    mValue = "0.0";
                }
                positionValues.add(mValue);
                keyIndex++;
            }

            int textIndex = 0;
            for (TextView textView : positionTexts) {
                // With five configured values and three views, views 0 and 1 show values 0 and 1,
                // and the last view shows whichever of the two risk percentages is larger.
                if (positionValues.size() > positionTexts.size()) {
                    //显示最大的风险度
                    if (textIndex >= (positionTexts.size() - 1)) {
                        if (Float.parseFloat(positionValues.get(riskIndex).split("%")[0]) <= Float.parseFloat(positionValues.get(sdkfIndex).split("%")[0]))
                            positionTexts.get(textIndex).setText(positionLabels.get(sdkfIndex) + positionValues.get(sdkfIndex));
                        else
                            positionTexts.get(textIndex).setText(positionLabels.get(riskIndex) + positionValues.get(riskIndex));
                    } else
                        positionTexts.get(textIndex).setText(positionLabels.get(textIndex) + positionValues.get(textIndex));
                } else
                    positionTexts.get(textIndex).setText(positionLabels.get(textIndex) + positionValues.get(textIndex));
                textIndex++;
            }
        }
    }

    /**
     * 恢复自选合约
     *
     * @param resetStock 是否重置合约
     */
    private void restoreSelfStock(boolean resetStock) {
        // Restores the saved contract into the page: optionally resets the view, reloads name,
        // code, markets, type and account, applies saved hints to code, price and quantity, and
        // marks the watch-list toggle in the side menu. It then requests funds, quote and contract
        // info and reselects the tab, which is 0 on first load; with nothing saved the code is
        // empty and the quote and info requests are skipped.
        clearContract(resetStock);

        ZxStockInfo stockInfo = getSelfStock();
        if (stockInfo == null) {
            stockInfo = new ZxStockInfo();
            stockInfo.name = "";
            stockInfo.zqdm = "";
        }

        //将自选合约存入点选列表中
        StockListManager.getInstance().add(new StockInfo(stockInfo.market, stockInfo.name));

        contractName = stockInfo.name;
        contractCode = stockInfo.zqdm;
        marketCode = stockInfo.market;    //合约的市场代码

        market = marketCode == 18 ? 1 : 2;        //交易市场
        contractType = stockInfo.hytype;    //自选合约的C和P

        showParentTip(contractName, stockInfo.market);
        shareholderAccount = app.qqAccountInfo.getAccount(market);//获取股东账号

        Logger.logDebug(TAG, "交易市场:" + market + " 股东账号:" + shareholderAccount);
        if (!TextUtils.isEmpty(contractCode)) {
            contractText.setText(contractCode);
        }

        // kyslShowStyle 1 forces the 对手价 kind together with the saved quantity below.
        if (stockInfo.kyslShowStyle == 1) {
            priceText.setText("对手价");
        }

        //设置可用数量
        if (!TextUtils.isEmpty(stockInfo.kysl) || stockInfo.kyslShowStyle == 1) {
            handEdit.setText(stockInfo.kysl);
        }

        if (TextUtils.isEmpty(contractName)) {
            contractText.setSelected(true);
        }

        // Checks whether the code is in the app's watch list, so the side menu's toggle can
        // reflect it.
        boolean isSelf = false;
        for (ZxStockInfo info : app.mZxStockInfos) {
            if (TextUtils.equals(info.zqdm, contractCode)) {
                isSelf = true;
                break;
            }
        }
        if (getActivity() instanceof SubMainActivity) {
            SubMainActivity activity = (SubMainActivity) getActivity();
            if (activity != null) {
                RightMenuFragment rightMenuFragment = activity.rightMenuFragment;
                if (rightMenuFragment != null) {
                    rightMenuFragment.setZxChecked(isSelf);
                }
            }
        }
        requestAssets();
        subscribeQuote(contractCode);

        if (firstLoad) {
            selectedTab = 0;
            firstLoad = false;
        }

        queryPosition(contractCode);

        selectTab(selectedTab);
    }

    /**
     * Shows the formatted price step unit on both +/- buttons, runs loadPriceSettings, then
     * redraws book and price labels from the quote.
     */
    private void refreshStockView(StockInfo info) {

        //防止fragment中空指针
        if (getActivity() == null || info == null)
            return;

        byte times = info.priceTimes;//合约的价格倍率

        String unitStr = NumberFormatter.format(1.0F, times, times);
        addUnitText.setText(unitStr);
        delUnitText.setText(unitStr);

        loadPriceSettings();
        //更新五档、现价、涨停价、跌停价
        updateFiveDisc(info);
        updatePrices(info);
    }

    /**
     * Resets the quantity first so onPositionRefresh may replace it with the position's amount,
     * then subscribes to that contract's quote.
     */
    @Override
    public void onPositionClick(PositionInfo info) {
        if (info == null) {
            return;
        }
        resetHandNumber();
        onPositionRefresh(info);
        subscribeQuote(info.hydm);
    }

    /**
     * Applies a contract-info reply only when field 20 matches pendingCode: updates the code, the
     * field-27 value, trade market and adjustment flag, and, when present, expiry, exercise code,
     * margin and name, then sets the covered box from field 23. Empty optional fields keep their
     * old values, except field 27, which becomes 0.
     */
    public void applyQuoteData(HqPacket fields) {
        fields.moveToRow(0);
        if (!TextUtils.isEmpty(fields.getString(20)) && pendingCode.equals(fields.getString(20))) {
            if (!TextUtils.isEmpty(fields.getString(20))) {
                contractCode = fields.getString(20);
            }
            if (TextUtils.isEmpty(fields.getString(27))) {
                dividend = 0.0;
            } else {
                dividend = Double.parseDouble(fields.getString(27));
            }
            market = fields.getInt(7);
            this.adjustFlag = fields.getInt(36);  //是否调整
            if (!StringUtils.isEmpty(fields.getString(41))) {
                expiryDate = fields.getString(41);
            }
            if (!StringUtils.isEmpty(fields.getString(28))) {
                exerciseCode = fields.getString(28);  //行权代码
            }
            if (!StringUtils.isEmpty(fields.getString(42))) {
                marginPerUnit = fields.getString(42); //保证金
            }
            if (!TextUtils.isEmpty(fields.getString(22))) {
                contractName = fields.getString(22);  //合约名称
            }
            Logger.logDebug(TAG, "单位保证金:" + marginPerUnit + ";xqj=" + dividend + ";adjustFlag=" + this.adjustFlag + ";xqDate=" + expiryDate + ";zqdm=" + exerciseCode);

            updateCoveredState(fields.getString(23));
        }
    }

    /**
     * Shows the three-key or traditional layout per entrust_btn_style and sets the close state for
     * both. In three-key mode it restores the plain key labels when not covered and redraws
     * prices; otherwise it updates the traditional buttons.
     */
    private void updateViewMode(boolean hasPosition, int positionType) {
        boolean isKeyMode = app.spUtils.getBoolean("entrust_btn_style", true);
        this.mainThreeKeyLayout.setVisibility(isKeyMode ? View.VISIBLE : View.GONE);
        this.traditionalLayout.setVisibility(isKeyMode ? View.GONE : View.VISIBLE);
        if (isKeyMode) {
            updateCloseState(hasPosition, positionType);
            if (!coveredCheckBox.isChecked()) {
                buyLabelText.setText("买开");
                sellLabelText.setText(coveredCheckBox.isChecked() ? "备兑开仓" : "卖开");
            }
            updatePrices(currentStock);
        } else {
            updateCloseState(hasPosition, positionType);
            updateTradeButtons(isBuyMode);
        }
    }

    /**
     * Max amounts are the only account figures refreshed on price changes.
     */
    private void refreshAccount(Handler handler) {
        requestMaxAmount(handler);
    }

    /**
     * Checking the RadioButton fires TabChangeListener, which swaps the child; a missing index is
     * only logged.
     */
    private void selectTab(int index) {
        try {
            View childAt = tabGroup.getChildAt(index);
            if (childAt instanceof RadioButton) {
                ((RadioButton) childAt).setChecked(true);
            }
        } catch (Exception e) {
            Logger.logError(TAG, "changeIndex--->" + e.toString());
        }
    }

    /**
     * Rebuilds the ten book rows from a quote, asks 5 to 1 then bids 1 to 5, colored against
     * ZRJSJ, with volumes divided by VOLUNIT. It also updates the latest price, change percent,
     * both limits (kept as text for checkPrice) and the trading status.
     */
    private void updateFiveDisc(StockInfo info) {
        if (getActivity() == null || info == null)
            return;

        //前收价
        int ZRJSJ = info.ZRJSJ;
        byte priceTimes = info.priceTimes;
        StockItemData buy1 = StringSplitUtils.getPriceItem(context, info.buyprice[0], ZRJSJ, priceTimes, priceTimes);
        StockItemData buy2 = StringSplitUtils.getPriceItem(context, info.buyprice[1], ZRJSJ, priceTimes, priceTimes);
        StockItemData buy3 = StringSplitUtils.getPriceItem(context, info.buyprice[2], ZRJSJ, priceTimes, priceTimes);
        StockItemData buy4 = StringSplitUtils.getPriceItem(context, info.buyprice[3], ZRJSJ, priceTimes, priceTimes);
        StockItemData buy5 = StringSplitUtils.getPriceItem(context, info.buyprice[4], ZRJSJ, priceTimes, priceTimes);
        StockItemData sell1 = StringSplitUtils.getPriceItem(context, info.sellprice[0], ZRJSJ, priceTimes, priceTimes);
        StockItemData sell2 = StringSplitUtils.getPriceItem(context, info.sellprice[1], ZRJSJ, priceTimes, priceTimes);
        StockItemData sell3 = StringSplitUtils.getPriceItem(context, info.sellprice[2], ZRJSJ, priceTimes, priceTimes);
        StockItemData sell4 = StringSplitUtils.getPriceItem(context, info.sellprice[3], ZRJSJ, priceTimes, priceTimes);
        StockItemData sell5 = StringSplitUtils.getPriceItem(context, info.sellprice[4], ZRJSJ, priceTimes, priceTimes);
        fiveDiscs.clear();
        fiveDiscs.add(new FiveDisc("卖5", sell5, formatVolume(info.sellvolume[4], info.VOLUNIT.shortValue())));
        fiveDiscs.add(new FiveDisc("卖4", sell4, formatVolume(info.sellvolume[3], info.VOLUNIT.shortValue())));
        fiveDiscs.add(new FiveDisc("卖3", sell3, formatVolume(info.sellvolume[2], info.VOLUNIT.shortValue())));
        fiveDiscs.add(new FiveDisc("卖2", sell2, formatVolume(info.sellvolume[1], info.VOLUNIT.shortValue())));
        fiveDiscs.add(new FiveDisc("卖1", sell1, formatVolume(info.sellvolume[0], info.VOLUNIT.shortValue())));
        fiveDiscs.add(new FiveDisc("买1", buy1, formatVolume(info.buyvolume[0], info.VOLUNIT.shortValue())));
        fiveDiscs.add(new FiveDisc("买2", buy2, formatVolume(info.buyvolume[1], info.VOLUNIT.shortValue())));
        fiveDiscs.add(new FiveDisc("买3", buy3, formatVolume(info.buyvolume[2], info.VOLUNIT.shortValue())));
        fiveDiscs.add(new FiveDisc("买4", buy4, formatVolume(info.buyvolume[3], info.VOLUNIT.shortValue())));
        fiveDiscs.add(new FiveDisc("买5", buy5, formatVolume(info.buyvolume[4], info.VOLUNIT.shortValue())));
        fiveAdapter.setData(fiveDiscs);

        priceNowData = StringSplitUtils.getNowPriceItem(context, info.now, info.ZRJSJ, priceTimes, priceTimes);
        priceNowText.setText(priceNowData.stockItem);
        priceNowText.setTextColor(priceNowData.colorId);
        StockItemData rateData = StringSplitUtils.getPercentItem(context, info.zf, 2, 2, true);
        fdText.setText(rateData.stockItem + "%");
        fdText.setTextColor(rateData.colorId);
        upPriceData = StringSplitUtils.getPriceItem(context, info.upprice, ZRJSJ, priceTimes, priceTimes);
        downPriceData = StringSplitUtils.getPriceItem(context, info.downprice, ZRJSJ, priceTimes, priceTimes);
        priceUpText.setText(String.format(getString(R.string.ql_sjwt_price_up), "      " + upPriceData.stockItem));
        upLimitPrice = upPriceData.stockItem;
        priceDownText.setText(String.format(getString(R.string.ql_sjwt_price_down), "      " + downPriceData.stockItem));
        downLimitPrice = downPriceData.stockItem;
        statusText.setText(getStatusText(info.status));
    }

    /**
     * Converts a raw volume into display lots by integer division: 2500 with unit 100 gives 25,
     * 250 gives 2; a unit of 0 shows the raw volume.
     */
    private String formatVolume(long volume, short unit) {
        if (unit != 0) {
            return String.valueOf(volume / unit);
        }
        return String.valueOf(volume);
    }

    /**
     * positionType 0 means the position is closed by selling (state 4, label 卖平), any other type
     * by buying (state 3, label 买平); a covered position shows 备兑平仓. No position resets the label
     * and shows 无仓位.
     */
    private void updateCloseState(boolean hasPosition, int positionType) {
        if (hasPosition) {
            String coveredClose = "备兑平仓";
            if (positionType == 0) {
                positionState = 4;
                positionLabelText.setText(bdFlagLoaded != 1 ? "卖平" : coveredClose);
            } else {
                positionState = 3;
                positionLabelText.setText(bdFlagLoaded != 1 ? "买平" : coveredClose);
            }
        } else {
            positionState = 0;
            positionLabelText.setText("平仓");
            positionPriceText.setText("无仓位");
        }
    }

    //行情有变化且非自定义价格、非市价时才刷新可委托数量
    private void refreshAccountIfChanged(Handler handler) {
        if (changeFlags.quoteChanged && !changeFlags.marketPrice && !changeFlags.customPrice) {
            requestMaxAmount(handler);
        }
    }

    /**
     * Sends the title text and market code to whichever of the two hosts is showing this fragment;
     * other hosts get nothing.
     */
    private void showParentTip(String message, int mux) {
        if (getActivity() instanceof SubMainActivity) {
            SubMainActivity activity = (SubMainActivity) getActivity();
            activity.updateStockTitle(message, mux);
        } else if (getActivity() instanceof OrderActivity) {
            OrderActivity activity = (OrderActivity) getActivity();
            activity.setStockTitle(message, mux);
        }
    }

    /**
     * Handles price +/-. 对手价 and 挂单价 move the relevant best price through adjustPrice. Limit names
     * are first replaced by their numeric price; a numeric priceType then moves by one tick with
     * NumberFormatter, a price of 0 is not lowered, and an unparsable number shows the
     * placeholder. Nothing happens without a quote.
     */
    private void onPriceStep(int id) {

        Logger.logDebug(TAG, "点击 委托价格 + -" + priceType);

        if (TextUtils.equals(priceType, "对手价")) {
            adjustPrice(id, currentStock, true);
            return;
        }

        if (TextUtils.equals(priceType, "挂单价")) {
            adjustPrice(id, currentStock, false);
            return;
        }

        if (TextUtils.equals(priceType, "涨停价") && upPriceData != null) {
            priceType = upPriceData.stockItem;
        }
        if (TextUtils.equals(priceType, "跌停价") && downPriceData != null) {
            priceType = downPriceData.stockItem;
        }

        Logger.logDebug(TAG, "委托价格--->" + priceType);

        boolean isNum = StringUtils.isNumber(priceType);
        if (isNum && currentStock != null) {
            Logger.logDebug(TAG, "是数值 进行 + -");
            if (id == R.id.ll_price_del) {

                //判断是否是0，如果是就不用减
                try {
                    float priceNum = Float.parseFloat(priceType);
                    if (priceNum == 0) {
                        orderPrice = priceType;
                        priceText.setText(orderPrice);
                        return;
                    }
                } catch (Exception e) {
                    orderPrice = "- - - -";
                    priceText.setText(orderPrice);
                    return;
                }

                orderPrice = NumberFormatter.subtractTick(priceType, currentStock.priceTimes);

            } else if (id == R.id.ll_price_add) {
                orderPrice = NumberFormatter.addTick(priceType, currentStock.priceTimes);
            }

            priceText.setText(orderPrice);
        }
    }

    /**
     * Works on a copy: for 对手价 ask1 moves by one integer unit and is mirrored into bid1, for 挂单价
     * the reverse, never below 0. The moved price goes into priceText, which, being numeric, makes
     * priceWatcher switch to a custom price.
     */
    private void adjustPrice(int id, StockInfo stockInfo, boolean isBuyPrice) {

        if (stockInfo == null) {
            return;
        }

        //copy一份以免对正式数据造成影响
        copyStockInfo(stockInfo);

        if (id == R.id.ll_price_del) {

            if (isBuyPrice) {
                tempStock.sellprice[0]--;
                tempStock.buyprice[0] = tempStock.sellprice[0];
            } else {
                tempStock.buyprice[0]--;
                tempStock.sellprice[0] = tempStock.buyprice[0];
            }

            if (tempStock.sellprice[0] < 0) {
                tempStock.sellprice[0] = 0;
            }

            if (tempStock.buyprice[0] < 0) {
                tempStock.buyprice[0] = 0;
            }
        } else if (id == R.id.ll_price_add) {
            if (isBuyPrice) {
                tempStock.sellprice[0]++;
                tempStock.buyprice[0] = tempStock.sellprice[0];
            } else {
                tempStock.buyprice[0]++;
                tempStock.sellprice[0] = tempStock.buyprice[0];
            }
        }

        if (isBuyPrice) {
            StockItemData sellData = StringSplitUtils.getPriceItem(context, tempStock.sellprice[0], tempStock.ZRJSJ, tempStock.priceTimes, tempStock.priceTimes);
            priceText.setText(sellData.stockItem);
        } else {
            StockItemData buyData = StringSplitUtils.getPriceItem(context, tempStock.buyprice[0], tempStock.ZRJSJ, tempStock.priceTimes, tempStock.priceTimes);
            priceText.setText(buyData.stockItem);
        }
        updatePrices(tempStock);
    }

    /**
     * Percent difference of a from b, rounded half-up to one decimal: a = 2.7 and b = 3.0 give
     * -10.0. A b of 0, or a equal to b, gives 0.
     */
    public double calcRatePercent(double a, double b) {
        if (b != 0.0) {
            if (a == b) {
                return 0.0;
            }
            BigDecimal decimal = new BigDecimal((a - b) / b * 100.0);
            Logger.log("a=" + a + ",---b=" + b);
            return decimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        }
        return 0.0;
    }

    /**
     * Type-6 events while shown may carry a quote to adopt as currentStock; either way the resume
     * logic runs again.
     */
    @Override
    public void onAppEvent(AppEvent event) {
        super.onAppEvent(event);
        if (!isHidden() && event.getType() == 6) {
            if (event.getData() != null) {
                currentStock = (StockInfo) event.getData();
                StockListManager.getInstance().add(currentStock);
            }
            onResume();
        }
    }

    //价格类别大于5为市价类
    private boolean isMarketPriceType(int type) {
        return type > 5;
    }

    @Override
    public void onPositionsUpdated(List<PositionInfo> list) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_order_options;
    }

    /**
     * Holds the five integer prices isQuoteChanged compares; equals checks all five, and copyFrom
     * overwrites them in place so lastSnapshot keeps one instance.
     */
    private class PriceSnapshot {
        public int upPrice;
        public int downPrice;
        public int nowPrice;
        private int sellPrice1;
        private int buyPrice1;

        public PriceSnapshot() {

        }

        public void copyFrom(PriceSnapshot other) {
            this.upPrice = other.upPrice;
            this.downPrice = other.downPrice;
            this.nowPrice = other.nowPrice;
            this.sellPrice1 = other.sellPrice1;
            this.buyPrice1 = other.buyPrice1;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof PriceSnapshot) {
                PriceSnapshot other = (PriceSnapshot) o;
                return other.upPrice == upPrice
                        && other.buyPrice1 == buyPrice1
                        && other.downPrice == downPrice
                        && other.nowPrice == nowPrice
                        && other.sellPrice1 == sellPrice1;
            }
            return false;
        }

        public PriceSnapshot(int upPrice, int downPrice, int nowPrice, int sellPrice1, int buyPrice1) {
            this.upPrice = upPrice;
            this.downPrice = downPrice;
            this.nowPrice = nowPrice;
            this.sellPrice1 = sellPrice1;
            this.buyPrice1 = buyPrice1;
        }
    }

    /**
     * customPrice and marketPrice are set by priceWatcher, quoteChanged by pushes;
     * refreshAccountIfChanged needs quoteChanged true and both others false, and requestMaxAmount
     * clears quoteChanged.
     */
    private class ChangeFlags {
        private boolean customPrice;
        private boolean quoteChanged;
        private boolean marketPrice;
    }

    /**
     * 单笔张数分单
     */
    private class SplitOrderHandler extends Handler {

        /**
         * Sends the slices one per message on the main looper, counting down from the slice count
         * with interval milliseconds between sends.
         */
        private final int splitNum; //分单数量
        private final int total;    //总张数
        private OrderBean mOrderBeanTemp;
        private int num;  //总笔数
        private int interval;

        /**
         * Computes the slice count, sets pendingOrderCount to it and reads the interval from
         * dp_time, with the string resource as default. 65 contracts with size 30 give 3 slices;
         * 60 give 2.
         */
        public SplitOrderHandler(OrderBean mOrderBean, int splitNum) {
            this.splitNum = splitNum;
            mOrderBeanTemp = mOrderBean;
            total = handQty;
            num = handQty;

            if (num % splitNum > 0) {
                num = (num / splitNum) + 1;
            } else {
                num = num / splitNum;
            }
            pendingOrderCount = num;
            interval = app.spUtils.getInt("dp_time", Integer.valueOf(getString(R.string.txt_split_interval_time)).intValue());
        }

        /**
         * The first slice goes out at once; later ones follow from handleMessage.
         */
        public void start() {
            sendEmptyMessageDelayed(num, 0L);
        }

        /**
         * msg.what is the number of slices still to send. Full slices go first and the slice sent
         * when what is 1 carries the remainder: 65 in 30s sends 30, 30 and then 5, after which the
         * what-0 message ends the chain. The same OrderBean is reused with only wtNum changed.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 0) {
                removeMessages(msg.what);
                return;
            }

            //不是总笔数被分单笔数整除直接相除，否则 末尾不是分单数
            if (total % splitNum > 0) {
                if (msg.what == 1) {
                    mOrderBeanTemp.wtNum = total % splitNum;
                } else {
                    mOrderBeanTemp.wtNum = (total - total % splitNum) / (num - 1);
                }
            } else {
                mOrderBeanTemp.wtNum = total / num;
            }

            app.mTradeqqNet.sendOrder(mOrderBeanTemp);
            Logger.logInfo("trace", "" + mOrderBeanTemp.wtNum);
            Logger.logInfo("trace", "num=" + msg.what);
            Logger.logInfo("trace", "mOrderBean=" + mOrderBeanTemp.wtNum);
            sendEmptyMessageDelayed(msg.what - 1, interval);
        }
    }

    /**
     * Slides the cursor from the old tab to the new one over 300 ms and swaps the visible child:
     * hides the old one, adds the new one to fl_query on first use, shows it and commits allowing
     * state loss. checkedId is used as an index, which relies on the ids set in initData.
     */
    private class TabChangeListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            Animation animation = new TranslateAnimation(tabWidth * currentTab, tabWidth * checkedId, 0.0F, 0.0F);
            selectedTab = checkedId;
            animation.setFillAfter(true);
            animation.setDuration(300L);
            cursorImage.startAnimation(animation);
            if (currentTab != checkedId) {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                if (currentTab != -1) {
                    transaction.hide(fragments.get(currentTab));
                }
                if (!fragments.get(checkedId).isAdded()) {
                    transaction.add(R.id.fl_query, fragments.get(checkedId));
                }
                transaction.show(fragments.get(checkedId));
                transaction.commitAllowingStateLoss();
                currentTab = checkedId;
            }
        }
    }
}
