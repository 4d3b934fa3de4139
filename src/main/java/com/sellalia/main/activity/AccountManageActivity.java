/*
 * Lists saved trading accounts in two expandable lists, one for QQ and one for GP, and returns the
 * user's choice to the calling screen. On every onResume, accounts are read through AccountStorage
 * under numbered keys such as QQ_Account0 and GP_Account0, scanning from app.COUNTQQ or
 * app.COUNTGP plus one down to 0. loadQqAccounts must run before loadGpAccounts, because it
 * creates accountKeys, which the GP loader appends to. Picking or adding an account finishes with
 * result 577 and the account name, and back finishes with 578. Deleting through the adapter
 * callback removes the account from memory and storage, and the logout buttons disconnect the
 * matching trade network.
 */
package com.sellalia.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lczq.qqb.fz.R;
import com.sellalia.common.adapter.CustomExpandableListView;
import com.sellalia.common.adapter.AccountExpandableAdapter;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.Account;
import com.sellalia.common.bean.Shares;
import com.sellalia.utils.AccountStorage;
import com.sellalia.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 账户管理
 */
public class AccountManageActivity extends BaseActivity implements View.OnClickListener, AccountExpandableAdapter.OnAccountClickListener {

    private TextView tvTitle;
    private TextView tvBack;
    private CustomExpandableListView qqListView;
    private CustomExpandableListView gpListView;
    private TextView addAccountText;
    private TextView deleteAccountText;
    private LinearLayout qqLayout;
    private LinearLayout gpLayout;
    /**
     * Parallel lists: qqAccounts.get(n) and qqShares.get(n) describe the same group, and both are
     * filled only through addAccountEntry; the GP pair works the same way.
     */
    private List<Account> qqAccounts;
    private List<Account> gpAccounts;
    private List<List<String>> qqShares;
    private List<List<String>> gpShares;
    private TextView addQqText;
    private TextView deleteQqText;
    private LinearLayout qqBlockLayout;
    private LinearLayout gpBlockLayout;

    /**
     * Store passed to AccountStorage for every load and removal of an account key.
     */
    public PreferenceHelper accountStore;
    public Gson gson = new Gson();
    Account currentAccount = new Account();
    //这里只用一个id,表示是从哪个界面跳转到账号管理的
    private int fromPage = -1;

    /**
     * Both adapters are rebuilt on each load; onAccountClick notifies the one that matches the
     * deleted account's type.
     */
    AccountExpandableAdapter qqAdapter;
    AccountExpandableAdapter gpAdapter;

    /**
     * Storage keys of the accounts found in the last load, QQ keys first and then GP; the list is
     * recreated only by loadQqAccounts.
     */
    private List<String> accountKeys;


    @Override
    protected void initData() {
        // tvTitle must already be bound by initView. Both loaders return early while the four
        // lists created here are still null.
        tvTitle.setText("账户选择");
        qqAccounts = new ArrayList<>();
        qqShares = new ArrayList<>();
        gpAccounts = new ArrayList<>();
        gpShares = new ArrayList<>();
    }

    @Override
    protected void initView() {
        // The counts are read from preferences here and written back in onDestroy; the loaders
        // scan indexes up to count + 1.
        app.QQZJZH = app.qqAccountInfo.mBasicInfo.ZJZH;
        app.GPZJZH = app.gpAccountInfo.mBasicInfo.ZJZH;
        app.COUNTQQ = app.spUtils.getInt("QQACCOUNTVELUE");
        app.COUNTGP = app.spUtils.getInt("GPACCOUNTVELUE");
        // fromPage selects which sections are shown, and the value 11 also disables group clicks
        // and filters the accounts; it is -1 when the extra is missing.
        fromPage = getIntent().getIntExtra("from_which_page_account", -1);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvBack = (TextView) findViewById(R.id.tv_back);

        qqListView = (CustomExpandableListView) findViewById(R.id.elv);
        addAccountText = (TextView) findViewById(R.id.tv_account_add);
        deleteAccountText = (TextView) findViewById(R.id.tv_account_delect);
        qqLayout = (LinearLayout) findViewById(R.id.layout_qq);
        gpLayout = (LinearLayout) findViewById(R.id.layout_gp);
        gpListView = (CustomExpandableListView) findViewById(R.id.elv_qq);
        addQqText = (TextView) findViewById(R.id.tv_account_qq_add);
        deleteQqText = (TextView) findViewById(R.id.tv_account_qq_delect);
        qqBlockLayout = (LinearLayout) findViewById(R.id.layout_qq_block);
        gpBlockLayout = (LinearLayout) findViewById(R.id.layout_gp_block);
        accountStore = PreferenceHelper.getInstance(this);
        updateBlockVisibility();
    }

    @Override
    protected void setListeners() {
        tvBack.setOnClickListener(this);
        addAccountText.setOnClickListener(this);
        deleteAccountText.setOnClickListener(this);
        addQqText.setOnClickListener(this);
        deleteQqText.setOnClickListener(this);

    }

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    protected void onDataLoaded() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_account_add) {//添加QQ
            // Adding passes an empty name, so the returned account_qq_zjzh extra is an empty
            // string.
            finishWithQqAccount("");
        } else if (v.getId() == R.id.tv_account_delect) {//删除QQ
            logoutQq();
            // The QQ login time is reset to "0" even when logoutQq found no active login.
            app.spUtils.putString("login_time_qq", "0");
        } else if (v.getId() == R.id.tv_account_qq_add) {//添加GP
            finishWithGpAccount("");
        } else if (v.getId() == R.id.tv_account_qq_delect) {//删除GP
            logoutGp();
            app.spUtils.putString("login_time_gp", "0");
        } else if (v.getId() == R.id.tv_back) {
            // 578 marks a plain back exit, while selections return 577.
            setResult(578);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Persists the counts so the next initView reads the same index range.
        app.spUtils.putInt("QQACCOUNTVELUE",app.COUNTQQ);
        app.spUtils.putInt("GPACCOUNTVELUE",app.COUNTGP);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key returns the same 578 as tv_back; repeat events from a held key
        // fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            setResult(578);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void setLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_account_manage);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadQqAccounts();
        loadGpAccounts();
    }

    public void loadQqAccounts() {
        if (qqAccounts == null || qqShares == null)
            return;

        qqAccounts.clear();
        qqShares.clear();
        accountKeys = new ArrayList<>();

        // Scanning from the highest index down puts the highest-numbered key first. With COUNTQQ =
        // 2, keys QQ_Account3, 2, 1 and 0 are tried in that order, and keys that load as null are
        // skipped.
        for (int i = app.COUNTQQ + 1; i >= 0; i--) {
            //遍历本地记录
            currentAccount = AccountStorage.loadAccount(gson, accountStore, "QQ_Account" + i);
            if (currentAccount != null) {
                accountKeys.add("QQ_Account" + i);
                List<String> values = new ArrayList<>();
                for (Shares shares : currentAccount.lst) {
                    values.add(shares.shaName);
                }
                // addAccountEntry may drop the account when fromPage is 11, but its key is still
                // recorded in accountKeys above.
                addAccountEntry(currentAccount, values, true);
            }
        }
        //设置Adapter
        qqAdapter = new AccountExpandableAdapter(context, qqAccounts, qqShares, app.isTradeLogin, 0, this);
        qqListView.setAdapter(qqAdapter);
        qqListView.setGroupIndicator(null);
        qqListView.setDivider(null);

        // When a QQ trade login is active, group 0 is expanded, and the click listener treats it
        // as the logged-in account.
        if (app.isTradeLogin) {
            qqListView.expandGroup(0);
        }
        // Returning true means a click never toggles expansion. Nothing happens when fromPage is
        // 11 or COUNTQQ is 0. Otherwise any group except an active group 0 finishes with that
        // account's name.
        qqListView.setOnGroupClickListener((parent, view1, groupPosition, id) -> {
            if (fromPage == 11) {
                return true;
            }
            if (app.COUNTQQ != 0) {
                if (groupPosition != 0) {
                    finishWithQqAccount(qqAccounts.get(groupPosition).accName);
                } else {
                    if (!app.isTradeLogin) {
                        finishWithQqAccount(qqAccounts.get(groupPosition).accName);
                    } else {
                        showMessage("该账号已登陆");
                    }
                }
            }
            return true;
        });
    }

    private void loadGpAccounts() {
        if (gpAccounts == null || gpShares == null)
            return;

        gpAccounts.clear();
        gpShares.clear();
        List<Account> list1 = new ArrayList<>();
        for (int i = app.COUNTGP + 1; i >= 0; i--) {
            //遍历本地记录
            currentAccount = AccountStorage.loadAccount(gson, accountStore, "GP_Account" + i);
            if (currentAccount != null) {
                // Appends to the list created by loadQqAccounts; running this loader first would
                // throw a NullPointerException.
                accountKeys.add("GP_Account" + i);
                List<String> values = new ArrayList<>();
                for (Shares shares : currentAccount.lst) {
                    values.add(shares.shaName);
                }
                addAccountEntry(currentAccount, values, false);
            }
        }
        //设置Adapter
        gpAdapter = new AccountExpandableAdapter(context, gpAccounts, gpShares, app.isGpLogin, 1, this);
        gpListView.setAdapter(gpAdapter);
        gpListView.setGroupIndicator(null);
        gpListView.setDivider(null);

        if (app.isGpLogin) {
            gpListView.expandGroup(0);
        }

        // Same click rules as the QQ list, based on COUNTGP and isGpLogin.
        gpListView.setOnGroupClickListener((parent, view1, groupPosition, id) -> {
            if (fromPage == 11) {
                return true;
            }
            if (app.COUNTGP != 0) {
                if (groupPosition != 0) {
                    finishWithGpAccount(gpAccounts.get(groupPosition).accName);
                } else {
                    if (!app.isGpLogin) {
                        finishWithGpAccount(gpAccounts.get(groupPosition).accName);
                    } else {
                        showMessage("该账号已登陆");
                    }
                }
            }
            return true;
        });
    }

    /**
     * The value 0 shows both sections, 1 and 11 hide both, 13 shows only the QQ block and 14 only
     * the GP block. Any other value, including -1, leaves the layout as inflated.
     */
    private void updateBlockVisibility() {
        switch (fromPage) {
            case 0:
                qqLayout.setVisibility(View.VISIBLE);
                gpLayout.setVisibility(View.VISIBLE);
                break;
            case 1:
            case 11:
                qqLayout.setVisibility(View.GONE);
                gpLayout.setVisibility(View.GONE);
                break;
            case 13:
                gpBlockLayout.setVisibility(View.GONE);
                qqBlockLayout.setVisibility(View.VISIBLE);
                qqLayout.setVisibility(View.GONE);
                gpLayout.setVisibility(View.GONE);
                break;
            case 14:
                qqBlockLayout.setVisibility(View.GONE);
                gpBlockLayout.setVisibility(View.VISIBLE);
                qqLayout.setVisibility(View.GONE);
                gpLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Acts only while a QQ login is active: it clears the flag, disconnects, and reloads, so group
     * 0 is no longer expanded.
     */
    private void logoutQq() {
        if (app.isTradeLogin) {
            app.isTradeLogin = false;
            app.mTradeqqNet.disconnect();
            qqAccounts.clear();
            qqShares.clear();
            loadQqAccounts();
        } else {
            showMessage("当前没有账号在登陆状态");
        }
    }

    /**
     * Mirrors logoutQq for the GP network and isGpLogin.
     */
    private void logoutGp() {
        if (app.isGpLogin) {
            app.isGpLogin = false;
            app.mTradegpNet.disconnect();
            gpAccounts.clear();
            gpShares.clear();
            loadGpAccounts();
        } else {
            showMessage("当前没有账号在登陆状态");
        }
    }

    /**
     * Result 577 carries from_which_page 3 and the chosen name under account_qq_zjzh; the GP
     * variant below uses account_gp_zjzh.
     */
    private void finishWithQqAccount(String accName) {
        Intent intent = new Intent();
        intent.putExtra("from_which_page", 3);
        intent.putExtra("account_qq_zjzh", accName);
        setResult(577, intent);
        finish();
    }

    private void finishWithGpAccount(String accName) {
        Intent intent = new Intent();
        intent.putExtra("from_which_page", 3);
        intent.putExtra("account_gp_zjzh", accName);
        setResult(577, intent);
        finish();
    }

    /**
     * Searches the keys from GP_Account0 upward, the reverse of the load order, and deletes the
     * stored entry of the first account with that name.
     */
    private void removeGpAccount(String accName) {
        for (int i = 0; i < app.COUNTGP + 2; i++) {
            //遍历本地记录
            Account act = AccountStorage.loadAccount(gson, accountStore, "GP_Account" + i);
            if (act != null && TextUtils.equals(act.accName, accName)) {
                AccountStorage.removeAccount(accountStore, "GP_Account" + i);
                // Pushing i past the bound stops the loop, so only the first matching key is
                // removed; indexes 0 to COUNTGP + 1 are searched.
                i = app.COUNTGP + 2;
            }
        }
    }

    /**
     * Same search as removeGpAccount, over the QQ_Account keys.
     */
    private void removeQqAccount(String accName) {
        for (int i = 0; i < app.COUNTQQ + 2; i++) {
            //遍历本地记录
            Account act = AccountStorage.loadAccount(gson, accountStore, "QQ_Account" + i);
            if (act != null && TextUtils.equals(act.accName, accName)) {
                AccountStorage.removeAccount(accountStore, "QQ_Account" + i);
                i = app.COUNTQQ + 2;
            }
        }
    }

    /**
     * When fromPage is 11, only an account whose accName equals the QQ session's ZJZH is kept, and
     * this check applies to GP accounts too. Otherwise the account and its share names go to the
     * pair of lists chosen by isQq.
     */
    private void addAccountEntry(Account account, List<String> shares, boolean isQq) {
        if (fromPage == 11 && !account.accName.equals(app.qqAccountInfo.mBasicInfo.ZJZH)) {

        } else {
            if (isQq) {
                qqAccounts.add(account);
                qqShares.add(shares);
            } else {
                gpAccounts.add(account);
                gpShares.add(shares);
            }
        }
    }

    @Override
    public void onAccountClick(String accName, int type) {
        // Names saved as the current QQ and GP accounts; if the deleted account matches one of
        // them, that saved name is set to an empty string.
        String qqName = app.spUtils.getString("account_qq");
        String gpName = app.spUtils.getString("account_gp");
        List<Account> list = null;
        BaseExpandableListAdapter qqAdapter1 = null;

        // Type 0 selects the QQ list and adapter, and 1 the GP ones. Any other value leaves both
        // null, so nothing is removed or notified.
        if (type == 0) {
            list = qqAccounts;
            qqAdapter1 = qqAdapter;
        } else if (type == 1) {
            list = gpAccounts;
            qqAdapter1 = gpAdapter;
        }

        if (!TextUtils.isEmpty(accName) && list != null) {
            for (Account act : list) {
                if (TextUtils.equals(act.accName, accName)){
                    list.remove(act);
                    if (type == 0){
                        removeQqAccount(accName);
                        if(TextUtils.equals(accName,qqName)){
                            app.spUtils.putString("account_qq","");
                        }
                    }else if (type == 1){
                        removeGpAccount(accName);
                        if(TextUtils.equals(accName,gpName)){
                            app.spUtils.putString("account_gp","");
                        }
                    }
                    // Stopping right after list.remove keeps the for-each loop from advancing over
                    // the modified list, which would throw a ConcurrentModificationException.
                    break;
                }
            }
        }
        // Notifying the matching adapter redraws its list after the removal.
        if (qqAdapter1 != null) {
            qqAdapter1.notifyDataSetChanged();
        }
    }
}
