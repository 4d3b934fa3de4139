/*
 * Full-screen popup with a seek bar whose value is mirrored into a text view and handed to a
 * listener on confirm. The constructor seeds the bar from one of two stored progress strings,
 * chosen by loginState. Moving the bar updates the text, and a tap on the confirm view passes that
 * text to OnLoginConfirmListener. A tap released above the content layout closes the popup.
 */
package com.sellalia.common.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.lczq.qqb.fz.R;
import com.sellalia.common.app.QlMobileApp;

@SuppressLint("ViewConstructor")
public class LoginPopupWindow extends PopupWindow implements OnClickListener, OnSeekBarChangeListener {

    private QlMobileApp app = QlMobileApp.getInstance();

    private View contentView;

    private TextView tvLoginOn;
    private SeekBar seekbar;
    private TextView tvLoginOk;
    OnLoginConfirmListener listener = null;

    /**
     * loginState 0 reads ProgressTimeQQ and 1 reads ProgressTimeGP; any other value leaves the bar
     * at its layout default. An empty stored string is skipped; otherwise it must parse as an
     * integer.
     */
    public LoginPopupWindow(Activity context, int loginState) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.ql_popupwin_login, null);
        tvLoginOn = (TextView) contentView.findViewById(R.id.tv_login_on);
        seekbar = (SeekBar) contentView.findViewById(R.id.seekbar_def);
        tvLoginOk = (TextView) contentView.findViewById(R.id.tv_login_ok);
        tvLoginOk.setOnClickListener(this);
        seekbar.setOnSeekBarChangeListener(this);

        // 默认值
        if (loginState == 0) {
            if (!TextUtils.isEmpty(app.ProgressTimeQQ)) {
                // The change listener is already attached, so a progress change made here also
                // fills tvLoginOn through onProgressChanged.
                seekbar.setProgress(Integer.parseInt(app.ProgressTimeQQ));
            }
        } else if (loginState == 1) {
            if (!TextUtils.isEmpty(app.ProgressTimeGP)) {
                seekbar.setProgress(Integer.parseInt(app.ProgressTimeGP));
            }
        }

        // 设置PopupWindow的View
        this.setContentView(contentView);
        // 设置PopupWindow弹出窗体的宽
        this.setWidth(LayoutParams.MATCH_PARENT);
        // The full-screen height lets the transparent area above the content receive the taps that
        // dismiss the popup.
        this.setHeight(LayoutParams.MATCH_PARENT);
        // 设置PopupWindow弹出窗体可点击
        this.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);

        // The listener consumes every touch it receives. On release, a point above the top of
        // layout_content dismisses; for example, y 200 with the content starting at y 900.
        contentView.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int height = contentView.findViewById(R.id.layout_content).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });
    }

    /**
     * Every click dismisses the popup; only the confirm view reports a value first.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_login_ok) {
            if (listener != null) {
                listener.onConfirm(tvLoginOn.getText().toString().trim());
            }
        }
        dismiss();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar.getId() == R.id.seekbar_def) {
            // Values up to 5 are shown as 5, so the text never reads lower: progress 3 shows "5"
            // and progress 12 shows "12".
            if (seekBar.getProgress() <= 5) {
                tvLoginOn.setText("5");
            } else {
                tvLoginOn.setText("" + String.valueOf(seekBar.getProgress()));
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public interface OnLoginConfirmListener {
        void onConfirm(String value);
    }

    public void setListener(OnLoginConfirmListener listener) {
        this.listener = listener;
    }
}
