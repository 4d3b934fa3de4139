/*
 * Thin wrapper that forwards every call to one BankListPopup of BankDataInfo and adapts the
 * listener type. dismissExisting closes whichever bank popup was shown last, including one made
 * directly through BankListPopup, since both share its static current field.
 */
package com.sellalia.common.view;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import com.sellalia.common.bean.BankDataInfo;

import java.util.List;

/**
 * 预约转账页的存管银行选择框：即 {@link BankListPopup}，回调名为 onBankSelected。
 */
public class BankSelectPopupWindow {

    public interface OnBankSelectedListener {
        void onBankSelected(BankDataInfo entity);
    }

    /**
     * 银行列表是否需要重新取（预约转账页每次进入时置 true）
     */
    private static boolean needRefresh;

    private final BankListPopup<BankDataInfo> popup;

    public static BankSelectPopupWindow create(Activity activity, List<BankDataInfo> banks, String title) {
        return new BankSelectPopupWindow(BankListPopup.create(activity, banks, title));
    }

    public static void dismissExisting() {
        BankListPopup.dismissCurrent();
    }

    public static void setNeedRefresh(boolean refresh) {
        needRefresh = refresh;
    }

    private BankSelectPopupWindow(BankListPopup<BankDataInfo> popup) {
        this.popup = popup;
    }

    public void setSelectedName(String name) {
        popup.setSelectedName(name);
    }

    public void setOnBankSelectedListener(final OnBankSelectedListener listener) {
        // The method reference adapts OnBankSelectedListener to the generic listener; a null
        // listener throws here, when the reference is made.
        popup.setOnItemSelectedListener(listener::onBankSelected);
    }

    /**
     * Handed to the PopupWindow, so it fires on any dismiss: after a selection as well as on a
     * touch outside.
     */
    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        popup.setOnDismissListener(listener);
    }

    public void show(View parent) {
        popup.show(parent);
    }
}
