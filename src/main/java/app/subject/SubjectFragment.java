/*
 * Runs a one-contract order entry page. A custom keypad takes a six-digit code, and a matching
 * quote fills the limit labels, the entry price and an eleven-row order book, while a tabbed area
 * below hosts PositionFragment lists. Replies reach handleMessage either through the nets, whose
 * handler each request points at this page, or rebuilt from EventBus events, and they are told
 * apart by what and arg1. After a quote is applied, requestQuote asks for the maximum quantity 500
 * ms later, and the arg1 26 branch turns the answer into maxQty and the quantity hint. Submitting
 * runs onClick validation, then the confirm dialog, then submitOrder's pre-check, then the
 * reply-driven dialogs, with placeOrder sent on the shared orderBean and priceType. Buy or sell,
 * price mode and a preset entry price live on appSession, so other pages share them.
 */
package app.subject;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import base.app.ui.common.theme.ThemeManager;
import base.lib.core.util.text.StringUtils;

import com.google.gson.Gson;
import com.lczq.qqb.fz.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.MustNumBean;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.bean.SdxInfo;
import com.sellalia.common.bean.SingleBuySellInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.common.bean.StockListData;
import com.sellalia.common.bean.StockPosition;
import com.sellalia.common.bean.WarnBean;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.constant.HqConstants;
import com.sellalia.common.view.EntrustConfirmDialog;
import com.sellalia.common.view.PricePopup;
import com.sellalia.common.view.MessageDialog;
import com.sellalia.common.view.NumKeyboard;
import com.sellalia.common.view.RiskTestDialog;
import com.sellalia.login.LoginForGPActivity;
import com.sellalia.login.RiskCheckData;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.sdx.RiskCheckActivity;
import com.sellalia.utils.PreferenceHelper;
import com.sellalia.utils.StringSplitUtils;
import com.sellalia.utils.Logger;
import com.sellalia.utils.TradeConfig;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.NumberFormatter;
import com.sellalia.utils.AssetFileReader;
import com.sellalia.common.adapter.BaseListAdapter;
import com.sellalia.common.adapter.EmptyListAdapter;
import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.common.app.AppEvent;
import com.sellalia.common.base.BusEvent;
import com.sellalia.utils.NumberFormatUtils;
import app.options.ui.RightMenuFragment;
import app.core.common.net.HqRequests;
import app.options.core.net.HqPacket;
import core.trade.client.net.QueryResponse;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the refresh listener of whichever host it sits in, SubMainActivity or OrderActivity, and
 * both callbacks run the same refresh with priceFixed set to true. Most state lives in fields that
 * the click handler, handleMessage and the dialogs all share. Any later placeOrder therefore sends
 * whatever orderBean and priceType were built last.
 */
public class SubjectFragment extends BaseFragment implements View.OnClickListener, SubMainActivity.RefreshListener, OrderActivity.RefreshListener {

    private static final String TAG = SubjectFragment.class.getSimpleName();

    private ImageView cursorImage;
    /**
     * cursorOffset is the pixel gap that centres the 60 dp cursor inside one tab, computed by
     * initCursor; cursorWidthDp feeds both that gap and the step TabChangeListener moves by.
     */
    private int cursorOffset = 0, cursorWidthDp = 60;
    /**
     * Index of the checked tab; it equals the RadioButton id because initData gives the buttons
     * ids 0 to 3, and createChildFragment maps it to the child list shown.
     */
    private int currentTab = 0;
    private RadioGroup tabGroup;
    private int tabWidth = 0;
    /**
     * The array length sets how many tabs there are, each tab's width (screenWidth divided by it)
     * and so the cursor geometry; the order matches createChildFragment's cases 0 to 3.
     */
    private String[] tabTitles = {"持仓", "撤单", "委托", "成交"};
    private Button btnSubmit;
    private ListView lstBuy;
    private String stockName = "", stockCode = "";
    /**
     * Defaults to 1 and is replaced by each applied quote; 1 opens the price popup with showAll
     * and gives the "五档即成剩撤" default label, any other value "对方最优价格".
     */
    private byte market = 1;
    /**
     * While true, refreshQueryFragment rebuilds the child list fragment besides asking for a
     * quote; keypad code entry, resume, visibility, reconnect and the refresh callbacks all set it
     * before refreshing.
     */
    public boolean forceRefresh = true;
    private TextView upLimitText, downLimitText, priceText;
    private TextView upLimitValueText, downLimitValueText;
    private EditText priceEdit;
    public EditText volumeEdit;
    /**
     * Increment for the price minus and plus buttons; updateStockPrice sets it to 1 /
     * 10^priceTimes, so priceTimes 3 gives 0.001 and priceTimes 2 gives 0.01.
     */
    private Double priceStep = 0.010D;
    /**
     * Gate for what 101 quote messages: clearInput turns it off and the arg1 26 maximum quantity
     * reply turns it back on, so the book is not redrawn between a contract reset and that reply.
     */
    private boolean enableUpdate = true;
    /**
     * Starts with three decimals; updateStockPrice swaps it for "#0." followed by priceTimes
     * zeros, and the price buttons, limit taps and book taps all format through it.
     */
    private DecimalFormat priceFormat = new DecimalFormat("#0.000");
    private RelativeLayout subtractLayout, priceLayout;
    private PositionFragment positionFragment;
    private Double priceValue;
    /**
     * Read from the "login" section, key "qsdm", of the session ini file; the value 52 sends a
     * code lookup reply to requestMaxQty instead of refreshQueryFragment.
     */
    private int marketType;
    /**
     * Stays -1 until an arg1 26 reply sets it; onClick refuses any quantity above it, so while it
     * is -1 every positive quantity is refused, and submitOrder falls back to it when the quantity
     * field is empty.
     */
    public int maxQty = -1;
    /**
     * When false, the next applied quote overwrites priceText with the market's default price
     * type; onRefresh and refresh set it true so the label the user chose survives their refresh.
     */
    public boolean priceFixed = false;
    /**
     * Built by submitOrder and then reused unchanged by every placeOrder call in handleMessage and
     * in the dialogs until the next submission replaces it.
     */
    private OrderBean orderBean;
    private Button btnBuyTab, btnSellTab;
    private EditText contractEdit;
    private RelativeLayout minusLayout, plusLayout;
    /**
     * Last quote that carried this page's subPageId; the limit-up and limit-down taps read its
     * upprice and downprice and do nothing while it is null.
     */
    private StockInfo currentStock;
    private PricePopup pricePopup;
    private NumKeyboard keyboard;
    private TradeConfig tradeConfig;
    /**
     * Response field ids for the position list, filled by loadHoldColumns; handleMessage reads
     * entries 0 to 7, so the config must define at least eight columns.
     */
    private int[] columnIndexes;
    /**
     * Picks the layout and which quantity field, numEdit or volumeEdit, the validation, submission
     * and confirm summary read.
     */
    private boolean isNewLayout = true;
    private Button btnDelete, btnAdd;
    private EditText numEdit;
    /**
     * Price type code of the order in flight; submitOrder sets it and each placeOrder call passes
     * it, separate from the local of the same name in requestQuote.
     */
    String priceType = "0";
    /**
     * 风险测评试卷
     */
    private List<RiskCheckData> riskQuestions = new ArrayList<>();
    /**
     * Set from the reply's procStep when the user accepts the risk test, then sent with each
     * question and answer request and handed on to RiskCheckActivity.
     */
    private String protocolIndex;
    /**
     * Tag sent with every quote request; quote replies whose pageId differs are not applied to
     * this page's fields or book.
     */
    private int subPageId = -100;

    /**
     * A picked label is written into priceText and the maximum quantity asked again, because
     * requestQuote derives its price type code from that label.
     */
    private PricePopup.PriceCallback pricePickListener = new PricePopup.PriceCallback() {
        @Override
        public void onPriceSelected(String title) {
            priceText.setText("" + title);
            requestQuote();
        }
    };

    /**
     * Drives the code field from the custom keypad: "##" deletes, "**" clears, and any other key
     * text is appended while the field holds fewer than six characters.
     */
    private NumKeyboard.KeyListener keyboardListener = new NumKeyboard.KeyListener() {
        @Override
        public void onKey(String inputStr) {
            if (inputStr.equals("##")) {
                String curStr = contractEdit.getText().toString();
                // Text longer than six, such as "600000 NAME" shown after a quote, is cut back to
                // its first six characters, "600000", rather than losing only its last character.
                if (curStr.length() > 0 && curStr.length() <= 6) {
                    if (curStr.length() > 0) {
                        curStr = curStr.substring(0, curStr.length() - 1);
                        contractEdit.setText("" + curStr);
                    }

                } else if (curStr.length() > 6) {
                    curStr = curStr.substring(0, 6);
                    contractEdit.setText("" + curStr);
                }
            } else if (inputStr.equals("**")) {
                // Clearing the code also wipes the price, limit labels, hint and book through
                // clearInput and turns off quote updates.
                contractEdit.setText("");
                clearInput();
            } else {
                if ((contractEdit.getText().toString().length()) < 6) {
                    contractEdit.getText().append(inputStr);
                }
                // This also holds when the field was already full and the append was skipped, so
                // each further digit repeats the lookup; forceRefresh and priceFixed are reset so
                // the new contract gets a rebuilt list and a default price type.
                if (contractEdit.getText().toString().length() == 6) {
                    forceRefresh = true;
                    priceFixed = false;
                    HqRequests.queryCodes(appSession.mHqNet, contractEdit.getText().toString(), HqConstants.QUERY_TYPE);
                }
            }
            // Keeps the keypad's own display in step with the field after every key, including
            // deletes and clears.
            keyboard.setText("" + contractEdit.getText().toString());
        }
    };

    public static SubjectFragment newInstance() {
        SubjectFragment uf = new SubjectFragment();
        return uf;
    }

    /**
     * Reads the column count "cn" from the "tra_股票持仓列表" config section, then for each key "c1" up
     * to "cn" takes field index 3 of the comma-separated entry and integer field index 1 of that
     * by ':' as a response field id. A count of 0 leaves an empty array.
     */
    private void loadHoldColumns() {
        // The trade config is fetched from the app once and kept for later calls.
        if (tradeConfig == null)
            tradeConfig = QlMobileApp.getInstance().getTradeCfg();
        int columns = tradeConfig.getInt("tra_股票持仓列表", "cn", 0);
        columnIndexes = new int[columns];
        for (int i = 0; i < columns; i++) {
            String sIndex = "c" + (i + 1);
            String val = tradeConfig.getString("tra_股票持仓列表", sIndex, "");
            val = StringSplitUtils.getField(val, 3, ',');
            int intId = StringSplitUtils.getIntField(val, 1, ':');
            columnIndexes[i] = intId;
        }
    }

    private void initCursor() {
        cursorImage = (ImageView) rootView.findViewById(R.id.cursor);
        tabWidth = screenWidth / tabTitles.length;
        // With screenWidth 1080 and a 60 dp cursor of 180 px, each of the four tabs is 270 px wide
        // and the offset is (270 - 180) / 2 = 45.
        cursorOffset = (int) ((tabWidth - DensityUtils.dpToPx(context, cursorWidthDp)) / 2.0F);

        // The matrix moves the cursor image to that offset so it starts centred under the first
        // tab.
        Matrix matrix = new Matrix();
        matrix.postTranslate(cursorOffset, 0);
        cursorImage.setImageMatrix(matrix);
    }

    /**
     * Slides the cursor from the previously checked tab to the new one and swaps the child list in
     * fl_query for the list of that tab.
     */
    private class TabChangeListener implements RadioGroup.OnCheckedChangeListener {

        /**
         * Twice the offset plus the cursor width is one tab width, 45 * 2 + 180 = 270 in the
         * example above; it is fixed when the listener is built, so initCursor must run first.
         */
        private int tabStep = (int) (cursorOffset * 2 + DensityUtils.dpToPx(context, cursorWidthDp));


        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Start and end x are tab index times step, which relies on the checked id being the
            // tab index; setFillAfter keeps the cursor at its end point after the 300 ms slide.
            Animation animation = new TranslateAnimation(tabStep * currentTab, tabStep * checkedId, 0, 0);
            currentTab = checkedId;
            animation.setFillAfter(true);
            animation.setDuration(300);
            cursorImage.startAnimation(animation);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.fl_query, createChildFragment(currentTab));
            ft.commit();
        }
    }

    /**
     * Maps the price type label in priceText to a code by the first phrase it contains, checked in
     * the order below, and returns "0" when no phrase matches; requestQuote calls it only when
     * appSession.isMarket is false.
     */
    private String priceTypeCode() {
        String code = "04";
        if (priceText.getText().toString().trim().contains("对方最优价格")) {
            code = "01";
        } else if (priceText.getText().toString().trim().contains("本方最优价格")) {
            code = "02";
        } else if (priceText.getText().toString().trim().contains("即时成交剩余撤销")) {
            code = "03";
        } else if (priceText.getText().toString().trim().contains("五档即成剩撤")) {
            code = "04";
        } else if (priceText.getText().toString().trim().contains("全额成交或撤销")) {
            code = "05";
        } else if (priceText.getText().toString().trim().contains("五档即成剩撤")) {
            code = "04";
        } else if (priceText.getText().toString().trim().contains("五档即成剩转限价")) {
            code = "06";
        } else {
            code = "0";
        }
        return code;
    }

    /**
     * Resets the entry area when a contract is cleared or a quote has no code; emptying priceEdit
     * reaches the watcher, which ignores empty text, so no quantity request follows.
     */
    private void clearInput() {
        priceEdit.setText("");
        upLimitText.setText("涨停:");
        downLimitText.setText("跌停:");
        numEdit.setHint("");
        // Quote updates under what 101 stay ignored until the next arg1 26 maximum quantity reply.
        enableUpdate = false;
        EmptyListAdapter adapter = new EmptyListAdapter(getActivity());
        lstBuy.setAdapter(adapter);
        // Removing the click listener keeps taps on the empty list from writing a price.
        lstBuy.setOnItemClickListener(null);
    }

    @Override
    public void onRefresh() {
        forceRefresh = true;
        // Unlike resume, visibility and code entry, this refresh keeps priceFixed true, so the
        // chosen price type label survives the quote that follows.
        priceFixed = true;
        refreshQueryFragment(stockCode, market);
    }

    @Override
    public void refresh() {
        forceRefresh = true;
        priceFixed = true;
        refreshQueryFragment(stockCode, market);
    }


    /**
     * Asks the trade net for the maximum order amount of the current contract and side; the arg1
     * 26 branch of handleMessage is what sets maxQty and the hint. It runs only with a trade login
     * and while this page is current in SubMainActivity or hosted by OrderActivity.
     */
    private void requestQuote() {
        if (!appSession.isGpLogin)
            return;
        if (SubMainActivity.currentPage instanceof SubjectFragment || getActivity() instanceof OrderActivity) {

            // The hint is blanked first so a stale maximum is not shown while the new one is
            // pending.
            numEdit.setHint("");
            // Pointing the trade net at this page's handler also makes onEvent skip its type 1
            // events while that holds.
            appSession.mTradegpNet.setHandler(handler);
            OrderBean bean = new OrderBean();
            String gdzh = appSession.gpAccountInfo.getMainAccount(market);
            // Only an empty gdzh gets a toast; an empty ZJZH or password stops the request
            // silently.
            if (TextUtils.isEmpty(gdzh)) {
                showToast("股东账号不能为空");
                return;
            }
            if (TextUtils.isEmpty(appSession.gpAccountInfo.mBasicInfo.ZJZH)) {
                return;
            }
            if (TextUtils.isEmpty(appSession.gpAccountInfo.mBasicInfo.PassWord)) {
                return;
            }
            bean.gdzh = gdzh;
            bean.market = market;
            bean.zjzh = appSession.gpAccountInfo.mBasicInfo.ZJZH;
            bean.tradePwd = appSession.gpAccountInfo.mBasicInfo.PassWord;
            bean.hydm = stockCode;
            // wtPrice is left unset when the price field is empty, as happens right after
            // clearInput.
            if (!StringUtils.isEmpty(priceEdit.getText().toString().trim())) {
                bean.wtPrice = (priceEdit.getText().toString().trim());
            }
            // mmlb is 1 for buying and 2 for selling, following appSession.isPurchase, the same
            // rule submitOrder and requestMaxQty use.
            if (appSession.isPurchase) {
                bean.mmlb = 1;
            } else
                bean.mmlb = 2;
            bean.zqType = 22;

            // "0" goes with a typed price (isMarket true); otherwise the code derived from the
            // price type label is sent.
            String priceType = "0";
            if (!appSession.isMarket) {
                priceType = priceTypeCode();
            }
            appSession.mTradegpNet.queryMaxAmount(bean, 1, priceType);
        }
    }

    /**
     * Called from the confirm dialog; it builds orderBean and sends only the pre-check, so the
     * order is placed later by the arg1 2 reply or by the dialogs that reply opens.
     */
    private void submitOrder() {
        // An empty price field stops submission even on the label path, which later sends an empty
        // wtPrice anyway.
        if (TextUtils.isEmpty(priceEdit.getText().toString().trim())) {

            Toast.makeText(context, "委托价格无效", Toast.LENGTH_LONG).show();
            return;
        }
        String gdzh = appSession.gpAccountInfo.getMainAccount(market);
        // A holder picked in the confirm dialog replaces the main account for this order only; the
        // flags are reset at the end.
        if (useSelectedHolder && selectedHolder != null) {
            gdzh = selectedHolder.gdzh;
        }

        Logger.logDebug(TAG, "send_146_27: 测试的股东账号" + gdzh);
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
        appSession.mTradegpNet.setHandler(handler);
        orderBean = new OrderBean();
        orderBean.gdzh = gdzh;
        orderBean.market = market;
        orderBean.zjzh = appSession.gpAccountInfo.mBasicInfo.ZJZH;
        orderBean.tradePwd = appSession.gpAccountInfo.mBasicInfo.PassWord;
        orderBean.hydm = stockCode;
        // An empty quantity falls back to maxQty; otherwise the trimmed text is parsed as an int.
        if (isNewLayout) {
            if (TextUtils.isEmpty(numEdit.getText().toString().trim()))
                orderBean.wtNum = maxQty;
            else
                orderBean.wtNum = (Integer.parseInt(numEdit.getText().toString().trim()));
        } else {
            if (TextUtils.isEmpty(volumeEdit.getText().toString().trim()))
                orderBean.wtNum = maxQty;
            else
                orderBean.wtNum = (Integer.parseInt(volumeEdit.getText().toString().trim()));

        }

        // Typed-price mode sends the field's price with code "0"; label mode sends an empty price
        // with a code from the label, and an empty label returns before any request is sent.
        if (appSession.isMarket) {
            if (!StringUtils.isEmpty(priceEdit.getText().toString().trim())) {
                orderBean.wtPrice = (priceEdit.getText().toString().trim());
                priceType = "0";
            }
        } else {
            orderBean.wtPrice = ("");
            if (TextUtils.isEmpty(priceText.getText().toString().trim())) {
                return;
            }
            // Unlike priceTypeCode, this chain has no final else, so a label matching no phrase
            // leaves priceType at its previous value.
            if (priceText.getText().toString().trim().contains("对方最优价格")) {
                priceType = "01";
            } else if (priceText.getText().toString().trim().contains("本方最优价格")) {
                priceType = "02";
            } else if (priceText.getText().toString().trim().contains("即时成交剩余撤销")) {
                priceType = "03";
            } else if (priceText.getText().toString().trim().contains("五档即成剩撤")) {
                priceType = "04";
            } else if (priceText.getText().toString().trim().contains("全额成交或撤销")) {
                priceType = "05";
            } else if (priceText.getText().toString().trim().contains("五档即成剩撤")) {
                priceType = "04";
            } else if (priceText.getText().toString().trim().contains("五档即成剩转限价")) {
                priceType = "06";
            }
        }


        if (appSession.isPurchase) {
            orderBean.mmlb = 1;
        } else
            orderBean.mmlb = 2;
        Logger.logDebug("买入下单：", "" + priceType);
        Logger.logDebug("  bean.wtPrice ：", "" + orderBean.wtPrice);
        List<AccountInfo.FunctionInfo> functionList = appSession.gpAccountInfo.gpFunctionList;
        boolean beXiaSha = false;
        // Parses "0300" as hex, giving 768, the function id the loop below looks for.
        int typeId = Integer.parseInt("0300", 16);
        // With gpSdxEnable off, or an empty function list, the order goes to preCheckOrder.
        // Otherwise an entry with id 768 whose bstypes contain mmlb sends it to the same
        // pre-check (146/2), whose reply carries the suitability answer.
        if (!appSession.gpSdxEnable) {
            if (orderBean != null)
                appSession.mTradegpNet.preCheckOrder(orderBean, 0, priceType);
        } else if (functionList.size() > 0) {
            for (AccountInfo.FunctionInfo info : functionList) {
                if (typeId == info.intFuncID) {
                    for (int bstype : info.bstypes) {
                        if (Integer.valueOf(bstype) == orderBean.mmlb) {
                            beXiaSha = true;
                            appSession.mTradegpNet.preCheckOrder(orderBean, 0, priceType);
                            break;
                        }
                    }
                }
            }
            if (!beXiaSha && orderBean != null) {

                appSession.mTradegpNet.preCheckOrder(orderBean, 0, priceType);

            }
        } else {
            if (orderBean != null)
                appSession.mTradegpNet.preCheckOrder(orderBean, 0, priceType);

        }
        // The holder choice is used up, so the next order starts from the main account again
        // unless another is picked.
        useSelectedHolder = false;
        selectedHolder = null;
    }

    /**
     * Any non-empty change to the price, whether typed, stepped, tapped in the book or filled from
     * a quote, asks for the maximum quantity again.
     */
    private void addPriceWatcher() {
        if (priceEdit != null) {
            priceEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (TextUtils.isEmpty(s.toString()))
                        return;
                    requestQuote();
                }
            });
        }
    }

    /**
     * Returns true for empty text or text that does not fully match a signed decimal: "12", "12.",
     * ".5" and "-3" pass, "1e3" and "1.2.3" fail. Decimals pass, so integer fields still need
     * parseInt after it.
     */
    public boolean isInvalidNumber(String str) {
        Matcher matcher = Pattern.compile("-?([0-9]+\\.?[0-9]*|\\.[0-9]+)").matcher(str);
        if (TextUtils.isEmpty(str)) {
            return true;
        }
        return !matcher.matches();
    }

    /**
     * The new layout is the one initView searches for numEdit and its step buttons.
     */
    @Override
    public int getLayoutId() {
        return isNewLayout ? R.layout.ql_fragment_subject_new : R.layout.ql_fragment_subject;
    }

    /**
     * Relies on the views found in initView. It colours the buy or sell tabs, shows price stepping
     * or the label row by price mode, restores the last contract, builds the tabs and cursor and
     * loads the column ids.
     */
    @Override
    public void initData() {

        marketType = appSession.getMIniFile().readInt("login", "qsdm", 0);
        updateTradeButtons(appSession.isPurchase);
        // isMarket true shows the price plus and minus block and hides the price type label row;
        // false does the reverse.
        if (appSession.isMarket) {
            subtractLayout.setVisibility(View.VISIBLE);
            priceLayout.setVisibility(View.GONE);
        } else {
            subtractLayout.setVisibility(View.GONE);
            priceLayout.setVisibility(View.VISIBLE);
        }


        // The touch listener opens the custom keypad instead of the system keyboard whenever the
        // code field is pressed.
        contractEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        hideKeyboard(volumeEdit);
                        // TYPE_NULL keeps the system keyboard away, and returning false lets the
                        // EditText still process the touch; a new NumKeyboard is built on every
                        // press.
                        contractEdit.setInputType(InputType.TYPE_NULL);
                        contractEdit.setSelected(true);
                        keyboard = new NumKeyboard(getActivity(), appSession.mTradeqqNet);
                        keyboard.setText("" + contractEdit.getText().toString());
                        keyboard.setKeyListener(keyboardListener);
                        keyboard.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                contractEdit.setSelected(false);
                            }
                        });

                        keyboard.show(rootView.findViewById(R.id.ll_subject_main));
                        break;
                }
                return false;
            }
        });
        // Restores the contract saved as JSON under "hyinfo" by the quote handler, so the field
        // shows "code name" before any reply arrives.
        String stock = appSession.spUtils.getString("hyinfo");
        if (!TextUtils.isEmpty(stock)) {
            Gson gson = new Gson();
            ZxStockInfo info = gson.fromJson(stock, ZxStockInfo.class);
            stockName = info.name;
            stockCode = info.zqdm;
            market = info.market;
            contractEdit.setText(stockCode + " " + stockName);
        }
        getActivity().getBaseContext().getResources();
        ColorStateList stateList = ThemeManager.getInstance().getColorStateList(R.color.text_main_red_selector);
        int tabSize = tabTitles.length;
        for (int i = 0; i < tabSize; i++) {
            RadioButton rb = new RadioButton(context);
            // Ids 0 to 3 double as tab indexes for TabChangeListener and createChildFragment.
            rb.setId(i);
            rb.setButtonDrawable(android.R.color.transparent);
            rb.setGravity(Gravity.CENTER);
            rb.setText(tabTitles[i]);
            rb.setTextColor(stateList);
            rb.setTextSize(18);
            // Every tab gets the same width, screenWidth divided by the tab count, matching the
            // tabWidth initCursor computes.
            tabGroup.addView(rb, screenWidth / tabSize, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // initCursor must come before the listener, whose step is fixed at construction from
        // cursorOffset.
        initCursor();
        tabGroup.setOnCheckedChangeListener(new TabChangeListener());
        // Checking the first tab fires the listener, which loads the position list into fl_query.
        View view = tabGroup.getChildAt(0);
        if (view instanceof RadioButton) {
            RadioButton rb = (RadioButton) view;
            rb.setChecked(true);
        }
        loadHoldColumns();
        // Starts with an empty book and quote updates off until the first maximum quantity reply.
        clearInput();

    }

    /**
     * Looks up every view and wires listeners; the price watcher is added right after priceEdit is
     * found, and the quantity step buttons only when isNewLayout is set.
     */
    @Override
    public void initView() {
        btnBuyTab = (Button) rootView.findViewById(R.id.btn_sub_mairu);
        btnSellTab = (Button) rootView.findViewById(R.id.btn_sub_maichu);
        TextView tvKy = (TextView) rootView.findViewById(R.id.tv_ky);
        contractEdit = (EditText) rootView.findViewById(R.id.tv_contract);
        minusLayout = (RelativeLayout) rootView.findViewById(R.id.ll_sub_jian);
        plusLayout = (RelativeLayout) rootView.findViewById(R.id.ll_sub_jia);
        upLimitText = (TextView) rootView.findViewById(R.id.tv_sub_zt);
        downLimitText = (TextView) rootView.findViewById(R.id.tv_sub_dt);
        priceEdit = (EditText) rootView.findViewById(R.id.tv_sub_ztdtjia);
        addPriceWatcher();
        volumeEdit = (EditText) rootView.findViewById(R.id.tv_sub_zdkm);
        btnSubmit = (Button) rootView.findViewById(R.id.btn_sub_mr);
        lstBuy = (ListView) rootView.findViewById(R.id.lst_sub_Buy);
        tabGroup = (RadioGroup) rootView.findViewById(R.id.rl_tab);
        subtractLayout = (RelativeLayout) rootView.findViewById(R.id.rl_sub_subtract);
        priceLayout = (RelativeLayout) rootView.findViewById(R.id.rl_sub_price);
        priceText = (TextView) rootView.findViewById(R.id.et_sub_price);
        upLimitValueText = (TextView) rootView.findViewById(R.id.tv_sub_zttv);
        downLimitValueText = (TextView) rootView.findViewById(R.id.tv_sub_dttv);
        if (isNewLayout) {
            btnDelete = (Button) rootView.findViewById(R.id.btn_sub_delete);
            btnAdd = (Button) rootView.findViewById(R.id.btn_sub_add);
            numEdit = (EditText) rootView.findViewById(R.id.ed_sub_num);
            btnDelete.setOnClickListener(this);
            btnAdd.setOnClickListener(this);
        }
        bindListeners();
    }

    /**
     * Registers with the host activity as its refresh listener, then routes every button and label
     * click to onClick.
     */
    private void bindListeners() {
        if (getActivity() instanceof SubMainActivity) {
            ((SubMainActivity) getActivity()).setRefreshListener((SubMainActivity.RefreshListener) this);
        } else if (getActivity() instanceof OrderActivity) {
            ((OrderActivity) getActivity()).setRefreshListener((OrderActivity.RefreshListener) this);
        }
        btnBuyTab.setOnClickListener(this);
        btnSellTab.setOnClickListener(this);
        contractEdit.setOnClickListener(this);
        plusLayout.setOnClickListener(this);
        minusLayout.setOnClickListener(this);
        priceEdit.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        priceText.setOnClickListener(this);
        upLimitText.setOnClickListener(this);
        downLimitText.setOnClickListener(this);

    }

    /**
     * Fills the limit labels, step, format and entry price from a quote. With priceTimes 2 the
     * step is 0.01 and the format "#0.00". A now of 0 falls back to yesterday's price, and a
     * non-empty appSession.dishPrice then overrides either.
     */
    private void updateStockPrice(StockInfo info) {
        StockItemData high = StringSplitUtils.formatPrice(context, info.upprice,
                info.ZRJSJ, info.priceTimes, info.priceTimes);
        StockItemData down = StringSplitUtils.formatPrice(context, info.downprice,
                info.ZRJSJ, info.priceTimes, info.priceTimes);
        upLimitText.setText("涨停：" + high.stockItem);
        downLimitText.setText("跌停：" + down.stockItem);
        this.priceStep = 1.00D / Math.pow(10.00D, Double.valueOf(info.priceTimes));
        // The pattern gets one zero per decimal place: priceTimes 3 builds "#0.000".
        String priceString = "#0.";
        for (int i = 0; i < Integer.parseInt(String.valueOf(info.priceTimes)); i++) {
            priceString = priceString + "0";
        }
        priceFormat = new DecimalFormat(priceString);
        // Only priceTimes 3 goes through priceFormat; other precisions show the converted double
        // as Java prints it.
        if (info.now == 0) {
            if (info.priceTimes == 3) {
                priceEdit.setText("" + priceFormat.format(NumberFormatter.toPrice(info.yesterday,
                        info.priceTimes, info.priceTimes)));
            } else
                priceEdit.setText("" + NumberFormatter.toPrice(info.yesterday,
                        info.priceTimes, info.priceTimes));

        } else {
            if (info.priceTimes == 3) {
                priceEdit.setText("" + priceFormat.format(NumberFormatter.toPrice(info.now, info.priceTimes, info.priceTimes)));
            } else
                priceEdit.setText(""
                        + NumberFormatter.toPrice(info.now, info.priceTimes, info.priceTimes));
        }
        // This override repeats for every applied quote until onPause clears dishPrice.
        if (!TextUtils.isEmpty(appSession.dishPrice)) {
            priceEdit.setText(appSession.dishPrice);
        }
        // priceValue follows the latest price only when the up-limit text is not the "----"
        // placeholder.
        if (!high.stockItem.equals("----"))
            priceValue = NumberFormatter.toPrice(info.now, info.priceTimes, info.priceTimes);
        // Both side labels show the step, for example 0.01, next to the limit prices.
        downLimitValueText.setText("" + priceStep);
        upLimitValueText.setText("" + priceStep);
    }

    /**
     * Hides the soft keyboard for the view's window, and only when the input method reports itself
     * active.
     */
    public static void hideKeyboard(View mView) {
        Context mContext = mView.getContext();
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(mView.getApplicationWindowToken(), 0);
        }
    }

    /**
     * Dispatches every click. Buy and sell flip appSession.isPurchase, recolour and ask the
     * maximum again because mmlb changes; price steps and limit taps write priceEdit and so go
     * through its watcher too.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sub_mairu:
                appSession.isPurchase = true;
                updateTradeButtons(appSession.isPurchase);
                requestQuote();
                break;
            case R.id.btn_sub_maichu:
                appSession.isPurchase = false;
                updateTradeButtons(appSession.isPurchase);
                requestQuote();
                break;
            case R.id.ll_sub_jian:
                if (isInvalidNumber(priceEdit.getText().toString().trim())) {
                    showToast("请输入购买数量！");
                    return;
                }

                // For example 10.00 with step 0.01 becomes "9.99"; a result at or below zero is
                // set to 0.
                priceValue = Double.parseDouble(priceEdit.getText().toString().trim());
                priceValue -= priceStep;
                if (priceValue <= 0) {
                    priceValue = 0D;
                }
                priceEdit.setText("" + priceFormat.format(priceValue));
                break;
            case R.id.ll_sub_jia:
                if (isInvalidNumber(priceEdit.getText().toString().trim())) {
                    showToast("请输入购买数量！");
                    return;
                }

                priceValue = Double.parseDouble(priceEdit.getText().toString().trim());
                // No upper bound is applied when stepping the price up.
                priceValue = priceValue + priceStep;
                priceEdit.setText("" + priceFormat.format(priceValue));
                break;
            case R.id.tv_sub_ztdtjia:

                break;
            case R.id.btn_sub_mr:
                // The new layout checks, in order: code entered, quantity entered, quantity an
                // int, not above maxQty, above zero; each failure shows a toast and stops.
                if (isNewLayout) {
                    if (TextUtils.isEmpty(contractEdit.getText().toString().trim())) {
                        showToast("请输入正确的券商代码！");
                        return;
                    }
                    if (TextUtils.isEmpty(numEdit.getText().toString().trim())) {
                        showToast("请输入委托数量！");
                        return;
                    }
                    // parseInt rejects decimals such as "1.5" and values past int range, which get
                    // the toast below.
                    try {
                        Integer.parseInt(numEdit.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        showToast("超出可输入数量");
                        return;
                    }

                    if (appSession.isPurchase) {
                        if (Integer.parseInt(numEdit.getText().toString().trim()) > maxQty) {
                            showToast("最大可买超出范围");
                            return;
                        }
                    } else {
                        if (Integer.parseInt(numEdit.getText().toString().trim()) > maxQty) {
                            showToast("最大可卖超出范围");
                            return;
                        }
                    }
                    if (Integer.parseInt(numEdit.getText().toString().trim()) <= 0) {
                        showToast("委托数量不能小于0");
                        return;
                    }

                } else {
                    if (TextUtils.isEmpty(volumeEdit.getText().toString().trim())) {
                        showToast("请输入委托数量！");
                        return;
                    }
                    try {
                        Integer.parseInt(volumeEdit.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        showToast("超出可输入数量");
                        return;
                    }
                    if (isInvalidNumber(volumeEdit.getText().toString().trim())) {
                        showToast("委托数量格式有误");
                        return;
                    }

                    if (appSession.isPurchase) {
                        if (Integer.parseInt(volumeEdit.getText().toString().trim()) > maxQty) {
                            showToast("最大可买超出范围");
                            return;
                        }
                    } else {
                        if (Integer.parseInt(volumeEdit.getText().toString().trim()) > maxQty) {
                            showToast("最大可卖超出范围");
                            return;
                        }
                    }
                }

                // Both layouts need a main account for the current market before the confirm
                // dialog opens.
                if (TextUtils.isEmpty(appSession.gpAccountInfo.getMainAccount(market))) {
                    showToast("股东账号为空");
                    return;
                }
                showEntrustConfirm(appSession.isPurchase);
                break;
            case R.id.et_sub_price:
                hideKeyboard(volumeEdit);
                boolean showAll = false;

                // Market 1 opens the popup with all entries; other markets with fewer.
                if (market == 1) {
                    showAll = true;
                }
                priceText.setSelected(true);
                pricePopup = new PricePopup(getActivity(), showAll);
                pricePopup.setCode("" + contractEdit.getText().toString());
                pricePopup.setPriceCallback(pricePickListener);
                pricePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        priceText.setSelected(false);
                    }
                });
                pricePopup.show(rootView.findViewById(R.id.ll_subject_main));
                break;
            // Steps down by 100 but never from 100 or below: 300 becomes 200, 150 becomes 50, 100
            // stays.
            case R.id.btn_sub_delete://减
                if (isInvalidNumber(numEdit.getText().toString().trim())) {
                    showToast("请输入购买数量！");
                    return;
                }
                try {
                    Integer.parseInt(numEdit.getText().toString().trim());
                } catch (NumberFormatException e) {
                    showToast("超出可输入数量");
                    return;
                }
                int markCountTemp = Integer.parseInt(numEdit.getText().toString().trim());
                if (markCountTemp <= 100) {
                    return;
                }
                markCountTemp -= 100;
                numEdit.setText("" + markCountTemp);
                break;
            case R.id.btn_sub_add://加
                // Invalid or empty text starts the count at 100; otherwise 100 is added, so 200
                // becomes 300.
                if (isInvalidNumber(numEdit.getText().toString().trim())) {
                    numEdit.setText("100");
                    return;
                }
                try {
                    Integer.parseInt(numEdit.getText().toString().trim());
                } catch (NumberFormatException e) {
                    showToast("超出可输入数量");
                    return;
                }
                int markCountTemp2 = Integer.parseInt(numEdit.getText().toString().trim());
                markCountTemp2 += 100;
                numEdit.setText("" + markCountTemp2);
                break;
            case R.id.tv_sub_zt://涨停

                // Sets the price to the limit-up price at the current precision; with no quote yet
                // the tap does nothing.
                if (currentStock != null) {
                    priceEdit.setText(priceFormat.format(NumberFormatter.toPrice(currentStock.upprice,
                            currentStock.priceTimes, currentStock.priceTimes)));
                }
                break;
            case R.id.tv_sub_dt://跌停
                if (currentStock != null) {
                    priceEdit.setText(priceFormat.format(NumberFormatter.toPrice(currentStock.downprice,
                            currentStock.priceTimes, currentStock.priceTimes)));
                }
                break;
        }
    }

    /**
     * isMarket is put back to true for whichever page reads it next.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        appSession.isMarket = true;
    }

    /**
     * The preset entry price is dropped, so it no longer overrides quote prices after the page
     * comes back.
     */
    @Override
    public void onPause() {
        super.onPause();
        appSession.dishPrice = "";
    }

    /**
     * In SubMainActivity the refresh runs only when its currentIndex is 4 and a trade login
     * exists; OrderActivity always refreshes and leaves the login check to refreshQueryFragment.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof SubMainActivity) {
            if (((SubMainActivity) getActivity()).currentIndex == 4 && appSession.isGpLogin) {
                forceRefresh = true;
                priceFixed = false;
                refreshQueryFragment(stockCode, market);
            }
        } else if (getActivity() instanceof OrderActivity) {
            forceRefresh = true;
            priceFixed = false;
            refreshQueryFragment(stockCode, market);
        }
    }

    /**
     * Before attach getActivity() is null and nothing happens; once visible with a trade login,
     * the page refreshes and resets the price type.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (getActivity() == null) {
                return;
            }
            if (appSession.isGpLogin) {
                forceRefresh = true;
                priceFixed = false;
                refreshQueryFragment(stockCode, market);
            }
        }
    }

    /**
     * Calls the host's refreshTitleBar or showCurrentStock after a quote so it redraws its own
     * contract display.
     */
    public void refreshParent() {
        if (getActivity() instanceof SubMainActivity) {
            ((SubMainActivity) getActivity()).refreshTitleBar();
        } else if (getActivity() instanceof OrderActivity) {
            ((OrderActivity) getActivity()).showCurrentStock();
        }

    }

    /**
     * hideLoading runs for every message. what 100 carries replies split by arg1, what 101 quote
     * updates gated by enableUpdate, and what 102 a message whose arg1 2 places orderBean at once.
     */
    @Override
    public void handleMessage(Message msg) {
        hideLoading();
        switch (msg.what) {
            case 100:
                Logger.logDebug(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
                // arg1 10 carries either a position packet or a quote, and the branch is chosen by
                // the object's type.
                if (msg.arg1 == 10) {
                    if (msg.obj instanceof HqPacket && positionFragment != null) {
                        HqPacket hqResponse = (HqPacket) msg.obj;
                        if (getActivity() == null) {
                            return;
                        }
                        // Each row becomes a StockPosition: fields 1, 7, 8 and 23 are fixed ids
                        // and the rest come from columnIndexes[0] to columnIndexes[7].
                        List<StockPosition> datas = null;
                        if (hqResponse != null) {
                            int countPosition = hqResponse.getRowCount();
                            datas = new ArrayList<StockPosition>();
                            for (int i = 0; i < countPosition; i++) {
                                StockPosition stockpo = new StockPosition();
                                hqResponse.moveToRow(i);
                                stockpo.Account = hqResponse.getString(1);
                                stockpo.Name = hqResponse.getString(columnIndexes[0]);
                                stockpo.HaveNum = hqResponse.getInt(columnIndexes[4]);
                                stockpo.Zxj = hqResponse.getString(columnIndexes[7]);
                                stockpo.Ccjj = hqResponse.getString(23);
                                stockpo.Scdm = hqResponse.getInt(7);
                                stockpo.Zqdm = hqResponse.getString(8);
                                stockpo.cjsz = hqResponse.getString(columnIndexes[1]);
                                stockpo.totalloss = hqResponse.getString(columnIndexes[2]);
                                stockpo.totallbl = hqResponse.getString(columnIndexes[3]);
                                stockpo.Cbj = hqResponse.getString(columnIndexes[6]);
                                stockpo.Kyye = hqResponse.getInt(columnIndexes[5]);
                                datas.add(stockpo);
                            }
                            // The list is kept on appSession.lstStock, which the child list is
                            // then given.
                            appSession.lstStock = datas;
                        }
                        // A null packet keeps the previous appSession.lstStock.
                        positionFragment.setPositionList(appSession.lstStock);

                    } else if (msg.obj instanceof StockInfo) {
                        // Only quotes tagged with this page's subPageId are taken and applied.
                        if (((StockInfo) msg.obj).pageId == subPageId) {
                            currentStock = (StockInfo) msg.obj;
                            byte type = currentStock.zqlb;
                            if (getActivity() == null) {
                                return;
                            }
                            if (currentStock != null) {
                                updateBuySellList(currentStock);
                            }
                            // A quote without code or name updates only the book; the contract
                            // text, price and saved state stay as they were.
                            if (TextUtils.isEmpty(currentStock.zqdm)
                                    || TextUtils.isEmpty(currentStock.zqmc_qq)) {
                                return;
                            }
                            contractEdit.setText(
                                    currentStock.zqdm + " " + currentStock.zqmc_qq);
                            stockCode = currentStock.zqdm;
                            stockName = currentStock.zqmc_qq;

                            if (TextUtils.isEmpty("" + currentStock.market)) {
                                if (contractEdit.getText().toString().contains("000")) {
                                    market = 2;
                                } else {
                                    market = 1;
                                }
                            } else {
                                market = currentStock.market;
                            }

                            updateStockPrice(currentStock);

                            // The default label depends on the market: 1 gets "五档即成剩撤", any other
                            // market "对方最优价格".
                            if (!priceFixed) {
                                if (market == 1) {
                                    priceText.setText("五档即成剩撤");

                                } else {
                                    priceText.setText("对方最优价格");
                                }
                            }
                            // The maximum quantity is asked 500 ms after the quote is applied,
                            // from a new Handler.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    requestQuote();
                                }
                            }, 500);
                            // Saves the contract as JSON under "hyinfo" so initData can restore it
                            // on the next open.
                            ZxStockInfo zxinfo = new ZxStockInfo();
                            zxinfo.name = currentStock.zqmc_qq;
                            zxinfo.market = currentStock.market;
                            zxinfo.zqdm = currentStock.zqdm;
                            zxinfo.zqlb = currentStock.zqlb;
                            PreferenceHelper.getInstance(context).putString("hyinfo", new Gson().toJson(zxinfo));

                            // Ticks the host's right menu when the quoted code matches a zqdm in
                            // appSession.mZxStockInfos, and unticks it otherwise.
                            boolean isZx = false;
                            for (ZxStockInfo zxInfo : appSession.mZxStockInfos) {
                                if (TextUtils.equals(zxInfo.zqdm, currentStock.zqdm)) {
                                    isZx = true;
                                    break;
                                }
                            }
                            if (getActivity() instanceof SubMainActivity) {
                                SubMainActivity activity = (SubMainActivity) getActivity();
                                if (activity != null) {
                                    RightMenuFragment menu = activity.rightMenuFragment;
                                    if (menu != null) {
                                        menu.setZxChecked(isZx);
                                    }
                                }
                            } else if (getActivity() instanceof OrderActivity) {
                                OrderActivity activity = (OrderActivity) getActivity();
                                if (activity != null) {
                                    RightMenuFragment menu = activity.rightMenuFragment;
                                    if (menu != null) {
                                        menu.setZxChecked(isZx);
                                    }
                                }
                            }
                        }
                        // Runs for every StockInfo under arg1 10, including quotes tagged for
                        // other pages.
                        refreshParent();
                    }
                } else if (msg.arg1 == 11) {
                    if (msg.obj instanceof StockListData) {
                        StockListData stockListData = (StockListData) msg.obj;
                        // Only the first entry is used, and an empty list does nothing.
                        if (stockListData.mStockInfos.size() > 0) {
                            String hydm = stockListData.mStockInfos.get(0).zqdm;
                            byte marketCode = stockListData.mStockInfos.get(0).market;
                            if (marketType == 52) {
                                requestMaxQty(hydm, marketCode);
                            } else {
                                refreshQueryFragment(hydm, marketCode);
                            }
                        }
                    }
                } else if (msg.arg1 == 26 && msg.obj instanceof MustNumBean) {
                    MustNumBean mustNumBean = (MustNumBean) msg.obj;
                    hideLoading();
                    // A num that is not an int throws NumberFormatException here, before any hint
                    // is set.
                    maxQty = Integer.parseInt(mustNumBean.num);
                    if (getActivity() == null) {
                        return;
                    }

                    // volumeEdit gets the "最大可买" or "最大可卖" hint in both layouts; numEdit gets a
                    // shorter one only in the new layout.
                    if (appSession.isPurchase) {
                        volumeEdit.setHint("最大可买:" + maxQty);
                    } else {
                        volumeEdit.setHint("最大可卖:" + maxQty);
                    }
                    if (isNewLayout)
                        if (appSession.isPurchase) {
                            numEdit.setHint("可买:" + maxQty);
                        } else {
                            numEdit.setHint("可卖:" + maxQty);
                        }
                    // what 101 quote updates are applied again from here on.
                    enableUpdate = true;
                } else if (msg.arg1 == 19) {
                    if (msg.obj instanceof HqPacket) {
                        HqPacket response = (HqPacket) msg.obj;
                        // Reads row 0: code from field 8, market from field 7 and notice text from
                        // field 19, then refreshes for that code.
                        response.moveToRow(0);
                        String code = response.getString(8);
                        byte market = (byte) (response.getInt(7));
                        int count = response.getInt(20);
                        String noticeContent = response.getString(19);
                        if (!TextUtils.isEmpty(noticeContent)) {
                            showNotice(noticeContent);
                        }
                        refreshQueryFragment(code, market);
                    }
                } else if (msg.arg1 == 27) {//撤单
                    // The quantity is cleared, the maximum asked again after 500 ms, field 19
                    // shown as a toast and the current tab's list rebuilt.
                    numEdit.setText("");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            requestQuote();
                        }
                    }, 500);
                    if (getActivity() == null) {
                        return;
                    }
                    if (msg.obj instanceof HqPacket) {
                        HqPacket response = (HqPacket) msg.obj;
                        String content = response.getString(19);
                        response.getString(10);
                        Toast.makeText(context, content, Toast.LENGTH_LONG).show();
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        ft.replace(R.id.fl_query, createChildFragment(currentTab));
                        ft.commit();
                    }
                } else if (msg.arg1 == 7 || msg.arg1 == 5 || msg.arg1 == 3) {
                    if (msg.obj instanceof HqPacket && positionFragment != null) {
                        positionFragment.updateData((HqPacket) msg.obj);
                    }
                } else if (msg.arg1 == 36 && msg.obj instanceof QueryResponse) {
                    Logger.logDebug(TAG, "handlerRecvMsg: 取试题信息成功");
                    QueryResponse mResponse = (QueryResponse) msg.obj;
                    // The list is rebuilt from scratch: field 682 is the number and 685 the text,
                    // titled "3、text" for question 3; then sendRiskQuestions is sent with
                    // protocolIndex.
                    riskQuestions.clear();
                    int count = mResponse.getRowCount();
                    for (int i = 0; i < count; i++) {
                        mResponse.moveToRow(i);
                        int questNo = mResponse.getInt(682);
                        String question = mResponse.getString(685);
                        RiskCheckData data = new RiskCheckData();
                        data.questNo = questNo;
                        data.title = questNo + "、" + question;
                        riskQuestions.add(data);
                    }
                    sendRiskQuestions(protocolIndex);
                } else if (msg.arg1 == 37 && msg.obj instanceof QueryResponse) {
                    Logger.logDebug(TAG, "handlerRecvMsg: 取取答案信息成功");
                    QueryResponse mResponse = (QueryResponse) msg.obj;
                    int count = mResponse.getRowCount();
                    for (int i = 0; i < count; i++) {
                        mResponse.moveToRow(i);
                        // Rows 0 to 3 fill question 0, rows 4 to 7 question 1, and so on; more
                        // than four rows per question throws IndexOutOfBoundsException.
                        String answer = mResponse.getString(687);
                        // 每道题4个选项
                        riskQuestions.get(i / 4).chooseItem.add(answer);
                    }
                    sendRiskAnswers(protocolIndex);
                } else if (msg.arg1 == 39 && msg.obj instanceof QueryResponse) {
                    Logger.logDebug(TAG, "handlerRecvMsg: 取试卷信息成功");
                    QueryResponse mResponse = (QueryResponse) msg.obj;
                    // Field 693 is the paper title; the activity gets it with protocolIndex,
                    // from_where 2 and the question list built above.
                    String title = mResponse.getString(693);
                    try {
                        Intent it = new Intent(getActivity(), RiskCheckActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("paper_title", title);
                        bundle.putString("protical_index", protocolIndex);
                        bundle.putInt("from_where", 2);
                        bundle.putSerializable("paper_item", (Serializable) riskQuestions);
                        it.putExtras(bundle);
                        getActivity().startActivity(it);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (msg.arg1 == 0) {//委托
                    // Field 193 supplies the order number shown in the toast.
                    numEdit.setText("");
                    QueryResponse response = (QueryResponse) msg.obj;
                    String orderNo = response.getString(193);
                    Toast.makeText(getActivity(), "委托成功,委托编号:" + orderNo, Toast.LENGTH_SHORT).show();
                } else if (msg.arg1 == 2) {
                    // Pre-check reply. With no tip text the order is committed at once. With a tip
                    // and no pop flag, an OK dialog commits on confirm. With no customer tip, pop
                    // flag "1" gives a dialog that only closes (with notice flag "1", the risk level
                    // short: the offer of the risk test); any other flag gives the committing one.
                    // Pop flag "1" with a customer tip shows a closing dialog.
                    // Every other case goes to showOrderResultDialog.
                    if (msg.obj instanceof QueryResponse) {
                        QueryResponse response = (QueryResponse) msg.obj;
                        // Pop flag 433, notice flag 1854, customer tip 1855, tip text 559, process
                        // flag 1856, url 1857 and step 1862 feed the dialog choice below.
                        String shouldPopTip = response.getString(433);
                        String noticeFlag = response.getString(1854);
                        String customerTip = response.getString(1855);
                        String tipContent = response.getString(559);
                        String procFlag = response.getString(1856);
                        String srvUrl = response.getString(1857);
                        String procStep = response.getString(1862);
                        if (TextUtils.isEmpty(tipContent)) {
                            if (orderBean != null)
                                appSession.mTradegpNet.placeOrder(orderBean, 0, priceType);
                        } else {
                            if (TextUtils.isEmpty(shouldPopTip)) {
                                showOkRetryDialog(tipContent);
                                return;
                            }
                            if (TextUtils.isEmpty(customerTip)) {
                                if ("1".equals(shouldPopTip) && "1".equals(noticeFlag)) {
                                    // procStep is passed on and becomes protocolIndex if the user
                                    // accepts the test.
                                    showRiskTestDialog(tipContent, procStep);
                                } else if ("1".equals(shouldPopTip)) {
                                    showOkDialog(tipContent);
                                } else {
                                    showOkRetryDialog(tipContent);
                                }
                                return;
                            }
                            if ("1".equals(shouldPopTip)) {
                                showInfoDialog(tipContent, customerTip);
                                return;
                            }
                            showOrderResultDialog(noticeFlag, tipContent, customerTip, procFlag, srvUrl, procStep);

                        }
                    }
                }
                break;
            case 101:
                // Updates are dropped between a contract reset and its maximum quantity reply.
                if (!enableUpdate) {
                    return;
                }
                if (msg.arg1 == 10) {
                    // Only quotes tagged with this page's pageId redraw the book; the price and
                    // contract fields are left alone.
                    if (msg.obj instanceof StockInfo && ((StockInfo) msg.obj).pageId == subPageId) {
                        currentStock = (StockInfo) msg.obj;
                        updateBuySellList(currentStock);
                    }
                }
                break;
            case 102:
                // Under what 102, arg1 2 places orderBean with no dialog; every what 102 message
                // clears the quantity.
                numEdit.setText("");
                if (msg.arg1 == 2) {
                    if (orderBean != null)
                        appSession.mTradegpNet.placeOrder(orderBean, 0, priceType);
                }

                break;

            default:
                break;
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BusEvent busEvent) {
        // The event is rebuilt as a Message: what from getWhat, arg1 from getArg1, arg2 the flag.
        // Type 0 passes only with flag 145 and type 1 only with flag 146; all others are dropped,
        // and so are trade replies the net has given to this page's handler already.
        int type = busEvent.getType();
        int target = busEvent.getWhat();
        int messageWhat = busEvent.getArg1();
        Object object = busEvent.getData();

        Message msg = new Message();
        msg.arg1 = messageWhat;
        msg.arg2 = busEvent.getArg2();
        msg.obj = object;
        msg.what = target;
        Logger.logInfo(TAG, "onEvent--->type:" + type + "--->[" + target + "," + messageWhat + "]");
        switch (type) {
            case 0:
                // Type 0 reaches handleMessage only with arg2 145.
                if (busEvent.getArg2() == 145) {
                    handleMessage(msg);
                }
                break;
            case 1:
                // A null trade net also lets type 1 events with arg2 146 through.
                if (busEvent.getArg2() == 146 && (appSession.mTradegpNet == null
                        || appSession.mTradegpNet.getHandler() != handler)) {
                    handleMessage(msg);
                }
                break;
        }
    }

    /**
     * A type 3 event with the string "DisconnectGPSucceed" refreshes the page when a trade login
     * exists and the page is shown and user-visible; the price type is reset as well.
     */
    @Override
    public void onEvent(AppEvent event) {
        super.onEvent(event);

        if (event.getType() == 3) {
            Object object = event.getData();
            if (object instanceof String) {
                String msg = (String) object;
                if (TextUtils.equals("DisconnectGPSucceed", msg)
                        && appSession.isGpLogin && !isHidden()
                        && userVisible) {
                    forceRefresh = true;
                    priceFixed = false;
                    refreshQueryFragment(stockCode, market);
                }
            }

        }
    }


    /**
     * When shown with a trade login the page gets a fresh quote for the current code but does not
     * rebuild the child list; without a login the trade login screen opens.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.logInfo(TAG, "onHiddenChanged");
        if (!hidden) {
            if (appSession.isGpLogin) {
                requestStockQuote(stockCode, market);
            } else {
                startActivity(new Intent(getActivity(), LoginForGPActivity.class));
            }
        }
    }

    /**
     * true highlights buy and labels submit "买入"; false highlights sell and labels it "卖出", and
     * that label is sent as MMLB to the tab 1 list.
     */
    private void updateTradeButtons(boolean bool) {
        if (bool) {
            btnBuyTab.setBackgroundColor(getResources().getColor(R.color.ql_page_theme_color));
            btnSellTab.setBackgroundColor(getResources().getColor(R.color.sub_btn_bg));
            btnBuyTab.setTextColor(getResources().getColor(
                    R.color.sub_text_white));
            btnSellTab.setTextColor(getResources().getColor(
                    R.color.ql_page_theme_color));
            btnSubmit.setText("买入");
            btnSubmit.setBackgroundColor(getResources().getColor(
                    R.color.btn_backgroud_buy_color));
        } else {
            btnBuyTab.setBackgroundColor(getResources().getColor(R.color.sub_btn_bg));
            btnSellTab.setBackgroundColor(
                    getResources().getColor(R.color.ql_page_theme_color));
            btnBuyTab.setTextColor(getResources().getColor(
                    R.color.ql_page_theme_color));
            btnSellTab.setTextColor(getResources().getColor(
                    R.color.sub_text_white));
            btnSubmit.setText("卖出");
            btnSubmit.setBackgroundColor(getResources().getColor(
                    R.color.btn_backgroud_sell_color));
        }
    }

    /**
     * 请求合约
     *
     * @param stockCode
     * @param market
     */
    public void requestStockQuote(String stockCode, byte market) {
        // The quote net is pointed at this page and subPageId is tagged on the request, so
        // handleMessage can pick out its reply.
        appSession.mHqNet.setHandler(handler);
        HqRequests.requestStockInfo(appSession.mHqNet, market, stockCode,
                subPageId);
    }

    /**
     * Only closes; no order is placed from this dialog.
     */
    private void showOkDialog(String content) {
        Bundle bundle = new Bundle();
        bundle.putString("dialog_content", content);
        bundle.putString("dialog_button", getString(R.string.ql_ok));
        final MessageDialog dialog = MessageDialog.newInstance(bundle);
        dialog.setOnConfirmListener(new MessageDialog.OnConfirmListener() {
            @Override
            public void onConfirm(MessageDialog.DialogResult result) {
                dialog.dismiss();
            }
        });
        dialog.show(getFragmentManager(), "retInfo");
    }

    /**
     * 风险承受能力不足、不能买入：确定后做风险测评（试题 36，再到选项 37、试卷 39 与 RiskCheckActivity）
     */
    private void showRiskTestDialog(String content, final String index) {
        // Shown on the activity's platform fragment manager, unlike the other dialogs here.
        final RiskTestDialog dialog = RiskTestDialog.newInstance(content);
        dialog.setListener(new RiskTestDialog.RiskTestCallback() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onConfirm() {
                dialog.dismiss();
                // Accepting stores index as protocolIndex and starts the question chain through
                // queryQuestions; cancel only closes.
                protocolIndex = index;
                appSession.mTradegpNet.setHandler(handler);
                SdxInfo info = new SdxInfo();
                info.zjzh = appSession.gpAccountInfo.mBasicInfo.ZJZH;
                info.tradePwd = appSession.gpAccountInfo.mBasicInfo.PassWord;
                info.ProtocalIndex = protocolIndex;
                appSession.mTradegpNet.queryQuestions(info);
            }
        });
        dialog.show(getActivity().getFragmentManager(), "riskTest");
    }

    /**
     * Confirming places the pre-checked orderBean with the current priceType.
     */
    private void showOkRetryDialog(String content) {
        Bundle bundle = new Bundle();
        bundle.putString("dialog_content", content);
        bundle.putString("dialog_button", getString(R.string.ql_ok));
        final MessageDialog dialog = MessageDialog.newInstance(bundle);
        dialog.setOnConfirmListener(new MessageDialog.OnConfirmListener() {
            @Override
            public void onConfirm(MessageDialog.DialogResult result) {
                dialog.dismiss();
                // orderBean is the one submitOrder built for the pre-check this dialog answers.
                if (orderBean != null)
                    appSession.mTradegpNet.placeOrder(orderBean, 0, priceType);
            }
        });
        dialog.show(getFragmentManager(), "retInfo");
    }

    /**
     * The button shows customerTip and only closes the dialog.
     */
    private void showInfoDialog(String content, String result) {
        Bundle bundle = new Bundle();
        bundle.putString("dialog_content", content);
        bundle.putString("dialog_button", result);
        final MessageDialog dialog = MessageDialog.newInstance(bundle);
        dialog.setOnConfirmListener(new MessageDialog.OnConfirmListener() {
            @Override
            public void onConfirm(MessageDialog.DialogResult result) {
                dialog.dismiss();
            }
        });
        dialog.show(getFragmentManager(), "retInfo");
    }

    /**
     * 风险提示完毕之后的处理
     */
    private void showOrderResultDialog(String takeRisk, String content, String result, String procFlag,
                                       String srvUrl, String procStep) {
        // Reached when the tip, pop flag and customer tip are all present and the pop flag is not
        // "1". Button key "0" stops; procFlag "1" with a non-empty srvUrl hands over to
        // showRiskDialog; otherwise takeRisk "1" sends the key through sendRiskSign before the
        // order is placed.
        Bundle bundle = new Bundle();
        bundle.putString("dialog_content", content);
        bundle.putString("dialog_button", result);
        final MessageDialog dialog = MessageDialog.newInstance(bundle);
        dialog.setOnConfirmListener(new MessageDialog.OnConfirmListener() {
            @Override
            public void onConfirm(MessageDialog.DialogResult result) {
                dialog.dismiss();
                if ("0".equals(result.buttonKey)) {
                    return;
                }
                boolean showRisk = false;
                // With procFlag "1" but an empty srvUrl the order is placed here, as in the other
                // case.
                if ("1".equals(procFlag)) {
                    if (!TextUtils.isEmpty(srvUrl)) {
                        showRisk = true;
                        showRiskDialog(takeRisk, procStep);
                    }
                }
                if (!showRisk) {
                    if ("1".equals(takeRisk)) {
                        sendRiskSign(result.buttonKey);
                    }
                    if (orderBean != null)
                        appSession.mTradegpNet.placeOrder(orderBean, 0, priceType);
                }

            }
        });
        dialog.show(getFragmentManager(), "retInfo");
    }


    /**
     * 风险评估提示框
     */
    private void showRiskDialog(final String signFlag, String riskLeval) {

        // Loads the admission text and puts riskLeval in place of its "风险等级" phrase; a missing or
        // empty file gives empty content.
        String msg = AssetFileReader.readText(getActivity(), "RiskInvestorAdmit.txt");
        if (!TextUtils.isEmpty(msg)) {
            msg = msg.replace("风险等级", riskLeval);
        } else {
            msg = "";
        }
        Bundle bundle = new Bundle();
        bundle.putString("dialog_content", msg);
        // Key "0" signs and key "1" declines; onConfirm below acts on these keys.
        bundle.putString("dialog_button", "0,签署|1,不签署");
        final MessageDialog dialog = MessageDialog.newInstance(bundle);
        dialog.setOnConfirmListener(new MessageDialog.OnConfirmListener() {
            @Override
            public void onConfirm(MessageDialog.DialogResult result) {
                String leftOrRight = result.buttonKey;
                // Signing sends "0" as the mutual value when signFlag is "1", then places the
                // order; declining places nothing.
                if ("0".equals(leftOrRight)) {
                    if ("1".equals(signFlag)) {
                        sendRiskSign(result.buttonKey);
                    }
                    if (orderBean != null)
                        appSession.mTradegpNet.placeOrder(orderBean, 0, priceType);
                } else if ("1".equals(leftOrRight)) {

                }

            }
        });
        dialog.show(getFragmentManager(), "sign");
    }

    /**
     * 签字确认
     */
    private void sendRiskSign(String result) {
        // Each risk request points the trade net at this page first, so the reply comes to
        // handleMessage.
        appSession.mTradegpNet.setHandler(handler);
        SdxInfo info = new SdxInfo();
        info.zjzh = appSession.gpAccountInfo.mBasicInfo.ZJZH;
        info.tradePwd = appSession.gpAccountInfo.mBasicInfo.PassWord;
        info.mutualValue = result;
        appSession.mTradegpNet.sendMutualValue(info);
    }

    /**
     * 请求试题
     */
    private void sendRiskQuestions(String protocolIndex) {
        appSession.mTradegpNet.setHandler(handler);
        SdxInfo info = new SdxInfo();
        info.zjzh = appSession.gpAccountInfo.mBasicInfo.ZJZH;
        info.tradePwd = appSession.gpAccountInfo.mBasicInfo.PassWord;
        info.ProtocalIndex = protocolIndex;
        appSession.mTradegpNet.queryRiskQuestions(info);
    }

    /**
     * 请求答案
     */
    private void sendRiskAnswers(String protocolIndex) {
        appSession.mTradegpNet.setHandler(handler);
        SdxInfo info = new SdxInfo();
        info.zjzh = appSession.gpAccountInfo.mBasicInfo.ZJZH;
        info.tradePwd = appSession.gpAccountInfo.mBasicInfo.PassWord;
        info.ProtocalIndex = protocolIndex;
        appSession.mTradegpNet.queryRiskAnswers(info);
    }

    /**
     * 更新买卖五档列表
     */
    private void updateBuySellList(final StockInfo info) {

        // Builds the eleven-row book: sells five down to one (array indexes 4 to 0), a blank
        // separator, then buys one to five, with prices coloured against yesterday. Each price and
        // volume array needs five entries, and an empty code clears the page instead.
        if (getActivity() == null)
            return;
        int[] buyPrice = info.buyprice;
        long[] buyNum = info.buyvolume;
        int[] sellPrice = info.sellprice;
        long[] sellNum = info.sellvolume;
        if (StringUtils.isEmpty(info.zqdm)) {
            clearInput();
            return;
        }
        // The row order fixes the positions the click listener indexes into.
        final List<SingleBuySellInfo> list = new ArrayList();
        list.add(new SingleBuySellInfo("卖五", StringSplitUtils.formatPrice(context, info.sellprice[4],
                info.yesterday, info.priceTimes, info.priceTimes),
                NumberFormatUtils.formatVolume(info.sellvolume[4], info.VOLUNIT.shortValue()), null, null));
        list.add(new SingleBuySellInfo("卖四", StringSplitUtils.formatPrice(context, info.sellprice[3],
                info.yesterday, info.priceTimes, info.priceTimes),
                NumberFormatUtils.formatVolume(info.sellvolume[3], info.VOLUNIT.shortValue()), null, null));
        list.add(new SingleBuySellInfo("卖三", StringSplitUtils.formatPrice(context, info.sellprice[2],
                info.yesterday, info.priceTimes, info.priceTimes),
                NumberFormatUtils.formatVolume(info.sellvolume[2], info.VOLUNIT.shortValue()), null, null));
        list.add(new SingleBuySellInfo("卖二", StringSplitUtils.formatPrice(context, info.sellprice[1],
                info.yesterday, info.priceTimes, info.priceTimes),
                NumberFormatUtils.formatVolume(info.sellvolume[1], info.VOLUNIT.shortValue()), null, null));
        list.add(new SingleBuySellInfo("卖一", StringSplitUtils.formatPrice(context, info.sellprice[0],
                info.yesterday, info.priceTimes, info.priceTimes),
                NumberFormatUtils.formatVolume(info.sellvolume[0], info.VOLUNIT.shortValue()), null, null));
        list.add(new SingleBuySellInfo("", null, "", "", null));
        list.add(new SingleBuySellInfo("买一", StringSplitUtils.formatPrice(context, info.buyprice[0],
                info.yesterday, info.priceTimes, info.priceTimes),
                NumberFormatUtils.formatVolume(info.buyvolume[0], info.VOLUNIT.shortValue()), null, null));
        list.add(new SingleBuySellInfo("买二", StringSplitUtils.formatPrice(context, info.buyprice[1],
                info.yesterday, info.priceTimes, info.priceTimes),
                NumberFormatUtils.formatVolume(info.buyvolume[1], info.VOLUNIT.shortValue()), null, null));
        list.add(new SingleBuySellInfo("买三", StringSplitUtils.formatPrice(context, info.buyprice[2],
                info.yesterday, info.priceTimes, info.priceTimes),
                NumberFormatUtils.formatVolume(info.buyvolume[2], info.VOLUNIT.shortValue()), null, null));
        list.add(new SingleBuySellInfo("买四", StringSplitUtils.formatPrice(context, info.buyprice[3],
                info.yesterday, info.priceTimes, info.priceTimes),
                NumberFormatUtils.formatVolume(info.buyvolume[3], info.VOLUNIT.shortValue()), null, null));
        list.add(new SingleBuySellInfo("买五", StringSplitUtils.formatPrice(context, info.buyprice[4],
                info.yesterday, info.priceTimes, info.priceTimes),
                NumberFormatUtils.formatVolume(info.buyvolume[4], info.VOLUNIT.shortValue()), null, null))
        ;

        // The separator has no value, so its price text is blank with colour 0.
        BaseListAdapter listAdapter = new BaseListAdapter<SingleBuySellInfo>(context, R.layout.ql_item_subject_lst, list) {
            @Override
            public void convert(ViewHolder helper, SingleBuySellInfo item) {
                helper.setText(R.id.tv_item_sub_sell, item.key);
                TextView vv = (TextView) helper.getView(R.id.tv_item_sub_num);
                vv.setText(item.value == null ? "" : item.value.stockItem);
                if (item.value != null) {
                    vv.setTextColor(item.value.colorId);
                }
                View value = helper.getView(R.id.tv_value);
                if (value instanceof TextView) {
                    ((TextView) value).setTextColor(item.value == null ? 0 : item.value.colorId);
                }
                TextView pce = (TextView) helper.getView(R.id.tv_item_sub_dj);
                // A value2 of "0" shows "----" in white; any other non-empty value2 is shown in
                // blue, and an empty one is left untouched.
                if (item.value2.equals("0")) {
                    helper.setText(R.id.tv_item_sub_dj, "----");
                    pce.setTextColor(Color.WHITE);
                } else if (!TextUtils.isEmpty(item.value2)) {
                    helper.setText(R.id.tv_item_sub_dj, item.value2);
                    pce.setTextColor(context.getResources().getColor(R.color.text_blue_1));
                }
            }
        };

        lstBuy.setAdapter(listAdapter);
        // Tapping a row copies its price into priceEdit and asks the maximum again; the separator
        // and "- - - -" rows are skipped.
        lstBuy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (list.get(position).value == null)
                    return;
                if (list.get(position).value.stockItem.equals("- - - -"))
                    return;
                // The row's price text must parse as a double, and it is reformatted to the
                // current precision.
                priceEdit.setText(priceFormat.format(Double.parseDouble(list.get(position).value.stockItem)));
                priceValue = Double.parseDouble(list.get(position).value.stockItem);
                requestQuote();
            }
        });
    }

    /**
     * Does nothing while detached, without a trade login or while hidden. With a code it shows
     * loading and requests the quote, and with forceRefresh it also rebuilds the current tab's
     * list, so an empty code only rebuilds the list.
     */
    public void refreshQueryFragment(String stockCode, byte market) {
        if (getActivity() == null)
            return;
        if (appSession.isGpLogin && !isHidden()) {
            if (!TextUtils.isEmpty(stockCode)) {
                showLoading("请求数据,请稍后...");
                requestStockQuote(stockCode, market);
            }
            if (forceRefresh) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.fl_query, createChildFragment(currentTab));
                ft.commit();
            }
        }
    }

    /**
     * Tab to sub_child_type: 0 gives 100, 1 gives 7, 2 gives 5, 3 gives 3. The tab shown is kept in
     * positionFragment, which handleMessage feeds. Tab 1 sends the submit button label as MMLB.
     */
    private BaseFragment createChildFragment(int key) {
        Bundle bundle = new Bundle();
        switch (key) {
            case 0:
                // Tab 0 passes the contract name only; tab 1 also passes the code and the side
                // label.
                bundle.putInt("sub_child_type", 100);
                bundle.putString("hyname", stockName);
                positionFragment = PositionFragment.newInstance(this, bundle, market);
                return positionFragment;
            case 1:
                bundle.putInt("sub_child_type", 7);
                bundle.putString("HYDM", stockCode);
                bundle.putString("hyname", stockName);
                bundle.putString("MMLB", "" + btnSubmit.getText().toString().trim());
                return positionFragment = PositionFragment.newInstance(this, bundle, market);
            case 2:
                bundle.putInt("sub_child_type", 5);
                return positionFragment = PositionFragment.newInstance(this, bundle, market);
            case 3:
                bundle.putInt("sub_child_type", 3);
                return positionFragment = PositionFragment.newInstance(this, bundle, market);
            // Keys outside 0 to 3 get a position list without replacing positionFragment, so
            // packets keep going to the previous child.
            default:
                bundle.putInt("sub_child_type", 100);
                return PositionFragment.newInstance(this, bundle, market);
        }
    }

    /**
     * Used for code lookups when marketType is 52; it sends the account fields, code, market and
     * buy or sell flag to queryWarnInfo.
     */
    public void requestMaxQty(String code, int type) {
        appSession.mTradegpNet.setHandler(handler);
        WarnBean warnBean = new WarnBean();
        warnBean.zjzh = appSession.gpAccountInfo.mBasicInfo.ZJZH;
        warnBean.Pwd = appSession.gpAccountInfo.mBasicInfo.PassWord;
        warnBean.zqdm = code;
        warnBean.market = type;
        warnBean.mmlb = appSession.isPurchase ? 1 : 2;
        appSession.mTradegpNet.queryWarnInfo(warnBean);
    }

    /**
     * Set when the confirm dialog picks another holder; submitOrder uses it and then clears it,
     * and cancel clears it too.
     */
    private boolean useSelectedHolder;
    /**
     * submitOrder is called from this confirm callback alone.
     */
    private EntrustConfirmDialog.OrderConfirmCallback confirmListener = new EntrustConfirmDialog.OrderConfirmCallback() {
        @Override
        public void onConfirm() {
            submitOrder();
        }
    };
    private AccountInfo.StockHolderInfo selectedHolder;

    /**
     * 出现下单确认对话框
     *
     * @param isPurchase
     */
    private void showEntrustConfirm(boolean isPurchase) {
        // Builds the summary lines and opens the confirm dialog; stockCode is first trimmed to the
        // first six characters of the contract text.
        final List<String> list = new ArrayList<String>();
        Bundle bundle = new Bundle();
        bundle.putString("order_name", "委托下单");
        list.add("资金账号：" + appSession.gpAccountInfo.mBasicInfo.ZJZH);
        // "600000 NAME" becomes "600000" here, which is the code submitOrder then sends.
        stockCode = contractEdit.getText().toString().trim();
        if (stockCode.length() > 6) {
            stockCode = stockCode.substring(0, 6);
        }
        Logger.logInfo(TAG, "合约代码 ：" + stockCode);
        list.add("标的代码：" + stockCode + "(" + stockName + ")");
        if (isPurchase) {
            list.add("买卖类型：买入");
        } else {
            list.add("买卖类型：卖出");
        }
        // Typed-price mode lists the price; label mode lists the price type label instead.
        if (appSession.isMarket) {
            list.add("委托价格：" + priceEdit.getText().toString().trim());
        } else {
            list.add("市价方式：" + priceText.getText().toString().trim());
        }
        if (isNewLayout) {
            list.add("委托数量：" + numEdit.getText().toString().trim());
        } else {
            list.add("委托数量：" + volumeEdit.getText().toString().trim());
        }

        list.add("如果股东账号有误,请选择正确的股东账号.");
        // The summary shows the main account; picking another holder updates the dialog through
        // setAccount.
        list.add("股东账号：" + appSession.gpAccountInfo.getMainAccount(market));
        bundle.putStringArrayList("order_content", (ArrayList<String>) list);
        bundle.putBoolean("gp", true);


        final EntrustConfirmDialog dialog = EntrustConfirmDialog.newInstance(bundle);
        dialog.setOrderConfirmCallback(confirmListener);
        dialog.setConfirmCallback(new EntrustConfirmDialog.ConfirmCallback() {

            @Override
            public void onAccountSelected(final AccountInfo.StockHolderInfo result) {
                // The picked holder is kept for submitOrder and its gdzh shown in the dialog.
                selectedHolder = result;
                useSelectedHolder = true;
                dialog.setAccount(result.gdzh);
            }

            @Override
            public void onCancel() {
                // Cancelling drops any picked holder so it cannot leak into a later order.
                selectedHolder = null;
                useSelectedHolder = false;
            }
        });
        dialog.show(getFragmentManager(), "entrustConfirmDialog");
    }
}
