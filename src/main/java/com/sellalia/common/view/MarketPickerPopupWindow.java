/*
 * Bottom popup with a three-row wheel listing a fixed set of markets, plus OK and Cancel buttons.
 * A single instance is cached in a static field, and resetInstance together with setCacheEnabled
 * decides when the next getInstance builds a fresh one. Turning the wheel updates selectedMarket
 * through onChanged, selectMarket moves the wheel to a given text, and OK hands selectedMarket to
 * OnMarketPickedListener.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import base.lib.core.util.text.StringUtils;

import com.lczq.qqb.fz.R;
import com.sellalia.common.view.picker.adapter.BaseWheelTextAdapter;
import com.sellalia.common.view.wheel.views.OnWheelChangedListener;
import com.sellalia.common.view.wheel.views.WheelView;

import java.util.ArrayList;

/**
 * 市场选择器
 */
public class MarketPickerPopupWindow extends PopupWindow implements OnClickListener, OnWheelChangedListener {

    /**
     * Shared by all callers. It keeps the context and title from the getInstance call that created
     * it.
     */
    private static MarketPickerPopupWindow instance = null;
    /**
     * Gates resetInstance: while true, the next reset clears the cached instance and switches this
     * flag off.
     */
    private static boolean cacheEnabled = true; // 标记位

    public interface OnMarketPickedListener {
        public void onMarketPicked(String marketText);
    }

    private Context context;
    private View contentView;
    private WheelView wheelView;
    private ArrayList<String> markets = new ArrayList<String>();
    private MarketAdapter adapter;

    private OnMarketPickedListener listener;
    private String selectedMarket;

    /**
     * Private, so instances are obtained only through getInstance.
     */
    private MarketPickerPopupWindow(Context context, String title) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.ql_view_market_picker, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // Tapping outside closes the popup without calling the listener.
        setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(Color.GRAY);
        setBackgroundDrawable(dw);
        setAnimationStyle(android.R.style.Animation_Dialog);
        this.update();

        // 注册点击事件监听器
        contentView.findViewById(R.id.btnOk).setOnClickListener(this);
        contentView.findViewById(R.id.btnCancel).setOnClickListener(this);

        // 标题
        TextView tv_title = (TextView) contentView
                .findViewById(R.id.tv_title);
        // A null or empty title is shown as empty text.
        tv_title.setText(StringUtils.isEmpty((CharSequence) title) ? ""
                : title);

        // 初始化wheelView
        wheelView = (WheelView) contentView.findViewById(R.id.wheel);
        initMarkets();
        // 设置可见条目数量
        wheelView.setVisibleItems(3);
        wheelView.setCurrentItem(0);
        // 监听选择
        wheelView.addChangedListener(this);
    }

    /**
     * 获取单例
     */
    public static MarketPickerPopupWindow getInstance(Context context, String title) {
        // The context and title are used only when nothing is cached. Later calls get the same
        // window with its original title and its current wheel position.
        if (instance == null) {
            instance = new MarketPickerPopupWindow(context, title);
        }
        return instance;
    }

    /**
     * 根据setCacheEnabled()重置实例
     */
    public static void resetInstance() {
        // Clears the instance at most once per enable: a second call does nothing until
        // setCacheEnabled(true) runs again.
        if (cacheEnabled) {
            instance = null;
            cacheEnabled = false;
        }
    }

    /**
     * Both buttons dismiss the popup; Cancel skips the listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                break;
            case R.id.btnOk:
                if (listener != null) {
                    listener.onMarketPicked(selectedMarket);
                }
                break;
        }
        dismiss();
    }

    /**
     * 设置cacheEnabled标记位
     */
    public static void setCacheEnabled(boolean enable) {
        cacheEnabled = enable;
    }

    /**
     * 选择市场条目
     */
    public void selectMarket(String marketText) {
        // A text that is not in the list leaves the wheel where it is.
        int index = 0;
        for (String item : markets) {
            if (TextUtils.equals(item, marketText)) {
                wheelView.setCurrentItem(index);
                break;
            }
            index++;
        }
    }

    /**
     * 初始化市场数据
     */
    private void initMarkets() {
        // The list is cleared first, so a repeated call does not add the entries twice.
        markets.clear();

        markets.add("全部");
        markets.add("上海");
        markets.add("深圳");
        adapter = new MarketAdapter(context, markets, 0, 20, 16);
        wheelView.setViewAdapter(adapter);
        // This starts at index 0, matching the wheel's initial item. Until the wheel turns, OK
        // reports this value.
        selectedMarket = markets.get(0);
    }

    private class MarketAdapter extends BaseWheelTextAdapter {

        private ArrayList<String> markets;

        protected MarketAdapter(Context context, ArrayList<String> markets, int current, int maxsize, int textSize) {
            super(context, R.layout.ql_item_textview, 0, current, maxsize, textSize);
            this.markets = markets;
            setTextViewResource(R.id.tvContent);
        }

        @Override
        protected CharSequence getItemText(int index) {
            // Concatenating with an empty string turns a null entry into the text "null".
            return "" + markets.get(index);
        }

        @Override
        public int getItemsCount() {
            return markets.size();
        }

        @Override
        public View getItemView(int index, View convertView, ViewGroup parent) {
            return super.getItemView(index, convertView, parent);
        }

    }

    /**
     * 在底部显示
     */
    public void showAtView(View parent) {
        // Works as a toggle: a call while the popup is showing only dismisses it. On API level 21
        // the popup is raised by the navigation bar height; on other levels the offset is 0.
        if (!isShowing()) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                int height = com.sellalia.utils.DensityUtils.getNavigationBarHeight(context);
                showAtLocation(parent, Gravity.BOTTOM, 0, height);
            } else {
                showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            }
        } else {
            dismiss();
        }
    }

    public void setListener(OnMarketPickedListener listener) {
        this.listener = listener;
    }

    /**
     * The market text is read from the wheel's current item, while the adapter's highlight is set
     * from newValue.
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        selectedMarket = (String) adapter.getItemText(wheel.getCurrentItem());
        adapter.setSelectedIndex(newValue);
    }

}
