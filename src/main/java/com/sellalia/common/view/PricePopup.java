/*
 * Builds a bottom popup in code. The first row shows the security code and is not clickable. One
 * row follows per quote type: six when showAll is true, two otherwise. Tapping a row passes its
 * displayed name to the PriceCallback and then dismisses the popup.
 */
package com.sellalia.common.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lczq.qqb.fz.R;

/**
 * 股票下单的报价方式选择（弹在页面底部）：showAll 时列出全部市价方式，否则只列五档的两种；
 * 选中一项把它的名称交给 PriceCallback（下单页按名称换算报价方式代码）。
 */
public class PricePopup extends PopupWindow {

    private static final String[] ALL = {"对方最优价格", "本方最优价格", "即时成交剩余撤销", "五档即成剩撤",
            "全额成交或撤销", "五档即成剩转限价"};
    /**
     * PART repeats two names from ALL exactly, so callers that map names to codes see the same
     * strings whichever list is shown.
     */
    private static final String[] PART = {"五档即成剩撤", "五档即成剩转限价"};

    private final TextView codeText;
    private PriceCallback priceCallback;

    public PricePopup(Activity activity, boolean showAll) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(activity.getResources().getColor(R.color.ql_text_white));
        // The code row is created first with empty text, so it always sits at the top and stays
        // blank until setCode.
        codeText = item(activity, layout, "");
        for (final String title : showAll ? ALL : PART) {
            item(activity, layout, title).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback runs before dismiss; a null callback still closes the popup.
                    if (priceCallback != null) {
                        priceCallback.onPriceSelected(title);
                    }
                    dismiss();
                }
            });
        }
        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    private static TextView item(Activity activity, LinearLayout layout, String text) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        // Vertical padding is in raw pixels.
        view.setPadding(0, 24, 0, 24);
        view.setTextColor(activity.getResources().getColor(R.color.ql_text_main));
        layout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return view;
    }

    /**
     * 标题行显示所下单的证券代码
     */
    public void setCode(String code) {
        codeText.setText(code);
    }

    public void setPriceCallback(PriceCallback priceCallback) {
        this.priceCallback = priceCallback;
    }

    public void show(View anchor) {
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    public interface PriceCallback {
        void onPriceSelected(String title);
    }
}
