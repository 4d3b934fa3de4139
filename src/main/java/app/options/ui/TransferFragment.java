/*
 * Transfer form hosted by a BaseTransferActivity, where a QQTransferActivity host is handled in
 * one branch and any other host is cast to GPTransferActivity. The transfer direction comes from
 * the button text: "转出到银行" sends 0 and any other text sends 1. The host calls applyPasswordType to
 * show or hide the two password rows. Their visibility decides both which fields must be filled
 * and which passwords submitTransfer sends. A text watcher enables the button only while the
 * amount field has text, and a popup picks the bank and passes it back to the host.
 */
package app.options.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lczq.qqb.fz.R;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.BankDataInfo;
import com.sellalia.common.view.BankListPopup;
import com.sellalia.options.activity.BaseTransferActivity;
import com.sellalia.options.activity.GPTransferActivity;
import com.sellalia.options.activity.QQTransferActivity;
import com.sellalia.utils.Logger;

import java.util.List;

/**
 * 转账划拨fragment
 */
public class TransferFragment extends BaseFragment implements View.OnClickListener, BaseTransferActivity.PasswordTypeListener {
    private static final String TAG = TransferFragment.class.getSimpleName();

    /**
     * Bundle key under which newInstance stores the page argument.
     */
    private static final String KEY_PAGE_ARG = "page_arg";

    private LinearLayout bankRoot;
    private TextView bankNameText;
    protected TextView bankBalanceText;

    protected EditText amountEdit;

    protected EditText pwd1Edit;
    protected TextView pwd1Label;
    protected TextView pwd2Label;

    protected EditText pwd2Edit;
    protected Button transferButton;
    protected TextView transferAllText;
    protected TextView searchAmountText;
    /**
     * The visibility of these rows, set by applyPasswordType, controls validation and submission.
     */
    protected View pwd1Root, pwd2Root;

    /**
     * 获取{@link TransferFragment} 实例
     */
    public static TransferFragment newInstance(int pageArg) {
        TransferFragment fragment = new TransferFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_PAGE_ARG, pageArg);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments().getInt(KEY_PAGE_ARG);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_buy;
    }

    @Override
    public void initView() {
        bindViews(rootView);
        bindListeners(rootView);
    }

    @Override
    public void initData() {
    }

    @Override
    public void handleMessage(Message message) {
    }

    /**
     * Shows the activity's currentBank if one is set, or else the first entry of bankList; with an
     * empty list the label is left unchanged. The host must be a BaseTransferActivity, or the cast
     * throws.
     */
    public void refreshBankName() {
        if (((BaseTransferActivity) getActivity()).currentBank != null) {
            BankDataInfo dataInfo = ((BaseTransferActivity) getActivity()).currentBank;
            bankNameText.setText(dataInfo.yhname);
        } else if (((BaseTransferActivity) getActivity()).bankList.size() > 0) {
            BankDataInfo dataInfo = ((BaseTransferActivity) getActivity()).bankList.get(0);
            if (dataInfo != null)
                bankNameText.setText(dataInfo.yhname);
        }
    }

    private void bindViews(View view) {
        bankRoot=view.findViewById(R.id.line_root);
        bankNameText = view.findViewById(R.id.txt_bank_name);
        bankBalanceText = view.findViewById(R.id.txt_bank_balance);
        amountEdit = view.findViewById(R.id.etxt_transfer_amount);
        // The watcher is attached here, so the button state follows the amount text from the first
        // edit.
        amountEdit.addTextChangedListener(new AmountTextWatcher());
        pwd1Edit = view.findViewById(R.id.etxt_bank_pwd1);
        pwd1Label = view.findViewById(R.id.txt_bank_pwd_text1);
        pwd2Edit = view.findViewById(R.id.etxt_custom_pwd2);
        pwd2Label = view.findViewById(R.id.txt_custom_pwd_text2);
        transferButton = view.findViewById(R.id.btn_transfer_account);
        transferAllText = view.findViewById(R.id.txt_transfer_all);
        searchAmountText = view.findViewById(R.id.txt_search_amount);

        TextView transferTimeHintText = view.findViewById(R.id.txt_transfer_time);
        // Html.fromHtml colours the time range inside the hint text.
        transferTimeHintText.setText(Html.fromHtml("可转账时间一般为交易日的<font color='#FEA31F'>9:00 - 16:00</font>,不同银行有所区别."));
        pwd1Root= view.findViewById(R.id.root_pwd1);
        pwd2Root= view.findViewById(R.id.root_pwd2);


        // Enables BankListPopup before any picker is created in showBankPicker.
        BankListPopup.setEnabled(true);
    }

    private void bindListeners(View view) {
        searchAmountText.setOnClickListener(this);
        view.findViewById(R.id.img_go_bank_name).setOnClickListener(this);
        transferButton.setOnClickListener(this);
        transferAllText.setOnClickListener(this);
    }

    /**
     * The two branches differ only in which activity type is cast for queryBankBalance and
     * submitTransfer. With the title "转出到银行", the balance query is skipped and a transfer sends
     * direction 0.
     */
    @Override
    public void onClick(View v) {

        if(getActivity() instanceof QQTransferActivity){
            String title = transferButton.getText().toString();
            if (v.getId() == R.id.txt_search_amount) {
                if (!"转出到银行".equals(title)) {
                    ((QQTransferActivity)getActivity()).queryBankBalance(0);
                }
            } else if (v.getId() == R.id.img_go_bank_name) {
                showBankPicker();
            } else if (v.getId() == R.id.btn_transfer_account) {
                // Checks run in order: the amount, then each visible password. The first empty
                // field shows its hint as a toast and stops the submission.
                if (TextUtils.isEmpty(amountEdit.getText().toString())) {
                    Toast.makeText(getActivity(), amountEdit.getHint(), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (pwd1Root.getVisibility() == View.VISIBLE && TextUtils.isEmpty(pwd1Edit.getText())) {
                    Toast.makeText(getActivity(), pwd1Edit.getHint(), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (pwd2Root.getVisibility() == View.VISIBLE && TextUtils.isEmpty(pwd2Edit.getText())) {
                    Toast.makeText(getActivity(), pwd2Edit.getHint(), Toast.LENGTH_SHORT).show();
                    return;
                }
                if ("转出到银行".equals(title)) {
                    submitTransfer(0);
                } else {
                    submitTransfer(1);
                }
                // Inputs are cleared right after the transfer call; emptying the amount also
                // disables the button through the watcher.
                clearInputs();
            } else if (v.getId() == R.id.txt_transfer_all) {
                // Copies the shown balance text into the amount field as is.
                amountEdit.setText(searchAmountText.getText());
            }
        }else{
            String title = transferButton.getText().toString();
            if (v.getId() == R.id.txt_search_amount) {
                if (!"转出到银行".equals(title)) {
                    ((GPTransferActivity)getActivity()).queryBankBalance(0);
                }
            } else if (v.getId() == R.id.img_go_bank_name) {
                showBankPicker();
            } else if (v.getId() == R.id.btn_transfer_account) {
                if (TextUtils.isEmpty(amountEdit.getText().toString())) {
                    Toast.makeText(getActivity(), amountEdit.getHint(), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (pwd1Root.getVisibility() == View.VISIBLE && TextUtils.isEmpty(pwd1Edit.getText())) {
                    Toast.makeText(getActivity(), pwd1Edit.getHint(), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (pwd2Root.getVisibility() == View.VISIBLE && TextUtils.isEmpty(pwd2Edit.getText())) {
                    Toast.makeText(getActivity(), pwd2Edit.getHint(), Toast.LENGTH_SHORT).show();
                    return;
                }
                if ("转出到银行".equals(title)) {
                    submitTransfer(0);
                } else {
                    submitTransfer(1);
                }
                clearInputs();
            } else if (v.getId() == R.id.txt_transfer_all) {
                amountEdit.setText(searchAmountText.getText());
            }
        }


    }

    private void clearInputs() {
        amountEdit.setText("");
        pwd1Edit.setText("");
        pwd2Edit.setText("");
    }

    /**
     * 展示银行列表选择框
     */
    private void showBankPicker() {
        // A null or empty bank list shows a hint dialog instead of the picker.
        List<BankDataInfo> datas = ((BaseTransferActivity)getActivity()).bankList;
        if (datas == null || datas.size() == 0) {
            showHintDialog("提示", "无银行信息!");
            return;
        }
        // Any open picker is dismissed first, so only one is shown at a time.
        BankListPopup.dismissCurrent();
        BankListPopup<BankDataInfo> pickerView = BankListPopup.create(getActivity(), datas, "请选择存管银行");
        pickerView.setSelectedName(bankNameText.getText().toString());
        pickerView.setOnItemSelectedListener(new BankListPopup.OnItemSelectedListener<BankDataInfo>() {
            @Override
            public void onItemSelected(BankDataInfo data) {
                // A choice updates the label and, when the host is a BaseTransferActivity, its
                // current bank.
                bankNameText.setText(data.yhname);
                if(getActivity() instanceof BaseTransferActivity){
                    ((BaseTransferActivity) getActivity()).setCurrentBank(data);
                }

            }
        });
        pickerView.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowDimmed(false);
            }
        });
        // The window is dimmed while the picker is open, and the dismiss listener restores it.
        setWindowDimmed(true);
        pickerView.show(bankRoot);
    }

    /**
     * 设置窗口透明
     */
    private void setWindowDimmed(boolean bDimmed) {
        // Changes the alpha of the whole activity window: 0.7 when dimmed, 1.0 otherwise.
        WindowManager.LayoutParams wl = getActivity().getWindow().getAttributes();
        if (bDimmed) {
            wl.alpha = 0.7f;
        } else {
            wl.alpha = 1.0f;
        }
        getActivity().getWindow().setAttributes(wl);
    }

    /**
     * 提交划拨
     */
    protected void submitTransfer(int bankToFutureType) {
        // The amount is sent as raw text, and a hidden password row is sent as an empty string.
        String balance = amountEdit.getText().toString();
        String bankPwd = "";
        String fundsPwd = "";
        if (pwd1Root.getVisibility() == View.VISIBLE) {
            bankPwd = pwd1Edit.getText().toString();
        }
        if (pwd2Root.getVisibility() == View.VISIBLE) {
            fundsPwd = pwd2Edit.getText().toString();
        }
        if(getActivity() instanceof QQTransferActivity){
            ((QQTransferActivity) getActivity()).transferFunds(bankToFutureType, balance, bankPwd, fundsPwd);

        }else{
            ((GPTransferActivity) getActivity()).transferFunds(bankToFutureType, balance, bankPwd, fundsPwd);

        }
    }


    /**
     * 监听{@link #amountEdit}输入框的内容
     */
    private class AmountTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only afterTextChanged acts: empty text makes the button gray and disabled, and any
            // text makes it red and enabled.
            if (TextUtils.isEmpty(s)) {
                transferButton.setBackgroundResource(R.drawable.bg_transfer_gray);
                transferButton.setEnabled(false);
            } else {
                transferButton.setBackgroundResource(R.drawable.bg_transfer_red);
                transferButton.setEnabled(true);
            }
        }
    }

    @Override
    /**
     * 设置密码
     */
    public void applyPasswordType(BankDataInfo accountInfo) {
        Logger.logDebug(TAG, "setCurrentPasswordType: 11111");
        // yzqzjbz 0 hides the first row, 1 asks for the fund password and 2 for the trading
        // password; any other value leaves the row as it was.
        switch (accountInfo.yzqzjbz) {
            case 0:
                pwd1Root.setVisibility(View.GONE);
                break;
            case 1:

                pwd1Root.setVisibility(View.VISIBLE);
                pwd1Edit.setHint("请输入资金密码");
                pwd1Label.setText("资金密码");
                break;
            case 2:
                pwd1Root.setVisibility(View.VISIBLE);
                pwd1Edit.setHint("请输入交易密码");
                pwd1Label.setText("交易密码");
                break;
        }
        // yzqyhbz 0 hides the second row, 1 asks for the bank query password and 2 for the bank
        // fund password; case 2 also hides placeholder 5 when the view exists.
        switch (accountInfo.yzqyhbz) {
            case 0:

                pwd2Root.setVisibility(View.GONE);

                break;
            case 1:
                pwd2Root.setVisibility(View.VISIBLE);
                pwd2Edit.setHint("请输入银行查询密码");
                pwd2Label.setText("银行查询密码");
                break;
            case 2:
                pwd2Root.setVisibility(View.VISIBLE);
                pwd2Edit.setHint("请输入银行资金密码");
                pwd2Label.setText("银行资金密码");
                if(getView()!=null)
                getView().findViewById(R.id.txt_placeholder5).setVisibility(View.GONE);
                break;

        }
        Logger.logDebug(TAG, "setCurrentPasswordType: " + pwd1Edit.getHint() + pwd2Edit.getHint());

    }
}
