/*
 * Shows a modal progress dialog with an optional message. The constructor fixes the cancel
 * behaviour and stores the text, and onCreate inflates the layout and then either fills or hides
 * the message view.
 */
package com.sellalia.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lczq.qqb.fz.R;

/**
 * 加载中对话框：转圈加提示文字，点返回键可取消，点外部不消失
 */
public class LoadingDialog extends Dialog {

    private final String message;

    public LoadingDialog(Context context, String message) {
        super(context, R.style.DialogStyle);
        this.message = message;
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.utils_loading_dialog);
        TextView messageView = (TextView) findViewById(R.id.tv_loading_msg);
        // An empty or null message is hidden with GONE, so no blank text line takes up space in
        // the layout.
        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(message);
        }
    }
}
