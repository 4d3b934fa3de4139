/*
 * A general dialog that shows a title, an optional scrolling message, a list of centered text rows
 * and yes/no buttons, built from plain arguments or from a Builder. The constructors only store
 * values and set up the window; views are looked up and filled in onCreate, which runs when the
 * dialog is first shown. For that reason the setters that touch buttons or the input field work
 * only after showing. Both buttons dismiss the dialog first and then call the IClickCallBack set
 * through setonClick or setEditTextItem.
 */
package com.sellalia.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lczq.qqb.fz.R;
import com.sellalia.common.app.IClickCallBack;

import java.util.List;

/**
 * @description:通用对话框
 */
public class DialogUtils extends Dialog {

    private Context mContext;//上下文
    private String title;//标题
    private String msg;//正文
    private List<String> items;//条目
    private boolean hideNoButton;//是否隐藏取消按钮

    private TextView tvTitle, TvMsg;
    private LinearLayout llGroup;
    private Button btnYes, btnNo;
    private EditText et_input;
    private IClickCallBack icallBack = null;
    /**
     * Kept only so onCreate can apply the Builder's button texts; it is null when the plain
     * constructor is used.
     */
    private Builder builder = null;

    /**
     * 通过Builder构造
     *
     * @param builder 参数
     */
    public DialogUtils(Builder builder) {
        // Delegates to the full constructor, then keeps the builder so its yesText and noText can
        // replace the button labels in onCreate.
        this(builder.context, builder.title, builder.msg, builder.items, builder.hideNoButton);
        this.builder = builder;
    }

    /**
     * @param context      上下文
     * @param title        标题
     * @param msg,         提示内容
     * @param items,       条目
     * @param hideNoButton 是否隐藏取消按钮
     */
    public DialogUtils(Context context, String title, String msg, List<String> items,
                       boolean hideNoButton) {
        super(context, R.style.DialogStyle);
        // Has to be requested before any content is set, which is why it happens in the
        // constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.msg = msg;
        this.title = title;
        this.hideNoButton = hideNoButton;
        this.items = items;
        this.mContext = context;
        // 透明背景
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // do real work in onCreate()
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ql_toast_main);

        tvTitle = (TextView) findViewById(R.id.tv_toast_title);
        TvMsg = (TextView) findViewById(R.id.tv_toast_message);
        et_input = (EditText) findViewById(R.id.et_input);

        // Lets a long message scroll inside its own view instead of stretching the dialog.
        TvMsg.setMovementMethod(ScrollingMovementMethod.getInstance());
        final View divider = findViewById(R.id.divider_line);
        tvTitle.setText(title);
        // A null or empty message hides the message view entirely.
        if (TextUtils.isEmpty(msg)) {
            TvMsg.setVisibility(View.GONE);
        } else {
            TvMsg.setVisibility(View.VISIBLE);
        }
        TvMsg.setText(msg);

        llGroup = (LinearLayout) findViewById(R.id.ll_group);
        // A null list adds no rows; each item becomes a TextView at size 14 that fills the width
        // and wraps its height.
        if(items != null) {
            for (String item : items) {
                TextView textView = new TextView(mContext);
                textView.setText(item);
                textView.setTextSize(14);
                textView.setTextColor(mContext.getResources().getColor(R.color.ql_text_main));
                textView.setGravity(Gravity.CENTER);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -2);
                llGroup.addView(textView, params);
            }
        }

        btnYes = (Button) findViewById(R.id.btn_toast_ok);
        btnNo = (Button) findViewById(R.id.btn_toast_no);
        // Hiding the no button also hides the divider, so no stray line is left beside the yes
        // button.
        if (hideNoButton) {
            btnNo.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            btnNo.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The dialog is dismissed before the callback runs, so the callback cannot
                    // rely on the dialog still being visible.
                    dismiss();
                    if (icallBack != null) {
                        icallBack.onClickCancel();
                    }
                }
            });
        }
        btnYes.setHeight(5);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (icallBack != null) {
                    icallBack.onClickOk();
                }
            }
        });

        // Builder texts are applied last so they replace the layout's labels; null or empty texts
        // keep the layout's labels.
        if(this.builder != null) {
            if(!TextUtils.isEmpty(this.builder.noText)) {
                btnNo.setText(this.builder.noText);
            }
            if(!TextUtils.isEmpty(this.builder.yesText)) {
                btnYes.setText(this.builder.yesText);
            }
        }
    }

    /**
     * Call only after the dialog has been shown, since btnNo is assigned in onCreate.
     */
    public void setBtnCancelTitle(String text) {
        btnNo.setText(text);
    }

    public void setBtnYesTitle(String text) {
        btnYes.setText(text);
    }

    public void setBtnYesTitleColor(int color) {
        btnYes.setTextColor(color);
    }

    /**
     * Switches the dialog to input mode: the message becomes the starting text of the edit field
     * and the message view is hidden. This also needs onCreate to have run.
     */
    public void setEditTextItem(IClickCallBack callback) {
        et_input.setVisibility(View.VISIBLE);
        et_input.setText(msg);
        TvMsg.setVisibility(View.GONE);
        icallBack = callback;
    }

    public void setSingleChoiceItems(int resId, int checkedItem, DialogInterface.OnClickListener listener) {
        String[] array = mContext.getResources().getStringArray(resId);

    }

    /**
     * One callback serves both buttons, and it replaces any callback set earlier, including one
     * from setEditTextItem.
     */
    public void setonClick(IClickCallBack callback) {
        icallBack = callback;
    }

    /**
     * Holds the values read by the Builder constructor; unset fields keep Java defaults, so
     * hideNoButton is false and both texts are null.
     */
    public class Builder {
        private Context context;//上下文
        private String title;//标题
        private String msg;//正文
        private List<String> items;//条目
        private boolean hideNoButton;//是否隐藏取消按钮
        private String yesText;
        private String noText;
    }
}
