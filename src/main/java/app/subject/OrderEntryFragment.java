/*
 * Builds a stock buy-or-sell order form on top of a six-digit code field, a price and quantity
 * area, a bid/ask list and a child position list. Keypad input of six digits sends a code search;
 * the search reply leads to a quote request, and the quote reply fills the price, limit labels and
 * list. Every change to the price or protect-price text requests the maximum order quantity, whose
 * reply sets maxQty and the hints. Submitting validates the form, opens a confirm dialog, then
 * submitOrder builds pendingOrder and either places it or pre-checks it. Pre-check replies in
 * handleMessage lead to dialogs that may place pendingOrder later with the stored orderPriceType.
 */
package app.subject;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import base.lib.core.util.text.StringUtils;

import com.google.gson.Gson;
import com.lczq.qqb.fz.R;
import com.sellalia.common.adapter.BaseListAdapter;
import com.sellalia.common.adapter.EmptyListAdapter;
import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.common.app.AppEvent;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.BusEvent;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.MustNumBean;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.bean.SdxInfo;
import com.sellalia.common.bean.SingleBuySellInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.common.bean.StockListData;
import com.sellalia.common.bean.StockWTJGType;
import com.sellalia.common.bean.WarnBean;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.constant.HqConstants;
import com.sellalia.common.view.EntrustConfirmDialog;
import com.sellalia.common.view.MessageDialog;
import com.sellalia.common.view.MessageHandler;
import com.sellalia.common.view.NumKeyboard;
import com.sellalia.common.view.ScrollPickerDialog;
import com.sellalia.login.LoginForGPActivity;
import com.sellalia.login.RiskCheckData;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.sdx.RiskCheckActivity;
import com.sellalia.stock.activity.ProtectPriceActivity;
import com.sellalia.utils.FutureCodeUtils;
import com.sellalia.utils.PreferenceHelper;
import com.sellalia.utils.StockInfoUtils;
import com.sellalia.utils.Logger;
import com.sellalia.utils.TradeConfig;
import com.sellalia.utils.NumberFormatter;
import com.sellalia.utils.AssetFileReader;
import com.sellalia.utils.StringSplitUtils;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.options.core.net.HqPacket;
import app.core.common.net.HqRequests;
import core.trade.client.net.QueryResponse;
import app.options.ui.RightMenuFragment;

/**
 * 主体买入卖出页面
 * 1、股票买入页面
 * 2、股票卖出页面
 */

public class OrderEntryFragment extends BaseFragment implements View.OnClickListener, SubMainActivity.RefreshListener, MessageHandler,
        OrderActivity.RefreshListener {
    //函数内部信息
    private final static String TAG = OrderEntryFragment.class.getSimpleName();

    /**
     * Quick-fill labels: fillQuantityByPercent writes all, half, a third or a quarter of maxQty
     * into etQty.
     */
    public TextView tvNum1, tvNum2, tvNum3, tvNum4;
    /**
     * Stock code field. The keypad fills it with up to six digits, and a quote reply rewrites it
     * as "code name", which is why showConfirmDialog and the delete key cut it back to six
     * characters.
     */
    private EditText etContract;
    /**
     * Order price field. In market price types it holds the type name instead of a number and is
     * disabled. Every non-empty text change here, including programmatic setText calls, can
     * trigger queryMaxQty through the watcher added in addInputWatchers.
     */
    private EditText etPrice;

    /**
     * Quantity field used when isSimpleMode is false; its hint shows the maximum from the last
     * max-quantity reply.
     */
    public EditText etMaxQty;
    /**
     * Bid/ask list; clearInputs swaps in an EmptyListAdapter and removes the item click, and
     * setupBuySellList replaces both.
     */
    private ListView lvBuySell;

    /**
     * Submit button. applyTabStyle sets its text and color by side, and its click runs the
     * validation chain in onClick before the confirm dialog.
     */
    private Button btnSubmit;

    //买入卖出方向
    public boolean isBuy = true;

    /**
     * Limit-up price item built in bindStockInfo; used as the default protect price for buys and
     * for the "-1" protect-price result.
     */
    private StockItemData upLimitItem;
    /**
     * Limit-down price item from bindStockInfo; the sell-side counterpart of upLimitItem.
     */
    private StockItemData downLimitItem;

    /**
     * Latest quote, replaced by replies handled under what 100 and 101. buildPriceTypeList, the
     * star-board and growth-board checks and the protect-price calculation read it.
     */
    private StockInfo stockInfo;
    private String stockName = "";
    private String stockCode = "";
    /**
     * Market byte for the current stock. It picks the holder account through getMainAccount and is
     * replaced by the cached stock or a quote reply.
     */
    private byte market = 1;       //股票市场代码

    /**
     * Set true before each requestStockData call; while it is true, requestStockData also calls
     * resumeQueryFragment.
     */
    public boolean needRefresh = true;

    /**
     * Price increment for the plus and minus buttons. bindStockInfo sets it to 1 / 10^priceTimes,
     * so priceTimes 2 gives 0.01 and priceTimes 3 gives 0.001.
     */
    private Double priceStep = 0.01; //精度
    /**
     * Gate for live quote updates under what 101. clearInputs sets it false, and a max-quantity
     * reply (arg1 26) sets it true again.
     */
    private boolean quoteEnabled = true;

    /**
     * Price display format. bindStockInfo rebuilds it with one zero per priceTimes digit, so
     * priceTimes 2 gives "#0.00" and 12.5 is shown as "12.50".
     */
    private DecimalFormat priceFormat = new DecimalFormat("#0.000");

    /**
     * Largest quantity allowed for the current side, from the last arg1 26 reply. It stays -1
     * until then, so any positive quantity fails the maximum check in onClick before the first
     * reply.
     */
    public int maxQty = -1;//最大可买可卖股数

    /**
     * Shows the colored "可买/可卖 N股" text built by updateAvailableText.
     */
    public TextView tvTipNum;

    /**
     * Scratch price for the step buttons and list clicks; bindStockInfo also sets it from the
     * current price when the limit-up item is not "----".
     */
    private Double price;
    private TextView tvUpLimit;
    private TextView tvDownLimit;

    //精简显示
    private EditText etQty;
    private Button btnSubDelete;
    private Button btnSubAdd;

    /**
     * Tag sent with every quote request through queryStock; quote replies carrying another pageId
     * are dropped in handleMessage.
     */
    int pageId = -3;
    private RelativeLayout rlPriceType;
    private RelativeLayout llSubJian;
    private RelativeLayout llSubJia;
    /**
     * Reused list of price types; buildPriceTypeList clears and refills it on each picker open.
     */
    private List<StockWTJGType> jgs;
    private EditText etProtectPrice;
    private TextView tvPriceType;
    private TextView tvJian;
    private TextView tvJia;
    private TextView tvProtectType;
    private TextView tvProtectJian;
    private TextView tvProtectJia;
    private LinearLayout llProtectPrice;
    /**
     * Current price type. In market types its value is sent as orderPriceType, and every order
     * type calculation passes its value to isAfterHoursType to choose mmlb.
     */
    private StockWTJGType selectJgType;
    private RelativeLayout rlProtectType;
    private RelativeLayout rlProtectJian;
    private RelativeLayout rlProtectJia;
    /**
     * Set true just before ProtectPriceActivity is started, so onResume in SubMainActivity skips
     * the quote refresh when the user returns. resetPriceType sets it false again.
     */
    private boolean isProtectRequired = false;
    private TextView tvUpLimitLabel;
    private TextView tvDownLimitLabel;

    private TextView tvAccount;

    /**
     * Value read from the "login" ini section in setupViews. When it equals 52, a code search
     * result goes to sendWarnQuery instead of straight to requestStockData.
     */
    private int qsdm;
    /**
     * Chooses etQty (true) or etMaxQty (false) as the quantity source in validation, submitOrder
     * and the confirm text. bindViews binds etQty and its step buttons only when it is true.
     */
    private boolean isSimpleMode = true; // 精简 或 默认
    public boolean isMarketOrder;
    /**
     * A new keypad is created on every touch-down on etContract and shown anchored to
     * ll_subject_main.
     */
    private NumKeyboard numKeyboard;
    /**
     * Child position list, created once by showQueryFragment. It receives position packets, the
     * current code and resume calls from this fragment.
     */
    private PositionFragment queryFragment;
    /**
     * Order built by the last submitOrder call. Dialog callbacks and handleMessage place this same
     * object later, together with the orderPriceType field.
     */
    private OrderBean pendingOrder;
    private String protocolIndex;
    /**
     * Risk questionnaire. Rows from the arg1 36 reply create entries, the arg1 37 reply appends
     * choices to them, and the arg1 39 reply passes the list to RiskCheckActivity.
     */
    private List<RiskCheckData> riskQuestions = new ArrayList<>();

    /**
     * Run by the confirm dialog when the user accepts, so submitOrder only runs after
     * showConfirmDialog.
     */
    private EntrustConfirmDialog.OrderConfirmCallback confirmListener = () -> {
        submitOrder();
    };
    private NumKeyboard.KeyListener numKeyboardListener = new NumKeyboard.KeyListener() {
        @Override
        public void onKey(String value) {
            // "##" acts as delete. With 1 to 6 characters it drops the last one, so "12345"
            // becomes "1234". Longer text such as "123456 ABC", written by a quote reply, is cut
            // back to "123456" instead.
            if ("##".equals(value)) {
                String content = etContract.getText().toString();
                if (content.length() > 0 && content.length() <= 6) {
                    etContract.setText(content.substring(0, content.length() - 1));
                } else if (content.length() > 6) {
                    etContract.setText(content.substring(0, 6));
                }
            } else if ("**".equals(value)) {
                // "**" clears the code, returns the price type to limit and empties the quote
                // area.
                etContract.setText("");
                resetPriceType();
                clearInputs();
            } else {
                // Digits are appended only while the text is shorter than six. The search starts
                // only when the text is exactly six characters long after a key.
                if (etContract.getText().toString().length() < 6) {
                    // Digits are ignored once six characters are present, so the field cannot grow
                    // past a code length from the keypad.
                    etContract.getText().append(value);
                    if (etContract.getText().toString().length() == 6) {
                        needRefresh = true;
                        isMarketOrder = false;
                        // The quote connection's handler is set before the code search is sent. A
                        // StockListData reply is then handled under arg1 11 in handleMessage,
                        // which requests the quote for the first match.
                        appSession.mHqNet.setHandler(netListener);
                        HqRequests.queryCodes(appSession.mHqNet, etContract.getText().toString(), HqConstants.QUERY_TYPE);
                    }
                }
            }
            // The keypad display is refreshed after every key so it mirrors the field, including
            // after truncation or clearing.
            numKeyboard.setText("" + etContract.getText().toString());
        }
    };

    private void showQueryFragment() {
        // Adds the position list into fl_query with sub_child_type 100 and the current stockName.
        // The instance is created on the first call only and kept in queryFragment.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putInt("sub_child_type", 100);
        bundle.putString("hyname", stockName);
        if (queryFragment == null) {
            queryFragment = PositionFragment.newInstance(this, bundle, market);
        }
        transaction.add(R.id.fl_query, queryFragment);
        transaction.commit();
    }

    private void resumeQueryFragment() {
        // Calls the child's onResume directly to make it reload; this does nothing before
        // showQueryFragment has created it.
        if (queryFragment != null)
            queryFragment.onResume();
    }

    private void loadCachedStock() {
        // Restores the last quoted stock from the "hyinfo" JSON that handleMessage writes after
        // each matching quote reply. An empty value leaves the code, name and market unchanged.
        String hyinfo = appSession.spUtils.getString("hyinfo");
        if (!TextUtils.isEmpty(hyinfo)) {
            Gson gson = new Gson();
            ZxStockInfo stockInfo = gson.fromJson(hyinfo, ZxStockInfo.class);
            stockName = stockInfo.name;
            stockCode = stockInfo.zqdm;
            market = stockInfo.market;
            etContract.setText(stockCode + " " + stockName);
        }
    }

    private List<StockWTJGType> buildPriceTypeList() {
        // The list always starts with "限价" ("-01"). Market 1 star board adds "-02", "01", "02",
        // "04" and "06"; other market 1 stocks add only "04" and "06". Market 2 growth board adds
        // "-02", "01", "02", "04", "03" and "05"; other market 2 stocks add "01", "02", "04", "03"
        // and "05". Any other market keeps just the one entry. Needs a non-null stockInfo.
        if (jgs == null) {
            jgs = new ArrayList<>();
        }
        jgs.clear();
        jgs.add(new StockWTJGType("限价", "-01"));

        byte stockMarket = stockInfo.market;
        byte zqlb = stockInfo.zqlb;
        if (stockMarket == 1) {
            if (StockInfoUtils.isStarBoard(stockMarket, zqlb)) {
                jgs.add(new StockWTJGType("盘后定价", "-02"));
                jgs.add(new StockWTJGType("对手方最优价格", "01"));
                jgs.add(new StockWTJGType("本方最优价格", "02"));

                jgs.add(new StockWTJGType("最优五档即时成交剩余撤销", "04"));
                jgs.add(new StockWTJGType("最优五档即时成交剩余转限价", "06"));


            } else {
                jgs.add(new StockWTJGType("最优五档即时成交剩余撤销", "04"));
                jgs.add(new StockWTJGType("最优五档即时成交剩余转限价", "06"));
            }
        } else if (stockMarket == 2) {
            if (StockInfoUtils.isGrowthBoard(stockMarket, zqlb)) {
                jgs.add(new StockWTJGType("盘后定价", "-02"));
                jgs.add(new StockWTJGType("对手方最优价格", "01"));
                jgs.add(new StockWTJGType("本方最优价格", "02"));

                jgs.add(new StockWTJGType("最优五档即时成交剩余撤销", "04"));
                jgs.add(new StockWTJGType("即时成交剩余撤销(FAK)", "03"));
                jgs.add(new StockWTJGType("全额成交或撤销委托(FOK)", "05"));

            } else {
                jgs.add(new StockWTJGType("对手方最优价格", "01"));
                jgs.add(new StockWTJGType("本方最优价格", "02"));
                jgs.add(new StockWTJGType("最优五档即时成交剩余撤销", "04"));
                jgs.add(new StockWTJGType("即时成交剩余撤销(FAK)", "03"));
                jgs.add(new StockWTJGType("全额成交或撤销委托(FOK)", "05"));
            }
        }
        return jgs;
    }

    private void loadHoldingList() {
        // The trade config is fetched lazily on first use and kept in tradeConfig.
        if (tradeConfig == null)
            tradeConfig = QlMobileApp.getInstance().getTradeCfg();
        // The entry count comes from key "cn", and the entries are keys "c1" to "cn". From each
        // entry, field 3 of the comma split is taken, then integer field 1 of that value split on
        // ':'. A count of 0 leaves an empty array.
        int count = tradeConfig.readInt("tra_股票持仓列表", "cn", 0);
        holdingIndexes = new int[count];
        for (int i = 0; i < count; i++) {
            String keyValue = tradeConfig.readString("tra_股票持仓列表", "c" + (i + 1), "");
            int column = StringSplitUtils.getIntField(StringSplitUtils.getField(keyValue, 3, ','), 1, ':');
            holdingIndexes[i] = column;
        }
    }

    private void refreshAccountLabel() {
        // Market name followed by the main holder account for the current market; text that is
        // blank after trimming is shown as empty.
        String account = StockInfoUtils.getMarketName(market) + appSession.gpAccountInfo.getMainAccount(market);
        if (TextUtils.isEmpty(account.trim())) {
            account = "";
        }
        tvAccount.setText(account);

    }

    /**
     * Filled by loadHoldingList with one column number per configured holding-list entry.
     */
    private int[] holdingIndexes;
    private TradeConfig tradeConfig;

    /**
     * 清空报价区域
     */
    private void clearInputs() {
        // Resets the quote area and sets quoteEnabled false, so live updates under what 101 are
        // ignored until the next max-quantity reply. Removing the item click stops stale rows from
        // setting a price.
        etPrice.setText("");
        tvUpLimit.setText("涨停:");
        tvDownLimit.setText("跌停:");
        etQty.setHint("");
        quoteEnabled = false;
        EmptyListAdapter adapter = new EmptyListAdapter(getActivity());
        lvBuySell.setAdapter(adapter);
        lvBuySell.setOnItemClickListener(null);
    }
    /**
     * 重置委托价格类型
     */
    private void resetPriceType() {
        //按照默认价格显示点
        llProtectPrice.setVisibility(View.GONE);
        // Returns to the limit type and hides the protect-price row without changing
        // appSession.isMarket; a quote reply calls this before rebuilding the list.
        tvPriceType.setText("限价");
        selectJgType = new StockWTJGType("限价", "-01");
        isProtectRequired = false;
    }

    /**
     * Price-type code sent with order and max-quantity requests: "0" for limit-style types,
     * otherwise selectJgType.value. It is a field because the dialog callbacks and handleMessage
     * place pendingOrder later and reuse the value from the last submitOrder call.
     */
    String orderPriceType = "0";

    /**
     * 发送委托下单
     */
    private void submitOrder() {
        // In market types the price field holds the type name, so this check only catches an empty
        // field.
        if (TextUtils.isEmpty(etPrice.getText().toString().trim())) {
            Toast.makeText(context, "委托价格无效", Toast.LENGTH_LONG).show();
            return;
        }
        // The main holder account for the market is used unless the confirm dialog reported
        // another holder. Both override fields are cleared at the end of this method.
        String gdzh = appSession.gpAccountInfo.getMainAccount(market);
        if (holderOverridden)
            if (selectedHolder != null)
                gdzh = selectedHolder.gdzh;
        Logger.logError(TAG, "send_146_27: 测试的股东账号" + gdzh);
        if (TextUtils.isEmpty(gdzh)) {
            Toast.makeText(context, "股东账号不能为null", Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(appSession.gpAccountInfo.mBasicInfo.ZJZH)) {
            Toast.makeText(context, "资金账号不能为null", Toast.LENGTH_LONG).show();
            return;
        }
        if (TextUtils.isEmpty(stockCode)) {
            Toast.makeText(context, "交易市场不能为null", Toast.LENGTH_LONG).show();
            return;
        }
        appSession.mTradegpNet.setHandler(netListener);
        pendingOrder = new OrderBean();
        pendingOrder.gdzh = gdzh;
        pendingOrder.market = market;
        pendingOrder.zjzh = appSession.gpAccountInfo.mBasicInfo.ZJZH;
        pendingOrder.tradePwd = appSession.gpAccountInfo.mBasicInfo.PassWord;
        pendingOrder.hydm = stockCode;
        // An empty quantity field falls back to maxQty. Otherwise the text is parsed, which
        // onClick has already checked before showing the confirm dialog.
        if (isSimpleMode) {
            if (TextUtils.isEmpty(etQty.getText().toString().trim())) {
                pendingOrder.wtNum = maxQty;
            } else {
                pendingOrder.wtNum = Integer.parseInt(etQty.getText().toString().trim());
            }
        } else {
            if (TextUtils.isEmpty(etMaxQty.getText().toString().trim())) {
                pendingOrder.wtNum = maxQty;
            } else {
                pendingOrder.wtNum = Integer.parseInt(etMaxQty.getText().toString().trim());
            }
        }

        // appSession.isMarket is true for limit and after-hours types, so the typed price is sent
        // with type "0". Market types send price "0" with the selected type code; on the star
        // board the protect price is sent as the price instead.
        if (appSession.isMarket) {
            if (!StringUtils.isEmpty(etPrice.getText().toString().trim())) {
                pendingOrder.wtPrice = etPrice.getText().toString().trim();
                orderPriceType = "0";
            }

        } else {
            pendingOrder.wtPrice = "0";
            orderPriceType = selectJgType.value;
            if (StockInfoUtils.isStarBoard(stockInfo.market, stockInfo.zqlb))
                pendingOrder.wtPrice = etProtectPrice.getText()
                        .toString();
        }

        // The buy/sell code depends on the side and on whether the selected type is after-hours.
        // zqType is then replaced by 32 for star board and 34 for growth board stocks.
        pendingOrder.mmlb = StockInfoUtils.getOrderType(isBuy, FutureCodeUtils.isAfterHoursType(selectJgType.value));
        pendingOrder.zqType = stockInfo.zqlb;
        if (StockInfoUtils.isStarBoard(stockInfo.market, stockInfo.zqlb)) {
            pendingOrder.zqType = 32;
        } else if (StockInfoUtils.isGrowthBoard(stockInfo.market,
                stockInfo.zqlb)) {
            pendingOrder.zqType = 34;
        }

        Logger.logError("买入下单：", ""+orderPriceType);
        Logger.logError("  bean.wtPrice ：", ""+pendingOrder.wtPrice);
        boolean isSdx = false;
        List<AccountInfo.FunctionInfo> gpFunctionList = appSession.gpAccountInfo.gpFunctionList;
        // 通过 0300 协议 判断是否要做适当性
        int sdx20 = Integer.parseInt("0300", 16);
        QlMobileApp app = appSession;
        if (app.gpSdxEnable) {
            if (gpFunctionList.size()>0) {
                for (AccountInfo.FunctionInfo functionInfo : gpFunctionList) {
                    if (sdx20== functionInfo.intFuncID) {
                        for (int bs : functionInfo.bstypes) {
                            int i = Integer.valueOf(bs);
                            if (i==pendingOrder.mmlb) {
                                appSession.mTradegpNet.preCheckOrder(pendingOrder, 0,orderPriceType);
                                isSdx = true;
                                break;
                            }
                        }
                    }
                }

                // Reached when the session flag is on but no listed function matched this order's
                // buy/sell code, so the order is placed without a pre-check.
                if (!isSdx) {
                    if (pendingOrder!=null)
                        appSession.mTradegpNet.placeOrder(pendingOrder, 0,orderPriceType);
                }
            }else {
                if (pendingOrder!=null)
                    appSession.mTradegpNet.placeOrder(pendingOrder, 0,orderPriceType);
            }

        } else {
            if (pendingOrder!=null)
                app.mTradegpNet.placeOrder(pendingOrder, 0,orderPriceType);
        }
        // Resetting the holder override here makes the next order start from the main account
        // again.
        holderOverridden = false;
        selectedHolder = null;
    }

    private void queryMaxQty() {
        // Runs only while logged in. It returns without a request when the holder account, fund
        // account or password is empty, or when stockCode is not exactly six characters long.
        if (appSession.isGpLogin) {
            // 下单前的数据检查
            etQty.setHint("");

            appSession.mTradegpNet.setHandler(netListener);
            OrderBean bean = new OrderBean();
            String gdzh = appSession.gpAccountInfo.getMainAccount(market);
            if (TextUtils.isEmpty(gdzh)) {
                showTip("股东账号不能为空");
                return;
            }
            if (TextUtils.isEmpty(appSession.gpAccountInfo.mBasicInfo.ZJZH))
                return;
            if (TextUtils.isEmpty(appSession.gpAccountInfo.mBasicInfo.PassWord))
                return;
            if (TextUtils.isEmpty(stockCode))
                return;
            if (stockCode.length() != 6)
                return;

            bean.gdzh = gdzh;
            bean.market = market;
            bean.zjzh =  appSession.gpAccountInfo.mBasicInfo.ZJZH;
            bean.tradePwd = appSession.gpAccountInfo.mBasicInfo.PassWord;
            bean.hydm = stockCode;
            String orderPriceType;
            // Mirrors submitOrder: limit-style types send the typed price with type "0", and
            // market types send "0" with the selected code.
            if (appSession.isMarket) {
                bean.wtPrice = this.etPrice.getText().toString().trim();
                orderPriceType = "0";
            } else {
                orderPriceType = selectJgType.value;
                bean.wtPrice = "0";
            }
            // A price containing '-' stops the query, so text such as "----" or a negative entry
            // never reaches the server.
            if (bean.wtPrice.contains("-"))
                return;

            bean.mmlb = StockInfoUtils.getOrderType(isBuy,
                    FutureCodeUtils.isAfterHoursType(selectJgType.value));
            // Applies the same zqType rules as submitOrder. In star-board market types the protect
            // price replaces the "0" price.
            if (stockInfo != null) {
                bean.zqType = stockInfo.zqlb;
                if (StockInfoUtils.isStarBoard(stockInfo.market, stockInfo.zqlb)){
                    bean.zqType = 32;
                    if(!appSession.isMarket)
                        bean.wtPrice = etProtectPrice.getText().toString();
                } else {
                    if (StockInfoUtils.isGrowthBoard(stockInfo.market,
                            stockInfo.zqlb)) {
                        bean.zqType = 34;
                    }
                }
            }

            // The reply arrives as a MustNumBean under arg1 26 and sets maxQty.
            appSession.mTradegpNet.queryMaxAmount(bean, 1,orderPriceType);
        }
    }

    /**
     * 添加输入框的监听事件
     */
    private void addInputWatchers() {
        // The listeners react to programmatic setText as well, so bindStockInfo, the step buttons
        // and price-type changes each trigger a max-quantity request.
        etPrice.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if (TextUtils.isEmpty(text) || text.contains("-"))
                    return;
                // In star-board market types the price field only shows the type name; the
                // protect-price watcher below drives the query in that case.
                if (stockInfo != null
                        && StockInfoUtils.isStarBoard(stockInfo.market, stockInfo.zqlb)
                        && FutureCodeUtils.isMarketPriceType(selectJgType.value))
                    return;
                queryMaxQty();
            }
        });
        etProtectPrice.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty protect price triggers a max-quantity query, since queryMaxQty
                // sends it as the price for star-board market orders.
                if (TextUtils.isEmpty(s.toString()))
                    return;
                queryMaxQty();
            }
        });
    }

    /**
     * 设置为限价委托
     */
    private void setLimitPriceType() {
        // Callers that put a concrete price into etPrice call this first. It rebinds stockInfo and
        // rewrites etPrice, so setting the price afterwards is what keeps the chosen value.
        onPriceTypeChanged(new StockWTJGType("限价", "-01"));
    }

    /**
     * 给控件添加点击事件
     */
    private void bindClickListeners() {
        // Registers with the host first, then routes every form click to onClick. The quantity
        // step buttons are wired separately in bindViews.
        registerParent();
        etContract.setOnClickListener(this);
        llSubJia.setOnClickListener(this);
        llSubJian.setOnClickListener(this);
        etPrice.setOnClickListener(this);
        tvNum1.setOnClickListener(this);
        tvNum2.setOnClickListener(this);
        tvNum3.setOnClickListener(this);
        tvNum4.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        rlPriceType.setOnClickListener(this);
        tvUpLimit.setOnClickListener(this);
        tvDownLimit.setOnClickListener(this);
        rlProtectJian.setOnClickListener(this);
        rlProtectJia.setOnClickListener(this);
        tvProtectType.setOnClickListener(this);
    }

    private void registerParent() {
        // Hooks this fragment into whichever host activity type holds it; other hosts get no
        // refresh callback.
        if (getActivity() instanceof SubMainActivity) {
            ((SubMainActivity) getActivity()).setRefreshListener((SubMainActivity.RefreshListener) this);
        } else if (getActivity() instanceof OrderActivity) {
            ((OrderActivity) getActivity()).setRefreshListener((OrderActivity.RefreshListener) this);
        }
    }

    /**
     * 更新可下单股数
     */
    private void updateAvailableText() {
        // The span runs from index 2 to length minus 1, which colors only the number. For "可买500股"
        // (length 6) it covers indexes 2 to 4, "500"; before any reply maxQty shows as "-1".
        String maxHintText;
        int colorId;
        if (isBuy) {
            maxHintText = "可买" + maxQty + "股";
            colorId = com.lczq.qqb.fz.R.color.red;
        } else {
            maxHintText = "可卖" + maxQty + "股";
            colorId = com.lczq.qqb.fz.R.color.beak_text_blue;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(maxHintText);
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(colorId)), 2, maxHintText.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTipNum.setText(builder);
    }

    /**
     * Acknowledgement dialog for a pre-check message: confirming dismisses it and places
     * pendingOrder with the stored orderPriceType, whatever button id is returned.
     */
    private void showRetDialog(final String text) {
        Bundle bundle = new Bundle();
        bundle.putString("dialog_content", text);
        bundle.putString("dialog_button", getString(com.lczq.qqb.fz.R.string.ql_ok));
        MessageDialog dialog = MessageDialog.newInstance(bundle);
        dialog.setOnConfirmListener(new MessageDialog.OnConfirmListener() {

            @Override
            public void onConfirm(MessageDialog.DialogResult result) {
                dialog.dismiss();
                if (pendingOrder != null)
                    appSession.mTradegpNet.placeOrder(pendingOrder, 0, orderPriceType);
            }
        });
        dialog.show(getParentFragmentManager(), "retInfo");
    }

    /**
     * Sends the user's dialog button id as the mutual value, using the fund account and password.
     */
    private void sendSdxMutualValue(String sdxValue) {
        appSession.mTradegpNet.setHandler(netListener);
        SdxInfo bean = new SdxInfo();
        bean.zjzh =  appSession.gpAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = appSession.gpAccountInfo.mBasicInfo.PassWord;
        bean.mutualValue = sdxValue;
        appSession.mTradegpNet.sendMutualValue(bean);
    }

    /**
     * Sends the protocol index through queryRiskQuestions; handleMessage calls this after storing
     * the question rows from arg1 36.
     */
    private void sendSdxProtocolQuery(String QueryType) {
        appSession.mTradegpNet.setHandler(netListener);
        SdxInfo bean = new SdxInfo();
        bean.zjzh =  appSession.gpAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = appSession.gpAccountInfo.mBasicInfo.PassWord;
        bean.ProtocalIndex = QueryType;
        appSession.mTradegpNet.queryRiskQuestions(bean);
    }


    /**
     * Sends the protocol index through queryRiskAnswers; handleMessage calls this after the
     * choices from arg1 37 have been appended.
     */
    private void sendSdxProtocolAnswer(String ProtocolQuery) {
        appSession.mTradegpNet.setHandler(netListener);
        SdxInfo bean = new SdxInfo();
        bean.zjzh =  appSession.gpAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = appSession.gpAccountInfo.mBasicInfo.PassWord;
        bean.ProtocalIndex = ProtocolQuery;
        appSession.mTradegpNet.queryRiskAnswers(bean);
    }

    public void showCurrentStock() {
        // Asks the host to redraw its title or current-stock display after a quote reply.
        if (getActivity() instanceof SubMainActivity) {
            ((SubMainActivity) getActivity()).refreshTitleBar();
        } else if (getActivity() instanceof OrderActivity) {
            ((OrderActivity) getActivity()).showCurrentStock();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles the protect-price screen's result. "-1" uses the limit-up price for buys and the
        // limit-down price for sells. Any other value is read as a percentage of the current
        // price: with a price of 10.00 and "2", the offset is 0.20, giving 10.20 for a buy and
        // 9.80 for a sell.
        if (resultCode == 990 && data != null) {
            String transData = data.getStringExtra("protect_price_type");
            if (TextUtils.equals(transData, "-1")) {
                if (isBuy) {
                    etProtectPrice.setText(upLimitItem.stockItem);
                } else {
                    etProtectPrice.setText(downLimitItem.stockItem);
                }
            } else {
                // 从其他界面返回计算
                int pricenow = stockInfo.now;
                double priceReal = NumberFormatter.toPrice(pricenow, stockInfo.priceTimes, stockInfo.priceTimes);
                double priceSub = Double.parseDouble(Objects.requireNonNull(transData)) * priceReal / 100;
                double priceResult = isBuy ? priceReal + priceSub : priceReal - priceSub;//买入市价+ 卖出-;
                etProtectPrice.setText(priceFormat.format(priceResult));
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Clicks are dispatched by view id. The price and protect-price step branches clamp at
        // zero: 0.005 minus 0.01 shows as 0.
        int id = v.getId();
        if (id == com.lczq.qqb.fz.R.id.ll_sub_jian) {
            if (isInvalidNumber(etPrice.getText().toString().trim())) {
                showTip("请输入委托价格！");
                return;
            }
            // Reading the field avoids relying on a stale price value. The setText below fires the
            // price watcher and so requests a new maximum.
            price = Double.parseDouble(etPrice.getText().toString().trim());
            price -= priceStep;
            if (price <= 0) {
                price = 0D;
            }
            etPrice.setText(priceFormat.format(price));
        } else if (id == com.lczq.qqb.fz.R.id.ll_sub_jia) {
            if (isInvalidNumber(etPrice.getText().toString().trim())) {
                showTip("请输入委托价格！");
                return;
            }
            price = Double.parseDouble(etPrice.getText().toString().trim());
            price += priceStep;
            etPrice.setText("" + priceFormat.format(price));
        } else if (id == com.lczq.qqb.fz.R.id.tv_sub_ztdtjia) {
        } else if (id == com.lczq.qqb.fz.R.id.btn_sub_mr) {
            // The simple-mode submit requires a code, a price (positive in limit-style types) and
            // a quantity. The quantity must parse, must not exceed maxQty and must be at least 1.
            // A non-numeric price makes parseDouble throw here.
            if (isSimpleMode) {
                if (TextUtils.isEmpty(etContract.getText().toString().trim())) {
                    showTip("请输入正确的券商代码");
                    return;
                }
                String price = etPrice.getText().toString().trim();
                if (TextUtils.isEmpty(price)) {
                    showTip("请输入委托价格");
                    return;
                } else {
                    if (appSession.isMarket)
                        if (Double.parseDouble(price) <= 0.0) {
                            showTip("请输入正确的委托价格");
                            return;
                        }
                }

                if (TextUtils.isEmpty(etQty.getText().toString().trim())) {
                    showTip("请输入委托数量");
                    return;
                } else {
                    // An overflowing entry such as "99999999999" fails parseInt and is reported as
                    // exceeding the input range.
                    try {
                        Integer.parseInt(etQty.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        showTip("超出可输入数量");
                        return;
                    }
                    if (isBuy) {
                        if (Integer.parseInt(etQty.getText().toString().trim()) > maxQty) {//买入
                            showTip("最大可买超出范围");
                            return;
                        }
                    } else {
                        if (Integer.parseInt(etQty.getText().toString().trim()) > maxQty) {
                            showTip("最大可卖超出范围");
                            return;
                        }
                    }

                    if (Integer.parseInt(etQty.getText().toString().trim()) <= 0) {
                        showTip("委托数量不能小于0");
                        return;
                    }
                }

            } else {
                // Full mode checks parsing, the number format and maxQty for etMaxQty.
                if (TextUtils.isEmpty(etMaxQty.getText().toString().trim())) {
                    showTip("请输入委托数量！");
                    return;
                } else {
                    try {
                        Integer.parseInt(etMaxQty.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        showTip("超出可输入数量");
                        return;
                    }
                }

                if (isInvalidNumber(etMaxQty.getText().toString().trim())) {
                    showTip("委托数量格式有误");
                    return;
                }

                if (isBuy) {
                    if (Integer.parseInt(etMaxQty.getText().toString().trim()) > maxQty) {//买入
                        showTip("最大可买超出范围");
                        return;
                    }
                } else {
                    if (Integer.parseInt(etMaxQty.getText().toString().trim()) > maxQty) {
                        showTip("最大可卖超出范围");
                        return;
                    }
                }
            }

            // The account check uses the main account even if a different holder is later picked
            // in the confirm dialog.
            if (TextUtils.isEmpty(appSession.gpAccountInfo.getMainAccount(market))) {
                showTip("股东账号为空");
                return;
            }

            // Star-board market orders also need a protect price above zero before the confirm
            // dialog opens.
            if (!appSession.isMarket) {
                if (StockInfoUtils.isStarBoard(stockInfo.market, stockInfo.zqlb)) {
                    String protectPrice = etProtectPrice.getText().toString()
                            .trim();
                    if (TextUtils.isEmpty(protectPrice)
                            || Double.parseDouble(protectPrice) <= 0.0) {
                        showTip("请输入保护价");
                        return;
                    }
                }
            }
            showConfirmDialog(isBuy);
        } else if (id == com.lczq.qqb.fz.R.id.btn_sub_delete) {
            if (isInvalidNumber(etQty.getText().toString().trim())) {
                showTip("请输入购买数量！");
                return;
            } else {
                try {
                    Integer.parseInt(etQty.getText().toString().trim());
                } catch (NumberFormatException e) {
                    showTip("超出可输入数量");
                    return;
                }

                // Steps down by lotSize but never below one lot. With a lotSize of 100, 300
                // becomes 200, while 100 or less is left unchanged.
                int etQtynum = Integer.parseInt(etQty.getText().toString().trim());
                if (etQtynum <= lotSize) return;
                etQty.setText(String.valueOf(etQtynum - lotSize));
            }

        } else if (id == com.lczq.qqb.fz.R.id.btn_sub_add) {
            if (isInvalidNumber(etQty.getText().toString().trim())) {
                // An empty or invalid quantity is replaced by one lot; otherwise one lot is added.
                etQty.setText(String.valueOf(lotSize));
                return;
            } else {
                try {
                    Integer.parseInt(etQty.getText().toString().trim());
                } catch (NumberFormatException e) {
                    showTip("超出可输入数量");
                    return;
                }

                int etQtynum = Integer.parseInt(etQty.getText().toString().trim()) + lotSize;
                etQty.setText(String.valueOf(etQtynum));
            }
        } else if (id == com.lczq.qqb.fz.R.id.tv_sub_zt) {
            if (stockInfo != null) {
                // Switches to limit before writing the limit-up price so that the rebind inside
                // setLimitPriceType does not overwrite it.
                setLimitPriceType();
                etPrice.setText(priceFormat.format(NumberFormatter
                        .toPrice(stockInfo.upprice, stockInfo.priceTimes,
                                stockInfo.priceTimes)));
            }
        } else if (id == com.lczq.qqb.fz.R.id.tv_sub_dt) {
            if (stockInfo != null) {
                setLimitPriceType();
                etPrice.setText(priceFormat.format(NumberFormatter
                        .toPrice(stockInfo.downprice, stockInfo.priceTimes,
                                stockInfo.priceTimes)));
            }
        } else if (id == com.lczq.qqb.fz.R.id.tv_num1 || id == com.lczq.qqb.fz.R.id.tv_num2 || id == com.lczq.qqb.fz.R.id.tv_num3 || id == com.lczq.qqb.fz.R.id.tv_num4) {
            fillQuantityByPercent(v.getId());
        } else if (id == com.lczq.qqb.fz.R.id.re_price_type) {
            // The picker lists the types for the current stock, and a selection goes to
            // onPriceTypeChanged.
            ScrollPickerDialog pv = new ScrollPickerDialog(getContext());
            pv.setOnSelectListener((data, position) -> {
                onPriceTypeChanged(data);
            });
            pv.setPickerData(buildPriceTypeList());
            pv.show(getActivity().getSupportFragmentManager(), "pickerView");
        } else if (id == com.lczq.qqb.fz.R.id.re_protectprice_jian) {
            if (isInvalidNumber(etProtectPrice.getText().toString().trim())) {
                showTip("请输入保护价！");
                return;
            }
            price = Double.parseDouble(etProtectPrice.getText().toString()
                    .trim());
            price -= priceStep;
            if (price <= 0) {
                price = 0D;
            }
            etProtectPrice.setText(priceFormat.format(price));
        } else if (id == com.lczq.qqb.fz.R.id.re_protectprice_jia) {
            if (isInvalidNumber(etProtectPrice.getText().toString().trim())) {
                showTip("请输入保护价！");
                return;
            }
            price = Double.parseDouble(etProtectPrice.getText().toString()
                    .trim());
            price += priceStep;
            etProtectPrice.setText("" + priceFormat.format(price));
        } else if (id == com.lczq.qqb.fz.R.id.tv_protect_type) {
            // The flag makes onResume skip its refresh on return. The screen is started through
            // the activity with code 990, and its result is handled by onActivityResult with
            // resultCode 990.
            isProtectRequired = true;
            Intent intentProtectprice = new Intent(requireContext(),
                    ProtectPriceActivity.class);
            intentProtectprice.putExtra("isPurchase", isBuy);
            requireActivity().startActivityForResult(intentProtectprice, 990);

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // appSession.isMarket is shared session state that this fragment sets false in market
        // types, so leaving restores the limit-style default.
        appSession.isMarket = true;
    }

    @Override
    public void onEvent(AppEvent event) {
        super.onEvent(event);
        // After a type 3 event carrying "DisconnectGPSucceed", the quote is requested again, but
        // only while logged in, visible and isReady.
        if (event.getType() == 3) {
            if (event.getData() instanceof String) {
                if (TextUtils.equals("DisconnectGPSucceed", (String) event.getData())) {
                    if (appSession.isGpLogin && !isHidden() && isReady) {
                        needRefresh = true;
                        requestStockData(stockCode, market);
                    }
                }
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown again and logged in, the fragment re-registers with the host, reloads the
        // cached stock and queries it directly, without the progress dialog used by
        // requestStockData. When not logged in, it opens the login screen instead.
        if (!hidden && appSession.isGpLogin) {
            registerParent();
            loadCachedStock();
            queryStock(stockCode, market);
            queryFragment.onHiddenChanged(false);
        } else if (!hidden && !appSession.isGpLogin) {
            startActivity(new Intent(getActivity(), LoginForGPActivity.class));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the shared price means bindStockInfo applies it only while this fragment is
        // resumed.
        appSession.dishPrice = "";
    }

    @Override
    public void onResume() {
        super.onResume();
        // In SubMainActivity the refresh runs only when checkedId is 4, the user is logged in and
        // no protect-price screen is returning. In OrderActivity it always runs.
        if (getActivity() instanceof SubMainActivity) {
            SubMainActivity subMainActivity = (SubMainActivity) getActivity();
            if (subMainActivity != null) {
                if (subMainActivity.checkedId == 4 && appSession.isGpLogin && !isProtectRequired) {
                    needRefresh = true;
                    requestStockData(stockCode, market);
                }
            }

        } else if (getActivity() instanceof OrderActivity) {
            needRefresh = true;
            requestStockData(stockCode, market);
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible without an attached activity does nothing; otherwise a logged-in user
        // gets a fresh quote.
        if (isVisibleToUser) {
            if (getActivity() == null) return;
            if (appSession.isGpLogin) {
                needRefresh = true;
                requestStockData(stockCode, market);
            }

        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setupViews() {
        // applyTabStyle touches views found in bindViews, so those must already be bound.
        qsdm = appSession.getMIniFile().readInt("login",
                "qsdm", 0);
        applyTabStyle(isBuy);
        // TYPE_NULL keeps the system keyboard from opening, so only NumKeyboard edits the code.
        // Returning false lets the touch continue to the EditText's own handling.
        etContract.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                hideSoftInput(etMaxQty); // hide original keyboard
                etContract.setInputType(InputType.TYPE_NULL);
                etContract.setSelected(true);
                numKeyboard = new NumKeyboard(requireActivity(), appSession.mTradeqqNet);
                numKeyboard.setText("" + etContract.getText().toString());
                numKeyboard.setKeyListener(numKeyboardListener);
                numKeyboard.setOnDismissListener(() -> etContract.setSelected(false));
                numKeyboard.show(rootView.findViewById(R.id.ll_subject_main));
            }
            return false;
        });

        // The quote area is cleared before the cached stock is restored, so no list or price shows
        // until a quote reply arrives.
        clearInputs();
        loadCachedStock();
        refreshAccountLabel();
        loadHoldingList();
    }

    @Override
    public void bindViews() {
        // The side comes from the "isPurchase" argument set by newInstance, so the fragment needs
        // arguments created that way.
        isBuy = getArguments().getBoolean("isPurchase");
        TextView tvKy = rootView.findViewById(R.id.tv_ky);
        tvAccount = rootView.findViewById(R.id.tv_gdzh);

        etContract = rootView.findViewById(R.id.tv_contract);
        rlPriceType = rootView.findViewById(R.id.re_price_type);
        tvPriceType = rootView.findViewById(R.id.tv_price_type);
        llSubJian = (RelativeLayout) rootView.findViewById(R.id.ll_sub_jian);
        llSubJia = (RelativeLayout) rootView.findViewById(R.id.ll_sub_jia);
        tvJian = (TextView) rootView.findViewById(R.id.tv_jian1);
        tvJia = (TextView) rootView.findViewById(R.id.tv_jia_1);

        tvUpLimit = (TextView) rootView.findViewById(R.id.tv_sub_zt);
        tvDownLimit = (TextView) rootView.findViewById(R.id.tv_sub_dt);
        etPrice = (EditText) rootView.findViewById(R.id.tv_sub_ztdtjia);
        etMaxQty = (EditText) rootView.findViewById(R.id.tv_sub_zdkm);
        tvTipNum = (TextView) rootView.findViewById(R.id.tv_tip_num);

        tvNum1 = (TextView) rootView.findViewById(R.id.tv_num1);
        tvNum2 = (TextView) rootView.findViewById(R.id.tv_num2);
        tvNum3 = (TextView) rootView.findViewById(R.id.tv_num3);
        tvNum4 = (TextView) rootView.findViewById(R.id.tv_num4);

        btnSubmit = (Button) rootView.findViewById(R.id.btn_sub_mr);
        lvBuySell = (ListView) rootView.findViewById(R.id.lst_sub_Buy);
        tvUpLimitLabel = (TextView) rootView.findViewById(R.id.tv_sub_zttv);
        tvDownLimitLabel = (TextView) rootView.findViewById(R.id.tv_sub_dttv);

        llProtectPrice = rootView.findViewById(R.id.line_protectprice);
        rlProtectJian = (RelativeLayout) rootView
                .findViewById(R.id.re_protectprice_jian);
        tvProtectJian = rootView.findViewById(R.id.tv_protectprice_jian);
        etProtectPrice = (EditText) rootView.findViewById(R.id.tv_protectprice);
        rlProtectJia = (RelativeLayout) rootView
                .findViewById(R.id.re_protectprice_jia);
        tvProtectJia = rootView.findViewById(R.id.tv_protectprice_jia);
        rlProtectType = rootView.findViewById(R.id.re_protect_type);
        tvProtectType = rootView.findViewById(R.id.tv_protect_type);


        // etQty and the step buttons are bound only in simple mode, and applyTabStyle and
        // handleMessage use them directly.
        if (isSimpleMode){
            btnSubDelete = rootView.findViewById(R.id.btn_sub_delete);
            btnSubAdd = rootView.findViewById(R.id.btn_sub_add);
            etQty = (EditText) rootView.findViewById(R.id.ed_sub_num);
            btnSubDelete.setOnClickListener(this);
            btnSubAdd.setOnClickListener(this);
        }
        // The child list is added before the listeners and watchers are attached.
        showQueryFragment();
        bindClickListeners();
        addInputWatchers();
    }

    public static OrderEntryFragment newInstance(boolean isBuy) {
        // Keeping the side in the arguments Bundle lets it be restored if the system recreates the
        // fragment.
        Bundle bundle = new Bundle();
        bundle.putBoolean("isPurchase", isBuy);
        OrderEntryFragment fragment = new OrderEntryFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The buttons string is passed to the dialog unchanged. Confirming only dismisses it, so
     * pendingOrder is not placed from this path.
     */
    private void showDialogWithButtons(final String content, String list) {
        Bundle bundle = new Bundle();
        bundle.putString("dialog_content", content);
        bundle.putString("dialog_button", list);
        MessageDialog dialog = MessageDialog.newInstance(bundle);
        dialog.setOnConfirmListener(new MessageDialog.OnConfirmListener() {


            @Override
            public void onConfirm(MessageDialog.DialogResult result) {
                dialog.dismiss();
            }
        });

        dialog.show(getParentFragmentManager(), "retInfo");
    }

    private void showRiskDialog(final String flag, String sdxType) {
        // The asset text has "风险等级" replaced by sdxType; a missing or empty asset yields an empty
        // dialog body.
        String riskStr = AssetFileReader.readAsset(requireActivity(), "RiskInvestorAdmit.txt");
        riskStr = !TextUtils.isEmpty(riskStr) ? riskStr.replace("风险等级", sdxType) : "";
        Bundle bundle = new Bundle();
        bundle.putString("dialog_content", riskStr);
        // Button list format is "id,label" entries separated by '|'. Id "0" places pendingOrder,
        // first sending the mutual value "0" when flag is "1"; id "1" does nothing.
        bundle.putString("dialog_button", "0,签署|1,不签署");
        MessageDialog dialog = MessageDialog.newInstance(bundle);
        dialog.setOnConfirmListener(new MessageDialog.OnConfirmListener() {
            @Override
            public void onConfirm(MessageDialog.DialogResult result) {
                String str = result.buttonId;
                if ("0".equals(str)){
                    if ("1".equals(flag)) {
                        sendSdxMutualValue(result.buttonId);
                    }
                    if (pendingOrder!=null)
                        appSession.mTradegpNet.placeOrder(
                                pendingOrder, 0,orderPriceType);
                } else if ("1".equals(str)){
                }
            }
        });
        dialog.show(getParentFragmentManager(), "sign");
    }
    /**
     * Set when the confirm dialog reports a holder pick. Cancel and submitOrder clear it.
     */
    private boolean holderOverridden;
    private AccountInfo.StockHolderInfo selectedHolder;
    private void showConfirmDialog(boolean buyFlag) {

        List<String> ency = new ArrayList<String>();
        Bundle bundle = new Bundle();
        bundle.putString("order_name", "委托下单");
        ency.add("资金账号：" + appSession.gpAccountInfo.mBasicInfo.ZJZH);
        // stockCode is re-read from the field and cut to six characters, so "123456 ABC" becomes
        // "123456" before the order is built.
        stockCode = etContract.getText().toString().trim();
        if (stockCode.length()>6){
            stockCode = stockCode.substring(0,6);
        }
        Logger.logInfo(TAG, "合约代码 ：" + stockCode);
        ency.add("标的代码：" + stockCode + "(" + stockName + ")");
        if(buyFlag){//买
            ency.add("买卖类型：买入");
        }else{
            ency.add("买卖类型：卖出");
        }

            // Limit-style types list the price; market types list the type name shown in etPrice,
            // plus the protect price on the star board.
            if (appSession.isMarket) {
                ency.add("委托价格：" + etPrice.getText().toString().trim());
            } else {
                ency.add("市价方式：" + etPrice.getText().toString().trim());
                if (StockInfoUtils.isStarBoard(stockInfo.market, stockInfo.zqlb)) {
                    ency.add("保护价：" + etProtectPrice.getText().toString().trim());
                }
            }

            if (isSimpleMode) {
                ency.add("委托数量：" + etQty.getText().toString().trim());
            } else {
                ency.add("委托数量：" + etMaxQty.getText().toString().trim());
            }

            // The holder line lists the main account.
            ency.add("如果股东账号有误,请选择正确的股东账号.");
            // This line always lists the main account. A later pick is shown by the dialog itself
            // through setAccount.
            ency.add("股东账号：" + appSession.gpAccountInfo.getMainAccount(market));
        bundle.putStringArrayList("order_content", (ArrayList<String>) ency);

        //需要选择股东账号吗?
        bundle.putBoolean("gp", true);
        // The order callback runs submitOrder. The account callback records the pick and shows it
        // in the dialog, and cancel clears any pick.
        EntrustConfirmDialog dialog = EntrustConfirmDialog.newInstance(bundle);
        dialog.setOrderConfirmCallback(confirmListener);
        dialog.setConfirmCallback(new EntrustConfirmDialog.ConfirmCallback() {
            @Override
            public void onAccountSelected(AccountInfo.StockHolderInfo holderInfo) {
                selectedHolder = holderInfo;
                holderOverridden = true;
                dialog.setAccount(holderInfo.gdzh);
            }

            @Override
            public void onCancel() {
                selectedHolder = null;
                holderOverridden = false;
            }
        });
        dialog.show(getFragmentManager(), "entrustConfirmDialog");
    }

    /**
     * Plain acknowledgement dialog: confirming only dismisses it and places no order.
     */
    private void showOkDialog(final String text) {
        Bundle bundle = new Bundle();
        bundle.putString("dialog_content", text);
        bundle.putString("dialog_button", getString(com.lczq.qqb.fz.R.string.ql_ok));
        MessageDialog dialog = MessageDialog.newInstance(bundle);
        dialog.setOnConfirmListener(new MessageDialog.OnConfirmListener() {

            @Override
            public void onConfirm(MessageDialog.DialogResult result) {
                dialog.dismiss();
            }
        });
        dialog.show(getParentFragmentManager(), "retInfo");
    }


    /**
     * 判断是否是合法数字
     *
     * @param etPrice
     * @return
     */
    public boolean isInvalidNumber(String etPrice) {
        // Returns true for empty or non-matching text. Accepted forms are an optional minus sign
        // followed by digits with an optional dot and fraction, or a dot and digits, such as "12",
        // "12.", ".5" and "-3.2". "abc" and "1.2.3" are rejected.
        String reg = "-?([0-9]+\\.?[0-9]*|\\.[0-9]+)";
        Pattern compilePattern = Pattern.compile(reg);
        Matcher matcher = compilePattern.matcher(etPrice);
        //TextUtils传入的字符串为空或者null则返回true
        return TextUtils.isEmpty(etPrice) || !matcher.matches();
    }

    /**
     * 显示股票数据
     *
     * @param stockInfo
     */
    private void bindStockInfo(StockInfo stockInfo) {
        // Limit items, the step and the format all come from priceTimes, so they are rebuilt on
        // every quote rather than kept from an earlier stock.
        upLimitItem = StringSplitUtils.toPriceItem(context,
                stockInfo.upprice, stockInfo.ZRJSJ,
                stockInfo.priceTimes, stockInfo.priceTimes);
        downLimitItem = StringSplitUtils.toPriceItem(context,
                stockInfo.downprice, stockInfo.ZRJSJ, stockInfo.priceTimes,
                stockInfo.priceTimes);
        tvUpLimit.setText("涨停：" + upLimitItem.stockItem);
        tvDownLimit.setText("跌停：" + downLimitItem.stockItem);
        priceStep = 1.0 / Math.pow(10, stockInfo.priceTimes);
        StringBuilder format = new StringBuilder("#0.");
        // The loop appends one '0' per priceTimes digit; the string round trip yields the same
        // number.
        for (int loop = 0; loop < Integer.parseInt(String
                .valueOf(stockInfo.priceTimes)); loop++) {
            format.append("0");
        }
        priceFormat = new DecimalFormat(format.toString());
        // With a current price of 0 the previous close is shown instead. Only priceTimes 3 goes
        // through priceFormat; other values are concatenated as a raw double, so 10.5 shows as
        // "10.5".
        if (stockInfo.now == 0) {
            if (stockInfo.priceTimes == 3) {
                etPrice.setText("" + priceFormat.format(NumberFormatter.toPrice(
                        stockInfo.yesterday, stockInfo.priceTimes,
                        stockInfo.priceTimes)));
            } else {
                etPrice.setText(""
                        + NumberFormatter.toPrice(stockInfo.yesterday,
                        stockInfo.priceTimes, stockInfo.priceTimes));
            }
        } else {
            if (stockInfo.priceTimes == 3) {
                etPrice.setText("" + priceFormat.format(NumberFormatter.toPrice(
                        stockInfo.now, stockInfo.priceTimes,
                        stockInfo.priceTimes)));
            } else {
                etPrice.setText(""
                        + NumberFormatter.toPrice(stockInfo.now, stockInfo.priceTimes,
                        stockInfo.priceTimes));
            }

        }

        // 点摆分析返回 服务用
        String info = appSession.dishPrice;
        if (TextUtils.isEmpty(info)) {

        } else {
            // A non-empty shared price overrides the quoted one; onPause clears it.
            etPrice.setText(appSession.dishPrice);
        }

        if (!upLimitItem.stockItem.equals("----")) {
            price = NumberFormatter.toPrice(stockInfo.now,
                    stockInfo.priceTimes,
                    stockInfo.priceTimes);
        }

        // Both labels show the step, such as "0.01" for priceTimes 2.
        tvUpLimitLabel.setText("" + priceStep);
        tvDownLimitLabel.setText("" + priceStep);
    }

    @Override
    public void refresh() {
        // Host refresh callbacks re-request the current stock with the child list resumed.
        needRefresh = true;
        requestStockData(stockCode, market);
    }

    private void applyTabStyle(final boolean buy) {
        // Buy uses red resources and sell uses blue. The simple-mode views are styled
        // unconditionally, so they must be bound.
        if (buy) {
            btnSubmit.setText("买入");
            btnSubmit.setBackgroundColor(getResources().getColor(
                    com.lczq.qqb.fz.R.color.btn_backgroud_buy_color));
            etContract.setBackground(getResources().getDrawable(
                    com.lczq.qqb.fz.R.drawable.bg_rectangle_red_circle));
            llSubJian.setBackground(getResources().getDrawable(
                    com.lczq.qqb.fz.R.drawable.btn_sub_red_left_circle));
            tvJian.setTextColor(getResources().getColor(com.lczq.qqb.fz.R.color.red));
            etPrice.setBackground(getResources().getDrawable(
                    com.lczq.qqb.fz.R.drawable.bg_rectangle_red));

            tvJia.setTextColor(getResources().getColor(com.lczq.qqb.fz.R.color.red));
            llSubJia.setBackground(getResources().getDrawable(
                    com.lczq.qqb.fz.R.drawable.btn_sub_red_right_circle));

            rlPriceType.setBackground(getResources().getDrawable(
                    com.lczq.qqb.fz.R.drawable.bg_rectangle_red_circle));

            rlProtectJian.setBackground(getResources().getDrawable(
                    com.lczq.qqb.fz.R.drawable.btn_sub_red_left_circle));
            tvProtectJian.setTextColor(getResources().getColor(com.lczq.qqb.fz.R.color.red));
            etProtectPrice.setBackground(getResources().getDrawable(
                    com.lczq.qqb.fz.R.drawable.bg_rectangle_red));

            rlProtectJia.setBackground(getResources().getDrawable(
                    com.lczq.qqb.fz.R.drawable.btn_sub_red_right_circle));
            tvProtectJia.setTextColor(getResources().getColor(com.lczq.qqb.fz.R.color.red));
            rlProtectType.setBackground(getResources().getDrawable(
                    com.lczq.qqb.fz.R.drawable.bg_rectangle_red_circle));

            /*精简*/
            btnSubDelete.setBackground(getResources().getDrawable(
                    com.lczq.qqb.fz.R.drawable.btn_sub_red_left_circle));
            btnSubDelete.setTextColor(getResources().getColor(
                    com.lczq.qqb.fz.R.color.red));
            etQty.setBackground(getResources().getDrawable(
                    com.lczq.qqb.fz.R.drawable.bg_rectangle_red));

            btnSubAdd.setBackground(getResources().getDrawable(
                    com.lczq.qqb.fz.R.drawable.btn_sub_red_right_circle));
            btnSubAdd.setTextColor(getResources().getColor(com.lczq.qqb.fz.R.color.red));
        } else {
            btnSubmit.setText("卖出");
            btnSubmit.setBackgroundColor(getResources().getColor(
                    com.lczq.qqb.fz.R.color.btn_backgroud_sell_color));
            etContract.setBackground(getResources().getDrawable(
                    com.lczq.qqb.fz.R.drawable.bg_rectangle_blue_circle));
            llSubJian.setBackground(getResources().getDrawable(
                    com.lczq.qqb.fz.R.drawable.btn_sub_blue_left_circle));
            tvJian.setTextColor(getResources().getColor(com.lczq.qqb.fz.R.color.beak_text_blue));
            etPrice.setBackground(getResources().getDrawable(
                    com.lczq.qqb.fz.R.drawable.bg_rectangle_blue));

            tvJia.setTextColor(getResources().getColor(com.lczq.qqb.fz.R.color.beak_text_blue));
            llSubJia.setBackground(getResources().getDrawable(
                    com.lczq.qqb.fz.R.drawable.btn_sub_blue_right_circle));

            rlPriceType.setBackground(getResources().getDrawable(
                    com.lczq.qqb.fz.R.drawable.bg_rectangle_blue_circle));

            rlProtectJian.setBackground(getResources().getDrawable(
                    com.lczq.qqb.fz.R.drawable.btn_sub_blue_left_circle));
            tvProtectJian.setTextColor(getResources().getColor(com.lczq.qqb.fz.R.color.beak_text_blue));
            etProtectPrice.setBackground(getResources().getDrawable(
                    com.lczq.qqb.fz.R.drawable.bg_rectangle_blue));

            rlProtectJia.setBackground(getResources().getDrawable(
                    com.lczq.qqb.fz.R.drawable.btn_sub_blue_right_circle));
            tvProtectJia.setTextColor(getResources().getColor(com.lczq.qqb.fz.R.color.beak_text_blue));
            rlProtectType.setBackground(getResources().getDrawable(
                    com.lczq.qqb.fz.R.drawable.bg_rectangle_blue_circle));

            /*精简*/
            btnSubDelete.setBackground(getResources().getDrawable(
                    com.lczq.qqb.fz.R.drawable.btn_sub_blue_left_circle));
            btnSubDelete.setTextColor(getResources().getColor(
                    com.lczq.qqb.fz.R.color.beak_text_blue));
            etQty.setBackground(getResources().getDrawable(
                    com.lczq.qqb.fz.R.drawable.bg_rectangle_blue));

            btnSubAdd.setBackground(getResources().getDrawable(
                    com.lczq.qqb.fz.R.drawable.btn_sub_blue_right_circle));
            btnSubAdd.setTextColor(getResources().getColor(com.lczq.qqb.fz.R.color.beak_text_blue));
        }
        // The side decides mmlb, so the maximum is requested again after every style change.
        queryMaxQty();
    }

    @Override
    public void onRefresh() {
        needRefresh = true;
        requestStockData(stockCode, market);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BusEvent msg) {
        // Copies the bus event into a Message and logs its type, what and arg1; the switch
        // branches change no fragment state.
        int type = msg.getType();

        int what = msg.getWhat();
        int arg1 = msg.getArg1();
        Object obj = msg.getData();

        Message message = new Message();
        message.arg1 = arg1;
        message.arg2 = msg.getArg2();
        message.obj = obj;
        message.what = what;

        Logger.logInfo(TAG, "onEvent--->type:" + type + "--->" + "[" + what + "," + arg1 + "]");
        switch (type) {
            case 0:
                msg.getArg2();
                break;
            case 1:
                msg.getArg2();
                break;
        }
    }

    private void setInputsEnabled(boolean enabled) {
        // Market types disable the price field and its step buttons because the field then shows a
        // type name rather than a number.
        etPrice.setEnabled(enabled);
        llSubJian.setEnabled(enabled);
        llSubJia.setEnabled(enabled);
    }

    @Override
    public void handleMessage(Message msg) {
        // The progress dialog is closed first for every message, including replies that are
        // ignored.
        hideProgressDialog();
        switch (msg.what) {
            case 102://清空输入框
                // Clears the quantity; arg1 2 also places pendingOrder.
                etQty.setText("");
                if (msg.arg1 == 2) {
                    if (pendingOrder!=null)
                        appSession.mTradegpNet.placeOrder(pendingOrder, 0,orderPriceType);
                }
                break;
            case 101:
                // Live updates refresh only the bid/ask list and stockInfo, never the price field,
                // and only while quoteEnabled is true.
                if (quoteEnabled) {
                    if (msg.arg1 == 10) {
                        if (msg.obj instanceof StockInfo) {
                            stockInfo = (StockInfo) msg.obj;
                            setupBuySellList(stockInfo);
                        }
                    }
                }
                break;
            case 100:
                Logger.logError(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
                if (msg.arg1 == 10) {
                    if (msg.obj instanceof StockInfo) {
                        // Replies with another pageId leave the switch before anything is changed.
                        if (((StockInfo) msg.obj).pageId != pageId) break;
                        this.stockInfo = (StockInfo) msg.obj;
                        // Only replies tagged with this page's pageId update the form, the cache,
                        // the watchlist flag and the three calls after this block. Replies for
                        // other pages are ignored.
                        if (this.stockInfo.pageId == pageId) {
                            // A new quote resets the type to limit before the list and price are
                            // rebuilt.
                            StockInfoUtils.normalize(this.stockInfo);
                            resetPriceType();
                            setupBuySellList(stockInfo);
                            // With an empty code or name the method returns here, after the list
                            // update but before the field, cache and title are updated.
                            if (TextUtils.isEmpty(stockInfo.zqdm)) return;

                            if (TextUtils.isEmpty(stockInfo.zqmc_qq)) return;

                            etContract.setText(stockInfo.zqdm + " " + stockInfo.zqmc_qq);
                            stockCode = stockInfo.zqdm;
                            stockName = stockInfo.zqmc_qq;
                            if (TextUtils.isEmpty("" + stockInfo.market)) {
                                if (etContract.getText().toString().contains("000")) {
                                    market = 2;
                                } else {
                                    market = 1;
                                }
                            } else {
                                market = stockInfo.market;
                            }

                            // Filling the price here fires the price watcher, which requests the
                            // maximum for the new stock.
                            bindStockInfo(stockInfo);

                            //缓存在spUtils中
                            ZxStockInfo zxStockInfo = new ZxStockInfo();
                            zxStockInfo.name = stockInfo.zqmc_qq;
                            zxStockInfo.market = stockInfo.market;
                            zxStockInfo.zqdm = stockInfo.zqdm;
                            zxStockInfo.zqlb = stockInfo.zqlb;
                            // Written here and read by loadCachedStock when the form is set up or
                            // shown again.
                            PreferenceHelper.getInstance(context).putString("hyinfo", new Gson().toJson(zxStockInfo));

                            //判断自选是否有该股
                            boolean hasStockInZx = false;
                            for (ZxStockInfo zxStockInfo1 : appSession.mZxStockInfos) {
                                if (TextUtils.equals(zxStockInfo1.zqdm, stockInfo.zqdm)) {
                                    hasStockInZx = true;
                                    break;
                                }
                            }

                            if (getActivity() instanceof SubMainActivity) {
                                SubMainActivity subMainActivity = (SubMainActivity) getActivity();
                                if (subMainActivity != null) {
                                    final RightMenuFragment mRightMenuFragment = subMainActivity.rightMenuFragment;
                                    if (mRightMenuFragment != null) {
                                        mRightMenuFragment.setZxChecked(hasStockInZx);
                                    }
                                }
                            } else if (getActivity() instanceof OrderActivity) {
                                OrderActivity orderActivity = (OrderActivity) getActivity();
                                if (orderActivity != null) {
                                    final RightMenuFragment mRightMenuFragment = orderActivity.rightMenuFragment;
                                    if (mRightMenuFragment != null) {
                                        mRightMenuFragment.setZxChecked(hasStockInZx);
                                    }
                                }
                            }
                        }
                        // The title, account label and child list code are updated for every reply
                        // that matched pageId.
                        showCurrentStock();
                        refreshAccountLabel();
                        queryFragment.setStockCode(stockInfo.zqdm);
                    }


                } else if (msg.arg1 == 11) {
                    if (msg.obj instanceof StockListData) {
                        StockListData stockListData = (StockListData) msg.obj;
                        // Only the first search match is used, and an empty list does nothing.
                        if (stockListData.mStockInfos.size() > 0) {
                            String code = stockListData.mStockInfos.get(0).zqdm;
                            byte stockMarket = stockListData.mStockInfos.get(0).market;
                            if (qsdm == 52) {
                                sendWarnQuery(code, stockMarket);
                            } else {
                                requestStockData(code, stockMarket);
                            }

                        }
                    }

                } else if (msg.arg1 == 26) {
                    if (msg.obj instanceof MustNumBean) {
                        MustNumBean mustNumBean = (MustNumBean) msg.obj;
                        hideProgressDialog();
                        // The reply's num string is parsed into maxQty. Both quantity hints are
                        // updated, and live quote updates are switched back on.
                        maxQty = Integer.parseInt(mustNumBean.num);
                        updateAvailableText();

                        if (isBuy) {
                            etMaxQty.setHint("最大可买:" + maxQty);
                        } else {
                            etMaxQty.setHint("最大可卖:" + maxQty);
                        }

                        if (isSimpleMode)
                            if (isBuy) {
                                etQty.setHint("可买:" + maxQty);
                            } else {
                                etQty.setHint("可卖:" + maxQty);
                            }
                        quoteEnabled = true;
                    }

                } else if (msg.arg1 == 19) {
                    if (msg.obj instanceof HqPacket) {
                        HqPacket buff = (HqPacket) msg.obj;
                        // Row 0 of the reply gives the code (column 8), its market byte (column 7)
                        // and a notice title (column 19). A non-empty title is shown before the
                        // quote is requested.
                        buff.moveToRow(0);
                        String code = buff.getString(8);
                        byte hsType = (byte) buff.getInt(7);
                        buff.getInt(20);
                        String title = buff.getString(19);
                        if (!TextUtils.isEmpty(title))
                            showNotice(title);
                        requestStockData(code, hsType);
                    }
                } else if (msg.arg1 == 27) {
                    // After an order reply the quantity is cleared and the maximum is re-queried
                    // 500 ms later. The message from column 19 is shown and the position list
                    // reloads.
                    etQty.setText("");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            queryMaxQty();
                        }
                    }, 500);
                    if (getActivity() == null) return;
                    if (msg.obj instanceof HqPacket) {
                        HqPacket buff = (HqPacket) msg.obj;
                        String retMessage = buff.getString(19);
                        buff.getString(10);
                        Toast.makeText(context, retMessage, Toast.LENGTH_LONG).show();
                        resumeQueryFragment();

                    }
                } else if (msg.arg1 == 7 || msg.arg1 == 5 || msg.arg1 == 3) {
                    // Replies under arg1 7, 5 and 3 go to the position list unchanged.
                    if (msg.obj instanceof HqPacket) {
                        if (queryFragment != null) {
                            HqPacket buff = (HqPacket) msg.obj;
                            queryFragment.updateData(buff);
                        }
                    }
                } else if (msg.arg1 == 36) {
                    if (msg.obj instanceof QueryResponse) {
                        Logger.logError(TAG, "handlerRecvMsg: 取试题信息成功");
                        QueryResponse response = (QueryResponse) msg.obj;
                        // Each row becomes one question numbered from column 682, with the title
                        // "n、text" built from column 685. Any earlier list is dropped first.
                        riskQuestions.clear();
                        int count = response.getRowCount();
                        for (int i = 0; i < count; ++i) {
                            response.moveToRow(i);
                            int questNo = response.getInt(682);
                            String title = response.getString(685);
                            RiskCheckData data = new RiskCheckData();
                            data.questNo = questNo;
                            data.title = questNo + "、" + title;
                            riskQuestions.add(data);
                        }
                        sendSdxProtocolQuery(protocolIndex);
                    }
                } else if (msg.arg1 == 37) {
                    if (msg.obj instanceof QueryResponse) {
                        Logger.logError(TAG, "handlerRecvMsg: 取取答案信息成功");
                        QueryResponse response = (QueryResponse) msg.obj;
                        int count = response.getRowCount();
                        for (int i = 0; i < count; ++i) {
                            response.moveToRow(i);
                            String choice = response.getString(687);
                            // Choices are grouped four per question by row index: rows 0–3 go to
                            // question 0, rows 4–7 to question 1.
                            riskQuestions.get(i / 4).chooseItem.add(choice);
                        }
                        sendSdxProtocolAnswer(protocolIndex);
                    }
                } else if (msg.arg1 == 39) {
                    if (msg.obj instanceof QueryResponse) {
                        Logger.logError(TAG, "handlerRecvMsg: 取试卷信息成功");
                        QueryResponse response = (QueryResponse) msg.obj;
                        String title = response.getString(693);
                        try {
                            Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("paper_title", title);
                            bundle.putString("protical_index", protocolIndex);
                            bundle.putInt("from_where", 2);
                            // ArrayList implements Serializable, so the questions travel in the
                            // Bundle; any failure to start the screen is caught and printed.
                            bundle.putSerializable("paper_item", (Serializable) riskQuestions);
                            intent.putExtras(bundle);
                            getActivity().startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (msg.arg1 == 0) {
                    etQty.setText("");
                    // The order number is read from column 193 and shown with the success toast.
                    QueryResponse response = (QueryResponse) msg.obj;
                    String wtbh = response.getString(193);
                    Toast.makeText(getActivity(), "委托成功,委托编号:" + wtbh, Toast.LENGTH_SHORT).show();

                } else if (msg.arg1 == 2) {

                    if (msg.obj instanceof QueryResponse) {
                        QueryResponse response = (QueryResponse) msg.obj;
                        String needSign = response.getString(433);
                        String signLevel = response.getString(1854);
                        String buttons = response.getString(1855);//按钮名称
                        String content = response.getString(559);//提示内容
                        String summary = response.getString(1856);
                        String infoCode = response.getString(1857);
                        String qsdm = response.getString(1862);
                        // Empty content places the order at once. Without needSign an
                        // acknowledgement dialog places it on confirm. Without buttons, needSign
                        // "1" shows a dismiss-only dialog and other values the acknowledging one.
                        // needSign "1" with buttons shows a dismiss-only dialog with those
                        // buttons; everything else goes to showOrderResultDialog.
                        if (TextUtils.isEmpty(content)) {
                            if (pendingOrder!=null)
                                appSession.mTradegpNet.placeOrder(pendingOrder, 0,orderPriceType);
                        } else if (TextUtils.isEmpty(needSign)) {
                            showRetDialog(content);
                        } else if (TextUtils.isEmpty(buttons)) {
                            if ("1".equals(needSign)) {
                                showOkDialog(content);
                            } else {
                                showRetDialog(content);
                            }
                        } else if ("1".equals(needSign)) {
                            showDialogWithButtons(content, buttons);
                        } else {
                            // Arguments go in order, so signLevel fills flag, summary fills
                            // needSign, infoCode fills signLevel and the local qsdm, which shadows
                            // the field, fills riskLevel.
                            showOrderResultDialog(signLevel, content, buttons,
                                    summary, infoCode, qsdm);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    public void queryStock(String code, byte marketCode) {
        // Each quote request carries pageId, which the reply must echo to be applied.
        appSession.mHqNet.setHandler(netListener);
        HqRequests.requestStockInfo(appSession.mHqNet, marketCode, code, pageId);
    }

    private void showOrderResultDialog(final String flag,
                                       final String content, String list, final String needSign,
                                       final String signLevel, final String riskLevel) {
        // Button id "0" only closes. Otherwise, when needSign is "1" and signLevel is non-empty,
        // the risk dialog takes over and decides placement. In every other case the mutual value
        // is sent when flag is "1", and pendingOrder is placed.
        Bundle bundle = new Bundle();
        bundle.putString("dialog_content", content);
        bundle.putString("dialog_button", list);
        MessageDialog dialog = MessageDialog.newInstance(bundle);
        dialog.setOnConfirmListener(new MessageDialog.OnConfirmListener() {

            @Override
            public void onConfirm(MessageDialog.DialogResult result) {
                dialog.dismiss();
                if ("0".equals(result.buttonId)) {
                    return;
                }
                boolean needShowRisk = false;
                if("1".equals(needSign) && !TextUtils.isEmpty(signLevel)) {
                    needShowRisk = true;
                    showRiskDialog(flag,riskLevel);
                }

                if (!needShowRisk) {
                    if ("1".equals(flag)) {
                        sendSdxMutualValue(result.buttonId);
                    }
                    if (pendingOrder!=null)
                        appSession.mTradegpNet.placeOrder(pendingOrder, 0,orderPriceType);
                }
            }
        });
        dialog.show(getParentFragmentManager(), "retInfo");
    }

    /**
     * 显示买卖盘列表
     */
    private void setupBuySellList(StockInfo stockInfo) {
        // A quote without a code clears the quote area instead of building rows.
        if (getActivity() == null) return;
        int[] buyPrices = stockInfo.buyprice;
        long[] buyVolumes = stockInfo.buyvolume;
        int[] sellPrices = stockInfo.sellprice;
        long[] sellVolumes = stockInfo.sellvolume;
        if (stockInfo.zqdm == null) {
            clearInputs();
            return;
        }
        final List<SingleBuySellInfo> singleBuySellInfos = StockInfoUtils.getBuySellList(context, stockInfo, false);
        BaseListAdapter adapter = new BaseListAdapter<SingleBuySellInfo>(context,
                com.lczq.qqb.fz.R.layout.ql_item_subject_lst_new, singleBuySellInfos) {
            @Override
            public void convert(ViewHolder holder, SingleBuySellInfo data) {
                holder.setText(com.lczq.qqb.fz.R.id.tv_item_sub_sell, data.key);
                TextView dishTxt = (TextView) holder.getView(com.lczq.qqb.fz.R.id.tv_item_sub_num);
                dishTxt.setText(data.value == null ? "" : data.value.stockItem);
                if (data.value != null)
                    dishTxt.setTextColor(data.value.colorId);
                View v = holder.getView(com.lczq.qqb.fz.R.id.tv_value);
                if (v instanceof TextView) {
                    int fontSize = data.value == null ? 0 : data.value.colorId;
                    ((TextView) v).setTextColor(fontSize);
                }
                // A second value of "0" shows "----" with color -1, which as ARGB is opaque white;
                // other non-empty values use text_blue_1.
                TextView sub_dj = (TextView) holder.getView(com.lczq.qqb.fz.R.id.tv_item_sub_dj);
                if (data.value2.equals("0")) {
                    holder.setText(com.lczq.qqb.fz.R.id.tv_item_sub_dj, "----");
                    sub_dj.setTextColor(-1);
                } else if (!TextUtils.isEmpty(data.value2)) {
                    holder.setText(com.lczq.qqb.fz.R.id.tv_item_sub_dj, data.value2);
                    sub_dj.setTextColor(context.getResources().getColor(com.lczq.qqb.fz.R.color.text_blue_1));
                }
            }
        };
        lvBuySell.setAdapter(adapter);
        lvBuySell.setOnItemClickListener((parent, view, position, id) -> {
            // Rows without a value, or showing "- - - -", are ignored. Otherwise the row price is
            // set in limit mode, and queryMaxQty runs here as well as through the price watcher.
            if (singleBuySellInfos.get(position).value == null) return;
            if (singleBuySellInfos.get(position).value.stockItem.equals("- - - -")) return;
            setLimitPriceType();
            etPrice.setText(priceFormat.format(Double
                    .parseDouble(singleBuySellInfos.get(position).value.stockItem)));
            price = Double.parseDouble(singleBuySellInfos.get(position).value.stockItem);
            queryMaxQty();
        });
    }

    /**
     * 根据当前可卖(买)数量，计算百分比卖(买)出数量
     *
     * @param id
     */
    private void fillQuantityByPercent(int id) {
        // Uses integer division: with maxQty 1000 the labels give 1000, 500, 333 and 250. Before
        // any reply, maxQty -1 gives -1, 0, 0 and 0. The result always goes into etQty.
        int percentQty = 0;
        if (id == com.lczq.qqb.fz.R.id.tv_num1) {
            percentQty = maxQty;
        } else if (id == com.lczq.qqb.fz.R.id.tv_num2) {
            percentQty = maxQty / 2;
        } else if (id == com.lczq.qqb.fz.R.id.tv_num3) {
            percentQty = maxQty / 3;
        } else if (id == com.lczq.qqb.fz.R.id.tv_num4) {
            percentQty = maxQty / 4;
        }

        etQty.setText(String.valueOf(percentQty));

    }

    public void sendWarnQuery(String stockCode, int stockMarket) {
        // Sends a warning query with mmlb 1 for buys and 2 for sells; the reply is handled under
        // arg1 19, which then requests the quote.
        appSession.mTradegpNet.setHandler(netListener);
        WarnBean bean = new WarnBean();
        bean.zjzh = appSession.gpAccountInfo.mBasicInfo.ZJZH;
        bean.Pwd = appSession.gpAccountInfo.mBasicInfo.PassWord;
        bean.zqdm = stockCode;
        bean.market = stockMarket;
        bean.mmlb = isBuy ? 1 : 2;
        appSession.mTradegpNet.queryWarnInfo(bean);
    }

    public void requestStockData(String stockCode, byte marketCode) {
        // Resets appSession.isMarket to the limit-style default before each quote. The progress
        // dialog is shown only when there is a code to query; handleMessage hides it on any reply.
        if (getActivity() == null) return;
        if (appSession.isGpLogin && !isHidden()) {
            appSession.isMarket = true;
            if (!TextUtils.isEmpty(stockCode)) {
                showProgressDialog("请求数据,请稍后...");
                queryStock(stockCode, marketCode);
            }
            if (needRefresh)
                resumeQueryFragment();

        }
    }

    /**
     * 隐藏键盘
     */
    public static void hideSoftInput(View editText) {
        // Hides the system keyboard only while the input method reports itself active, using the
        // view's window token.
        InputMethodManager imm = (InputMethodManager) editText
                .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean isOpen = imm.isActive();
        if (isOpen) {
            imm.hideSoftInputFromWindow(editText.getApplicationWindowToken(), 0);
        }
    }

    /**
     * 委托价格类型改变
     *
     * @param data
     */
    private void onPriceTypeChanged(StockWTJGType data) {
        // Limit and after-hours types set appSession.isMarket true, enable the price inputs and
        // rebind the quote, which rewrites the price. Market types set it false, put the type name
        // in the field and disable it. On the star board they also show the protect price,
        // prefilled with limit-up for buys and limit-down for sells. A type matching none of these
        // only hides the protect row.
        llProtectPrice.setVisibility(View.GONE);
        selectJgType = data;
        if (selectJgType != null) {
            if (FutureCodeUtils.isLimitPriceType(selectJgType.value)) {
                appSession.isMarket = true;
                tvPriceType.setText("限价");
                setInputsEnabled(true);
                bindStockInfo(stockInfo);
            } else if (FutureCodeUtils.isAfterHoursType(selectJgType.value)) {
                appSession.isMarket = true;
                tvPriceType.setText("盘后");
                setInputsEnabled(true);
                bindStockInfo(stockInfo);
            } else if (FutureCodeUtils.isMarketPriceType(selectJgType.value)) {
                appSession.isMarket = false;
                tvPriceType.setText("市价");
                etPrice.setText(selectJgType.name);
                setInputsEnabled(false);
                if (StockInfoUtils.isStarBoard(stockInfo.market, stockInfo.zqlb)) {
                    llProtectPrice.setVisibility(View.VISIBLE);
                    if (isBuy) {
                        etProtectPrice.setText(upLimitItem.stockItem);
                    } else {
                        etProtectPrice.setText(downLimitItem.stockItem);
                    }
                }
            }

        }
    }

    @Override
    public void onAppEvent(AppEvent event) {
        super.onAppEvent(event);
        // A type 4 event while visible re-runs onResume directly, repeating its refresh checks.
        if (!isHidden() && event.getType() == 4) {
            onResume();
        }
    }

    @Override
    public int getLayoutId() {
        // Layout inflated for this form; every findViewById in bindViews looks inside it.
        return com.lczq.qqb.fz.R.layout.ql_fragment_stock_order;
    }
}
