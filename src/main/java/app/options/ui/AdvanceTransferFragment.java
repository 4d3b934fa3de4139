/*
 * Shows a funds-transfer form (amount, two optional password fields, a bank picker) above a
 * horizontally scrollable table of scheduled-transfer query rows, and reports input to the host
 * activity. Column names and field keys come from the trade config section "opt_预约转账". The same
 * keys build the header cells and decide which fields fillOrderList reads from each response row.
 * Behaviour splits on the host: a QQTransferActivity gets a checked scheduled transfer and date
 * queries, while other hosts get an immediate transfer through submitTransfer. The host pushes
 * results back through showQueryResult, setEntrustDate, showDefaultBank and clearAmount.
 */
package app.options.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import base.app.ui.common.theme.ThemeManager;
import base.lib.core.util.text.StringUtils;

import com.lczq.qqb.fz.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.basenew.IntHolder;
import com.sellalia.common.bean.BankDataInfo;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.view.BankSelectPopupWindow;
import com.sellalia.common.view.HScrollViewYYZZ;
import com.sellalia.options.activity.BaseTransferActivity;
import com.sellalia.options.activity.GPTransferActivity;
import com.sellalia.options.activity.QQTransferActivity;
import com.sellalia.utils.StringSplitUtils;
import com.sellalia.utils.Logger;
import com.sellalia.utils.ScreenUtils;
import com.sellalia.utils.TradeConfig;

import java.util.ArrayList;
import java.util.List;

import core.trade.client.net.QueryResponse;

/**
 *   转帐
 */
public class AdvanceTransferFragment extends BaseFragment implements View.OnClickListener, BaseTransferActivity.BankChangeListener {

    private static final String TAG = AdvanceTransferFragment.class.getSimpleName();
    private LinearLayout rootLayout;
    private TextView bankNameView;
    private TextView searchView;
    private TextView entrustDateView;
    protected EditText amountEdit;
    protected EditText pwd1Edit;
    protected EditText pwd2Edit;
    protected Button transferButton;
    protected View pwd1Layout;
    protected View pwd2Layout;

    HScrollViewYYZZ scrollView;
    TextView nameView;
    LinearLayout groupLayout;
    RelativeLayout bufferLayout;
    ListView listView;
    public HScrollViewYYZZ headerScroll;
    com.sellalia.common.adapter.AdvanceTransferAdapter adapter;

    protected int columnWidth;
    /**
     * Shared list of horizontal scroll views; the header from the layout goes first in initData,
     * and row views are appended by addScrollView; each view receives this same list through
     * setViews.
     */
    protected List<HScrollViewYYZZ> scrollViews = new ArrayList<>();
    protected List<OrderQueryInfo> orderList = new ArrayList<>();
    /**
     * Config field key for each data column, in config order, without the first column; it is
     * filled before the adapter gets it, so header cells, adapter columns and row maps share one
     * order.
     */
    protected List<Integer> columnKeys = new ArrayList<>();

    /**
     * Turns the transfer button on, with the red background, only while the amount has text;
     * whether the text is numeric is checked later in onClick.
     */
    private class AmountWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s)) {
                transferButton.setBackgroundResource(R.drawable.bg_transfer_gray);
                transferButton.setEnabled(false);
            } else {
                transferButton.setBackgroundResource(R.drawable.bg_transfer_red);
                transferButton.setEnabled(true);
            }
        }
    }


    public static AdvanceTransferFragment newInstance(int page) {
        AdvanceTransferFragment fragment = new AdvanceTransferFragment();
        Bundle args = new Bundle();
        args.putInt("page_arg", page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments().getInt("page_arg");
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_advancetransfer;
    }

    /**
     * Order matters: initColumns must fill columnKeys and add the header cells before the adapter
     * is built with that list, and the header scroll view must be registered before any row calls
     * addScrollView.
     */
    @Override
    public void initData() {
        BankSelectPopupWindow.setNeedRefresh(true);
        // Full screen width; each header cell takes a quarter of it, so four data columns fill one
        // screen width before the table has to scroll.
        columnWidth = ScreenUtils.getScreenWidth(getActivity());
        ScreenUtils.getScreenHeight(getActivity());

        initColumns();

        AdvanceTransferFragment.this.scrollViews.add(AdvanceTransferFragment.this.scrollView);
        AdvanceTransferFragment.this.scrollView.setViews(AdvanceTransferFragment.this.scrollViews, AdvanceTransferFragment.this);

        adapter = new com.sellalia.common.adapter.AdvanceTransferAdapter(getContext(), columnWidth, columnKeys, AdvanceTransferFragment.this);

        listView.setAdapter(adapter);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Only a QQTransferActivity host is asked for data here, after the adapter exists, so a
        // result can go straight to showQueryResult.
        if (getActivity() instanceof QQTransferActivity) {
            ((QQTransferActivity) getActivity()).requestData();
        }
    }

    /**
     * Reads the column count "cn" (default 0, which adds no columns), then entries "c1".."cN".
     * Each entry is split on commas: field 1 gives the column name and field 3 gives a
     * colon-separated part whose field 1 is the integer key. With cn = 3, c1 is parsed but
     * skipped, and c2 and c3 each add one header cell and one key.
     */
    private void initColumns(){
        TradeConfig tradeCfg = QlMobileApp.getInstance().getTradeCfg();
        int cnNum = tradeCfg.getInt("opt_预约转账", "cn", 0);
        for (int i = 0; i < cnNum; i++) {
            int cNum = i + 1;
            String columnNums = "c" + cNum;
            String columnInfo = tradeCfg.getString("opt_预约转账", columnNums, "");
            String name = StringSplitUtils.getField(columnInfo, 1, ',');
            String fieldKeyStr = StringSplitUtils.getField(columnInfo, 3, ',');
            int fieldKey = StringSplitUtils.getIntField(fieldKeyStr, 1, ':');
            Logger.logInfo(TAG, "filedKey:" + fieldKey);
            // the first column is the fixed name column
            if (i == 0) {
                continue;
            }
            TextView tv = new TextView(getContext());
            // -1 is MATCH_PARENT, so each cell fills the header row's height.
            tv.setLayoutParams(new LinearLayout.LayoutParams(columnWidth / 4, -1));
            tv.setGravity(Gravity.CENTER);
            tv.setText(name);
            tv.setTextColor(getResources().getColor(R.color.ql_text_main));
            tv.setBackgroundColor(ThemeManager.getInstance().getColor(R.color.ql_divider));
            tv.setTextSize(14f);
            groupLayout.addView(tv);
            columnKeys.add(fieldKey);
        }
    }


    @Override
    public void initView() {
        findAllViews();
        bindClickListeners();
    }

    private void findAllViews() {
        rootLayout = mRootView.findViewById(R.id.line_root);
        bankNameView = mRootView.findViewById(R.id.txt_bank_name);
        searchView = mRootView.findViewById(R.id.text_search);
        entrustDateView = mRootView.findViewById(R.id.tv_entrustDate);
        amountEdit = mRootView.findViewById(R.id.etxt_transfer_amount);
        amountEdit.addTextChangedListener(new AmountWatcher());
        pwd1Edit = mRootView.findViewById(R.id.etxt_bank_pwd1);

        TextView pwd1TitleView = mRootView.findViewById(R.id.txt_bank_pwd_text1);
        pwd2Edit = mRootView.findViewById(R.id.etxt_custom_pwd2);
        TextView pwd2TitleView = mRootView.findViewById(R.id.txt_custom_pwd_text2);
        transferButton = mRootView.findViewById(R.id.btn_transfer_account);
        pwd1Layout = mRootView.findViewById(R.id.root_pwd1);
        pwd2Layout = mRootView.findViewById(R.id.root_pwd2);

        scrollView = mRootView.findViewById(R.id.hsvc);
        nameView = mRootView.findViewById(R.id.tv_name);
        nameView.setBackgroundColor(ThemeManager.getInstance().getColor(R.color.ql_divider));
        groupLayout = mRootView.findViewById(R.id.ll_group);
        bufferLayout = mRootView.findViewById(R.id.rl_buffer);
        listView = mRootView.findViewById(R.id.lv_yyzz);
    }

    private void bindClickListeners() {
        mRootView.findViewById(R.id.img_go_bank_name).setOnClickListener(this);
        transferButton.setOnClickListener(this);
        searchView.setOnClickListener(this);
    }

    /**
     * Brings a new row scroll view to the offset of the last registered view, so a row that
     * appears mid-scroll lines up with the others. scrollTo is posted through listView so it runs
     * after the current pass on the UI thread, and it is skipped when the offset is 0. The new
     * view is then appended and given the shared list.
     */
    public void addScrollView(final HScrollViewYYZZ hsvc) {
        if (!scrollViews.isEmpty()) {
            int n = scrollViews.size();
            HScrollViewYYZZ scrollView = scrollViews.get(n - 1);
            final int scrollX = scrollView.getScrollX();
            if (scrollX != 0) {
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        hsvc.scrollTo(scrollX, 0);
                    }
                });

            }
        }
        scrollViews.add(hsvc);
        hsvc.setViews(scrollViews, this);
    }

    /**
     * A QQTransferActivity host checks the amount and sends the entrust date with it, without
     * passwords. Other hosts check the amount and each visible password field, then pick the
     * direction from the button title. In both cases the bank icon opens the picker.
     */
    @Override
    public void onClick(View v) {
        if (getActivity() instanceof QQTransferActivity) {
            String title = transferButton.getText().toString();

            if (v.getId() == R.id.img_go_bank_name) {
                showBankPicker();
            } else if (v.getId() == R.id.btn_transfer_account) {
                String transferAmount = amountEdit.getText().toString();
                // Rejects empty or non-numeric text and values of zero or less, so "0" is stopped
                // here and "100" is sent on.
                if (TextUtils.isEmpty(transferAmount) || (!StringUtils.isNumeric(transferAmount))
                        || (StringUtils.isNumeric(transferAmount) && Double.parseDouble(transferAmount) <= 0)) {
                    Toast.makeText(getActivity(), "请输入正确的转账金额", Toast.LENGTH_SHORT).show();
                    return;
                }
                QQTransferActivity bindAccountActivity = ((QQTransferActivity) getActivity());
                // The amount is read again from the field, not from transferAmount; both hold the
                // same text at this point.
                bindAccountActivity.submitAdvanceTransfer(entrustDateView.getText().toString(), amountEdit.getText().toString());
            } else if (v.getId() == R.id.text_search) {
                if (getActivity() instanceof QQTransferActivity) {
                    ((QQTransferActivity) getActivity()).queryAdvanceTransfer(entrustDateView.getText().toString());
                }
            }
        } else {
            String title = transferButton.getText().toString();

            if (v.getId() == R.id.img_go_bank_name) {
                showBankPicker();
            } else if (v.getId() == R.id.btn_transfer_account) {
                if (TextUtils.isEmpty(amountEdit.getText().toString())) {
                    // The field's hint is shown as the toast text, so the hint doubles as the
                    // error message.
                    Toast.makeText(getActivity(), amountEdit.getHint(), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (pwd1Layout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(pwd1Edit.getText())) {
                    Toast.makeText(getActivity(), pwd1Edit.getHint(), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (pwd2Layout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(pwd2Edit.getText())) {
                    Toast.makeText(getActivity(), pwd2Edit.getHint(), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The title "转出到银行" gives type 0 and any other title gives 1; these are the two
                // values submitTransfer passes on.
                if ("转出到银行".equals(title)) {
                    // 转出
                    submitTransfer(0);
                } else {
                    // 转入
                    submitTransfer(1);
                }
                // Cleared right after the request is handed to the host; the outcome of the
                // request is not awaited.
                clearInputs();
            }
        }
    }

    private void clearInputs() {
        amountEdit.setText("");
        pwd1Edit.setText("");
        pwd2Edit.setText("");
    }

    @Override
    public void onBankChanged(BankDataInfo bankDataInfo) {

    }

    /**
     * 第三方银行列表
     */
    private void showBankPicker() {
        // The bank list belongs to the host, which must be a BaseTransferActivity; a null or empty
        // list shows a dialog and no picker.
        List<BankDataInfo> bankList = ((BaseTransferActivity) getActivity()).bankList;
        if (bankList == null || bankList.size() == 0) {
            showDialog("提示", "无银行信息!");
            return;
        }
        // Closes any open picker first, so only one is on screen at a time.
        BankSelectPopupWindow.dismissExisting();
        BankSelectPopupWindow bankoptionspoupwindow = BankSelectPopupWindow.create(getActivity(), bankList, "请选择存管银行");
        bankoptionspoupwindow.setSelectedName(bankNameView.getText().toString());
        bankoptionspoupwindow.setOnBankSelectedListener(new BankSelectPopupWindow.OnBankSelectedListener() {
            @Override
            public void onBankSelected(BankDataInfo entity) {
                // The chosen bank name is shown, and the host's current bank is updated only when
                // the host is a BaseTransferActivity.
                bankNameView.setText(entity.yhname);
                if (getActivity() instanceof BaseTransferActivity) {
                    ((BaseTransferActivity) getActivity()).setCurrentBank(entity);
                }
            }
        });
        bankoptionspoupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowDim(false);
            }
        });
        // The window is dimmed before show and set back to full alpha only by the dismiss listener
        // above.
        setWindowDim(true);
        bankoptionspoupwindow.show(rootLayout);
    }

    private void setWindowDim(boolean dim) {
        // Changes the alpha of the whole activity window: 0.7 when dimmed, 1 when restored.
        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        if (dim) {
            params.alpha = 0.7f;
        } else {
            params.alpha = 1f;
        }
        getActivity().getWindow().setAttributes(params);
    }

    @Override
    public void handleMessage(Message msg) {

    }

    /**
     * Shows the host's current bank, or else the first bank in its list. In the fallback the
     * host's bankList must be non-null, and a null first entry leaves the name unchanged.
     */
    public void showDefaultBank() {
        if (((BaseTransferActivity) getActivity()).currentBank != null) {
            BankDataInfo ykbank = ((BaseTransferActivity) getActivity()).currentBank;
            bankNameView.setText(ykbank.yhname);
        } else if (((BaseTransferActivity) getActivity()).bankList.size() > 0) {
            BankDataInfo entity = ((BaseTransferActivity) getActivity()).bankList.get(0);
            if (entity != null) {
                bankNameView.setText(entity.yhname);
            }
        }
    }

    public void showQueryResult(QueryResponse hsRequest) {
        // A null response is ignored, so the table keeps whatever it showed before.
        if (hsRequest != null) {
            try {
                fillOrderList(hsRequest);
                // No rows shows bufferLayout and hides the list; any rows hide bufferLayout and
                // give the list to the adapter.
                if (orderList == null || orderList.size() == 0) {
                    bufferLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    bufferLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    if (adapter != null) {
                        adapter.setData(orderList);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds orderList in place, so the adapter's earlier reference sees the new contents. The
     * response must be moved to each row before fields are read. Field 22 goes to market, and each
     * column key maps to its string value, so keys [k1, k2] give each row a two-entry map.
     */
    private void fillOrderList(QueryResponse hsRequest) {
        orderList.clear();
        for (int i = 0; i < hsRequest.getRowCount(); i++) {
            hsRequest.moveToRow(i);
            OrderQueryInfo info = new OrderQueryInfo();

            info.market = hsRequest.getInt(22);
            info.FiledList.clear();
            for (int j = 0; j < columnKeys.size(); j++) {
                int key = columnKeys.get(j);
                String value = hsRequest.getString(key);
                info.FiledList.put(key, value);
            }
            orderList.add(info);
        }
    }

    public void setEntrustDate(IntHolder intHolder) {
        try {
            // Before initView runs, entrustDateView is null and the call does nothing; the int
            // value is shown as plain decimal text.
            if (intHolder != null && entrustDateView != null) {
                entrustDateView.setText(String.valueOf(intHolder.value));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearAmount() {
        try {
            if (amountEdit != null) {
                amountEdit.setText("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A password field whose layout is hidden is sent as an empty string. The pwd1 text goes in
     * the third argument and the pwd2 text in the fourth. Any host that is not a
     * QQTransferActivity is cast to GPTransferActivity.
     */
    protected void submitTransfer(int transferType) {
        String amount = amountEdit.getText().toString();
        String tradePWD = "";
        String bankPWD = "";
        if (pwd1Layout.getVisibility() == View.VISIBLE) {
            tradePWD = pwd1Edit.getText().toString();
        }
        if (pwd2Layout.getVisibility() == View.VISIBLE) {
            bankPWD = pwd2Edit.getText().toString();
        }
        if (getActivity() instanceof QQTransferActivity) {
            ((QQTransferActivity) getActivity()).transferFunds(transferType, amount, tradePWD, bankPWD);
        } else {
            ((GPTransferActivity) getActivity()).transferFunds(transferType, amount, tradePWD, bankPWD);
        }

    }
}
