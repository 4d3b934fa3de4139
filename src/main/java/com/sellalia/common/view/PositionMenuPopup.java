/*
 * Inflates a bottom menu with a title and three actions. Close maps to 0 and reverse maps to 1;
 * cancel only dismisses. Both actions dismiss the popup first, then pass their number to the
 * callback. showFor only sets the title from the chosen PositionInfo; showAt is what displays the
 * popup.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lczq.qqb.fz.R;
import com.sellalia.common.bean.PositionInfo;

/**
 * 持仓操作菜单：对选中的持仓快捷平仓（0）或反手（1），由 PositionMenuCallback 执行。
 */
public class PositionMenuPopup extends PopupWindow {

    private final TextView titleView;
    private PositionMenuCallback callback;

    public PositionMenuPopup(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.ql_popup_position_menu, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        titleView = (TextView) contentView.findViewById(R.id.tv_title);
        contentView.findViewById(R.id.tv_close).setOnClickListener(new MenuClickListener(0));
        contentView.findViewById(R.id.tv_reverse).setOnClickListener(new MenuClickListener(1));
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setCallback(PositionMenuCallback callback) {
        this.callback = callback;
    }

    /**
     * 菜单标题显示持仓的合约名称与持仓类型
     */
    public void showFor(PositionInfo info) {
        if (info != null) {
            // A null typeName shows as empty, leaving the contract name followed by a space.
            titleView.setText(info.hyName + " " + (info.typeName == null ? "" : info.typeName));
        }
    }

    public void showAt(View parent) {
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * An inner class, so it can reach the popup's dismiss and its callback field. The callback is
     * read at click time, so a callback set after construction is the one used.
     */
    private class MenuClickListener implements View.OnClickListener {
        private final int menuType;

        MenuClickListener(int menuType) {
            this.menuType = menuType;
        }

        @Override
        public void onClick(View v) {
            dismiss();
            // With no callback set, the menu closes without any action.
            if (callback != null) {
                callback.onMenuSelected(menuType);
            }
        }
    }

    public interface PositionMenuCallback {
        void onMenuSelected(int menuType);
    }
}
