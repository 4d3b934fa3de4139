/*
 * A dialog that shows a message from its arguments with cancel and OK buttons, and reports the
 * choice through RiskTestCallback. newInstance stores the message and optional button text in the
 * arguments. onCreateView reads them back and may relabel or hide the buttons. onClick routes taps
 * to the callback, which must be set with setListener before taps have any effect.
 */
package com.sellalia.common.view;

import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.lczq.qqb.fz.R;

public class RiskTestDialog extends DialogFragment implements View.OnClickListener {
    public RiskTestCallback callback;

    public void setListener(RiskTestCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the OK view maps to onConfirm; any other clicked view, here just the cancel view,
        // maps to onCancel. Nothing in this class dismisses the dialog.
        if (id == R.id.tv_ok) {
            if (callback != null) {
                callback.onConfirm();
            }
        } else {
            if (callback != null) {
                callback.onCancel();
            }
        }
    }

    public interface RiskTestCallback {
        void onCancel();

        void onConfirm();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 去除对话框的title
        try {
            // The title must be removed before the view is built; the try keeps a failure here
            // from stopping view creation.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        View view = inflater.inflate(R.layout.ql_dialog_risk_test, container,
                false);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
        Bundle bundle = getArguments();
        // A missing key gives null, and null button text leaves the layout's own labels.
        String insertContent = bundle.getString("item_content");
        String item_button = bundle.getString("item_button");
        tvContent.setText(insertContent);
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(this);
        TextView tvOk = (TextView) view.findViewById(R.id.tv_ok);
        tvOk.setOnClickListener(this);
        // A comma-separated value containing that text supplies the cancel label first and the OK
        // label second, e.g. "A,B" makes cancel A and OK B; it needs at least two parts.
        if (!TextUtils.isEmpty(item_button) && item_button.contains("稍后签署")) {
            String[] split = item_button.split(",");
            tvCancel.setText(split[0]);
            tvOk.setText(split[1]);
        }
        // Checked after the split case, so text matching both ends with the whole string as the OK
        // label and cancel hidden.
        if (!TextUtils.isEmpty(item_button) && item_button.contains("确认")) {
            tvOk.setText(item_button);
            tvCancel.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Stores no button text, so the layout's default labels stay.
     */
    public static RiskTestDialog newInstance(String insertContent) {
        RiskTestDialog f = new RiskTestDialog();
        Bundle args = new Bundle();
        args.putString("item_content", insertContent);
        f.setArguments(args);
        return f;
    }

    public static RiskTestDialog newInstance(String insertContent, String item_button) {
        RiskTestDialog f = new RiskTestDialog();
        Bundle args = new Bundle();
        args.putString("item_content", insertContent);
        args.putString("item_button", item_button);
        f.setArguments(args);
        return f;
    }
}
