/*
 * Drop-down list of eight time choices plus a cancel entry that reports the chosen entry to a
 * listener. The constructor inflates the layout, routes every entry to this popup's onClick and
 * highlights the entry at selectedIndex. show makes the stored anchorView visible before dropping
 * the popup below the view passed in, and the dismiss listener hides the stored anchorView again.
 * onClick highlights the tapped entry, calls the listener with a fixed code and the entry's
 * position, then closes. resetColors gives all eight entries the unselected colour and runs before
 * any highlight.
 */
package com.sellalia.common.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lczq.qqb.fz.R;

public class TimeChoicePopup extends PopupWindow implements View.OnClickListener {
    private Context context;
    private View contentView;
    private TextView time1Text;
    private TextView time2Text;
    private TextView time3Text;
    private TextView time4Text;
    private TextView time5Text;
    private TextView time6Text;
    private TextView time7Text;
    private TextView time8Text;
    private TextView cancelText;
    /**
     * Must be non-null: onClick calls it for every time entry without a check.
     */
    OnTimeSelectListener listener;
    private int selectedIndex;
    /**
     * Made visible by show and hidden by the dismiss listener, so it is shown while the popup is
     * open. It need not be the view the popup drops below.
     */
    View anchorView;

    /**
     * All fields are set before initView, which reads context and selectedIndex.
     */
    public TimeChoicePopup(Context context, Activity activity, OnTimeSelectListener listener, int selectedIndex, View anchorView) {

        this.context = context;
        this.listener = listener;
        this.selectedIndex = selectedIndex;
        this.anchorView = anchorView;
        initView();
    }

    /**
     * Same as calling the constructor directly.
     */
    public static TimeChoicePopup create(Context context, Activity activity, OnTimeSelectListener listener, int selectedIndex, View anchorView){
        return new TimeChoicePopup(context,activity,listener,selectedIndex,anchorView);
    }




    private void initView() {
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.choictime_poupwindow, null);
        time1Text = contentView.findViewById(R.id.tv_time1);
        time2Text = contentView.findViewById(R.id.tv_time2);
        time3Text = contentView.findViewById(R.id.tv_time3);
        time4Text = contentView.findViewById(R.id.tv_time4);
        time5Text = contentView.findViewById(R.id.tv_time5);
        time6Text = contentView.findViewById(R.id.tv_time6);
        time7Text = contentView.findViewById(R.id.tv_time7);
        time8Text = contentView.findViewById(R.id.tv_time8);
        cancelText = contentView.findViewById(R.id.tv_cancel);

        // 设置点击监听器
        time1Text.setOnClickListener(this);
        time2Text.setOnClickListener(this);
        time3Text.setOnClickListener(this);
        time4Text.setOnClickListener(this);
        time5Text.setOnClickListener(this);
        time6Text.setOnClickListener(this);
        time7Text.setOnClickListener(this);
        time8Text.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        // Reset first so only the entry at selectedIndex is highlighted; an index outside 0 to 7
        // leaves every entry in the unselected colour.
        resetColors();
        switch (selectedIndex){
            case 0:
                time1Text.setTextColor(ContextCompat.getColor(context, R.color.ql_kline_2));
                break;
            case 1:
                time2Text.setTextColor(ContextCompat.getColor(context, R.color.ql_kline_2));
                break;
            case 2:
                time3Text.setTextColor(ContextCompat.getColor(context, R.color.ql_kline_2));
                break;
            case 3:
                time4Text.setTextColor(ContextCompat.getColor(context, R.color.ql_kline_2));
                break;
            case 4:
                time5Text.setTextColor(ContextCompat.getColor(context, R.color.ql_kline_2));
                break;
            case 5:
                time6Text.setTextColor(ContextCompat.getColor(context, R.color.ql_kline_2));
                break;
            case 6:
                time7Text.setTextColor(ContextCompat.getColor(context, R.color.ql_kline_2));
                break;
            case 7:
                time8Text.setTextColor(ContextCompat.getColor(context, R.color.ql_kline_2));
                break;
            default:
                break;
        }


        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // Focusable, so the popup takes touch and key input while shown.
        setFocusable(true);
        // 设置动画
        setAnimationStyle(R.style.AnimTop);
        // 设置背景颜色
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 设置隐藏的回调
        setOnDismissListener(new OnDismissListener() {
            // Runs whenever the popup closes, whether by cancel, an entry tap or a tap outside, so
            // the stored anchorView is hidden again each time.
            @Override
            public void onDismiss() {
                // 隐藏其他视图
                anchorView.setVisibility(View.GONE);
            }
        });
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Each entry sends its own fixed code along with its position, and the codes do not follow
        // row order. For example, the first row sends 4 with index 0, the fifth sends 1 with index
        // 4, and the eighth sends 12 with index 7. The highlight set here shows only if this same
        // instance is shown again, since dismiss follows at once.
        if(id == R.id.tv_time1){
            resetColors();
            time1Text.setTextColor(ContextCompat.getColor(context, R.color.ql_kline_2));
            listener.onTimeSelected(4, 0);
            dismiss();
        }else  if(id == R.id.tv_time2){
            resetColors();
            time2Text.setTextColor(ContextCompat.getColor(context, R.color.ql_kline_2));
            listener.onTimeSelected(6, 1);
            dismiss();
        }else  if(id == R.id.tv_time3){
            resetColors();
            time3Text.setTextColor(ContextCompat.getColor(context, R.color.ql_kline_2));
            listener.onTimeSelected(7, 2);
            dismiss();
        }else  if(id == R.id.tv_time4){
            resetColors();
            time4Text.setTextColor(ContextCompat.getColor(context, R.color.ql_kline_2));
            listener.onTimeSelected(5, 3);
            dismiss();
        }else  if(id == R.id.tv_time5){
            resetColors();
            time5Text.setTextColor(ContextCompat.getColor(context, R.color.ql_kline_2));
            listener.onTimeSelected(1, 4);
            dismiss();
        }else  if(id == R.id.tv_time6){
            resetColors();
            time6Text.setTextColor(ContextCompat.getColor(context, R.color.ql_kline_2));
            listener.onTimeSelected(2, 5);
            dismiss();
        }else  if(id == R.id.tv_time7){
            resetColors();
            time7Text.setTextColor(ContextCompat.getColor(context, R.color.ql_kline_2));
            listener.onTimeSelected(3, 6);
            dismiss();
        }else  if(id == R.id.tv_time8){
            resetColors();
            time8Text.setTextColor(ContextCompat.getColor(context, R.color.ql_kline_2));
            listener.onTimeSelected(12, 7);
            dismiss();
            dismiss();
        }else  if(id == R.id.tv_cancel){
            // Cancel closes without calling the listener and leaves the highlight as it was.
            dismiss();
        }
    }

    // 显示 PopupWindow
    public void show(View anchorView) {
        // 显示其他视图
        this.anchorView.setVisibility(View.VISIBLE);
        // 显示 PopupWindow
        showAsDropDown(anchorView);
    }

    /**
     * timeModel is the fixed code chosen per row in onClick, and index is the row position 0 to 7,
     * matching the selectedIndex the constructor accepts.
     */
    public interface OnTimeSelectListener {
        void onTimeSelected(int timeModel, int index);
    }

    /**
     * Public so a caller can clear the highlight; ql_more_list_bg is the unselected text colour.
     */
    public void resetColors(){
        time1Text.setTextColor(ContextCompat.getColor(context,R.color.ql_more_list_bg));
        time2Text.setTextColor(ContextCompat.getColor(context,R.color.ql_more_list_bg));
        time3Text.setTextColor(ContextCompat.getColor(context,R.color.ql_more_list_bg));
        time4Text.setTextColor(ContextCompat.getColor(context,R.color.ql_more_list_bg));
        time5Text.setTextColor(ContextCompat.getColor(context,R.color.ql_more_list_bg));
        time6Text.setTextColor(ContextCompat.getColor(context,R.color.ql_more_list_bg));
        time7Text.setTextColor(ContextCompat.getColor(context,R.color.ql_more_list_bg));
        time8Text.setTextColor(ContextCompat.getColor(context,R.color.ql_more_list_bg));
    }



}
