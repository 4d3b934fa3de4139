/*
 * Runs a single-contract options order screen for closing a position by buying. It loads the
 * selected contract from a JSON position record in app.spUtils, subscribes to quotes, and draws
 * the ten-row depth list, last price, change and daily limits from pushed StockInfo data. The
 * price lives in tvPrice as text, and priceWatcher turns each change of that text into priceSide,
 * priceTypeCode, fokFlag and the buy, sell and position prices. showOrderConfirm validates the
 * order and confirms it, submitOrder sends one order or a SplitOrderHandler series, and
 * handleMessage3 counts replies down before closing the activity.
 */
package app.options.ui;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.options.core.net.HqPacket;
import app.core.common.net.HqRequests;
import core.trade.client.net.QueryResponse;
import net.dramenia.transport.TaskExecutor;

import base.lib.core.util.text.StringUtils;

import com.google.gson.Gson;
import com.lczq.qqb.fz.R;
import com.sellalia.common.adapter.BaseListAdapter;
import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.common.app.AppEvent;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.BusEvent;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.FiveDisc;
import com.sellalia.common.bean.GroupPositionInfo;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.bean.SinglePositionInfor;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.common.bean.TMenu;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.view.EntrustConfirmDialog;
import com.sellalia.common.view.PriceKeyboardPopup;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.Logger;
import com.sellalia.utils.NumberFormatter;
import com.sellalia.utils.StringSplitUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SingleOrderFragment extends BaseFragment {
    private RelativeLayout closeLayout;//关闭
    private EditText etHand;  // 手数
    public TextView tvContract;  // 期权合约
    private TextView tvPrice;// 委托价格
    private LinearLayout llPriceAdd; // 委托价格增加
    private LinearLayout llPriceDel; // 委托价格减少
    private TextView tvHandAdd;//手数增加
    private TextView tvHandDel;//手数减少
    private LinearLayout llHandAdd; // 手数增加
    private LinearLayout llHandDel; // 手数减少
    private TextView tvPriceUp;//涨停
    private TextView tvPriceDown;//跌停
    private ListView lvFive; // 五档
    private TextView tvCPrice;
    private TextView tvPriceNow;
    private TextView tvChangePercent;
    private LinearLayout lineBuySellNum;//买入、卖出数量线性布局
    private LinearLayout llBuyPing;
    private CheckBox cbFok;
    private TextView tvStatus; // 交易状态文字
    private TextView tvAddUnit;//价格最小变动单位
    private TextView tvDelUnit;//价格最小变动单位

    /**
     * Lot count, rewritten from etHand by checkHandInput and handStepListener and read by
     * submitOrder, SplitOrderHandler and the confirm text.
     */
    private int orderQty = 1;
    private String orderPrice = ""; //委托价格
    /**
     * priceWatcher sets both orderPrice and priceType to the raw tvPrice text. priceType therefore
     * holds either a typed number or a label such as 对手价, possibly with an F suffix. The
     * exact-label checks in formatPrice and showOrderConfirm do not match the F forms.
     */
    private String priceType = ""; //委托类型
    /**
     * True only while the price text is a number or contains one of the four named prices. It
     * decides whether the FOK box is visible and whether fokCheckListener reacts to it.
     */
    private boolean hasPrice = false;
    private List<FiveDisc> fiveDiscs = new ArrayList<>();
    private BaseListAdapter<FiveDisc> fiveDiscAdapter; // 五档适配器
    /**
     * Formatted last price and limit prices from the latest updateQuote, null until the first
     * quote arrives. priceClickListener copies them into tvPrice, and adjustPrice uses the limits
     * to turn a 涨停价 or 跌停价 label into a number.
     */
    private StockItemData nowItem, upLimitItem, downLimitItem;
    /**
     * Resolved price for each side as a formatted string. showOrderConfirm picks buyPrice when
     * orderType is 1 and sellPrice otherwise, and submitOrder falls back to the same choice when
     * orderPrice is not numeric.
     */
    private String buyPrice = "0";
    private String sellPrice = "0";

    PriceKeyboardPopup priceWindow;

    private String stockName = ""; // 名称
    private String stockCode = ""; // 代码
    public int orderType = 1; // 买卖类型 1买入 2卖出
    /**
     * Sent as bean.kpcFlag; showOrderConfirm sets it to 2 for both closing types.
     */
    private int kpcFlag = 1;//开平仓标志
    /**
     * Contract market from the stored ZxStockInfo; loadStockInfo maps 18 to trading market 1 and
     * any other value to 2.
     */
    public int contractMarket = 18;//合约市场
    private int market = 0; // 用户交易市场
    private String shareholderAccount = ""; // 股东账号
    /**
     * Set in showOrderConfirm as coveredMode == 1. When true, submitOrder sets bean.bdFlag to 1
     * and the confirm text lists no margin figure.
     */
    private boolean coveredFilag = false;  //备兑标志
    private int coveredMode = 0;  // 备兑类型

    /**
     * Sent as bean.jglb. priceWatcher sets 1 for typed prices or 对手价, 2 for 挂单价, 3 and 4 for the
     * limit prices, 5 when FOK applies, and 6 to 8 or 20 to 24 for the market-type names.
     * submitOrder treats 6 to 13 and 20 to 24 as market orders.
     */
    private int priceTypeCode = 1;//委托价格类型编码
    private int fokFlag = 0;//Fok 0不勾选 1勾选
    /**
     * updateDepth recomputes side prices only for values 0 to 4. priceWatcher sets -1 for typed
     * and market-type texts, and the confirm text then leaves out the extra price line.
     */
    private int priceSide = 0;//0对手价 1挂单价 2涨停价 3跌停价 4最新价 -1其它
    private boolean priceEdited = false; // 手动输入价格
    /**
     * 0 shows 无仓位 instead of a position price. 3 takes the position price from the buy-order side,
     * and 4 (in priceWatcher) takes it from the sell side.
     */
    public int positionMode = 3;//仓位模式 0无仓位

    private String marginRate = "";// 单位保证金
    private String mReportCode, mExpiryDate;
    private double mSharesPerContract;
    private int mAdjustFlag;// 调整标志
    private boolean skipFirstResume = true;
    private boolean isMarketPrice = false;
    /**
     * Set by the first full quote push (what 100) or contract packet, and cleared by resetView.
     * Until it is set, what-101 updates are ignored and fokCheckListener does not rewrite the
     * price text.
     */
    private boolean pricePushed = false;
    /**
     * Available quantity from the stored ZxStockInfo. It is shown as the starting lot count and,
     * when numeric, caps the quantity in checkQuantity.
     */
    private String availableQty; // 可用数量

    private String holdQty;
    private String deposit;

    /**
     * Sent with each quote subscription; handleMessage3 drops any pushed StockInfo whose pageId
     * differs.
     */
    private int pageId = 10;// 行情页编号
    private StockInfo stockInfo;

    /**
     * Display strings filled by updateQuote and reset to "-1" by resetView. checkPrice reads any
     * value containing '-' as a bound of 0.
     */
    private String upLimitPrice = "-1"; // 涨停价
    private String downLimitPrice = "-1"; // 跌停价

    public SingleOrderFragment() {
    }


    /**
     * Code of the latest holding request; applyOrderPush only accepts a packet whose field 20
     * equals it.
     */
    private String currentCode = "";
    /**
     * Visible frame height recorded on the first layout pass. Later passes read any smaller height
     * as space taken by the soft keyboard.
     */
    private int screenHeight = 0;//屏幕高度
    int keyboardHeight = 0;//软件盘弹起后所占高度

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_single_order;
    }

    /**
     * 计算软键盘高度，并据此设置主布局底部留白
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // The price keyboard popup sets its own bottom padding on ll_main. Layout passes are
            // skipped while it shows so that padding is not overwritten.
            if (priceWindow != null && priceWindow.isShowing())
                return;
            Rect r = new Rect();
            getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            int DisplayHeight = r.height();
            // Example: a first pass at 2000 px stores screenHeight. A later 1200 px pass gives
            // keyboardHeight 800, and a pass back at 2000 px sets it to 0.
            if (screenHeight == 0) {
                screenHeight = DisplayHeight;
            } else if (screenHeight != DisplayHeight) {
                keyboardHeight = screenHeight - DisplayHeight;
                System.out.println("SoftKeyboard height = " + keyboardHeight);
            } else {
                keyboardHeight = 0;
            }
            // The hand-count cursor is shown only while the keyboard is up and the field can take
            // focus.
            if (keyboardHeight == 0) {
                etHand.setCursorVisible(false);
            } else {
                if (etHand.isFocusable()) {
                    etHand.setCursorVisible(true);
                }
            }
            // Bottom padding equal to the keyboard height lifts the end of ll_main above the
            // keyboard; a height of 0 removes the padding.
            rootView.findViewById(R.id.ll_main).setPadding(0, 0, 0, keyboardHeight);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The listener is registered on the activity's decor view, so onDestroy must remove the
        // same instance. Until then, the anonymous listener keeps a reference to this fragment.
        this.getActivity().getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        this.getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void onEvent(AppEvent event) {
        super.onEvent(event);
        // Type 3 events carrying DisconnectQQSucceed reload the contract, but only while the
        // fragment is shown and viewReady is set.
        if (event.getType() == 3) {
            if (event.getData() instanceof String) {
                String result = (String) event.getData();
                if (TextUtils.equals("DisconnectQQSucceed", result) && !isHidden() && viewReady) {
                    loadStockInfo();
                }
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the shared app.dishPrice stops applyPriceSettings from writing an old price
        // back into tvPrice on a later quote.
        app.dishPrice = "";
    }

    @Override
    public void onResume() {
        super.onResume();
        // The step labels are set first. loadStockInfo then clears the screen and applies the
        // default price label. loadDefaultPriceType runs again afterwards, and FOK is unchecked
        // last, which fokCheckListener also handles.
        refreshHandCounts();
        loadStockInfo();
        loadDefaultPriceType(); // 加载委托价格默认设置
        cbFok.setChecked(false);
    }

    /**
     * 获取手数步长
     */
    private int getHandStep() {
        // The step comes from the dp_add_number setting. A value that fails the StringUtils.isEmpty or isNumeric checks
        // leaves the step at 1.
        String dpAddNumber = app.spUtils.getString("dp_add_number");
        int step = 1;
        if (!StringUtils.isEmpty((CharSequence) dpAddNumber) && StringUtils.isNumeric(dpAddNumber)) {
            // Example: a stored "5" makes the plus and minus buttons move the lot count by 5.
            step = Integer.parseInt(dpAddNumber);
        }
        return step;
    }

    /**
     * 检查手数输入
     */
    private boolean checkHandInput() {
        String orderNum = etHand.getText().toString().trim();
        if (TextUtils.isEmpty(orderNum)) {
            showToast("请输入手数");
            return false;
        }
        try {
            // A decimal entry is truncated, so "2.7" becomes 2. Text that cannot be parsed returns
            // false without a toast.
            orderQty = (int) Double.parseDouble(orderNum);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * 重置页面
     */
    private void resetView() {
        pricePushed = false;
        loadDefaultPriceType(); // 加载委托价格默认设置
        // Refills the shared list with ten placeholders in the order updateQuote uses, sell 5 down
        // to buy 5, so the divider at position 4 stays under 卖1.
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
        fiveDiscAdapter.setData(fiveDiscs);

        tvPriceNow.setText("");
        tvChangePercent.setText("");
        tvPriceUp.setText(String.format(getString(R.string.ql_sjwt_price_up), ""));
        upLimitPrice = "-1"; // 涨停价
        tvPriceDown.setText(String.format(getString(R.string.ql_sjwt_price_down), ""));
        downLimitPrice = "-1"; // 跌停价
        stockCode = "";
        // Side prices go back to zero text. The lot field then falls back to the dp_number
        // setting, or 1 when that setting is unset.
        buyPrice = "0.000";
        sellPrice = "0.000";
        resetHandInput();
    }

    /**
     * 清空合约代码显示
     */
    private void clearStockView() {
        tvContract.setText("");
        resetView();
    }

    /**
     * 装入合约
     */
    private void loadStockInfo() {
        // Clearing first means that, when no quote arrives, the screen shows placeholders rather
        // than the previous contract's figures.
        clearStockView();
        ZxStockInfo stockInfo = getZxStockInfo();

        //今日可用 （可委托数量）
        availableQty = stockInfo.kysl;
        // Available quantity replaces the dp_number default that clearStockView just put into the
        // lot field.
        etHand.setText(availableQty);

        // 名称
        stockName = stockInfo.name;

        // 代码
        stockCode = stockInfo.zqdm;
        contractMarket = stockInfo.market;
        // Example: contractMarket 18 gives trading market 1, and subscribeQuotes requests 1 + 17 =
        // 18. Any other contract market gives trading market 2 and a quote request for 19.
        market = contractMarket == 18 ? 1 : 2;
        String hytype = stockInfo.hytype;

        shareholderAccount = app.qqAccountInfo.getAccount(market);
        app.qqAccountInfo.getQqHyAccount(market);
        Logger.logDebug(TAG, "交易市场:" + market + " 股东账号:" + shareholderAccount);
        if (!TextUtils.isEmpty(stockCode)) {
            tvContract.setText(stockCode);
        }

        if (stockInfo.kyslShowStyle == 1) {
            tvPrice.setText("对手价");
        }
        if (TextUtils.isEmpty(stockName))
            tvContract.setSelected(true);
        //判断mZxStockInfos是否有此合约
        Iterator<ZxStockInfo> iterator = app.mZxStockInfos.iterator();
        while (iterator.hasNext() && !TextUtils.equals(iterator.next().zqdm, stockCode)) {
        }

        // Three requests follow: the holder-account query on a background task, the quote
        // subscription under pageId, and the contract query, whose code becomes currentCode.
        queryAccountInfo();
        subscribeQuotes(stockCode);
        if (firstLoad) {
            firstLoad = false;
        }

        requestHolding(stockCode);
    }

    /**
     * 查询用户的股东账号
     */
    private void queryAccountInfo() {
        if (app.mTradeqqNet != null) {
            // Runs through TaskExecutor after a 200 ms pause. It sets tradeHandler immediately
            // before sending the holder-account query with the stored fund account and password.
            TaskExecutor.getInstance().execute2(() -> {
                SystemClock.sleep(200);
                app.mTradeqqNet.setHandler(tradeHandler);
                TradeBaseBean bean = new TradeBaseBean();
                bean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
                bean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
                app.mTradeqqNet.queryHolderAccounts(bean);
            });
        }
    }

    /**
     * 提交期权委托订单
     */
    private void submitOrder() {
        // Builds one OrderBean from the account, contract and price state. orderType, kpcFlag and
        // coveredFilag must already be set by showOrderConfirm.
        showParentTip("委托中，请稍后...");
        app.mTradeqqNet.setHandler(tradeHandler);
        OrderBean bean = new OrderBean();
        bean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        bean.gdzh = shareholderAccount;
        bean.hydm = stockCode;
        bean.market = market;
        bean.kpcFlag = kpcFlag;
        bean.mmlb = orderType;
        bean.zqType = 0;

        // getGroupPosition parses the stored JSON again on each call. ComboId is filled only when
        // that record has a non-empty comboId.
        if (getGroupPosition() != null && !StringUtils.isEmpty((CharSequence) getGroupPosition().comboId)) {
            bean.ComboId = getGroupPosition().comboId;
        } else {
            bean.ComboId = "";
        }
        // When orderPrice fails the StringUtils.isNumeric check, the side's price is sent instead: buyPrice when
        // orderType is 1, sellPrice otherwise.
        if (StringUtils.isNumeric(orderPrice)) {
            bean.wtPrice = orderPrice;
        } else {// 手输价格非数字(文本价)
            orderPrice = orderType == 1 ? buyPrice : sellPrice;
            bean.wtPrice = orderPrice;
        }

        if (coveredFilag) {
            bean.bdFlag = 1;
        }

        bean.jglb = priceTypeCode;
        bean.fokFlag = fokFlag;

        // These codes mark market-price orders, which are sent with price 0 and split by
        // sjSplitSize instead of xjSplitSize. showOrderConfirm repeats the same list for its
        // preview, so both lists must change together.
        switch (priceTypeCode) {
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
                isMarketPrice = true;
                break;
            default:
                isMarketPrice = false;
                break;
        }
        if (isMarketPrice) {
            bean.wtPrice = "0";// 委托价格改为0
        }

        //拆单逻辑
        if (!isMarketPrice && app.spUtils.getBoolean("dp_is_xj_divide", false) && orderQty > xjSplitSize) {
            new SplitOrderHandler(bean, xjSplitSize).start();
            return;
        }

        if (isMarketPrice && app.spUtils.getBoolean("dp_is_sj_divide", false) && orderQty > sjSplitSize) {
            new SplitOrderHandler(bean, sjSplitSize).start();
            return;
        }

        // A single order sets pendingSplits to 1, so the first reply or error in handleMessage3
        // brings it to 0 and ends the flow.
        bean.wtNum = orderQty;
        pendingSplits = 1;
        app.mTradeqqNet.sendRequest(16, 3, bean);
    }

    // 拆单
    private class SplitOrderHandler extends Handler {
        private final int mValue;
        private OrderBean mOrderBean;
        private int mNum, mIntervalTime;
        private final int mTotal;

        public SplitOrderHandler(OrderBean orderBean, int value) {
            this.mValue = value;
            mOrderBean = orderBean;
            // Example: orderQty 65 and value 30 give mNum 3, since 65 / 30 is 2 with a remainder
            // and one is added. pendingSplits becomes 3, so handleMessage3 waits for three
            // replies.
            mTotal = orderQty;
            mNum = orderQty;
            if (mNum % value > 0) {
                mNum = mNum / value + 1;
            } else {
                mNum = mNum / value;
            }
            pendingSplits = mNum;
            // The interval between pieces, in milliseconds, comes from dp_time, or else from the
            // txt_split_interval_time string resource, which must parse as an integer.
            mIntervalTime = app.spUtils.getInt("dp_time", Integer.valueOf(getString(R.string.txt_split_interval_time)).intValue());
        }

        public void start() {
            // The first message carries the full piece count and is sent with no delay.
            sendEmptyMessageDelayed(mNum, 0);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {// 委托完成
                this.removeMessages(msg.what);
                return;
            }
            // With a remainder, the last message (what 1) carries it and the others carry full
            // pieces, so 65 by 30 sends 30, 30 and then 5. The total is taken when the split
            // starts, so later changes to orderQty do not affect the pieces.
            if (mTotal % mValue > 0) {//包含拆单剩余委托
                if (msg.what == 1) {
                    mOrderBean.wtNum = mTotal % mValue;
                } else {
                    mOrderBean.wtNum = (mTotal - mTotal % mValue) / (mNum - 1);
                }
            } else {
                mOrderBean.wtNum = mTotal / mNum;
            }
            app.mTradeqqNet.sendRequest(16, 3, mOrderBean);
            Logger.logInfo("devtag", "" + mOrderBean.wtNum);
            Logger.logInfo("devtag", "num=" + msg.what);
            Logger.logInfo("devtag", "mOrderBean=" + mOrderBean.wtNum);
            // Each step counts down by one; the message numbered 0 removes queued messages and
            // stops the chain.
            this.sendEmptyMessageDelayed(msg.what - 1, mIntervalTime);
        }

    }

    /**
     * 刷新加减手数显示
     */
    private void refreshHandCounts() {
        // Both buttons show the same step taken from getHandStep.
        tvHandAdd.setText(String.valueOf(getHandStep()));
        tvHandDel.setText(String.valueOf(getHandStep()));
    }

    /**
     * 加载委托价格默认设置
     */
    private void loadDefaultPriceType() {
        // An unset setting falls back to 对手价, and a stored 最新价 is rewritten to 挂单价 in the settings
        // as well. Setting tvPrice afterwards fires priceWatcher, which recomputes priceSide,
        // priceTypeCode and the side prices from this label.
        priceType = app.spUtils.getString("dp_name");
        if (TextUtils.isEmpty(priceType)) {
            priceType = "对手价";
        } else {
            //最新价改为挂单价
            if (TextUtils.equals(priceType, "最新价")) {
                priceType = "挂单价";
                app.spUtils.putString("dp_name", "挂单价");
            }
        }

        // 设置默认委托价格类型
        tvPrice.setText(priceType);
    }

    /**
     * 应用价格设置
     */
    private void applyPriceSettings() {
        if (!skipFirstResume) {
            skipFirstResume = true;
            return;
        }
        // 更新 委托价格
        if (!TextUtils.isEmpty(app.dishPrice)) {
            tvPrice.setText(app.dishPrice);
        }

        // Maps the exact label to priceSide. Typed numbers and labels with an F suffix match none
        // of these branches and keep the priceSide that priceWatcher set.
        if (TextUtils.equals(priceType, "对手价")) {
            priceSide = 0;
        } else if (TextUtils.equals(priceType, "挂单价")) {
            priceSide = 1;
        } else if (TextUtils.equals(priceType, "最新价")) {
            priceSide = 4;
        }

        //更新拆单信息
        loadSplitSettings();

        app.spUtils.getBoolean("is_risk_remind", true);
    }

    /**
     * 重置手数输入框
     */
    private void resetHandInput() {
        if (etHand != null) {
            // The etHand null check allows a call before initViews has looked up the field.
            String dpNumber = app.spUtils.getString("dp_number");
            if (TextUtils.isEmpty(dpNumber)) {
                dpNumber = "1";
            }
            etHand.setText(dpNumber);
        }
    }


    /**
     * Creates the depth adapter over the shared fiveDiscs list. resetView and updateQuote later
     * clear and refill that same list and pass it back through setData.
     */
    private void initFiveDiscList() {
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

        fiveDiscAdapter = new BaseListAdapter<FiveDisc>(context, R.layout.ql_item_listview_five_disc_1, fiveDiscs) {
            @Override
            protected void convert(ViewHolder holder, FiveDisc item) {
                holder.setText(R.id.tv_name, item.label);
                TextView nameTextView = (TextView) holder.getView(R.id.tv_price);
                // Rows without a quote show the dash placeholder in ql_price_up color; quoted rows
                // use the color StringSplitUtils chose.
                nameTextView.setText(item.price == null ? "- - - -" : item.price.stockItem);
                nameTextView.setTextColor(item.price == null ? getResources().getColor(R.color.ql_price_up) : item.price.colorId);
                holder.setText(R.id.tv_num, !TextUtils.isEmpty(item.volume) ? item.volume : "- - - -");
                holder.getView(R.id.divider_line).setVisibility(holder.getPosition() == 4 ? View.VISIBLE : View.GONE);// 只在卖1下方显示分隔线
            }
        };
        lvFive.setAdapter(fiveDiscAdapter);
        lvFive.setOnItemClickListener(itemClickListener);
    }


    //各个控件监听
    private void bindListeners() {
        // Touching the lot field closes the price keyboard popup. Returning false lets the
        // EditText still handle the touch and open the system keyboard.
        etHand.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (priceWindow != null)
                    priceWindow.dismiss();
                priceWindow = null;
                return false;
            }
        });
        closeLayout.setOnClickListener(mainClickListener);
        tvPrice.setOnClickListener(mainClickListener);
        llBuyPing.setOnClickListener(mainClickListener);
        llPriceAdd.setOnClickListener(priceStepListener);
        llPriceDel.setOnClickListener(priceStepListener);
        llHandDel.setOnClickListener(handStepListener);
        llHandAdd.setOnClickListener(handStepListener);
        cbFok.setOnCheckedChangeListener(fokCheckListener);
        rootView.findViewById(R.id.ll_price_now).setOnClickListener(priceClickListener);
        tvPriceUp.setOnClickListener(priceClickListener);
        tvPriceDown.setOnClickListener(priceClickListener);
        // Every path that changes the price sets tvPrice text and relies on this watcher to update
        // the price state.
        tvPrice.addTextChangedListener(priceWatcher);
    }

    private void loadSplitSettings() {
        // The limit split size reads the _shengshi key for markets 2 and 19 and the _hushi key for
        // 1 and 18, falling back to a string resource when the stored value does not parse.
        // Without a quote, xjSplitSize keeps its last value, 30 at first.
        if (stockInfo != null && stockInfo != null) {
            switch (stockInfo.market) {
                case 2:
                case 19:
                    String xjDivide = app.spUtils.getString("dp_xj_divide_number_shi");
                    //初始化限价拆单条件
                    try {
                        xjSplitSize = Integer.parseInt(xjDivide);
                    } catch (NumberFormatException e) {
                        xjSplitSize = Integer.parseInt(getString(R.string.text_xianjia_defaultnum_shengshi));
                    }
                    break;
                case 1:
                case 18:
                    xjDivide = app.spUtils.getString("dp_xj_divide_number_hushi");
                    //初始化限价拆单条件
                    try {
                        xjSplitSize = Integer.parseInt(xjDivide);
                    } catch (NumberFormatException e) {
                        xjSplitSize = Integer.parseInt(getString(R.string.text_xianjia_defaultnum_hushi));
                    }
                    break;
            }
        }
        // One key covers the market split size for every market; its starting value is 10.
        String sjDivide = app.spUtils.getString("dp_sj_divide_number");
        //初始化市价拆单条件
        try {
            sjSplitSize = Integer.parseInt(sjDivide);
        } catch (NumberFormatException e) {
            sjSplitSize = Integer.parseInt(getString(R.string.text_shijia_defaultnum));
        }
    }

    /**
     * Both getters parse the JSON stored under singlepositioninfor with Gson on every call, and
     * return null when nothing is stored.
     */
    public GroupPositionInfo getGroupPosition() {
        String dataJson = app.spUtils.getString("singlepositioninfor");
        if (TextUtils.isEmpty(dataJson))
            return null;
        SinglePositionInfor infor = new Gson().fromJson(dataJson, SinglePositionInfor.class);
        return infor.mGroupPositionInfo;
    }

    public ZxStockInfo getZxStockInfo() {
        String dataJson = app.spUtils.getString("singlepositioninfor");
        if (TextUtils.isEmpty(dataJson))
            return null;
        SinglePositionInfor infor = new Gson().fromJson(dataJson, SinglePositionInfor.class);
        return infor.mZxStockInfo;
    }


    private static final String TAG = SingleOrderFragment.class.getSimpleName();

    /**
     * Requests quotes under pageId so handleMessage3 can tell this page's pushes apart; an empty
     * code sends nothing.
     */
    public void subscribeQuotes(String stockCode) {
        if (!TextUtils.isEmpty(stockCode)) {
            app.mHqNet.setHandler(tradeHandler);
            Logger.logInfo(TAG, "交易市场：" + market + " 合约市场:" + contractMarket + " 合约代码:" + stockCode);
            Logger.logInfo("123456", "交易市场：" + market + " 合约市场:" + contractMarket + " 合约代码:" + stockCode);
            HqRequests.requestStockInfo(app.mHqNet, market + 17, stockCode, pageId);
        }
    }

    @Override
    public void initData() {
        // Runs the default label through priceWatcher and the priceSide mapping before any quote
        // exists, then builds the placeholder depth list.
        loadDefaultPriceType();
        applyPriceSettings();
        initFiveDiscList();

        if (app.mTMenu.menuList.size() <= 0) {
            Gson gson = new Gson();
            TMenu menu = gson.fromJson(app.spUtils.getString("txbj_menu"), TMenu.class);
        } else {
            TMenu menu = app.mTMenu;
        }
    }

    @Override
    public void initViews() {
        // Every view is looked up from rootView before bindListeners runs, because the listeners
        // are attached to these fields.
        closeLayout = (RelativeLayout) rootView.findViewById(R.id.relatevie_close);
        etHand = (EditText) rootView.findViewById(R.id.et_hand);
        tvContract = (TextView) rootView.findViewById(R.id.tv_contract);
        tvPrice = (TextView) rootView.findViewById(R.id.tv_price);
        llPriceAdd = (LinearLayout) rootView.findViewById(R.id.ll_price_add);
        llPriceDel = (LinearLayout) rootView.findViewById(R.id.ll_price_del);
        llHandDel = (LinearLayout) rootView.findViewById(R.id.ll_hand_del);
        llHandAdd = (LinearLayout) rootView.findViewById(R.id.ll_hand_add);
        tvHandAdd = (TextView) rootView.findViewById(R.id.tv_hand_add);
        tvHandDel = (TextView) rootView.findViewById(R.id.tv_hand_del);
        tvDelUnit = (TextView) rootView.findViewById(R.id.tv_del_unit);
        tvAddUnit = (TextView) rootView.findViewById(R.id.tv_add_unit);
        tvPriceNow = (TextView) rootView.findViewById(R.id.tv_price_now);
        tvChangePercent = (TextView) rootView.findViewById(R.id.tv_fd);
        lineBuySellNum = (LinearLayout) rootView.findViewById(R.id.line_buysellnum);
        // The buy and sell quantity row is hidden on this screen.
        lineBuySellNum.setVisibility(View.GONE);
        cbFok = (CheckBox) rootView.findViewById(R.id.cb_fok);
        lvFive = (ListView) rootView.findViewById(R.id.lv_five);
        tvPriceUp = (TextView) rootView.findViewById(R.id.tv_price_up);
        tvPriceDown = (TextView) rootView.findViewById(R.id.tv_price_down);
        tvStatus = (TextView) rootView.findViewById(R.id.tv_status);
        llBuyPing = (LinearLayout) rootView.findViewById(R.id.line_buyping);
        tvCPrice = (TextView) rootView.findViewById(R.id.tv_cPrice);
        TextView tvCNum = (TextView) rootView.findViewById(R.id.tv_cName3);

        bindListeners();
    }

    /**
     * 按当前价格方向刷新买卖委托价和持仓价
     */
    private void updateDepth(StockInfo stockInfo) {
        // Recomputes buyPrice, sellPrice and tvCPrice from level 1 of the book for the active
        // priceSide. With priceSide 0, buyPrice takes sell 1 and sellPrice takes buy 1; with 1 the
        // sides swap. Each value passes through formatPrice, which may put in the last or
        // settlement price.
        if (getActivity() == null) {
            return;
        }
        // Typed and market-type prices (priceSide -1) keep the values that priceWatcher set.
        if (priceSide < 0 || priceSide > 4)
            return;
        if (stockInfo == null)
            return;
        int zrjsj = stockInfo.ZRJSJ;// 昨日结算价
        StockItemData sell0 = StringSplitUtils.getPriceItem(context, stockInfo.sellprice[0], zrjsj, stockInfo.priceTimes, stockInfo.priceTimes);
        StockItemData buy0 = StringSplitUtils.getPriceItem(context, stockInfo.buyprice[0], zrjsj, stockInfo.priceTimes, stockInfo.priceTimes);
        StockItemData now = StringSplitUtils.getPriceItem(context, stockInfo.now, zrjsj, stockInfo.priceTimes, stockInfo.priceTimes);
        if (priceSide == 0) { //对手价
            buyPrice = formatPrice(sell0.stockItem);
            sellPrice = formatPrice(buy0.stockItem);
            if (positionMode == 0)
                tvCPrice.setText("无仓位");
            else if (positionMode == 3)
                tvCPrice.setText(formatPrice(sell0.stockItem));
            else
                tvCPrice.setText(formatPrice(buy0.stockItem));
        } else if (priceSide == 1) { //挂单价
            buyPrice = formatPrice(buy0.stockItem);
            sellPrice = formatPrice(sell0.stockItem);
            if (positionMode == 0) {
                tvCPrice.setText("无仓位");
            } else if (positionMode == 3) {
                tvCPrice.setText(formatPrice(buy0.stockItem));
            } else {
                tvCPrice.setText(formatPrice(sell0.stockItem));
            }
        } else if (priceSide == 2) { //涨停价
            // Both sides use the same limit price, converted from the raw integer with priceTimes.
            String price = formatPrice(NumberFormatter.format(stockInfo.upprice, stockInfo.priceTimes, stockInfo.priceTimes));
            buyPrice = price;
            sellPrice = price;
            if (positionMode == 0) {
                tvCPrice.setText("无仓位");
            } else {
                tvCPrice.setText(formatPrice(price));
            }
        } else if (priceSide == 3) { //跌停价
            String price = formatPrice(NumberFormatter.format(stockInfo.downprice, stockInfo.priceTimes, stockInfo.priceTimes));
            buyPrice = price;
            sellPrice = price;
            if (positionMode == 0) {
                tvCPrice.setText("无仓位");
            } else {
                tvCPrice.setText(formatPrice(price));
            }
        } else if (priceSide == 4) { //最新价
            buyPrice = formatPrice(now.stockItem);
            sellPrice = formatPrice(now.stockItem);
            if (positionMode == 0) {
                tvCPrice.setText("无仓位");
            } else {
                tvCPrice.setText(formatPrice(now.stockItem));
            }
        }

    }

    private StockInfo stockInfoCopy;

    /**
     * Converts raw depth volume to display units by integer division by VOLUNIT, so 2500 with a
     * unit of 100 gives 25. A unit of 0 returns the raw volume and avoids a division by zero.
     */
    private String formatVolume(long volume, short times) {
        if (times == 0) {
            return String.valueOf(volume);
        }
        return String.valueOf(volume / times);
    }

    /**
     * priceSnapshot holds the last limit, last-trade and level-1 prices, so priceChanged can
     * report whether a push moved any of them.
     */
    private OrderFlags orderFlags = new OrderFlags();
    private PriceSnapshot priceSnapshot = new PriceSnapshot();

    /**
     * Handles the plus and minus buttons and the keyboard's adjust keys. 对手价 and 挂单价 step the raw
     * level-1 price through stepPrice. A limit label is first replaced by the limit value, and a
     * numeric price then moves one tick through NumberFormatter. Writing the result to tvPrice
     * turns it into a typed price through priceWatcher.
     */
    private void adjustPrice(int id) {
        Logger.logDebug(TAG, "点击 委托价格 + -" + priceType);
        if (TextUtils.equals(priceType, "对手价")) {
            stepPrice(id, stockInfo, true);
        } else if (TextUtils.equals(priceType, "挂单价")) {
            stepPrice(id, stockInfo, false);
        } else {
            // Example: label 涨停价 becomes the limit shown in upLimitItem, so minus yields one tick
            // below the limit and plus one tick above it.
            if (TextUtils.equals(priceType, "涨停价") && upLimitItem != null) {
                priceType = upLimitItem.stockItem;
            }
            if (TextUtils.equals(priceType, "跌停价") && downLimitItem != null) {
                priceType = downLimitItem.stockItem;
            }
            Logger.logDebug(TAG, "委托价格--->" + priceType);
            if (StringUtils.isNumeric(priceType) && stockInfo != null) {
                Logger.logDebug(TAG, "是数值 进行 + -");
                // Minus stops at 0: a zero price is written back unchanged. Text that fails
                // parseFloat becomes the dash placeholder.
                if (id == R.id.ll_price_del) {
                    try {
                        if (Float.parseFloat(priceType) == 0) {
                            orderPrice = priceType;
                            tvPrice.setText(orderPrice);
                            return;
                        }
                    } catch (Exception e) {
                        orderPrice = "- - - -";
                        tvPrice.setText(orderPrice);
                        return;
                    }
                    orderPrice = NumberFormatter.subtractTick(priceType, stockInfo.priceTimes);
                } else if (id == R.id.ll_price_add) {
                    orderPrice = NumberFormatter.addTick(priceType, stockInfo.priceTimes);
                }
                tvPrice.setText(orderPrice);
            }
        }
    }

    /**
     * 委托价格加减操作
     *
     * @param id     当前点击的按钮的id
     * @param info
     * @param isSale true 按卖1价 false 按买1价
     */
    private void stepPrice(int id, StockInfo info, boolean isSale) {
        // Works on a copy, so the pushed quote in stockInfo keeps its values. The raw integer
        // level-1 price moves by one unit, the tick shown beside the buttons, and both sides are
        // set to it. Example: sell 1 at raw 1230 under 对手价 with plus gives 1231 on both sides.
        if (info == null)
            return;
        copyStockInfo(info);

        switch (id) {
            case R.id.ll_price_del:
                if (isSale) {
                    stockInfoCopy.sellprice[0] = --stockInfoCopy.sellprice[0];
                    stockInfoCopy.buyprice[0] = stockInfoCopy.sellprice[0];
                } else {
                    stockInfoCopy.buyprice[0] = --stockInfoCopy.buyprice[0];
                    stockInfoCopy.sellprice[0] = stockInfoCopy.buyprice[0];
                }
                // Minus is clamped at 0, so the copied price never goes negative; plus has no
                // clamp here, and checkPrice refuses a price above the limit.
                if (stockInfoCopy.sellprice[0] < 0) {
                    stockInfoCopy.sellprice[0] = 0;
                }
                if (stockInfoCopy.buyprice[0] < 0) {
                    stockInfoCopy.buyprice[0] = 0;
                }
                break;
            case R.id.ll_price_add:
                if (isSale) {
                    stockInfoCopy.sellprice[0] = ++stockInfoCopy.sellprice[0];
                    stockInfoCopy.buyprice[0] = stockInfoCopy.sellprice[0];
                } else {
                    stockInfoCopy.buyprice[0] = ++stockInfoCopy.buyprice[0];
                    stockInfoCopy.sellprice[0] = stockInfoCopy.buyprice[0];
                }
                break;
        }

        StockItemData now;
        if (isSale) {
            now = StringSplitUtils.getPriceItem(context, stockInfoCopy.sellprice[0], stockInfoCopy.ZRJSJ, stockInfoCopy.priceTimes, stockInfoCopy.priceTimes);
        } else {
            now = StringSplitUtils.getPriceItem(context, stockInfoCopy.buyprice[0], stockInfoCopy.ZRJSJ, stockInfoCopy.priceTimes, stockInfoCopy.priceTimes);
        }

        tvPrice.setText(now.stockItem);
        updateDepth(stockInfoCopy);
    }

    /**
     * Value holder for the five prices priceChanged compares; equals checks all five fields.
     */
    private class PriceSnapshot {
        public int upPrice;// 涨停价
        public int downPrice;// 跌停价
        public int nowPrice;// 最新价
        private int askPrice;// 卖1价
        private int bidPrice;// 买1价

        public PriceSnapshot() {

        }

        public void copyFrom(PriceSnapshot snapshot) {
            this.upPrice = snapshot.upPrice;
            this.downPrice = snapshot.downPrice;
            this.nowPrice = snapshot.nowPrice;
            this.askPrice = snapshot.askPrice;
            this.bidPrice = snapshot.bidPrice;
        }

        @Override
        public boolean equals(Object obj) {
            boolean result = false;
            if (obj instanceof PriceSnapshot) {
                PriceSnapshot snapshot = (PriceSnapshot) obj;
                result = snapshot.upPrice == upPrice && snapshot.bidPrice == bidPrice && snapshot.downPrice == downPrice
                        && snapshot.nowPrice == nowPrice && snapshot.askPrice == askPrice;
            }
            return result;
        }

        public PriceSnapshot(int upPrice, int downPrice, int nowPrice, int askPrice, int bidPrice) {
            super();
            this.upPrice = upPrice;
            this.downPrice = downPrice;
            this.nowPrice = nowPrice;
            this.askPrice = askPrice;
            this.bidPrice = bidPrice;
        }
    }

    /**
     * Compares the pushed limits, last price and level-1 prices with the stored snapshot. On any
     * difference it stores the new values and returns true, so two identical pushes in a row
     * return true and then false.
     */
    private boolean priceChanged(StockInfo info) {
        PriceSnapshot snapshot = new PriceSnapshot(info.upprice,
                info.downprice, info.now,
                info.sellprice[0], info.buyprice[0]);
        if (priceSnapshot.equals(snapshot)) {
            return false;
        } else {
            priceSnapshot.copyFrom(snapshot);
            return true;
        }
    }

    /**
     * Copies only the fields stepPrice and updateDepth read: settlement price, precision, last
     * price, level-1 prices and limits.
     */
    private void copyStockInfo(StockInfo info) {
        stockInfoCopy = new StockInfo();
        stockInfoCopy.ZRJSJ = info.ZRJSJ;
        stockInfoCopy.priceTimes = info.priceTimes;
        stockInfoCopy.now = info.now;
        stockInfoCopy.sellprice[0] = info.sellprice[0];
        stockInfoCopy.buyprice[0] = info.buyprice[0];
        stockInfoCopy.upprice = info.upprice;
        stockInfoCopy.downprice = info.downprice;
    }

    /**
     * 刷新五档、最新价、涨跌幅、涨跌停价及交易状态
     *
     * @param info 合约信息
     */
    private void updateQuote(StockInfo info) {
        // Rebuilds the ten depth rows from sell 5 down to buy 5, then the last price, change rate,
        // limits and status text. The limit strings stored here are the bounds checkPrice uses.
        if (getActivity() == null || info == null)
            return;
        int zrjsj = info.ZRJSJ;
        StockItemData buy1 = StringSplitUtils.getPriceItem(context, info.buyprice[0], zrjsj, info.priceTimes, info.priceTimes);
        StockItemData buy2 = StringSplitUtils.getPriceItem(context, info.buyprice[1], zrjsj, info.priceTimes, info.priceTimes);
        StockItemData buy3 = StringSplitUtils.getPriceItem(context, info.buyprice[2], zrjsj, info.priceTimes, info.priceTimes);
        StockItemData buy4 = StringSplitUtils.getPriceItem(context, info.buyprice[3], zrjsj, info.priceTimes, info.priceTimes);
        StockItemData buy5 = StringSplitUtils.getPriceItem(context, info.buyprice[4], zrjsj, info.priceTimes, info.priceTimes);
        StockItemData sell1 = StringSplitUtils.getPriceItem(context, info.sellprice[0], zrjsj, info.priceTimes, info.priceTimes);
        StockItemData sell2 = StringSplitUtils.getPriceItem(context, info.sellprice[1], zrjsj, info.priceTimes, info.priceTimes);
        StockItemData sell3 = StringSplitUtils.getPriceItem(context, info.sellprice[2], zrjsj, info.priceTimes, info.priceTimes);
        StockItemData sell4 = StringSplitUtils.getPriceItem(context, info.sellprice[3], zrjsj, info.priceTimes, info.priceTimes);
        StockItemData sell5 = StringSplitUtils.getPriceItem(context, info.sellprice[4], zrjsj, info.priceTimes, info.priceTimes);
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
        fiveDiscAdapter.setData(fiveDiscs);

        nowItem = StringSplitUtils.getNowItem(context, info.now, info.ZRJSJ, info.priceTimes, info.priceTimes);
        tvPriceNow.setText(nowItem.stockItem);
        tvPriceNow.setTextColor(nowItem.colorId);
        StockItemData rate = StringSplitUtils.getRateItem(context, info.zf, 2, 2, true);
        tvChangePercent.setText(rate.stockItem + "%");
        tvChangePercent.setTextColor(rate.colorId);
        upLimitItem = StringSplitUtils.getPriceItem(context, info.upprice, zrjsj, info.priceTimes, info.priceTimes);
        downLimitItem = StringSplitUtils.getPriceItem(context, info.downprice, zrjsj, info.priceTimes, info.priceTimes);
        tvPriceUp.setText(String.format(getString(R.string.ql_sjwt_price_up), "      " + upLimitItem.stockItem));
        upLimitPrice = upLimitItem.stockItem;
        tvPriceDown.setText(String.format(getString(R.string.ql_sjwt_price_down), "      " + downLimitItem.stockItem));
        downLimitPrice = downLimitItem.stockItem;
        tvStatus.setText(getTradeStatus(info.status));
    }

    /**
     * 将交易状态代码转换为文字
     */
    public static String getTradeStatus(String status) {
        // Reads the first two characters of status. A second character of '1' takes precedence
        // over everything, so "T1" gives 连续停牌 while "T0" gives 连续交易. An unknown first character
        // gives an empty string.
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
     * 更新价格字段
     *
     */
    private void updatePriceFields(StockInfo stockInfo) {
        // Full refresh for a what-100 push: it sets the tick labels, applies the price settings
        // again, then redraws the book and the side prices. The tick is the raw value 1 formatted
        // with priceTimes.
        if (getActivity() == null || stockInfo == null)
            return;
        String tick = NumberFormatter.format(1.0f, stockInfo.priceTimes, stockInfo.priceTimes);

        tvAddUnit.setText(tick);
        tvDelUnit.setText(tick);

        applyPriceSettings();
        updateQuote(stockInfo);
        updateDepth(stockInfo);
    }

    @Override
    public void handleMessage3(Message msg) {
        // Handles quote pushes, contract packets, order replies and errors; onEvent forwards bus
        // messages here. updatePositions runs before the switch for every message.
        Logger.logInfo(TAG, "what:" + msg.what + " arg1:" + msg.arg1);

        updatePositions();
        switch (msg.what) {
            case 106:// 给定时间未应答
                Logger.logError(TAG, "----期权超时----");
                break;
            // A what-101 quote for this page is stored at once, but the screen is redrawn only
            // after pricePushed is set, and whether prices moved is recorded in orderFlags.
            case 101:
                if (msg.arg1 == 10) {// 期权行情
                    if (msg.obj instanceof StockInfo) {
                        StockInfo stockInfo = (StockInfo) msg.obj;
                        if (stockInfo.pageId == pageId) {
                            this.stockInfo = stockInfo;
                            Logger.logInfo(TAG, "行情10数据推送中>>>pageId:" + stockInfo.pageId + ",mPageId:" + pageId + ",代码:" + stockInfo.zqdm + ",名称:" + stockInfo.zqmc_qq);
                            if (pricePushed) {
                                updateQuote(stockInfo);// 更新盘口信息
                                updateDepth(stockInfo);
                                orderFlags.priceChanged = priceChanged(stockInfo);
                            }
                        }
                    }
                }
                break;
            case 204:
                Logger.logError(TAG, "----期权断开----");
                break;
            case 100:// 数据推送
                if (msg.arg1 == 10) {// 期权行情
                    if (msg.obj instanceof StockInfo) {
                        StockInfo stockInfo = (StockInfo) msg.obj;
                        if (stockInfo.pageId == pageId) {
                            this.stockInfo = stockInfo;
                            // The first matching what-100 push sets pricePushed, which enables 101
                            // redraws and the FOK label rewriting.
                            pricePushed = true;
                            updatePriceFields(this.stockInfo);
                        }
                    }
                } else if (msg.arg1 == 252) {
                    if (msg.obj instanceof HqPacket) {
                        HqPacket packet = (HqPacket) msg.obj;
                        pricePushed = true;
                        applyOrderPush(packet);
                    }
                } else if (msg.arg1 == 3 && msg.arg2 == 16) {// 下单
                    // Each order reply counts down one piece. The success dialog, showing the
                    // order number read from field 193, appears only after the last piece, and
                    // either button closes the activity.
                    --pendingSplits;// 拆单剩余数量减1

                    if (pendingSplits == 0) { // 拆单处理完毕
                        resetHandInput();

                        if (msg.obj instanceof QueryResponse) {
                            QueryResponse rsp = (QueryResponse) msg.obj;
                            String wtbh = rsp.getString(193);
                            final DialogUtils dialog = new DialogUtils(context, "委托已发送", String.format("委托编号:%s", wtbh), null, true);
                            dialog.show();
                            dialog.setonClick(new IClickCallBack() {
                                @Override
                                public void onClickOk() {
                                    dialog.dismiss();
                                    getActivity().finish();
                                }

                                @Override
                                public void onClickCancel() {
                                    dialog.dismiss();
                                    getActivity().finish();
                                }
                            });
                        }
                    }

                }
                break;
            case 102: // 错误包
                if (msg.arg1 == 3 && msg.arg2 == 16) {// 下单
                    // Errors count down the same counter, so a split that mixes successes and
                    // failures ends with the dialog for whichever reply came last. Here the dialog
                    // shows the error text carried in msg.obj.
                    --pendingSplits;// 拆单剩余数量减1

                    if (pendingSplits == 0) { // 拆单处理完毕
                        final DialogUtils dialog = new DialogUtils(context, msg != null ? (String) msg.obj : "委托失败", "", null, true);
                        dialog.show();
                        dialog.setonClick(new IClickCallBack() {
                            @Override
                            public void onClickOk() {
                                dialog.dismiss();
                                getActivity().finish();
                            }

                            @Override
                            public void onClickCancel() {
                                dialog.dismiss();
                                getActivity().finish();
                            }
                        });
                        resetHandInput();
                    }
                }
                break;


        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onEvent(BusEvent mTradeEvent) {
        // Hidden fragments drop all bus events. The rest become a Message, and only type 0 with
        // arg2 145 and arg1 10, or type 1 with arg2 146 and arg1 252, are forwarded to
        // handleMessage3.
        if (!isVisible()) return;

        int pgType = mTradeEvent.getType();
        int code = mTradeEvent.getWhat();
        int parm = mTradeEvent.getArg1();

        Object data = mTradeEvent.getData();

        Message message = new Message();
        message.arg1 = parm;
        message.arg2 = mTradeEvent.getArg1();
        message.obj = data;

        message.what = code;
        Logger.logInfo(TAG, "onEvent--->type:" + pgType + "--->[" + code + ",(" + mTradeEvent.getArg2() + "," + parm + ")]");
        switch (pgType) {
            case 0:
                if (mTradeEvent.getArg2() == 145
                        && parm == 10) {
                    handleMessage3(message);//期权行情推送消息处理
                }
                break;
            case 1:
                if (mTradeEvent.getArg2() == 146
                        && parm == 252) {
                    handleMessage3(message);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads row 0 of a contract packet and, only when its code equals currentCode, stores shares
     * per contract, exchange, adjustment flag, expiry, report code, unit margin and name. Most
     * empty fields keep the previous values. An empty field 27 resets shares per contract to 0,
     * and market is always overwritten.
     */
    public void applyOrderPush(HqPacket packet) {
        packet.moveToRow(0);
        if (!TextUtils.isEmpty(packet.getString(20)) && currentCode.equals(packet.getString(20))) {
            // 证券代码 标识
            if (!TextUtils.isEmpty(packet.getString(20)))
                stockCode = packet.getString(20);
            if (TextUtils.isEmpty(packet.getString(27)))
                mSharesPerContract = 0;
            else
                mSharesPerContract = Double.parseDouble(packet.getString(27));
            // 交易所 标识
            market = packet.getInt(7);
            // 调整标识
            mAdjustFlag = packet.getInt(36);
            // 行权日期
            if (!StringUtils.isEmpty((CharSequence) packet.getString(41)))
                mExpiryDate = packet.getString(41);

            if (!StringUtils.isEmpty((CharSequence) packet.getString(28)))
                mReportCode = packet.getString(28);
            // 单位保证金
            if (!StringUtils.isEmpty((CharSequence) packet.getString(42)))
                marginRate = packet.getString(42);
            if (!TextUtils.isEmpty(packet.getString(22)))
                stockName = packet.getString(22);
            Logger.logDebug(TAG, "单位保证金:" + marginRate + ";xqj=" + mSharesPerContract + ";adjustFlag=" + mAdjustFlag + ";xqDate=" + mExpiryDate + ";zqdm=" + mReportCode);
        }
    }

    /**
     * A price that fails StringUtils.isNumeric returns true unchecked. Any other price must be positive, contain no
     * '-' and lie within the daily limits.
     */
    private boolean checkPrice(String orderPrice) {
        Logger.logDebug(TAG, "委托价格: " + orderPrice);
        if (!StringUtils.isNumeric(orderPrice)) {
            return true;
        }
        if (TextUtils.isEmpty(orderPrice) || orderPrice.contains("-")) {
            showWarning("请输入正确的委托价格!");
            return false;
        }
        double value = Double.parseDouble(orderPrice);
        if (value <= 0) {
            showWarning("请输入正确的委托价格!");
            return false;
        }

        // Limits still at "-1", before any quote, leave both bounds at 0, so every positive
        // numeric price is refused as out of range. Example: limits 0.3000 and 0.7000 accept
        // 0.5000 and refuse 0.7100.
        String up = upLimitPrice;
        String down = downLimitPrice;

        double upLimit = 0;
        double downLimit = 0;
        if (!TextUtils.isEmpty(up) && !up.contains("-")) {
            upLimit = Double.parseDouble(up);
        }
        if (!TextUtils.isEmpty(down) && !down.contains("-")) {
            downLimit = Double.parseDouble(down);
        }
        if (downLimit <= Double.parseDouble(orderPrice)
                && Double.parseDouble(orderPrice) <= upLimit) {
        } else {
            showWarning("价格已超出涨跌停!");
            return false;
        }

        return true;
    }

    private boolean checkQuantity(String stockNum) {
        Logger.logDebug(TAG, "委托数量: " + stockNum);
        // Empty or non-positive counts are refused. The cap against availableQty applies only when
        // both values pass the StringUtils.isEmpty and isNumeric checks.
        if (TextUtils.isEmpty(stockNum) || Double.parseDouble(stockNum) <= 0) {
            showWarning("请输入正确的委托数量");
            return false;
        }
        if (!StringUtils.isEmpty((CharSequence) availableQty) && StringUtils.isNumeric(availableQty) && !TextUtils.isEmpty(stockNum) && StringUtils.isNumeric(stockNum)) {
            // Example: availableQty "10" accepts 10 lots and refuses 12.
            if (Double.parseDouble(stockNum) > Double.parseDouble(availableQty)) {
                showWarning("委托数量不可超过可报数量");
                return false;
            }
        }

        return true;
    }

    /**
     * currentCode is set before the early return, so applyOrderPush matches the latest contract
     * even when no query is sent.
     */
    private void requestHolding(String stockCode) {
        currentCode = stockCode;
        if (app.mTradeqqNet == null || TextUtils.isEmpty(stockCode))
            return;
        String zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        app.mTradeqqNet.setHandler(tradeHandler);
        app.mTradeqqNet.queryContractInfo(zjzh, market, stockCode, shareholderAccount);
    }

    public boolean shouldInterceptTouch(MotionEvent ev, Boolean keyboardShowing) {
        // 委托价格键盘显示时不拦截
        if (priceWindow != null && priceWindow.isShowing()) {
            return false;
        }
        return keyboardShowing;
    }

    @Override
    public void onAppEvent(AppEvent appEvent) {
        super.onAppEvent(appEvent);
        // Type 6 events call onResume directly, which reloads the contract and the price defaults.
        if (appEvent.getType() == 6) {
            onResume();
        }
    }


    private String formatPrice(String value) {
        // Applies when value fails StringUtils.isNumeric or is not above 0 and the label is exactly one of the four
        // named prices. It then shows the last price, or the previous settlement price (ZRJSJ)
        // when the last price is 0 or below. Without a quote, value is returned unchanged.
        if ((!StringUtils.isNumeric(value)
                || Double.valueOf(value) <= 0)
                && !StringUtils.isEmpty((CharSequence) priceType)
                && (TextUtils.equals("对手价", priceType)
                || TextUtils.equals("涨停价", priceType)
                || TextUtils.equals("挂单价", priceType)
                || TextUtils.equals("跌停价", priceType))) {
            // Example: under 对手价 a side price of "0.000" becomes the last price, or the previous
            // settlement price when the last price is 0 or below.
            if (stockInfo != null && stockInfo.now > 0)
                return NumberFormatter.format(stockInfo.now, stockInfo.priceTimes, stockInfo.priceTimes);
            else if (stockInfo != null)
                return NumberFormatter.format(stockInfo.ZRJSJ, stockInfo.priceTimes, stockInfo.priceTimes);
            else
                return value;
        }
        return value;
    }

    /**
     * Each key press in the popup replaces the tvPrice text and so passes through priceWatcher;
     * the adjust keys reuse the plus and minus logic.
     */
    private PriceKeyboardPopup.PriceKeyboardListener popupCallback = new PriceKeyboardPopup.PriceKeyboardListener() {
        // 价格变化时，改变操作界面上的价格

        @Override
        public void onInputChanged(String priceInput) {
            tvPrice.setText(priceInput);
        }

        @Override
        public void onAdjust(boolean isAdd) {
            if (isAdd) {
                adjustPrice(R.id.ll_price_add);
            } else {
                adjustPrice(R.id.ll_price_del);
            }
        }
    };
    /**
     * submitOrder runs only from the dialog's confirm action, or directly from showOrderConfirm
     * when confirmation is off.
     */
    private EntrustConfirmDialog.OrderConfirmCallback confirmListener = new EntrustConfirmDialog.OrderConfirmCallback() {
        @Override
        public void onConfirm() {//委托下单
            submitOrder();
        }
    };

    /**
     * Tapping a depth row copies its price. A row without a quote copies the dash placeholder,
     * which matches no label, clears hasPrice and leaves priceTypeCode at its previous value.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (fiveDiscs == null || fiveDiscs.size() == 0) {
                return;
            }
            FiveDisc five = fiveDiscs.get(position);
            StockItemData price = five.price;
            String inputPrice = price == null ? "- - - -" : price.stockItem;
            tvPrice.setText(inputPrice);// 设置委托价格
        }
    };

    /**
     * Tapping the last price or a limit copies it into tvPrice as a typed price, then unchecks
     * FOK, which fokCheckListener handles in turn.
     */
    private View.OnClickListener priceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ll_price_now://最新价
                    if (nowItem != null && !TextUtils.isEmpty(nowItem.stockItem)) {
                        tvPrice.setText(nowItem.stockItem);
                    }
                    break;
                case R.id.tv_price_up:// 涨停
                    if (upLimitItem != null && !TextUtils.isEmpty(upLimitItem.stockItem)) {
                        tvPrice.setText(upLimitItem.stockItem);
                    }
                    break;
                case R.id.tv_price_down:// 跌停
                    if (downLimitItem != null && !TextUtils.isEmpty(downLimitItem.stockItem)) {
                        tvPrice.setText(downLimitItem.stockItem);
                    }
                    break;
            }
            cbFok.setChecked(false);
        }
    };

    /**
     * 委托价格变化监听
     */
    private TextWatcher priceWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Logger.logDebug(TAG, "onTextChanged s--->" + s.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Every change first resets the flags. The text is then classified as a typed number, one
        // of the four named prices (optionally with an F suffix), or a market-type name, which
        // sets priceSide, priceTypeCode, fokFlag and the side prices. Example: "挂单价F" sets
        // priceSide 1 and code 2, then the F check turns FOK on and changes the code to 5.
        @Override
        public void afterTextChanged(Editable s) {
            Logger.logDebug(TAG, "afterTextChanged s--->" + s.toString());
            priceEdited = false;
            orderFlags.priceLocked = false;

            hasPrice = false;
            priceSide = -1;
            fokFlag = 0;

            String price = s.toString();
            orderPrice = price;
            priceType = price;
            String buy;// 买入委托价
            String sell;// 卖出委托价
            String cPrice;// 持仓价
            // Text that passes StringUtils.isNumeric is a typed price: code 1, or 5 when FOK is checked.
            if (StringUtils.isNumeric(s.toString())) {
                priceEdited = true;
                hasPrice = true;
                orderFlags.priceLocked = true;
                priceTypeCode = 1;
                if (cbFok.isChecked()) {
                    fokFlag = 1;
                    priceTypeCode = 5;
                }
                // 手输价格时，买卖价和持仓价均取输入值
                buy = price;
                sell = price;
                cPrice = price;
            } else if (price.contains("对手价")) {
                hasPrice = true;
                priceSide = 0;
                priceTypeCode = 1;

                buy = stockInfo == null ? "- - - -"
                        : NumberFormatter.format(stockInfo.sellprice[0], stockInfo.priceTimes, stockInfo.priceTimes); // 卖1
                sell = stockInfo == null ? "- - - -"
                        : NumberFormatter.format(stockInfo.buyprice[0], stockInfo.priceTimes, stockInfo.priceTimes); // 买1
                if (positionMode == 3) {
                    cPrice = buy;
                } else if (positionMode == 4) {
                    cPrice = sell;
                } else {
                    cPrice = price;
                }
            } else if (price.contains("挂单价")) {
                hasPrice = true;
                priceSide = 1;
                priceTypeCode = 2;

                buy = stockInfo == null ? "- - - -"
                        : NumberFormatter.format(stockInfo.buyprice[0], stockInfo.priceTimes, stockInfo.priceTimes); // 买1
                sell = stockInfo == null ? "- - - -"
                        : NumberFormatter.format(stockInfo.sellprice[0], stockInfo.priceTimes, stockInfo.priceTimes); // 卖1
                if (positionMode == 3) {
                    cPrice = buy;
                } else if (positionMode == 4) {
                    cPrice = sell;
                } else {
                    cPrice = price;
                }
            } else if (price.contains("涨停价")) {
                hasPrice = true;
                priceSide = 2;
                priceTypeCode = 3;
                String zgPrice = "- - - -";
                if (stockInfo != null) {
                    zgPrice = NumberFormatter.format(stockInfo.upprice, stockInfo.priceTimes, stockInfo.priceTimes);
                }
                buy = zgPrice;
                sell = zgPrice;
                cPrice = zgPrice;
            } else if (price.contains("跌停价")) {
                hasPrice = true;
                priceSide = 3;
                priceTypeCode = 4;
                String zdPrice = "- - - -";
                if (stockInfo != null) {
                    zdPrice = NumberFormatter.format(stockInfo.downprice, stockInfo.priceTimes, stockInfo.priceTimes);
                }
                buy = zdPrice;
                sell = zdPrice;
                cPrice = zdPrice;
            } else {
                // Market-type names only set priceTypeCode; the text itself becomes the side
                // prices and the FOK box is hidden. A name not in this list keeps the previous
                // code.
                if (TextUtils.equals(price, "市价转限")) {
                    priceTypeCode = 6;
                } else if (TextUtils.equals(price, "市价FOK")) {
                    priceTypeCode = 8;
                } else if (TextUtils.equals(price, "市价IOC")) {
                    priceTypeCode = 7;
                } else if (TextUtils.equals(price, "对方最优价")) {
                    priceTypeCode = 20;
                } else if (TextUtils.equals(price, "本方最优价")) {
                    priceTypeCode = 21;
                } else if (TextUtils.equals(price, "即时成交剩余撤销")) {
                    priceTypeCode = 22;
                } else if (TextUtils.equals(price, "五档即成剩撤")) {
                    priceTypeCode = 23;
                } else if (TextUtils.equals(price, "全额成交或撤销")) {
                    priceTypeCode = 24;
                }
                buy = price;
                sell = price;
                cPrice = price;
            }
            // FOK is offered only for typed and named prices. For named prices the check state
            // follows an F in the text, while typed prices keep the box state read in the branch
            // above.
            cbFok.setVisibility((hasPrice) ? View.VISIBLE : View.INVISIBLE);
            if (hasPrice && !priceEdited) {
                boolean checked = price.contains("F");
                cbFok.setChecked(checked);
                fokFlag = checked ? 1 : 0;
                if (checked) {
                    priceTypeCode = 5;
                }
            }
            buyPrice = formatPrice(buy);
            sellPrice = formatPrice(sell);
            if (positionMode == 0) {//如果是无仓位
                tvCPrice.setText("无仓位");
            } else {
                tvCPrice.setText(formatPrice(cPrice));
            }

            orderFlags.customType = isCustomPriceType(priceTypeCode);//自定义委托价格类型
            //如果委托价格键盘存在并且弹出 则刷新
            if (priceWindow != null && priceWindow.isShowing()) {
                // An open price keyboard is set up again with the new text, the typed flag and the
                // current precision and market.
                priceWindow.setup(price, priceEdited,
                        stockInfo != null ? stockInfo.priceTimes : 1,
                        stockInfo != null ? stockInfo.market : contractMarket
                );
            }
        }
    };

    private boolean firstLoad = true; // 初次载入

    /**
     * 增加减少手数刷新手数框
     */
    private View.OnClickListener handStepListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Adds or subtracts the getHandStep step, and minus never takes the count below 1.
            // With 3 lots and step 5 the count stays 3, and 1 lot never decreases. Empty input
            // counts as 0, so plus gives the step itself.
            String orderNum = etHand.getText().toString().trim();
            orderNum = TextUtils.isEmpty(orderNum) ? "0" : orderNum;
            try {
                orderQty = (int) Double.parseDouble(orderNum);
            } catch (Exception e) {
                return;
            }
            int number = getHandStep();
            switch (v.getId()) {
                case R.id.ll_hand_del:
                    if (orderQty == 1) {
                        return;
                    }
                    if ((orderQty - number) < 1) {
                        return;
                    }
                    orderQty = orderQty - number;
                    break;
                case R.id.ll_hand_add:
                    orderQty = orderQty + number;
                    break;
            }
            etHand.setText(String.valueOf(orderQty));
            etHand.setSelection(etHand.getText().length());
        }
    };
    private View.OnClickListener mainClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.relatevie_close: // 点返回，关闭界面
                    OrderWindowState.isOpen = false;
                    getActivity().finish();
                    break;
                case R.id.tv_price: // 点委托价格 , 弹出操作界面
                    // Opening the price keyboard hides the system keyboard and replaces any open
                    // popup; dismissing it resets the padding and the selection. Markets 2 and 19
                    // get 255 dp of bottom padding and the others 215 dp.
                    hideSoftInput();
                    etHand.setCursorVisible(false);
                    tvPrice.setSelected(true);
                    if (priceWindow != null) {
                        priceWindow.dismiss();
                    }
                    priceWindow = null;
                    int quoteMarket = stockInfo == null ? contractMarket : stockInfo.market;
                    priceWindow = new PriceKeyboardPopup(getActivity(), priceType, priceEdited, stockInfo == null ? 1 : stockInfo.priceTimes, quoteMarket, false);
                    priceWindow.setListener(popupCallback);
                    priceWindow.toggleAtBottom(rootView.findViewById(R.id.ll_main));
                    priceWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            tvPrice.setSelected(false);
                            rootView.findViewById(R.id.ll_main).setPadding(0, 0, 0, 0);
                            priceWindow = null;
                        }
                    });
                    //为价格键盘留出底部空间
                    if (quoteMarket == 2
                            || quoteMarket == 19) {
                        rootView.findViewById(R.id.ll_main).setPadding(0, 0, 0, (int) DensityUtils.dip2px(context, 255.0f));
                    } else {
                        rootView.findViewById(R.id.ll_main).setPadding(0, 0, 0, (int) DensityUtils.dip2px(context, 215.0f));
                    }
                    break;
                case R.id.line_buyping://买入平仓
                    // Only buy-to-close is wired here; showOrderConfirm(3) sets order type 1 and
                    // close flag 2.
                    if (checkHandInput()) {
                        showOrderConfirm(3);
                    }
                    break;
            }
        }
    };

    /**
     * price step listener
     */
    private View.OnClickListener priceStepListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            adjustPrice(v.getId());
        }
    };

    private CompoundButton.OnCheckedChangeListener fokCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Ignored while no price is set. For named prices it adds or removes the F suffix and
            // writes the text back, which sends it through priceWatcher to update priceTypeCode.
            // Before the first push the text is left alone, and only fokFlag changes.
            if (!hasPrice) {
                return;
            }
            fokFlag = isChecked ? 1 : 0;
            String text = tvPrice.getText().toString().trim();
            if (text.contains("对手价")) { // 对手价
                text = isChecked ? "对手价F" : "对手价";
            } else if (text.contains("挂单价")) {
                text = isChecked ? "挂单价F" : "挂单价";
            } else if (text.contains("涨停价")) {
                text = isChecked ? "涨停价F" : "涨停价";
            } else if (text.contains("跌停价")) {
                text = isChecked ? "跌停价F" : "跌停价";
            }
            if (pricePushed) {// 只有行情准备就绪后，才设置价格文本
                tvPrice.setText(text);
            }
        }
    };

    /**
     * 根据提供的价格类型判断是否为自定义
     *
     * @param priceType 价格类型
     * @return 返回true表示自定义价格类型，否则返回false
     */
    private boolean isCustomPriceType(int priceType) {
        // Codes 1 to 5 come from typed or named prices, and higher codes come from the market-type
        // names.
        return priceType > 5;
    }


    private class OrderFlags {
        private boolean customType;// 自定义价格类型
        private boolean priceLocked;// 手输数值价格
        private boolean priceChanged;// 当价格改变时为true
    }

    /**
     * Optional extra line for the next confirmation; it is shown once and then cleared.
     */
    private String pendingNote;

    /**
     * Replies still expected: 1 for a single order, or the piece count for a split. handleMessage3
     * shows a result only when it reaches 0.
     */
    private int pendingSplits = 1;
    /**
     * Split sizes in lots for limit and market orders; loadSplitSettings overwrites them from the
     * settings.
     */
    private int xjSplitSize = 30;
    private int sjSplitSize = 10;

    /**
     * Sets direction and close flag for the type, takes orderPrice from the side price, validates
     * price and quantity, and builds the confirm lines, including split previews. It then shows
     * EntrustConfirmDialog, or submits at once when is_order_confirm is off. A failed check
     * returns after a warning without sending anything.
     */
    private void showOrderConfirm(int type) {
        final ArrayList<String> content = new ArrayList<>();
        String mKpcType = "开平类型：平仓";
        Bundle bundle = new Bundle();
        String title;
        String typeDesc;
        switch (type) {
            case 3:
                orderType = 1;
                kpcFlag = 2;
                coveredFilag = coveredMode == 1;
                title = "买入平仓";
                typeDesc = "买卖类型：买入";
                break;
            case 4:
                orderType = 2;
                kpcFlag = 2;
                coveredFilag = coveredMode == 1;
                title = "卖出平仓";
                typeDesc = "买卖类型：卖出";
                break;
            default:
                mKpcType = "";
                title = "";
                typeDesc = "";
                break;
        }
        // The side price is read before validation, so the confirmed price is the one priceWatcher
        // or updateDepth computed last.
        orderPrice = orderType == 1 ? buyPrice : sellPrice;
        bundle.putString("order_name", title);
        int titleColor = orderType == 1 ? getResources().getColor(R.color.ql_price_up) : getResources().getColor(R.color.ql_price_down);
        bundle.putInt("order_color", titleColor);

        String account = "资金账号：" + app.qqAccountInfo.mBasicInfo.ZJZH;
        content.add(account);
        String sZqdm;
        if (TextUtils.isEmpty(stockCode)) {
            // getZxStockInfo supplies the name in both branches; the code prefers stockCode and
            // falls back to the text shown in tvContract.
            sZqdm = "合约代码：" + tvContract.getText() + "(" + getZxStockInfo().name + ")";
        } else {
            sZqdm = "合约代码：" + stockCode + "(" + getZxStockInfo().name + ")";
        }
        content.add(sZqdm);

        content.add(typeDesc);
        content.add(mKpcType);
        //委托价格无效时以最新价或昨结算价代替
        if ((!StringUtils.isNumeric(orderPrice)
                || Double.valueOf(orderPrice) <= 0)
                && !StringUtils.isEmpty((CharSequence) priceType)
                && (TextUtils.equals("对手价", priceType) ||
                TextUtils.equals("涨停价", priceType) ||
                TextUtils.equals("挂单价", priceType) ||
                TextUtils.equals("跌停价", priceType))) {
            if (stockInfo != null && stockInfo.now > 0) {
                orderPrice = NumberFormatter.format(stockInfo.now, stockInfo.priceTimes, stockInfo.priceTimes);
            } else if (stockInfo != null) {
                orderPrice = NumberFormatter.format(stockInfo.ZRJSJ, stockInfo.priceTimes, stockInfo.priceTimes);
            }

        }
        if (!checkPrice(orderPrice)) {
            return;
        }
        if (!checkQuantity(etHand.getText().toString())) {
            return;
        }

        if (coveredFilag) {
            content.add("备兑标识：备兑");
        }
        // Typed prices are listed once under 限价, named prices list the label and then the resolved
        // price, and market types list only the label.
        if (StringUtils.isNumeric(priceType)) {
            content.add("价格类型：限价");
            content.add("委托价格：" + orderPrice);
        } else {
            content.add("价格类型：" + priceType);
        }
        if (priceSide != -1) {
            content.add("委托价格：" + orderPrice);
        }
        content.add("委托数量：" + orderQty);
        // 保证金
        if (type == 2 && coveredFilag == false) {
            // The margin estimate is unit margin times lots, e.g. 1500.5 × 3 = 4501.5; a
            // non-numeric unit margin counts as 0.0.
            if (!StringUtils.isNumeric(marginRate)) {
                marginRate = "0.0";
            }
            Logger.logInfo(TAG, "bzj==" + marginRate + ";wtNum===" + orderQty);
            //保证金 单位保证金*委托张数
            content.add("保证金：" + NumberFormatter.multiply(marginRate, "" + orderQty, 2) + " (预估值,仅供参考)");
        } else if (type == 3 && coveredFilag == false) {
            // Released margin spreads the held margin over the held lots and multiplies by the
            // lots ordered, e.g. 3000 / 10 × 2 = 600.0. Any parse failure skips the line.
            try {
                //平仓时释放的保证金
                float collectionGet = (Float.parseFloat(deposit) / Float.parseFloat(holdQty)) * orderQty;
                if (!StringUtils.isNumeric(String.valueOf(collectionGet))) {
                    collectionGet = 0;
                }
                Logger.logInfo(TAG, "占用保证金：" + deposit + " 实际持仓张数:" + holdQty + "委托张数:" + orderQty);
                content.add("释放保证金：" + collectionGet + " (预估值,仅供参考)");
            } catch (Exception e) {
            }
        }

        switch (priceTypeCode) {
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
                isMarketPrice = true;
                break;
            default:
                isMarketPrice = false;
                break;
        }
        //按限价或市价拆单条件提示拆单情况
        if (!isMarketPrice && app.spUtils.getBoolean("dp_is_xj_divide", false)) {
            // Split sizes are reloaded so the preview matches SplitOrderHandler. For example, 65
            // lots with size 30 reads as 3 orders, the first 2 of 30 and the last of 5, while 60
            // lots reads as 2 orders of 30.
            loadSplitSettings();
            if (orderQty > xjSplitSize) {//超过限价拆单条件
                int num;
                if (orderQty % xjSplitSize > 0) {
                    num = orderQty / xjSplitSize + 1;
                } else {
                    num = orderQty / xjSplitSize;
                }
                int iSurplus = orderQty % xjSplitSize;//剩余委托
                if (0 == iSurplus) {//剩余委托等于0
                    content.add("将分成" + num + "笔委托,每笔" + xjSplitSize + "张");
                } else {
                    content.add("将分成" + num + "笔委托,前" + (num - 1) + "笔每笔" + xjSplitSize + "张," + "最后1笔" + iSurplus + "张");
                }
            }
        }

        if (isMarketPrice && app.spUtils.getBoolean("dp_is_sj_divide", false)) {
            loadSplitSettings();
            if (orderQty > sjSplitSize) {//超过市价拆单条件
                int num;
                if (orderQty % sjSplitSize > 0) {
                    num = orderQty / sjSplitSize + 1;
                } else {
                    num = orderQty / sjSplitSize;
                }
                int iSurplus = orderQty % sjSplitSize;//剩余委托
                if (0 == iSurplus) {//剩余委托等于0
                    content.add("将分成" + num + "笔委托,每笔" + sjSplitSize + "张");
                } else {
                    content.add("将分成" + num + "笔委托,前" + (num - 1) + "笔每笔" + sjSplitSize + "张," + "最后1笔" + iSurplus + "张");
                }
            }
        }
        if (!StringUtils.isEmpty((CharSequence) pendingNote)) {
            content.add(pendingNote);
            pendingNote = null;
        }
        bundle.putStringArrayList("order_content", content);
        final EntrustConfirmDialog dialog = EntrustConfirmDialog.newInstance(bundle);
        dialog.setOrderConfirmCallback(confirmListener);
        // With confirmation on, choosing another holder account in the dialog replaces
        // shareholderAccount before submitOrder reads it.
        if (app.spUtils.getBoolean("is_order_confirm", true)) {// 确认委托
            bundle.putBoolean("QQ", false);
            dialog.setOrderConfirmCallback(confirmListener);
            dialog.setConfirmCallback(new EntrustConfirmDialog.ConfirmCallback() {
                @Override
                public void onAccountSelected(AccountInfo.StockHolderInfo stockHolderInfo) {
                    SingleOrderFragment.this.shareholderAccount = stockHolderInfo.gdzh;
                    dialog.setAccount(stockHolderInfo.gdzh);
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


}
