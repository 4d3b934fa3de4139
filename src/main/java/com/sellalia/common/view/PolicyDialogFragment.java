/*
 * Dialog that asks the user to accept a policy, and in some cases an electronic-signature
 * agreement, before the OK callback may run. newInstance stores three texts in the arguments.
 * onCreateView styles the window, finds the views, attaches the listeners and then binds the
 * texts. The check listener keeps agreed and the OK colour in step with the boxes, and onClick
 * calls IClickCallBack only when the required boxes are ticked. Neither button dismisses the
 * dialog here.
 */
package com.sellalia.common.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.lczq.qqb.fz.R;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.ui.lianxun.sdx.LianXunWebViewActivity;

public class PolicyDialogFragment extends DialogFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{

    private TextView titleText;
    private TextView contentText;
    private Button okButton;
    private Button cancelButton;
    private CheckBox policyBox;
    private CheckBox electronicBox;

    private IClickCallBack callback;
    /**
     * Becomes true once the required boxes are ticked; onClick checks it before calling onClickOk.
     */
    private boolean agreed = false;
    /**
     * Read from the account info when the fragment is created. bindArguments may switch it off,
     * which puts both the check handling and the OK handling into single-box mode.
     */
    private boolean electronicSign = QlMobileApp.getInstance().qqAccountInfo.mBasicInfo.ElecSign;

    /**
     * title and content fill the two header texts, and text becomes the label of the policy box.
     */
    public static PolicyDialogFragment newInstance(String title, String content, String text, IClickCallBack callBack) {
        return buildInstance(title, content, text, callBack);
    }

    /**
     * Cancelable, so back or outside taps can close the dialog without either callback running.
     */
    private static PolicyDialogFragment buildInstance(String title, String content, String text, IClickCallBack callBack) {
        PolicyDialogFragment fragment = new PolicyDialogFragment();
        fragment.setCancelable(true);
        fragment.callback = callBack;
        Bundle bundle = new Bundle();
        bundle.putString("button_title", title);
        bundle.putString("button_content", content);
        bundle.putString("policy_content", text);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void bindArguments() {
        Bundle bundle = getArguments();
        String title = bundle.getString("button_title");
        String content = bundle.getString("button_content");
        String policyContent = bundle.getString("policy_content");
        if (!TextUtils.isEmpty(title)) {
            // A title containing this text forces single-box mode and hides the signature box.
            if (title.contains("确认书")) {
                electronicSign = false;
                electronicBox.setVisibility(View.GONE);
            }
        }

        titleText.setText(title);
        contentText.setText(content);
        policyBox.setText(policyContent);
        // Tag 0 means unticked. Single-box mode sets it to 1 when the box is ticked, and onClick
        // checks for "1".
        policyBox.setTag(0);
        if (electronicSign) {
            // The agreement name is coloured blue through Html.fromHtml.
            electronicBox.setText(Html.fromHtml("本人已阅读并同意签署<font color=\"#0000FF\">《电子签名约定书》</font>"));
            electronicBox.setVisibility(View.VISIBLE);
        } else {
            electronicBox.setVisibility(View.GONE);
        }
    }

    private void bindListeners() {
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        policyBox.setOnCheckedChangeListener(this);
        electronicBox.setOnCheckedChangeListener(this);
    }

    /**
     * requestWindowFeature must be called before the dialog's content is set, so this runs first
     * in onCreateView. Any exception is printed and the view is still built.
     */
    private void setupDialogWindow() {
        try {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // In signature mode both boxes must be ticked. For example, policy ticked with signature
        // unticked gives agreed false and a grey OK. Ticking the signature box also opens
        // LianXunWebViewActivity.
        if (electronicSign) {
            if (policyBox.isChecked() && electronicBox.isChecked()) {
                agreed = true;
                okButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_cbox_policy));
            } else {
                agreed = false;
                okButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_cbox_gray));
            }
            if (buttonView.equals(electronicBox) && isChecked) {
                Intent intent = new Intent(getActivity(), LianXunWebViewActivity.class);
                startActivity(intent);
            }
        } else {
            // Takes the state of whichever box fired. In this mode only the policy box is visible,
            // so agreed follows that box.
            agreed = isChecked;
            if (policyBox.isChecked()) {
                policyBox.setTag(1);
                okButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_cbox_policy));
            } else {
                policyBox.setTag(0);
                okButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_cbox_gray));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // OK does nothing until the boxes allow it. In single-box mode it needs both tag "1" and
        // agreed.
        switch (v.getId()) {
            case R.id.button_ok:
                if (electronicSign) {
                    if (callback != null && agreed) {
                        callback.onClickOk();
                    }
                } else {
                    if ("1".equals(policyBox.getTag().toString())) {
                        if (callback != null && agreed) {
                            callback.onClickOk();
                        }
                    }
                }
                break;
            case R.id.button_cancel:
                if (callback != null) {
                    callback.onClickCancel();
                }
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setupDialogWindow();
        View view = inflater.inflate(R.layout.lianxun_multiple_content, container, false);
        initViews(view);
        bindListeners();
        // Runs after initViews because it uses the boxes found there, and it may switch off
        // electronicSign before any check event arrives.
        bindArguments();
        return view;
    }

    private void initViews(View root) {
        okButton = (Button) root.findViewById(R.id.button_ok);
        cancelButton = (Button) root.findViewById(R.id.button_cancel);
        titleText = (TextView) root.findViewById(R.id.tView_title);
        contentText = (TextView) root.findViewById(R.id.tView_content);
        policyBox = (CheckBox) root.findViewById(R.id.cbox_policy);
        electronicBox = (CheckBox) root.findViewById(R.id.cbox_electric_book);
    }
}
