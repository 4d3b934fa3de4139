/*
 * Builds one confirm layout into a plain Dialog through buildDialog. It either hosts that Dialog
 * in this DialogFragment (when the stored context is a FragmentActivity, or when shown through a
 * FragmentManager) or shows it directly and keeps it in plainDialog. OK goes to the first handler
 * that is set: the Callback, then the OnConfirmClickListener, then a default that closes and
 * notifies OnConfirmListener. Cancel goes to the Callback or just closes. Texts, colours and
 * handlers are read when the dialog is built, so set them before show.
 */
package com.sellalia.common.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.lczq.qqb.fz.R;

/**
 * 确认对话框：标题（可无）、内容、取消与确定两个按钮。三种用法：
 * <ul>
 * <li>new ConfirmDialog(页面, 标题, 内容, 确定文字, 取消文字) + setCallback + show()：
 * 按钮交给 Callback，是否关闭由它决定；</li>
 * <li>create(标题, 内容, OnConfirmClickListener) + show(FragmentManager, tag)：确定交给监听，取消即关闭；</li>
 * <li>new Builder(页面, 内容) 设颜色、按钮文字、确定监听后 show()：点任一按钮先关闭，确定再通知监听。</li>
 * </ul>
 * 能托管碎片的页面上以 DialogFragment 显示，普通 Activity 上直接显示对话框。
 */
public class ConfirmDialog extends DialogFragment {

    /**
     * The context given at construction. show picks the display path from its type, and the
     * Builder text setters resolve strings through it.
     */
    private Context host;
    private String title;
    private String message;
    private String okText = "确定";
    private String cancelText = "取消";
    // 0 为布局默认颜色
    private int messageColor;
    private int okColor;
    private int cancelColor;
    private Callback callback;
    private OnConfirmClickListener confirmClickListener;
    private OnConfirmListener confirmListener;
    /**
     * Set only when show displays a plain Dialog; dismiss then closes that Dialog instead of the
     * fragment.
     */
    private Dialog plainDialog;

    /**
     * Lets the fragment framework recreate the fragment. It leaves host, texts other than the
     * defaults, and handlers unset.
     */
    public ConfirmDialog() {
    }

    public ConfirmDialog(Context context, String title, String message, String okText, String cancelText) {
        this.host = context;
        this.title = title;
        this.message = message;
        this.okText = okText;
        this.cancelText = cancelText;
    }

    public static ConfirmDialog create(String title, String message, OnConfirmClickListener listener) {
        // Passes a null host, so this path is used with show(FragmentManager, tag), where the
        // fragment supplies the context.
        ConfirmDialog dialog = new ConfirmDialog(null, title, message, "确定", "取消");
        dialog.confirmClickListener = listener;
        return dialog;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * 显示在构造时给的页面上
     */
    public void show() {
        // A FragmentActivity hosts the dialog as a fragment tagged ConfirmDialog, so
        // onCreateDialog builds it. Any other context gets a plain Dialog.
        if (host instanceof FragmentActivity) {
            show(((FragmentActivity) host).getSupportFragmentManager(), "ConfirmDialog");
        } else {
            plainDialog = buildDialog(host);
            plainDialog.show();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds the same view as the plain path, using the attached fragment's context.
        return buildDialog(requireContext());
    }

    @Override
    public void dismiss() {
        // A plain Dialog is closed directly. Otherwise the fragment is dismissed only when it has
        // a fragment manager, so calling this on a fragment that was never added does nothing.
        if (plainDialog != null) {
            plainDialog.dismiss();
        } else if (getFragmentManager() != null) {
            super.dismiss();
        }
    }

    private Dialog buildDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.ql_dialog_confirm, null);
        TextView titleText = view.findViewById(R.id.tv_confirm_title);
        TextView messageText = view.findViewById(R.id.tv_confirm_message);
        TextView okButton = view.findViewById(R.id.tv_confirm_ok);
        TextView cancelButton = view.findViewById(R.id.tv_confirm_cancel);

        // A null or empty title hides the title view. The Builder path always passes an empty
        // title.
        if (TextUtils.isEmpty(title)) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setText(title);
        }
        messageText.setText(message);
        okButton.setText(okText);
        cancelButton.setText(cancelText);
        if (messageColor != 0) messageText.setTextColor(messageColor);
        if (okColor != 0) okButton.setTextColor(okColor);
        if (cancelColor != 0) cancelButton.setTextColor(cancelColor);

        final Dialog dialog = new Dialog(context);
        // The no-title feature must be requested before setContentView, as the platform requires.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        if (dialog.getWindow() != null) {
            // A transparent window background leaves all painting to the inflated layout.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        okButton.setOnClickListener(v -> {
            // With a Callback set, nothing is closed here. The Callback receives the dialog and
            // BUTTON_POSITIVE and decides.
            if (callback != null) {
                callback.onOk(v, dialog, DialogInterface.BUTTON_POSITIVE);
            } else if (confirmClickListener != null) {
                // Receives this ConfirmDialog so the listener can call dismiss, which routes to
                // the plain Dialog or to the fragment.
                confirmClickListener.onConfirm(this);
            } else {
                // Builder path: the dialog closes first and the listener is notified after, so the
                // listener runs with the dialog already gone.
                dialog.dismiss();
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
            }
        });
        cancelButton.setOnClickListener(v -> {
            if (callback != null) {
                callback.onCancel(v, dialog, DialogInterface.BUTTON_NEGATIVE);
            } else {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    public interface Callback {
        void onOk(View v, DialogInterface dialog, int which);

        void onCancel(View v, DialogInterface dialog, int which);
    }

    public interface OnConfirmClickListener {
        void onConfirm(ConfirmDialog dialog);
    }

    public interface OnConfirmListener {
        void onConfirm();
    }

    /**
     * Starts a ConfirmDialog with an empty title and the default button texts. Each setter writes
     * a field that buildDialog reads when show runs.
     */
    public static class Builder {
        private final ConfirmDialog dialog;

        public Builder(Context context, String message) {
            dialog = new ConfirmDialog(context, "", message, "确定", "取消");
        }

        public Builder setMessageColor(int color) {
            dialog.messageColor = color;
            return this;
        }

        public Builder setCancelColor(int color) {
            dialog.cancelColor = color;
            return this;
        }

        public Builder setConfirmColor(int color) {
            dialog.okColor = color;
            return this;
        }

        public Builder setCancelText(int resId) {
            // Resolves the string now, through the context passed to the Builder, so that context
            // must be non-null.
            dialog.cancelText = dialog.host.getString(resId);
            return this;
        }

        public Builder setConfirmText(int resId) {
            dialog.okText = dialog.host.getString(resId);
            return this;
        }

        public Builder setOnConfirmListener(OnConfirmListener listener) {
            dialog.confirmListener = listener;
            return this;
        }

        public ConfirmDialog show() {
            dialog.show();
            return dialog;
        }
    }
}
