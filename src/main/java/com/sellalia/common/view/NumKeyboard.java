/*
 * Inflates a keypad layout into a full-width popup shown at the bottom of the window. Each key
 * press goes to one KeyListener. The caller keeps the typed text and echoes it back through
 * setText.
 */
package com.sellalia.common.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.dramenia.trade.TradeNet;

import com.lczq.qqb.fz.R;

/**
 * 输入证券代码的数字键盘（弹在页面底部）。每按一键把键值交给 KeyListener：数字键为其数字，
 * 删除键为 "##"，清空键为 "**"；setText 显示调用方当前的输入。
 */
public class NumKeyboard extends PopupWindow {

    /**
     * Each key in this table sends its own button label as the key value, so changing a label in
     * the layout changes what the listener receives.
     */
    private static final int[] KEYS = {R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.btn_5,
            R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9, R.id.btn_00, R.id.btn_000, R.id.btn_10, R.id.btn_100,
            R.id.btn_1000, R.id.btn_10000};

    private final TextView inputText;
    private KeyListener keyListener;

    public NumKeyboard(Activity activity, TradeNet net) {
        View view = activity.getLayoutInflater().inflate(R.layout.ql_keyboard_queryhy, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        inputText = (TextView) view.findViewById(R.id.tv_input);
        // The close icon only dismisses; it sends no key value.
        view.findViewById(R.id.iv_dismiss).setOnClickListener(v -> dismiss());
        for (int id : KEYS) {
            // key is final, so each lambda reads the text of its own button at click time.
            final Button key = (Button) view.findViewById(id);
            key.setOnClickListener(v -> onKey(key.getText().toString()));
        }
        view.findViewById(R.id.btn_del).setOnClickListener(v -> onKey("##"));
        view.findViewById(R.id.btn_clean).setOnClickListener(v -> onKey("**"));
    }

    private void onKey(String key) {
        // Presses made before a listener is set are dropped.
        if (keyListener != null) {
            keyListener.onKey(key);
        }
    }

    public void setText(String text) {
        inputText.setText(text);
    }

    public void setKeyListener(KeyListener keyListener) {
        this.keyListener = keyListener;
    }

    public void show(View anchor) {
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    public interface KeyListener {
        void onKey(String inputStr);
    }
}
