/*
 * Bank-securities transfer screen shared by subclasses, which supply the trade connection and
 * account. initLayout builds the bank-to-securities page (0) and the securities-to-bank page (1),
 * plus any subclass pages, all added hidden; showPage shows one page and syncs the tabs. initData
 * shows page 0 and asks for the bank list. Every request first points the connection's replies at
 * this activity's handler, and handleMessage routes each 100 reply by its arg1 to the bank list,
 * balance, withdrawable amount or transfer result, passing the rest to onReply. Errors 102 and 106
 * end the loading state and show a hint.
 */
package com.sellalia.options.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.options.core.net.HqPacket;
import app.options.ui.TransferFragment;

import com.lczq.qqb.fz.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.BankDataInfo;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.utils.DialogUtils;

import net.dramenia.trade.TradeNet;
import net.dramenia.trade.TradeProtocol;

import java.util.ArrayList;
import java.util.List;

/**
 * 银证转账页的基类：存管银行列表与当前银行、银行转证券 / 证券转银行两页（TransferFragment），
 * 以及转账、查银行余额的请求与应答。期权（QQTransferActivity）与股票（GPTransferActivity）
 * 各自给出交易连接和账户。
 */
public abstract class BaseTransferActivity extends BaseActivity {

    /**
     * 当前银行改变时通知页面
     */
    public interface BankChangeListener {
        void onBankChanged(BankDataInfo bankDataInfo);
    }

    /**
     * 按当前银行的密码标志（yzqzjbz / yzqyhbz）显示密码输入
     */
    public interface PasswordTypeListener {
        void applyPasswordType(BankDataInfo accountInfo);
    }

    /**
     * Filled from the bank list reply, which replaces the old entries; currentBank becomes its
     * first entry, or stays as it was when the reply has no rows.
     */
    public List<BankDataInfo> bankList = new ArrayList<>();
    public BankDataInfo currentBank;

    protected TextView[] tabViews;
    /**
     * The order here is the page index used by showPage and the tabs: 0 in, 1 out, then subclass
     * pages.
     */
    protected final List<Fragment> pages = new ArrayList<>();
    protected TransferFragment inFragment;
    protected TransferFragment outFragment;
    /**
     * Starts at -1 so the first showPage(0) is not skipped as a repeat.
     */
    protected int currentPage = -1;

    /**
     * 交易连接：期权 mTradeqqNet，股票 mTradegpNet
     */
    protected abstract TradeNet tradeNet();

    protected abstract AccountInfo accountInfo();

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_transfer);
        // 证券转银行页的按钮文字为“转出到银行”，页面据此决定方向
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, Bundle savedInstanceState) {
                onPageViewCreated(f, v);
            }
        }, false);
        inFragment = TransferFragment.newInstance(0);
        outFragment = TransferFragment.newInstance(1);
        pages.add(inFragment);
        pages.add(outFragment);
        addPages(pages);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // After recreation the fragment manager restores the old pages into fl_transfer; removing
        // them first keeps the new ones from stacking on top.
        for (Fragment old : getSupportFragmentManager().getFragments()) {
            if (old.getId() == R.id.fl_transfer) {
                transaction.remove(old);
            }
        }
        for (Fragment page : pages) {
            transaction.add(R.id.fl_transfer, page);
            transaction.hide(page);
        }
        // commitNow applies the transaction at once instead of queueing it, so the pages are
        // attached when initLayout returns.
        transaction.commitNow();
    }

    /**
     * 子类追加的页面（期权的预约转账）
     */
    protected void addPages(List<Fragment> pages) {
    }

    /**
     * Only the securities-to-bank page gets the outgoing labels; the in page keeps its layout
     * defaults.
     */
    protected void onPageViewCreated(Fragment f, View v) {
        if (f == outFragment) {
            ((TextView) v.findViewById(R.id.btn_transfer_account)).setText("转出到银行");
            ((TextView) v.findViewById(R.id.txt_bank_balance)).setText("可取资金");
            ((TextView) v.findViewById(R.id.txt_search_amount)).setText("");
        }
    }

    @Override
    protected void initView() {
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
        tabViews = new TextView[]{findViewById(R.id.tv_tab_in), findViewById(R.id.tv_tab_out), findViewById(R.id.tv_tab_advance)};
        for (int i = 0; i < tabViews.length; i++) {
            final int page = i;
            tabViews[i].setOnClickListener(v -> showPage(page));
        }
        // The third tab appears only when a subclass added a page.
        tabViews[2].setVisibility(pages.size() > 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initData() {
        showPage(0);
        requestBanks();
    }

    public void showPage(int page) {
        // Tapping the current tab does nothing, and an index with no page is ignored, for example
        // 2 when only two pages exist.
        if (page == currentPage || page >= pages.size()) {
            return;
        }
        currentPage = page;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < pages.size(); i++) {
            if (i == page) {
                transaction.show(pages.get(i));
            } else {
                transaction.hide(pages.get(i));
            }
        }
        transaction.commitNow();
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setSelected(i == page);
            tabViews[i].setTextColor(getResources().getColor(i == page ? R.color.ql_transfer_red : R.color.ql_text_main));
        }
        // Each switch to the out page refreshes the withdrawable amount; switching to page 0 does
        // not query the bank balance.
        if (page == 1) {
            queryWithdrawable();
        }
    }

    public void setCurrentBank(BankDataInfo bank) {
        currentBank = bank;
        // A page may implement both listeners and then gets both calls, the password type first.
        for (Fragment page : pages) {
            if (page instanceof PasswordTypeListener) {
                ((PasswordTypeListener) page).applyPasswordType(bank);
            }
            if (page instanceof BankChangeListener) {
                ((BankChangeListener) page).onBankChanged(bank);
            }
        }
    }

    /**
     * A new bean is built for each request and filled from accountInfo() each time, so a changed
     * account or password is picked up.
     */
    protected TradeBaseBean baseBean() {
        TradeBaseBean bean = new TradeBaseBean();
        bean.zjzh = accountInfo().mBasicInfo.ZJZH;
        bean.tradePwd = accountInfo().mBasicInfo.PassWord;
        return bean;
    }

    protected String bankName() {
        return currentBank == null ? "" : currentBank.yhname;
    }

    protected void requestBanks() {
        TradeNet net = tradeNet();
        if (net == null) {
            return;
        }
        // Set before every request so the reply comes to this activity's handleMessage.
        net.setHandler(handler);
        net.queryBanks(baseBean());
    }

    /**
     * 查银行余额，moneyType 0 人民币
     */
    public void queryBankBalance(int moneyType) {
        TradeNet net = tradeNet();
        // Without a selected bank there is nothing to query, so the call is dropped silently.
        if (net == null || currentBank == null) {
            return;
        }
        net.setHandler(handler);
        net.queryBankBalance(baseBean(), bankName(), moneyType);
    }

    /**
     * 银证转账：type 1 银行转证券，0 证券转银行；fundPwd 资金（或交易）密码，bankPwd 银行密码，隐藏的为空
     */
    public void transferFunds(int type, String amount, String fundPwd, String bankPwd) {
        TradeNet net = tradeNet();
        if (net == null) {
            return;
        }
        net.setHandler(handler);
        // Only transfers show a loading state; it is hidden by the transfer reply or by a 102 or
        // 106 error.
        showLoading("正在提交...");
        net.transferFunds(baseBean(), bankName(), type, amount, fundPwd, bankPwd);
    }

    protected void queryWithdrawable() {
        TradeNet net = tradeNet();
        if (net == null) {
            return;
        }
        net.setHandler(handler);
        net.queryCapital(baseBean());
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 102 || msg.what == 106) {
            hideLoading();
            // An error without a string message is shown as a timeout.
            showHintDialog(msg.obj instanceof String ? (String) msg.obj : "请求超时");
            return;
        }
        // Other codes are ignored and never reach onReply.
        if (msg.what != 100) {
            return;
        }
        if (msg.arg1 == TradeProtocol.SUB_BANKS && msg.obj instanceof HqPacket) {
            onBanks((HqPacket) msg.obj);
        } else if (msg.arg1 == TradeProtocol.SUB_BANK_BALANCE && msg.obj instanceof HqPacket) {
            HqPacket packet = (HqPacket) msg.obj;
            // Only the first row of each single-result reply is read.
            packet.moveToRow(0);
            setPageText(inFragment, R.id.txt_search_amount, packet.getString(TradeProtocol.F_BANK_BALANCE));
        } else if (msg.arg1 == TradeProtocol.SUB_CAPITAL && msg.obj instanceof HqPacket) {
            HqPacket packet = (HqPacket) msg.obj;
            packet.moveToRow(0);
            setPageText(outFragment, R.id.txt_search_amount, packet.getString(TradeProtocol.F_WITHDRAWABLE));
        } else if (msg.arg1 == TradeProtocol.SUB_TRANSFER && msg.obj instanceof HqPacket) {
            hideLoading();
            HqPacket packet = (HqPacket) msg.obj;
            packet.moveToRow(0);
            showHintDialog(packet.getString(TradeProtocol.F_MESSAGE));
            // After a transfer, the withdrawable amount is re-queried only while the out page is
            // showing.
            if (currentPage == 1) {
                queryWithdrawable();
            }
        } else {
            // Any 100 reply not matched above goes to the subclass, including a known arg1 whose
            // obj is not an HqPacket.
            onReply(msg);
        }
    }

    /**
     * 子类的其它应答
     */
    protected void onReply(Message msg) {
    }

    private void onBanks(HqPacket packet) {
        bankList.clear();
        for (int i = 0; i < packet.getRowCount(); i++) {
            packet.moveToRow(i);
            BankDataInfo bank = new BankDataInfo();
            bank.yhname = packet.getString(TradeProtocol.F_BANK_NAME);
            bank.yzqzjbz = packet.getInt(TradeProtocol.F_BANK_FUND_PWD_FLAG);
            bank.yzqyhbz = packet.getInt(TradeProtocol.F_BANK_PWD_FLAG);
            bankList.add(bank);
        }
        // An empty reply clears bankList but keeps the previous currentBank.
        if (!bankList.isEmpty()) {
            setCurrentBank(bankList.get(0));
        }
        // The bank names on both pages are refreshed even when the list is empty.
        inFragment.refreshBankName();
        outFragment.refreshBankName();
        onBanksLoaded();
    }

    protected void onBanksLoaded() {
    }

    /**
     * 只有确定按钮的提示框
     */
    public void showHintDialog(String msg) {
        // No dialog is shown once the activity is finishing.
        if (!isFinishing()) {
            new DialogUtils(this, "提示", msg, null, true).show();
        }
    }

    protected void setPageText(Fragment page, int id, String text) {
        View v = page.getView();
        // Skips pages whose view is not created yet, and keeps the old text when the new value is
        // empty.
        if (v != null && !TextUtils.isEmpty(text)) {
            ((TextView) v.findViewById(id)).setText(text);
        }
    }
}
