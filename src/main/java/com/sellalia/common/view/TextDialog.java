/*
 * Builds a dialog fragment with a title, long body text and OK/Cancel buttons. The title and
 * content travel in the arguments bundle, while the callback is held in a field. Either button
 * dismisses the dialog first and then reports which one was pressed.
 */
package com.sellalia.common.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.lczq.qqb.fz.R;
import com.sellalia.common.app.IClickCallBack;

/**
 * 长文本确认对话框（如确认书）：标题、可滚动正文、“同意/取消”。
 */
public class TextDialog extends DialogFragment {

    private IClickCallBack callBack;

    /**
     * 建立对话框，由调用方 show(FragmentManager, tag) 显示
     */
    public static TextDialog show(String title, String content, IClickCallBack callBack) {
        TextDialog dialog = new TextDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("content", content);
        dialog.setArguments(args);
        // The callback is not part of the arguments, so a dialog rebuilt from saved state has
        // none, and the null checks below simply skip it.
        dialog.callBack = callBack;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // Back presses and touches outside do not close the dialog, so only the two buttons end
        // it.
        setCancelable(false);
        View view = inflater.inflate(R.layout.ql_dialog_text, container, false);
        ((TextView) view.findViewById(R.id.tv_text_title)).setText(getArguments().getString("title"));
        ((TextView) view.findViewById(R.id.tv_text_content)).setText(getArguments().getString("content"));
        view.findViewById(R.id.btn_text_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callBack != null) {
                    callBack.onClickOk();
                }
            }
        });
        view.findViewById(R.id.btn_text_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callBack != null) {
                    callBack.onClickCancel();
                }
            }
        });
        return view;
    }
}
