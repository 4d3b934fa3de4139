/*
 * One order cell: it shows a unit amount, a label, a limit text and a loss figure, and lets the
 * user type or increment a quantity before ordering. setCell binds a CellInfo and writes its
 * quantity into the EditText, which fires AmountTextWatcher. The watcher recomputes the total and
 * loss as unitAmount times the entered number and stores that number back in the cell. The place
 * button hands the cell to OnPlaceOrderListener only when the quantity is not zero. setArrowState
 * recolours the cell and shows or hides its arrows.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.lczq.qqb.fz.R;

import java.util.Locale;

public class RiseFallCellView extends LinearLayout{

    private Context context;
    private TextView totalAmountView;
    private TextView profitView;
    private TextView maxProfitView;
    private TextView maxLossView;
    private EditText amountEdit;
    private Button placeOrderButton;
    private ImageView upArrow;
    private ImageView downArrow;
    private LinearLayout placeOrderLayout;
    private LinearLayout borderView;
    private TextView addAmountView;
    /**
     * Shared by the watcher and both buttons; it is null until setCell, and while null, typing and
     * the place button change nothing in a cell.
     */
    private CellInfo cell;
    /**
     * Public and may also be assigned directly; without it the place button does nothing.
     */
    public OnPlaceOrderListener listener;

    public RiseFallCellView(Context context) {
        super(context);
        initView(context);
    }

    public void setCell(CellInfo cell) {
        try {
            this.cell = cell;
            // Shows the bare unit amount first; setting the edit text below fires the watcher,
            // which rewrites it, e.g. unit 10 and quantity 3 end as 30元 and -30元.
            totalAmountView.setText(String.format(Locale.CHINA, "%d元", cell.getUnitAmount()));
            profitView.setText(cell.label);
            maxProfitView.setText(cell.limitText);
            // Zero is shown without a minus sign so it never reads -0元.
            if (cell.getUnitAmount() == 0) {
                maxLossView.setText(String.format(Locale.CHINA, "%d元", cell.getUnitAmount()));
            } else {
                maxLossView.setText(String.format(Locale.CHINA, "-%d元", cell.getUnitAmount()));
            }
            // With quantity 0 the edit text is cleared, and the totals are also set to 0 by hand.
            if (cell.getQuantity() != 0) {
                amountEdit.setText(String.valueOf(cell.getQuantity()));
                amountEdit.setSelection(amountEdit.getText().length());
            } else {
                amountEdit.setText("");
                totalAmountView.setText("0元");
                maxLossView.setText("0元");

                amountEdit.setSelection(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView(Context context) {
        this.context = context;
        LinearLayout.inflate(context, R.layout.rise_fall_cell_item, this);
        totalAmountView = (TextView) findViewById(R.id.txt_zjtr);
        profitView = (TextView) findViewById(R.id.txt_ylgl);
        maxProfitView = (TextView) findViewById(R.id.txt_zdsy);
        maxLossView = (TextView) findViewById(R.id.txt_zdks);
        amountEdit = (EditText) findViewById(R.id.et_amount);
        // Registered before any cell exists; the watcher ignores edits until setCell runs.
        amountEdit.addTextChangedListener(new AmountTextWatcher());
        placeOrderButton = (Button) findViewById(R.id.btn_prace_order);
        upArrow = (ImageView) findViewById(R.id.image_up);
        downArrow = (ImageView) findViewById(R.id.image_down);
        placeOrderLayout = (LinearLayout) findViewById(R.id.btn_place_order);
        borderView = (LinearLayout) findViewById(R.id.line_view_border);
        placeOrderButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener or a cell the click is ignored; a zero quantity only shows a
                // prompt.
                if (listener != null && cell != null) {
                    if (cell.getQuantity() == 0) {
                        Toast.makeText(context, context.getString(R.string.txt_input_wt_num), Toast.LENGTH_SHORT).show();
                    } else {
                        listener.onPlaceOrder(cell);
                    }
                }
            }
        });
        addAmountView = (TextView) findViewById(R.id.txt_amount_add);
        addAmountView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty or unparsable text becomes 1, otherwise the number goes up by one; 999
                // becomes 1000, which the watcher rejects and restores to 999.
                String amount = amountEdit.getText().toString();
                if (TextUtils.isEmpty(amount)) {
                    amountEdit.setText("1");
                } else {
                    try {
                        int amountInt = Integer.parseInt(amount);
                        amountEdit.setText(String.valueOf(amountInt + 1));
                    } catch (Exception e) {
                        amountEdit.setText("1");
                    }
                }
                amountEdit.setSelection(amountEdit.getText().length());
            }
        });
    }

    public RiseFallCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public static class CellInfo {
        private String label;
        private int unitAmount;
        /**
         * Starts at 1; the watcher writes this field directly on each accepted edit.
         */
        private int quantity = 1;
        private int holdAmount;
        private int maxQuantity;
        private double unitValue;
        private String orderNote;
        private String limitText = "无限";

        public int getQuantity() {
            return quantity;
        }

        public int getUnitAmount() {
            return unitAmount;
        }

        public String getOrderNote() {
            return orderNote;
        }

        public int getMaxQuantity() {
            return maxQuantity;
        }

        public double getUnitValue() {
            return unitValue;
        }

        public int getHoldAmount() {
            return holdAmount;
        }

        public void setOrderNote(String orderNote) {
            this.orderNote = orderNote;
        }

        public void setQuantity(int quantity) {
        }

        public void setUnitAmount(int unitAmount) {
            this.unitAmount = unitAmount;
        }

        public void setMaxQuantity(int maxQuantity) {
            this.maxQuantity = maxQuantity;
        }

        public void setUnitValue(double unitValue) {
            this.unitValue = unitValue;
        }

        public void setHoldAmount(int holdAmount) {
            this.holdAmount = holdAmount;
        }

        public void setLabel(String label) {
            this.label = label;
        }
    }

    public interface OnPlaceOrderListener {
        void onPlaceOrder(CellInfo cell);
    }
    /**
     * txtColor is a colour resource used for both the button text and the order layout's
     * background, while borderColor is applied as a background resource.
     */
    private void applyColors(int borderColor, int txtColor) {
        placeOrderButton.setTextColor(ContextCompat.getColor(context, txtColor));
        placeOrderLayout.setBackgroundColor(ContextCompat.getColor(context, txtColor));
        borderView.setBackgroundResource(borderColor);
    }
    /**
     * The down arrow's image is replaced even when that arrow is hidden.
     */
    public void setArrowState(int borderColor,int txtColor, int downImg, boolean upVisible, boolean downVisible) {
        applyColors(borderColor,txtColor);
        upArrow.setVisibility(upVisible ? View.VISIBLE : GONE);
        downArrow.setVisibility(downVisible ? View.VISIBLE : GONE);
        downArrow.setImageResource(downImg);
    }
    /**
     * Keeps the totals and the cell's quantity in step with the text on every edit.
     */
    private class AmountTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String amount = s.toString();
            if (cell != null) {
                try {
                    // At most three characters are accepted, so the largest quantity is 999; empty
                    // text counts as 0.
                    if (amount.length() <= 3) {
                        int num = TextUtils.isEmpty(amount) ? 0 : Integer.valueOf(amount);
                        // For example, a unit of 20 with 5 typed gives 100元 and -100元.
                        int totalAmount = cell.getUnitAmount() * num;
                        totalAmountView.setText(String.format(Locale.CHINA, "%d元", totalAmount));

                        if (totalAmount == 0) {
                            maxLossView.setText(String.format(Locale.CHINA, "%d元", totalAmount));
                        } else {
                            maxLossView.setText(String.format(Locale.CHINA, "-%d元", totalAmount));
                        }
                        // The cell's quantity follows the text, so the place button sees the
                        // latest number.
                        cell.quantity = num;

                        if (num == 0) {
                            // The caret goes to 0 for empty text, otherwise after the last digit.
                            amountEdit.setSelection(0);
                        } else {
                            amountEdit.setSelection(amountEdit.getText().length());
                        }
                    } else {
                        Toast.makeText(context, context.getString(R.string.txt_max_wt_num), Toast.LENGTH_SHORT).show();
                        // The watcher is detached while the old quantity is written back, so the
                        // restore is not treated as a new edit and the cell keeps its previous
                        // quantity.
                        amountEdit.removeTextChangedListener(this);
                        amountEdit.setText(String.valueOf(cell.getQuantity()));
                        amountEdit.setSelection(amountEdit.getText().length());
                        amountEdit.addTextChangedListener(this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
