/*
 * Displays six fund figures of the stock account on cards whose captions and reply field keys come
 * from the [tra_股票持仓资金] trade config section. onResume first draws whatever StockPosition JSON is
 * stored under "TradeStock_Stock", then, when logged in, sends a funds query. The matching
 * BusEvent reply is parsed by readFunds with the configured keys and stored back under that key. A
 * sticky EmptyHolder is then posted so that onEvent(EmptyHolder) redraws the cards from the store.
 * The parsed position sits in a static field, so all instances share the last one read.
 */
package app.subject;

import android.os.Message;
import android.widget.TextView;

import base.lib.core.util.text.StringUtils;

import com.google.gson.Gson;
import com.lczq.qqb.fz.R;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.BusEvent;
import com.sellalia.common.bean.StockBaseBean;
import com.sellalia.common.bean.StockPosition;
import com.sellalia.utils.Logger;
import com.sellalia.utils.PreferenceHelper;
import com.sellalia.utils.StringSplitUtils;
import com.sellalia.utils.TradeConfig;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.options.core.net.HqPacket;
import app.stockdata.EmptyHolder;
import net.dramenia.trade.TradeProtocol;

/**
 * Shows the account fund summary parsed from JSON cached in preferences under "TradeStock_Stock",
 * which its own funds query (onResume) refreshes.
 */
public class AccountFundFragment extends BaseFragment {

    private static final String TAG = AccountFundFragment.class.getSimpleName();

    private TextView rmbLabel;
    private TextView totalAssets;
    private TextView floatProfit;
    private TextView marketValue;
    private TextView availableFunds;
    private TextView withdrawableFunds;
    private TextView profitLoss;
    private TextView totalAssetsLabel;
    private TextView floatProfitLabel;
    /**
     * Static, so it outlives this fragment and keeps the last parsed figures when the preference
     * is empty; refreshAccount shows it whenever it is non-null.
     */
    private static StockPosition cachedPosition;
    private TradeConfig tradeConfig = null;
    /**
     * Captions here and field keys in fieldKeys are filled in parallel by loadFundConfig, one
     * entry per configured column in config order; initData and readFunds expect at least six, in
     * the order zzc, zyk, zsz, kqzj, kyzj, fdyk.
     */
    private ArrayList<String> labels;
    private ArrayList<Integer> fieldKeys;
    private TextView marketValueLabel;
    private TextView availableFundsLabel;
    private TextView withdrawableFundsLabel;
    private TextView profitLossLabel;



    /**
     * Reads the column count "cn", which defaults to 0 and then leaves both lists empty, followed
     * by entries c1 to cN. From each comma-separated entry, field 1 becomes the caption, and field
     * 3 is split at ':' to take its field 1 as the integer field key. Both lists are rebuilt on
     * each call, so a repeated call does not add duplicates.
     */
    private void loadFundConfig() {
        if (tradeConfig == null) {
            tradeConfig = AppSession.getTradeCfg();
        }

        int cols = tradeConfig.getInt("tra_股票持仓资金", "cn", 0);
        fieldKeys = new ArrayList<>();
        labels = new ArrayList<>();
        for (int i = 0; i < cols; i++) {
            String key = "c" + (i + 1);
            String value = tradeConfig.getString("tra_股票持仓资金", key, "");
            String label = StringSplitUtils.getField(value, 1, ',');
            int filedKey = StringSplitUtils.getIntField(StringSplitUtils.getField(value, 3, ','), 1, ':');
            Logger.logInfo(TAG, "filedKey:" + filedKey);
            fieldKeys.add(filedKey);
            labels.add(label);
        }

    }

    public static AccountFundFragment newInstance() {
        AccountFundFragment fragment = new AccountFundFragment();
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_stock_rmb;
    }


    private void refreshAccount() {
        // When the stored JSON is absent or empty, the previous static cachedPosition is kept; if
        // nothing was ever parsed, the views are left as they are.
        String cachedJson = PreferenceHelper.getInstance(getContext()).getString("TradeStock_Stock");
        if (!StringUtils.isEmpty(cachedJson)) {
            cachedPosition = new Gson().fromJson(cachedJson, StockPosition.class);
        }
        if (cachedPosition != null) {
            // An empty figure is shown as "0.0"; any other value is shown exactly as the reply
            // supplied it.
            totalAssets.setText("".equals(cachedPosition.zzc) ? "0.0" : cachedPosition.zzc);
            floatProfit.setText("".equals(cachedPosition.zyk) ? "0.0" : cachedPosition.zyk);
            // The colour follows fdyk, not the zyk value shown in this view: blue when fdyk
            // contains a minus sign, red otherwise.
            if(cachedPosition.fdyk.indexOf("-") != -1) {
                floatProfit.setTextColor(getResources().getColor(R.color.text_blue));
            } else {
                floatProfit.setTextColor(getResources().getColor(R.color.red));
            }
            marketValue.setText("".equals(cachedPosition.zsz) ? "0.0" : cachedPosition.zsz);
            availableFunds.setText("".equals(cachedPosition.kqzj) ? "0.0" : cachedPosition.kqzj);
            withdrawableFunds.setText("".equals(cachedPosition.kyzj) ? "0.0" : cachedPosition.kyzj);
            profitLoss.setText("".equals(cachedPosition.fdyk) ? "0.0" : cachedPosition.fdyk);
        }
    }

    /**
     * Sticky, so an EmptyHolder posted before registration is still delivered; it runs on the main
     * thread because it touches views.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(EmptyHolder holder) {
        refreshAccount();
    }

    /**
     * The stock account's funds reply (146/2, fields of [tra_股票持仓资金]), asked for on resume:
     * stored under "TradeStock_Stock" as OrderActivity stores it, then EmptyHolder refreshes the cards.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BusEvent event) {
        // Only the funds reply is handled: what 100 with arg2 146, arg1 SUB_GP_CHECK and an
        // HqPacket payload. Every other event is ignored.
        if (event.getWhat() != 100 || event.getArg2() != 146 || event.getArg1() != TradeProtocol.SUB_GP_CHECK
                || !(event.getData() instanceof HqPacket)) {
            return;
        }
        HqPacket r = (HqPacket) event.getData();
        // An empty reply leaves both the stored funds and the displayed cards unchanged.
        if (r.getRowCount() == 0) {
            return;
        }
        // readFunds reads the packet's current row, so the cursor must be placed on row 0 first.
        r.moveToRow(0);
        // fieldKeys is filled by loadFundConfig in initData, so the reply can only be parsed after
        // initData has run.
        PreferenceHelper.getInstance(getContext()).putString("TradeStock_Stock", new Gson().toJson(readFunds(r, fieldKeys)));
        EventBus.getDefault().postSticky(new EmptyHolder());
    }

    /**
     * The funds of the reply's current row, by the [tra_股票持仓资金] field keys, whose order must
     * match these fields: zzc, zyk, zsz, kqzj, kyzj, fdyk.
     */
    public static StockPosition readFunds(HqPacket r, List<Integer> keys) {
        // Keys 0 to 5 are read in turn, so a key list shorter than six throws
        // IndexOutOfBoundsException.
        StockPosition funds = new StockPosition();
        funds.zzc = r.getString(keys.get(0));
        funds.zyk = r.getString(keys.get(1));
        funds.zsz = r.getString(keys.get(2));
        funds.kqzj = r.getString(keys.get(3));
        funds.kyzj = r.getString(keys.get(4));
        funds.fdyk = r.getString(keys.get(5));
        return funds;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment neither redraws nor queries.
        if (!isHidden()) {
            refreshAccount();
            // The cached figures are drawn before this, so the cards are not blank while the query
            // is pending; its reply comes back through onEvent(BusEvent).
            if (app.isGpLogin && app.mTradegpNet != null) {
                StockBaseBean bean = new StockBaseBean();
                bean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
                bean.Pwd = app.gpAccountInfo.mBasicInfo.PassWord;
                app.mTradegpNet.sendPositionQuery(bean, 0);
            }
        }
    }

    @Override
    public void initData() {
        loadFundConfig();
        // Captions are applied only when the config listed columns. Indexes 0 to 5 are used, so a
        // non-empty list must hold at least six, and the caption views must already be bound by
        // initViews.
        if (labels.size() > 0) {
            marketValueLabel.setText(labels.get(2));
            availableFundsLabel.setText(labels.get(3));
            withdrawableFundsLabel.setText(labels.get(4));
            profitLossLabel.setText(labels.get(5));
            totalAssetsLabel.setText(labels.get(0));
            floatProfitLabel.setText(labels.get(1));
        }
    }

    @Override
    public void initViews() {
        rmbLabel = (TextView) rootView.findViewById(R.id.tv_rmb);
        rmbLabel.setText("  人民币账户");
        totalAssets = (TextView) rootView.findViewById(R.id.tv_zzc);
        floatProfit = (TextView) rootView.findViewById(R.id.tv_fdyk);
        marketValue = (TextView) rootView.findViewById(R.id.tv_zsz);
        availableFunds = (TextView) rootView.findViewById(R.id.tv_kqzj);
        withdrawableFunds = (TextView) rootView.findViewById(R.id.tv_kyzj);
        profitLoss = (TextView) rootView.findViewById(R.id.tv_yk);
        totalAssetsLabel = (TextView) rootView.findViewById(R.id.tv_zzc_text);
        floatProfitLabel = (TextView) rootView.findViewById(R.id.tv_fdyk_text);
        marketValueLabel = (TextView) rootView.findViewById(R.id.tv_zsz_text);
        availableFundsLabel = (TextView) rootView.findViewById(R.id.tv_kqzj_text);
        withdrawableFundsLabel = (TextView) rootView.findViewById(R.id.tv_kyzj_text);
        profitLossLabel = (TextView) rootView.findViewById(R.id.tv_yk_text);
    }

    @Override
    public void handleMessage(Message msg) {
    }
}
