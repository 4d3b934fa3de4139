/*
 * Builds the dialog from its argument Bundle in onCreateView: an optional title, either plain text
 * or a web page from data_url, and one button per entry of dialog_button. Each button hands its id
 * and label to the listener in a DialogResult and does not dismiss the dialog itself.
 */
package com.sellalia.common.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.lczq.qqb.fz.R;

/**
 * 提示对话框。参数：dialog_title 标题，dialog_content 内容，data_url 网页内容（代替文字），
 * dialog_button 按钮 "编号,名称|编号,名称|"（无编号时名称即编号）。点按钮把它的编号交给监听，
 * 是否关闭由监听决定。
 */
public class MessageDialog extends DialogFragment {

    private OnConfirmListener listener;

    public static MessageDialog newInstance(Bundle args) {
        MessageDialog dialog = new MessageDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.ql_dialog_message, container, false);
        // Missing arguments are treated as an empty Bundle, which gives no title, empty text and
        // no buttons.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        TextView titleText = view.findViewById(R.id.tv_message_title);
        TextView contentText = view.findViewById(R.id.tv_message_content);
        WebView webView = view.findViewById(R.id.wv_message_content);
        LinearLayout buttonLayout = view.findViewById(R.id.layout_message_buttons);

        String title = args.getString("dialog_title");
        if (TextUtils.isEmpty(title)) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setText(title);
        }
        String url = args.getString("data_url");
        // A non-empty data_url takes precedence over dialog_content, and only one of the two views
        // stays visible.
        if (TextUtils.isEmpty(url)) {
            webView.setVisibility(View.GONE);
            contentText.setText(args.getString("dialog_content", ""));
        } else {
            contentText.setVisibility(View.GONE);
            webView.loadUrl(url);
        }
        String buttons = args.getString("dialog_button", "");
        // Example: "1,OK|2,Cancel|" splits into "1,OK" and "2,Cancel", because split drops the
        // trailing empty piece. That gives ids 1 and 2 with labels OK and Cancel. Empty pieces
        // such as those from "||" are skipped below.
        for (String item : buttons.split("\\|")) {
            if (TextUtils.isEmpty(item)) {
                continue;
            }
            // Only the first comma splits, so "3,A,B" gives id 3 and label "A,B". With no comma,
            // "OK" serves as both id and label.
            int comma = item.indexOf(',');
            final String id = comma < 0 ? item : item.substring(0, comma);
            final String label = comma < 0 ? item : item.substring(comma + 1);
            // The button is inflated against buttonLayout with attachToRoot false so it gets that
            // parent's layout params, and it is then added explicitly below.
            Button button = (Button) inflater.inflate(R.layout.ql_item_message_button, buttonLayout, false);
            button.setText(label);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // id and label are captured for each button, so each click reports its own
                        // entry.
                        listener.onConfirm(new DialogResult(id, label));
                    }
                }
            });
            buttonLayout.addView(button);
        }
        return view;
    }

    /**
     * 所点按钮的编号（调用方按各自习惯的名字读取，都是同一个值）与名称
     */
    public static class DialogResult {
        public final String id;
        public final String value;
        public final String code;
        public final String buttonId;
        public final String buttonKey;
        public final String label;

        /**
         * Every id-style field holds the same id string; only label differs.
         */
        DialogResult(String id, String label) {
            this.id = id;
            this.value = id;
            this.code = id;
            this.buttonId = id;
            this.buttonKey = id;
            this.label = label;
        }
    }

    public interface OnConfirmListener {
        void onConfirm(MessageDialog.DialogResult result);
    }
}
