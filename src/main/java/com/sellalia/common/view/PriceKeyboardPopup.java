/*
 * A popup keyboard for entering an order price, either as typed digits or as one of twelve named
 * price-type buttons. Digit and point keys build the text in inputBuffer, while a named button
 * clears that text and stores its label in priceType; hasInput records which of the two is the
 * current value. The plus and minus keys do arithmetic on the typed number when hasInput is true;
 * otherwise, for four of the named types, they call the listener's onAdjust. Every change of value
 * reaches PriceKeyboardListener.onInputChanged. The constructor wires up the views and then calls
 * setup, which can be called again later to reuse the popup with new state.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import base.lib.core.util.text.StringUtils;

import com.lczq.qqb.fz.R;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.NumberFormatter;

import java.math.BigDecimal;

public class PriceKeyboardPopup extends PopupWindow implements View.OnClickListener {

    private Context context;
    private View contentView;
    /**
     * Button rows whose visibility comes from mode, through updateVisibility; at most one of them
     * is visible at a time.
     */
    LinearLayout shLayout;
    LinearLayout szLayout;

    private Button btnDsj, btnGdj, btnZtj, btnDtj, btnSjzx, btnSjfok, btnSjioc;
    private Button btnSz1, btnSz2, btnSz3, btnSz4, btnSz5;

    private PriceKeyboardListener listener;
    /**
     * Text of the typed price; it is also seeded with priceType whenever hasInput is passed as
     * true to the constructor or to setup.
     */
    private StringBuilder inputBuffer = new StringBuilder();
    /**
     * Label of the chosen named price type, or the starting value given by the caller; when
     * hasInput is true that starting value is treated as number text.
     */
    private String priceType = "";
    /**
     * True while the value is a typed number rather than a named type; it decides whether plus and
     * minus change the number or go to onAdjust.
     */
    private boolean hasInput = false;
    private int scale = 1;  // 小数位数，默认1
    private int mode;  // 交易所模式：1/18-上海，2/19-深圳


    /**
     * The priceType appended here does not get doubled: initViews ends by calling setup with the
     * same arguments, and setup replaces the whole buffer rather than appending.
     */
    public PriceKeyboardPopup(Context context, String priceType, boolean hasInput, int scale, int mode, boolean focusable) {
        this.context = context;
        this.hasInput = hasInput;
        this.priceType = priceType;
        this.scale = scale;
        this.mode = mode;

        if (hasInput) {
            inputBuffer.append(priceType);
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.ql_keyboard_price_new, null);
        setContentView(contentView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(focusable);
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        update();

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
     * Handles the twelve named price-type buttons. Each one stores its label, highlights only its
     * own button, empties the typed buffer and reports the label as the new value. hasInput is
     * cleared first, so after a named choice, plus and minus take the onAdjust path instead of
     * doing arithmetic.
     */
    @Override
    public void onClick(View view) {
        hasInput = false;
        int id = view.getId();
        if (id == R.id.btn_dsj) {
            priceType = "对手价";
            setSelectedStates(true, false, false, false, false, false, false, false, false, false, false, false);
        } else if (id == R.id.btn_gdj) {
            priceType = "挂单价";
            setSelectedStates(false, true, false, false, false, false, false, false, false, false, false, false);
        } else if (id == R.id.btn_ztj) {
            priceType = "涨停价";
            setSelectedStates(false, false, true, false, false, false, false, false, false, false, false, false);
        } else if (id == R.id.btn_dtj) {
            priceType = "跌停价";
            setSelectedStates(false, false, false, true, false, false, false, false, false, false, false, false);
        } else if (id == R.id.btn_sjzx) {
            priceType = "市价转限";
            setSelectedStates(false, false, false, false, true, false, false, false, false, false, false, false);
        } else if (id == R.id.btn_sjfok) {
            priceType = "市价FOK";
            setSelectedStates(false, false, false, false, false, true, false, false, false, false, false, false);
        } else if (id == R.id.btn_sjioc) {
            priceType = "市价IOC";
            setSelectedStates(false, false, false, false, false, false, true, false, false, false, false, false);
        } else if (id == R.id.btn_sz1) {
            priceType = "对方最优价";
            setSelectedStates(false, false, false, false, false, false, false, true, false, false, false, false);
        } else if (id == R.id.btn_sz2) {
            priceType = "本方最优价";
            setSelectedStates(false, false, false, false, false, false, false, false, true, false, false, false);
        } else if (id == R.id.btn_sz3) {
            priceType = "即时成交剩余撤销";
            setSelectedStates(false, false, false, false, false, false, false, false, false, true, false, false);
        } else if (id == R.id.btn_sz4) {
            priceType = "五档即成剩撤";
            setSelectedStates(false, false, false, false, false, false, false, false, false, false, true, false);
        } else if (id == R.id.btn_sz5) {
            priceType = "全额成交或撤销";
            setSelectedStates(false, false, false, false, false, false, false, false, false, false, false, true);
        }

        // Emptying the buffer means the next digit key starts a new number instead of appending to
        // the one typed before the named choice.
        inputBuffer.delete(0, inputBuffer.length());
        if (listener != null) {
            listener.onInputChanged(priceType);
        }
    }


    /**
     * Modes 1 and 18 show shLayout, and modes 2 and 19 show szLayout; any other mode hides both
     * rows. For example, mode 19 leaves only szLayout visible.
     */
    private void updateVisibility() {
        shLayout.setVisibility(View.GONE);
        szLayout.setVisibility(View.GONE);
        shLayout.setVisibility(mode == 1 || mode == 18 ? View.VISIBLE : View.GONE);
        szLayout.setVisibility(mode == 2 || mode == 19 ? View.VISIBLE : View.GONE);
    }

    /**
     * This has to run before any call to setSelectedStates, because that method uses the button
     * fields found here. The listener fields passed below are set by field initializers, which run
     * before the constructor body, so they already exist at this point. Named buttons go to this
     * class's onClick, digits and the point go to numberClickListener, and delete, plus and minus
     * go to adjustClickListener.
     */
    private void initViews() {
        shLayout = contentView.findViewById(R.id.ll_sh);
        szLayout = contentView.findViewById(R.id.ll_sz);
        updateVisibility();

        btnDsj = contentView.findViewById(R.id.btn_dsj);
        btnGdj = contentView.findViewById(R.id.btn_gdj);
        btnZtj = contentView.findViewById(R.id.btn_ztj);
        btnDtj = contentView.findViewById(R.id.btn_dtj);
        btnSjzx = contentView.findViewById(R.id.btn_sjzx);
        btnSjfok = contentView.findViewById(R.id.btn_sjfok);
        btnSjioc = contentView.findViewById(R.id.btn_sjioc);
        btnSz1 = contentView.findViewById(R.id.btn_sz1);
        btnSz2 = contentView.findViewById(R.id.btn_sz2);
        btnSz3 = contentView.findViewById(R.id.btn_sz3);
        btnSz4 = contentView.findViewById(R.id.btn_sz4);
        btnSz5 = contentView.findViewById(R.id.btn_sz5);

        btnDsj.setOnClickListener(this);
        btnGdj.setOnClickListener(this);
        btnZtj.setOnClickListener(this);
        btnDtj.setOnClickListener(this);
        btnSjzx.setOnClickListener(this);
        btnSjfok.setOnClickListener(this);
        btnSjioc.setOnClickListener(this);
        btnSz1.setOnClickListener(this);
        btnSz2.setOnClickListener(this);
        btnSz3.setOnClickListener(this);
        btnSz4.setOnClickListener(this);
        btnSz5.setOnClickListener(this);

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
        contentView.findViewById(R.id.iv_point).setOnClickListener(numberClickListener);
        contentView.findViewById(R.id.iv_del).setOnClickListener(adjustClickListener);
        contentView.findViewById(R.id.iv_plus).setOnClickListener(adjustClickListener);
        contentView.findViewById(R.id.iv_minus).setOnClickListener(adjustClickListener);
        setup(priceType, hasInput, scale, mode);
    }

    /**
     * Shows the popup with its bottom edge on the anchor's top edge, or dismisses it if it is
     * already showing. The content is measured first because its height is not known until it has
     * been laid out. For example, an anchor whose top is at screen y 1200 and content 500 px tall
     * gives a y of 700.
     */
    public void toggleAbove(View anchor) {
        int[] location = new int[2];
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int contentHeight = contentView.getMeasuredHeight();
        anchor.getLocationOnScreen(location);
        if (!isShowing()) {
            if (Build.VERSION.SDK_INT == 21) {
                showAtLocation(anchor, Gravity.NO_GRAVITY, 0, location[1] - contentHeight);
            } else {
                showAtLocation(anchor, Gravity.NO_GRAVITY, 0, location[1] - contentHeight);
            }

        } else {
            dismiss();
        }
    }

    /**
     * Stores the new state, re-seeds the buffer when hasInput is true, refreshes which row is
     * visible, and clears every highlight. It then highlights the button whose label equals the
     * trimmed priceType. When hasInput is true, or when the label is empty or matches no button,
     * all buttons stay unselected.
     */
    public void setup(String priceType, boolean hasInput, int scale, int mode) {
        this.priceType = priceType;
        this.hasInput = hasInput;
        this.scale = scale;
        this.mode = mode;

        if (hasInput) {
            inputBuffer.replace(0, inputBuffer.length(), priceType);
        }
        updateVisibility();

        setSelectedStates(false, false, false, false, false, false, false, false, false, false, false, false);
        if (!hasInput && !StringUtils.isEmpty((CharSequence) priceType)) {
            if (StringUtils.equals("对手价", priceType.trim())) {
                setSelectedStates(true, false, false, false, false, false, false, false, false, false, false, false);
            } else if (StringUtils.equals("挂单价", priceType.trim())) {
                setSelectedStates(false, true, false, false, false, false, false, false, false, false, false, false);
            } else if (StringUtils.equals("涨停价", priceType.trim())) {
                setSelectedStates(false, false, true, false, false, false, false, false, false, false, false, false);
            } else if (StringUtils.equals("跌停价", priceType.trim())) {
                setSelectedStates(false, false, false, true, false, false, false, false, false, false, false, false);
            } else if (StringUtils.equals("市价转限", priceType.trim())) {
                setSelectedStates(false, false, false, false, true, false, false, false, false, false, false, false);
            } else if (StringUtils.equals("市价FOK", priceType.trim())) {
                setSelectedStates(false, false, false, false, false, true, false, false, false, false, false, false);
            } else if (StringUtils.equals("市价IOC", priceType.trim())) {
                setSelectedStates(false, false, false, false, false, false, true, false, false, false, false, false);
            } else if (StringUtils.equals("对方最优价", priceType.trim())) {
                setSelectedStates(false, false, false, false, false, false, false, true, false, false, false, false);
            } else if (StringUtils.equals("本方最优价", priceType.trim())) {
                setSelectedStates(false, false, false, false, false, false, false, false, true, false, false, false);
            } else if (StringUtils.equals("即时成交剩余撤销", priceType.trim())) {
                setSelectedStates(false, false, false, false, false, false, false, false, false, true, false, false);
            } else if (StringUtils.equals("五档即成剩撤", priceType.trim())) {
                setSelectedStates(false, false, false, false, false, false, false, false, false, false, true, false);
            } else if (StringUtils.equals("全额成交或撤销", priceType.trim())) {
                setSelectedStates(false, false, false, false, false, false, false, false, false, false, false, true);
            }
        }
    }


    /**
     * On API level 21 only, the popup is raised by the offset from DensityUtils.getBottomOffset;
     * on every other level it sits flush with the bottom edge.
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


    // at most 7 characters; a lone "0" only accepts a decimal point
    private View.OnClickListener numberClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The length check comes before the key is identified, so at 7 characters even the
            // point is refused.
            if (inputBuffer.length() >= 7) return;

            int id = v.getId();
            if (id == R.id.btn_0) {
                // For example, with the buffer at "0", pressing 5 does nothing, so "05" can never
                // form; pressing the point first gives "0." and then "0.5".
                if (inputBuffer.length() == 1 && TextUtils.equals("0", inputBuffer.toString())) {
                    return;
                }
                inputBuffer.append("0");
            } else if (id == R.id.btn_1) {
                if (inputBuffer.length() == 1 && TextUtils.equals("0", inputBuffer.toString())) {
                    return;
                }
                inputBuffer.append("1");
            } else if (id == R.id.btn_2) {
                if (inputBuffer.length() == 1 && TextUtils.equals("0", inputBuffer.toString())) {
                    return;
                }
                inputBuffer.append("2");
            } else if (id == R.id.btn_3) {
                if (inputBuffer.length() == 1 && TextUtils.equals("0", inputBuffer.toString())) {
                    return;
                }
                inputBuffer.append("3");
            } else if (id == R.id.btn_4) {
                if (inputBuffer.length() == 1 && TextUtils.equals("0", inputBuffer.toString())) {
                    return;
                }
                inputBuffer.append("4");
            } else if (id == R.id.btn_5) {
                if (inputBuffer.length() == 1 && TextUtils.equals("0", inputBuffer.toString())) {
                    return;
                }
                inputBuffer.append("5");
            } else if (id == R.id.btn_6) {
                if (inputBuffer.length() == 1 && TextUtils.equals("0", inputBuffer.toString())) {
                    return;
                }
                inputBuffer.append("6");
            } else if (id == R.id.btn_7) {
                if (inputBuffer.length() == 1 && TextUtils.equals("0", inputBuffer.toString())) {
                    return;
                }
                inputBuffer.append("7");
            } else if (id == R.id.btn_8) {
                if (inputBuffer.length() == 1 && TextUtils.equals("0", inputBuffer.toString())) {
                    return;
                }
                inputBuffer.append("8");
            } else if (id == R.id.btn_9) {
                if (inputBuffer.length() == 1 && TextUtils.equals("0", inputBuffer.toString())) {
                    return;
                }
                inputBuffer.append("9");
            } else if (id == R.id.iv_point) {
                // The point is refused on an empty buffer and when the buffer already holds one,
                // so neither ".5" nor "1.2.3" can be typed.
                if (inputBuffer.length() == 0 || inputBuffer.toString().contains(".")) {
                    return;
                }
                inputBuffer.append(".");
            }
            // Any key that gets past the checks marks the value as typed and removes every
            // named-type highlight.
            hasInput = true;

            setSelectedStates(false, false, false, false, false, false, false, false, false, false, false, false);
            if (listener != null) {
                listener.onInputChanged(inputBuffer.toString());
            }
        }
    };


    /**
     * Handles delete, plus and minus. Delete empties the buffer one character at a time. Plus and
     * minus step a typed number, or pass the request to onAdjust.
     */
    private View.OnClickListener adjustClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_del) {
                if (inputBuffer.length() > 0) {
                    inputBuffer.deleteCharAt(inputBuffer.length() - 1);
                }
                // Once the last character is gone, the value stops counting as typed, so the next
                // plus or minus goes to onAdjust again.
                if (inputBuffer.length() == 0) {
                    hasInput = false;
                }
            } else if (id == R.id.iv_plus) {
                // With no typed number, only the four labels checked below lead to onAdjust(true);
                // any other label does nothing. Both cases return before onInputChanged, because
                // the value itself has not changed.
                if (!hasInput) {
                    if (!StringUtils.isEmpty((CharSequence) priceType)
                            && (StringUtils.equals(priceType.trim(), "对手价")
                            || StringUtils.equals(priceType.trim(), "挂单价")
                            || StringUtils.equals(priceType.trim(), "涨停价")
                            || StringUtils.equals(priceType.trim(), "跌停价"))) {
                        if (listener != null) {
                            listener.onAdjust(true);
                        }
                    }
                    return;
                }
                // The step is the value NumberFormatter produces from 1.0 with scale, and the sum
                // is rounded half-up to scale decimal places. For example, with scale 2, a sum of
                // 12.345 becomes "12.35".
                String inputString = new BigDecimal(inputBuffer.toString()).add(new BigDecimal(NumberFormatter.format(1.0f, scale, scale)))
                        .setScale(scale, BigDecimal.ROUND_HALF_UP)
                        .toString();
                // A result of 7 or more characters is thrown away and the buffer keeps its old
                // text, which holds the same length cap as typing; for example, "1000.00" is
                // refused. The early return also means the listener gets no call.
                if (inputString.length() >= 7) {
                    return;
                }
                inputBuffer.replace(0, inputBuffer.length(), inputString);
            } else if (id == R.id.iv_minus) {
                // Works like the plus branch, but the same four labels lead to onAdjust(false).
                if (!hasInput) {
                    if (!StringUtils.isEmpty((CharSequence) priceType)
                            && (StringUtils.equals(priceType.trim(), "对手价")
                            || StringUtils.equals(priceType.trim(), "挂单价")
                            || StringUtils.equals(priceType.trim(), "涨停价")
                            || StringUtils.equals(priceType.trim(), "跌停价"))) {
                        if (listener != null) {
                            listener.onAdjust(false);
                        }
                    }
                    return;
                }
                // Same as plus but subtracting. A step below zero is dropped like a long result, as
                // a price has no sign.
                String inputString = new BigDecimal(inputBuffer.toString()).subtract(new BigDecimal(NumberFormatter.format(1.0f, scale, scale)))
                        .setScale(scale, BigDecimal.ROUND_HALF_UP)
                        .toString();
                if (inputString.length() >= 7 || inputString.startsWith("-")) {
                    return;
                }
                inputBuffer.replace(0, inputBuffer.length(), inputString);
            }
            // Delete and each accepted step end here, so the listener also gets the empty string
            // after the last character is deleted.
            if (listener != null) {
                listener.onInputChanged(inputBuffer.toString());
            }
        }
    };


    /**
     * Takes one flag per named button, in the order the fields are declared. Every caller passes
     * either exactly one true flag or all false.
     */
    private void setSelectedStates(boolean dsj, boolean gdj, boolean ztj, boolean dtj,
                                   boolean sjzx, boolean sjfok, boolean sjioc,
                                   boolean sz1, boolean sz2, boolean sz3, boolean sz4, boolean sz5) {
        btnDsj.setSelected(dsj);
        btnGdj.setSelected(gdj);
        btnZtj.setSelected(ztj);
        btnDtj.setSelected(dtj);
        btnSjzx.setSelected(sjzx);
        btnSjfok.setSelected(sjfok);
        btnSjioc.setSelected(sjioc);
        btnSz1.setSelected(sz1);
        btnSz2.setSelected(sz2);
        btnSz3.setSelected(sz3);
        btnSz4.setSelected(sz4);
        btnSz5.setSelected(sz5);
    }

    /**
     * onInputChanged gets either typed number text or a named-type label, so the receiver has to
     * tell the two apart. onAdjust is called only when no number is typed and one of the four
     * steppable labels is active.
     */
    public interface PriceKeyboardListener {
        void onInputChanged(String inputPrice);

        void onAdjust(boolean isAdd);
    }

    /**
     * The listener may be null; each callback checks for null before calling it.
     */
    public void setListener(PriceKeyboardListener listener) {
        this.listener = listener;
    }
}
