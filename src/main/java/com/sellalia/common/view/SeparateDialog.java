/*
 * newInstance stores the group as JSON in the arguments, and onCreateView parses it back into a
 * fresh object, so the caller's instance is not modified. The field starts with the whole
 * available amount. Confirm accepts only a whole number from 1 to kysl, writes it into the copy's
 * kysl and hands the copy to the listener.
 */
package com.sellalia.common.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.lczq.qqb.fz.R;
import com.sellalia.common.bean.GroupPositionInfo;

/**
 * 拆分组合对话框：显示组合与可用数量，输入拆分数量（1 到可用数量）后把组合交回，
 * 其 kysl 为要拆分的数量。
 */
public class SeparateDialog extends DialogFragment {

    public interface OnSeparateListener {
        void onSeparate(GroupPositionInfo groupPositionInfo);
    }

    private OnSeparateListener listener;
    private GroupPositionInfo group;

    public static SeparateDialog newInstance(GroupPositionInfo groupPositionInfo) {
        SeparateDialog dialog = new SeparateDialog();
        Bundle args = new Bundle();
        args.putString("group", new Gson().toJson(groupPositionInfo));
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnSeparateListener(OnSeparateListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This runs on every view creation, so a rebuilt view starts again from the original JSON.
        group = new Gson().fromJson(getArguments().getString("group"), GroupPositionInfo.class);
        View view = inflater.inflate(R.layout.ql_dialog_separate, container, false);
        ((TextView) view.findViewById(R.id.tv_separate_combo)).setText(group.comboName + "  " + group.comboId);
        ((TextView) view.findViewById(R.id.tv_separate_max)).setText("可拆分数量：" + group.kysl);
        final EditText numEdit = view.findViewById(R.id.et_separate_num);
        numEdit.setText(group.kysl);
        view.findViewById(R.id.tv_separate_cancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.tv_separate_confirm).setOnClickListener(v -> {
            String num = numEdit.getText().toString().trim();
            // max stays 0 unless kysl is a non-empty run of digits, and in that case every entry
            // fails the range check below. Example: kysl "10" accepts 1 through 10 and rejects 0
            // or 11.
            long max = TextUtils.isDigitsOnly(group.kysl) && !TextUtils.isEmpty(group.kysl) ? Long.parseLong(group.kysl) : 0;
            if (TextUtils.isEmpty(num) || !TextUtils.isDigitsOnly(num) || Long.parseLong(num) < 1 || Long.parseLong(num) > max) {
                Toast.makeText(getActivity(), "请输入正确的拆分数量", Toast.LENGTH_SHORT).show();
                return;
            }
            // From here on, kysl means the amount to split, not the amount available.
            group.kysl = num;
            if (listener != null) {
                listener.onSeparate(group);
            }
            dismiss();
        });
        return view;
    }
}
