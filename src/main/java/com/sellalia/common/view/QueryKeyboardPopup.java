/*
 * A popup numeric keypad for entering a text value. Single-digit keys and multi-digit keys (00,
 * 000, 10, 100, 1000, 10000) append their text to inputBuffer, delete and clear edit it, and each
 * edit sends the whole buffer to QueryKeyboardListener.onInputChanged. setInput seeds the buffer
 * from outside without calling the listener. The keypad applies no length or leading-zero rule, so
 * keys append their text exactly as written.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lczq.qqb.fz.R;
import com.sellalia.utils.DensityUtils;

public class QueryKeyboardPopup extends PopupWindow {

    private Context context;
    private View contentView;
    private StringBuilder inputBuffer = new StringBuilder();
    private QueryKeyboardPopup.QueryKeyboardListener listener = null;


    /**
     * Because the window is focusable and touchable outside, a touch outside it dismisses the
     * keypad; the close icon dismisses it as well.
     */
    public QueryKeyboardPopup(Context context) {
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.ql_keyboard_queryhy, null);
        setContentView(contentView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true); // 点击外部关闭

        update();

        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setAnimationStyle(android.R.style.Animation_Dialog);

        contentView.findViewById(R.id.iv_dismiss).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });


        initViews();
    }


    /**
     * All number keys share numberClickListener, and delete and clear share editClickListener.
     */
    private void initViews() {
        contentView.findViewById(R.id.btn_del).setOnClickListener(editClickListener);
        contentView.findViewById(R.id.btn_clean).setOnClickListener(editClickListener);

        contentView.findViewById(R.id.btn_0).setOnClickListener(numberClickListener);
        contentView.findViewById(R.id.btn_1).setOnClickListener(numberClickListener);
        contentView.findViewById(R.id.btn_2).setOnClickListener(numberClickListener);
        contentView.findViewById(R.id.btn_3).setOnClickListener(numberClickListener);
        contentView.findViewById(R.id.btn_4).setOnClickListener(numberClickListener);
        contentView.findViewById(R.id.btn_5).setOnClickListener(numberClickListener);
        contentView.findViewById(R.id.btn_6).setOnClickListener(numberClickListener);
        contentView.findViewById(R.id.btn_7).setOnClickListener(numberClickListener);
        contentView.findViewById(R.id.btn_8).setOnClickListener(numberClickListener);
        contentView.findViewById(R.id.btn_9).setOnClickListener(numberClickListener);

        contentView.findViewById(R.id.btn_00).setOnClickListener(numberClickListener);
        contentView.findViewById(R.id.btn_000).setOnClickListener(numberClickListener);
        contentView.findViewById(R.id.btn_10).setOnClickListener(numberClickListener);
        contentView.findViewById(R.id.btn_100).setOnClickListener(numberClickListener);
        contentView.findViewById(R.id.btn_1000).setOnClickListener(numberClickListener);
        contentView.findViewById(R.id.btn_10000).setOnClickListener(numberClickListener);
    }

    /**
     * Replaces the buffer without telling the listener, so the caller has to show the new text
     * itself. A null input is appended as the four characters "null".
     */
    public void setInput(String input) {
        inputBuffer.delete(0, inputBuffer.length());
        inputBuffer.append(input);
    }

    /**
     * On API level 21 only, the popup is raised by DensityUtils.getBottomOffset; on every other
     * level it sits flush with the bottom edge.
     */
    public void toggleAtBottom(View anchor) {
        if (!isShowing()) {
            if (Build.VERSION.SDK_INT == 21) {
                showAtLocation(anchor, Gravity.BOTTOM, 0, DensityUtils.getBottomOffset(context));
            } else {
                showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
            }
        } else {
            dismiss();
        }
    }

    // 数字按钮点击逻辑
    private View.OnClickListener numberClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String input;
            int id = v.getId();
            if (id == R.id.btn_0) {
                input = "0";
            } else if (id == R.id.btn_1) {
                input = "1";
            } else if (id == R.id.btn_2) {
                input = "2";
            } else if (id == R.id.btn_3) {
                input = "3";
            } else if (id == R.id.btn_4) {
                input = "4";
            } else if (id == R.id.btn_5) {
                input = "5";
            } else if (id == R.id.btn_6) {
                input = "6";
            } else if (id == R.id.btn_7) {
                input = "7";
            } else if (id == R.id.btn_8) {
                input = "8";
            } else if (id == R.id.btn_9) {
                input = "9";
            }else if(id == R.id.btn_10){
                input = "10";
            }else if(id == R.id.btn_100){
                input = "100";
            }else if(id == R.id.btn_1000){
                input = "1000";
            }else if(id == R.id.btn_10000){
                input = "10000";
            } else if (id == R.id.btn_00) {
                input = "00";
            } else if (id == R.id.btn_000) {
                input = "000";
            } else {
                input = "";
            }
            inputBuffer.append(input);
            if (listener != null) {
                listener.onInputChanged(inputBuffer.toString());
            }
        }
    };

    // 功能按钮点击逻辑
    private View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_del) {
                // Delete on an empty buffer returns before the callback, while clear always
                // reports, even when the buffer was already empty.
                if (inputBuffer.length() == 0) return;
                inputBuffer.deleteCharAt(inputBuffer.length() - 1);
            } else if (id == R.id.btn_clean) {
                inputBuffer.delete(0, inputBuffer.length());
            }
            if (listener != null) {
                listener.onInputChanged(inputBuffer.toString());
            }
        }
    };


    public void setListener(QueryKeyboardListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the full buffer text after each edit made with the keys.
     */
    public interface QueryKeyboardListener {
        void onInputChanged(String value);
    }

}
