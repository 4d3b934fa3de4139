/*
 * Gives BaseTransferActivity the options connection and account, and adds a third page, an
 * AdvanceTransferFragment, through addPages. Replies arrive in onReply: a query reply fills the
 * fragment's list, while a submit reply hides loading, shows the server message, clears the amount
 * and queries again for the date in the reply. requestData, onBanksLoaded and onReply all
 * dereference advanceFragment, so addPages must have run first.
 */
package com.sellalia.options.activity;

import android.os.Message;

import androidx.fragment.app.Fragment;

import app.options.ui.AdvanceTransferFragment;

import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.basenew.IntHolder;
import com.sellalia.utils.DateUtils;

import core.trade.client.net.QueryResponse;

import net.dramenia.trade.TradeNet;
import net.dramenia.trade.TradeProtocol;

import java.util.List;

/**
 * 期权银证转账：银行转证券、证券转银行与预约转账三页，走期权交易连接。
 * 交易首页以 BankTrans_Stock=true 打开。
 */
public class QQTransferActivity extends BaseTransferActivity {

    /**
     * Created in addPages and used by the other methods here.
     */
    protected AdvanceTransferFragment advanceFragment;

    @Override
    protected TradeNet tradeNet() {
        return app.mTradeqqNet;
    }

    @Override
    protected AccountInfo accountInfo() {
        return app.qqAccountInfo;
    }

    @Override
    protected void addPages(List<Fragment> pages) {
        advanceFragment = AdvanceTransferFragment.newInstance(2);
        pages.add(advanceFragment);
    }

    /**
     * 预约转账页初始化：预约日期默认为明天，并列出该日已预约的转账
     */
    public void requestData() {
        IntHolder date = new IntHolder();
        // Tomorrow, formatted yyyyMMdd and parsed to an int, held in an IntHolder that is handed
        // to the fragment.
        date.value = Integer.parseInt(DateUtils.addDays(1, DateUtils.getToday(), "yyyyMMdd"));
        advanceFragment.setEntrustDate(date);
        // The same value, turned back into text, is the date queried.
        queryAdvanceTransfer(String.valueOf(date.value));
    }

    /**
     * 预约转账（银行转证券）：date 为 yyyyMMdd 的预约日期
     */
    public void submitAdvanceTransfer(String date, String amount) {
        TradeNet net = tradeNet();
        // Without a connection nothing is sent and no loading indicator appears.
        if (net == null) {
            return;
        }
        // Set on every request so the reply reaches this activity's handler.
        net.setHandler(handler);
        // Loading stays up until the SUB_ADVANCE_TRANSFER reply hides it.
        showLoading("正在提交...");
        net.submitAdvanceTransfer(baseBean(), bankName(), date, amount);
    }

    /**
     * 查询某日的预约转账
     */
    public void queryAdvanceTransfer(String date) {
        TradeNet net = tradeNet();
        if (net == null) {
            return;
        }
        net.setHandler(handler);
        // No loading indicator for queries; the result goes to the fragment as it arrives.
        net.queryAdvanceTransfer(baseBean(), date);
    }

    @Override
    protected void onBanksLoaded() {
        advanceFragment.showDefaultBank();
    }

    @Override
    protected void onReply(Message msg) {
        if (msg.arg1 == TradeProtocol.SUB_ADVANCE_QUERY && msg.obj instanceof QueryResponse) {
            advanceFragment.showQueryResult((QueryResponse) msg.obj);
        } else if (msg.arg1 == TradeProtocol.SUB_ADVANCE_TRANSFER && msg.obj instanceof QueryResponse) {
            hideLoading();
            QueryResponse response = (QueryResponse) msg.obj;
            // The message and the date are both read from the first row.
            response.moveToRow(0);
            showHintDialog(response.getString(TradeProtocol.F_MESSAGE));
            advanceFragment.clearAmount();
            // Queries the date given in the reply, not the one submitted, so the list shows the
            // day the server returned.
            queryAdvanceTransfer(response.getString(TradeProtocol.F_DATE));
        }
    }
}
