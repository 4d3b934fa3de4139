/*
 * Hosts a CapacityKLineView and lays overlay text buttons on top of it: period label, indicator
 * picker, settings, zoom in/out, collapse/expand and landscape view. onLayout places the buttons
 * using coordinates read from the inner KLineView and the static KLineBgView.bottomY. Every
 * constructor calls init, which creates the children, reads the saved K-line settings from
 * preferences to pick the starting period, and gives each button a ButtonClickListener whose
 * integer action code selects its behaviour. Period and indicator choices update the labels and
 * KLineView fields and are passed on to an optional OnPeriodChangeListener. The landscape button
 * reads the current stock from app preferences and starts LandscapeActivity with the current
 * period and indicator ids.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lczq.qqb.fz.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.KlineSetingInfor;
import com.sellalia.common.bean.QuanXiList;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.hq.activity.KlingSetingActivity;
import com.sellalia.hq.activity.LandscapeActivity;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.PreferenceHelper;

public class KLineFrameLayout extends FrameLayout {

    /**
     * Indexed by periodId, so valid ids are 0 to 7; index 4 is the daily label, which matches the
     * default periodId.
     */
    private String[] periodNames = new String[]{"5分钟", "15分钟", "30分钟", "60分钟", "日K", "周K", "月K", "年K"};
    /**
     * Indexed by targetId and handed to IndicatorPopup, whose chosen position is copied straight
     * into KLineView.indicatorType.
     */
    private String[] indicatorNames = new String[]{"VALUME", "MACD", "KDJ", "RSI"};
    private TextView openView, closeView, addView, subView, allPageView, allPageSecondView, periodTextView, indicatorTextView, settingsButton;
    /**
     * All values are pixel sizes from getDimension. spaceSize is the side of each square icon
     * button and, with smallSpace, sets the toolbar step. textCoordinate is both the label text
     * size and the per-character width unit. magnifyShrink is the text size of the icon buttons.
     */
    private int spaceSize, textCoordinate, magnifyShrink, smallSpace;//放大镜和按钮的空隙

    private KLineView kLineView;
    private CapacityKLineView klineCapacityView;

    private OnPeriodChangeListener periodListener;
    /**
     * Both ids are array indexes; init and loadStock overwrite periodId with the saved setting.
     */
    private int periodId = 4, targetId = 0;//周期Id(默认为查看日K),指标Id（默认为查看VOLUME）
    /**
     * Parsed from the "k_setingdata" preference; loadStock parses it again so that settings saved
     * elsewhere take effect on the next load.
     */
    KlineSetingInfor klineSetting;

    /**
     * 是否隐藏了横屏查看按钮
     */
    private boolean horizontalHidden = false;

    /**
     * 页面背景变暗
     *
     * @param is 变或不变，是的话为半透明
     */
    private void setPageAlpha(boolean is) {
        // Works on the root view, so the whole window is dimmed, not just this layout; the
        // indicator popup sets it on show and clears it on select, cancel and dismiss.
        if (is) {
            this.getRootView().setAlpha(0.5f);
        } else {
            this.getRootView().setAlpha(1f);
        }
    }

    /**
     * 获取当前股票信息
     */
    public ZxStockInfo getCurStockInfo() {

        // An empty or missing "hyinfo" string gives a blank ZxStockInfo instead of being parsed,
        // so the landscape action always has an object to read market and zqdm from.
        String info = QlMobileApp.getInstance().spUtils.getString("hyinfo");
        if (TextUtils.isEmpty(info)) {
            return new ZxStockInfo();
        }
        return new Gson().fromJson(info, ZxStockInfo.class);
    }

    public KLineView getKLineView() {
        return kLineView;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children are placed by hand, so FrameLayout gravity has no effect; every position comes
        // from KLineView geometry measured earlier.
        int currentX = 0;
        int currentY = 0;

        //原点在左上角
        int textWidth = klineCapacityView.getMeasuredWidth();
        int textHeight = klineCapacityView.getMeasuredHeight();
        // The chart container sits at the origin at its measured size, and the other children are
        // drawn over it.
        klineCapacityView.layout(0, 0, textWidth, textHeight);

        //设置周期
        textWidth = periodTextView.getMeasuredWidth();
        textHeight = periodTextView.getMeasuredHeight();
        // The period label lines up with the chart's left margin and is centred vertically in the
        // top strip; for example, viewHeight 60 and textHeight 30 give y = 15.
        currentX = left + (int) kLineView.leftMargin;
        currentY = ((int) kLineView.viewHeight - textHeight) / 2;
        periodTextView.layout(currentX, currentY, currentX + textWidth, currentY + textHeight);

        textWidth = settingsButton.getMeasuredWidth();
        textHeight = settingsButton.getMeasuredHeight();
        // The right edge is plotRight minus plotLeft, so the button ends inside the plot; for
        // example, plotRight 1000, plotLeft 20 and width 60 give x = 920.
        currentX =
                kLineView.plotRight - (int) kLineView.plotLeft - settingsButton.getMeasuredWidth();
        currentY = ((int) kLineView.viewHeight - textHeight) / 2;
        settingsButton.layout(currentX, currentY, currentX + textWidth, currentY + textHeight);

        //设置指标
        textWidth = indicatorTextView.getMeasuredWidth();
        textHeight = indicatorTextView.getMeasuredHeight();
        currentX = left + (int) kLineView.leftMargin;
        // The indicator label starts one text height below the main chart's bottom line.
        currentY = (int) (KLineBgView.bottomY + textHeight);
        indicatorTextView.layout(currentX, currentY, currentX + textWidth, currentY + textHeight);

        textWidth = openView.getMeasuredWidth();
        textHeight = openView.getMeasuredHeight();
        // Toolbar buttons share y = bottomY − step, where step = spaceSize + smallSpace, and take
        // x = plotLeft + n·step. With plotLeft 20, spaceSize 40 and smallSpace 12, step is 52:
        // open and close use slot 1 (x 72), add slot 2 (124), sub slot 3 (176) and landscape slot
        // 4 (228), all at bottomY − 52. Open and close share slot 1 because only one of them is
        // visible at a time.
        currentX = (int) kLineView.plotLeft + spaceSize + smallSpace;
        currentY = ((int) KLineBgView.bottomY) - (spaceSize + smallSpace);
        openView.layout(currentX, currentY, currentX + textWidth, currentY + textHeight);

        textWidth = closeView.getMeasuredWidth();
        textHeight = closeView.getMeasuredHeight();
        currentX = (int) kLineView.plotLeft + spaceSize + smallSpace;
        currentY = ((int) KLineBgView.bottomY) - (spaceSize + smallSpace);
        closeView.layout(currentX, currentY, currentX + textWidth, currentY + textHeight);


        textWidth = addView.getMeasuredWidth();
        textHeight = addView.getMeasuredHeight();
        currentX = (int) kLineView.plotLeft + 2 * (spaceSize + smallSpace);
        currentY = ((int) KLineBgView.bottomY) - (spaceSize + smallSpace);
        addView.layout(currentX, currentY, currentX + textWidth, currentY + textHeight);

        textWidth = subView.getMeasuredWidth();
        textHeight = subView.getMeasuredHeight();
        currentX = (int) kLineView.plotLeft + 3 * (spaceSize + smallSpace);
        currentY = ((int) KLineBgView.bottomY) - (spaceSize + smallSpace);
        subView.layout(currentX, currentY, currentX + textWidth, currentY + textHeight);

        textWidth = allPageView.getMeasuredWidth();
        textHeight = allPageView.getMeasuredHeight();
        currentX = (int) kLineView.plotLeft + 4 * (spaceSize + smallSpace);
        currentY = ((int) KLineBgView.bottomY) - (spaceSize + smallSpace);
        allPageView.layout(currentX, currentY, currentX + textWidth, currentY + textHeight);

        textWidth = allPageSecondView.getMeasuredWidth();
        textHeight = allPageSecondView.getMeasuredHeight();
        // Shares slot 2 with addView; it is shown only while the toolbar is collapsed and addView
        // is gone, so the landscape button sits next to the open button.
        currentX = (int) kLineView.plotLeft + 2 * (spaceSize + smallSpace);
        currentY = ((int) KLineBgView.bottomY) - (spaceSize + smallSpace);
        allPageSecondView.layout(currentX, currentY, currentX + textWidth, currentY + textHeight);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * 隐藏横屏按钮
     */
    public void setHoriticalInvisible() {
        // Kept as a flag so that later collapse and expand clicks (cases 5 and 7) keep both
        // landscape buttons hidden instead of showing them again.
        horizontalHidden = true;
        if (allPageView != null) {
            allPageView.setVisibility(INVISIBLE);
        }

        if (allPageSecondView != null) {
            allPageSecondView.setVisibility(INVISIBLE);
        }


    }


    public interface OnPeriodChangeListener {
        void onPeriodChanged(int position);

        void onTargetChanged(int position);
    }

    public void setOnPeriodClickListerner(OnPeriodChangeListener listener) {
        periodListener = listener;
    }

    /**
     * id must be 0 to 7, or the label lookup throws; only the label and field change, and no
     * listener is notified.
     */
    public void setPeriodId(int id) {
        this.periodId = id;
        periodTextView.setText(periodNames[id]);
    }

    public KLineFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public KLineFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 去掉“设置”按钮
     */
    public void setSetingInvisible() {
        if (settingsButton != null)
            settingsButton.setVisibility(INVISIBLE);
    }

    public KLineFrameLayout(Context context) {
        super(context);
        // Stored before init, which stores it again and also uses it for resources and dialogs.
        this.context = context;
        init(context);
    }

    public void setStockInfo(StockInfo stockInfo) {
        // Passes the price scale and market to KLineView, the whole stock to the container, then
        // refreshes the latest bar with volume divided by the stock's VOLUNIT.
        kLineView.setPirceTimes(stockInfo.priceTimes, stockInfo.market);
        klineCapacityView.setStockInfor(stockInfo);
        kLineView.refreshOnTick(stockInfo.volume / stockInfo.VOLUNIT.shortValue());

    }

    private Context context;

    /**
     * targetId must be 0 to 3. Unlike the popup path, this sets indicatorType without recomputing
     * the visible range or notifying the listener.
     */
    public void setTargetId(int targetId) {
        this.targetId = targetId;
        indicatorTextView.setText(indicatorNames[targetId]);
        kLineView.indicatorType = targetId;
    }

    /**
     * Dimensions are read first because styleTextView and rightGap need them. Children are added
     * in drawing order, so the buttons added after the chart container are drawn over it.
     */
    public void init(Context context) {
        setFocusable(true);
        setFocusableInTouchMode(true);

        context.getResources();
        this.context = context;
        textCoordinate =
                (int) (context.getResources().getDimension(R.dimen.text_coordinate));
        spaceSize = (int) (context.getResources().getDimension(R.dimen.SPACE_23));
        smallSpace = (int) (context.getResources().getDimension(R.dimen.SPACE_10));
        magnifyShrink = (int) (context.getResources().getDimension(R.dimen.magnify_shrink));

        klineCapacityView = new CapacityKLineView(context);
        addView(klineCapacityView);
        // The KLineView belongs to the container; this layout only reads and writes its public
        // fields.
        kLineView = klineCapacityView.getKLineView();
        closeView = new TextView(context);
        addView(closeView);
        openView = new TextView(context);
        addView(openView);
        addView = new TextView(context);
        addView(addView);
        subView = new TextView(context);
        addView(subView);
        allPageView = new TextView(context);
        addView(allPageView);
        allPageSecondView = new TextView(context);
        addView(allPageSecondView);

        indicatorTextView = new TextView(context);
        addView(indicatorTextView);
        periodTextView = new TextView(context);
        addView(periodTextView);

        //设置
        settingsButton = new TextView(context);
        addView(settingsButton);

        // Action codes: 1 indicator popup, 2 zoom in, 3 zoom out, 4 settings screen, 5 collapse
        // toolbar, 6 landscape (both landscape buttons), 7 expand toolbar.
        addView.setOnClickListener(new ButtonClickListener(2));
        subView.setOnClickListener(new ButtonClickListener(3));
        indicatorTextView.setOnClickListener(new ButtonClickListener(1));
        settingsButton.setOnClickListener(new ButtonClickListener(4));
        closeView.setOnClickListener(new ButtonClickListener(5));
        allPageView.setOnClickListener(new ButtonClickListener(6));
        allPageSecondView.setOnClickListener(new ButtonClickListener(6));
        openView.setOnClickListener(new ButtonClickListener(7));

        // rightGap becomes the longest label length in characters across both arrays; for example,
        // a six-character indicator name beats four-character periods, and with textCoordinate 20
        // the width is 6 × 20 = 120 px.
        int rightGap = 0;
        for (String s : periodNames) {
            rightGap = Math.max(rightGap, s.length());
            int min = Math.min(rightGap, s.length());
        }

        for (String s : indicatorNames) {
            rightGap = Math.max(rightGap, s.length());
        }

        // 最长文字所占宽度
        rightGap = rightGap * textCoordinate;

        // The preference must hold settings JSON, and its periodPositon must index periodNames,
        // since it is used directly for the label text below.
        klineSetting = new Gson().fromJson(PreferenceHelper.getInstance(context).getString("k_setingdata"), KlineSetingInfor.class);
        periodId = klineSetting.periodPositon;
        //设置样式:控件对象,控件宽高,文字,文字大小,颜色选择器,背景
        styleTextView(periodTextView, rightGap, (int) (textCoordinate * 1.5 + 0.5), periodNames[periodId], textCoordinate, R.color.ql_text_main, R.color.ql_page_bg);

        // Text colour and background selector follow the light or dark skin in the app config.
        styleTextView(settingsButton, (int) (textCoordinate * 2.5 + 0.5), (int) (textCoordinate * 1.5 + 0.5), "设置", textCoordinate,
                QlMobileApp.getInstance().mConfigInfo.isLightSkin() ? R.color.ql_text_main : R.color.ql_page_bg, QlMobileApp.getInstance().mConfigInfo.isLightSkin() ? R.drawable.btn_bg_selector : R.drawable.btn_gray_black_selector);

        //自定义图片
        Drawable drawable = context.getResources().getDrawable(R.mipmap.image_arrow_down_mini);
        // setCompoundDrawables uses the drawable's bounds as they are, so the arrow's size must be
        // set here, 7×4 dp.
        drawable.setBounds(0, 0, DensityUtils.dp2px(context, 7), DensityUtils.dp2px(context, 4));
        // The width adds the arrow's minimum width to 4.5 text units so the name and the arrow
        // both fit.
        styleTextView(indicatorTextView, (int) (textCoordinate * 4.5 + 0.5 + drawable.getMinimumWidth()), (int) (textCoordinate * 1.5 + 0.5), indicatorNames[targetId], textCoordinate,
                R.color.ql_text_main, R.drawable.btn_bg_selector);
        indicatorTextView.setCompoundDrawables(null, null, drawable, null);
        indicatorTextView.setPadding(5, 0, 10, 0);

        // Icon buttons are spaceSize squares with empty text; the image is the background
        // resource.
        styleTextView(closeView, spaceSize, spaceSize, "", magnifyShrink, R.color.blue_text_selector,
                R.mipmap.image_view_close);
        styleTextView(openView, spaceSize, spaceSize, "", magnifyShrink, R.color.blue_text_selector,
                R.mipmap.image_view_open);
        styleTextView(addView, spaceSize, spaceSize,  "", magnifyShrink, R.color.blue_text_selector,
                R.mipmap.image_view_add);
        styleTextView(subView, spaceSize, spaceSize,  "", magnifyShrink, R.color.blue_text_selector,
                R.mipmap.image_view_sub);
        styleTextView(allPageView, spaceSize, spaceSize,  "", magnifyShrink, R.color.blue_text_selector,
                R.mipmap.image_view_allpage);
        styleTextView(allPageSecondView, spaceSize, spaceSize,  "", magnifyShrink, R.color.blue_text_selector,
                R.mipmap.image_view_allpage);

        // Starts expanded: close, add, sub and the slot-4 landscape button are visible, while open
        // and the slot-2 landscape button are hidden.
        openView.setVisibility(View.GONE);
        allPageSecondView.setVisibility(GONE);
        // Reserves space at the chart's right for the widest label plus 10 px.
        kLineView.rightPadding = rightGap + 10;
    }

    private void styleTextView(TextView tv, int width, int height, String text,
                               float textSize, int textColorRes, int bgRes) {
        // Fixed width and height params become the measured sizes that onLayout reads.
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(width, height);
        tv.setText(text);

        tv.setGravity(Gravity.CENTER);
        // textSize arrives in pixels and setTextSize expects sp, so it is converted first.
        tv.setTextSize(DensityUtils.px2sp(context, textSize));
        tv.setBackgroundResource(bgRes);
        tv.setTextColor(context.getResources().getColorStateList(textColorRes));
        tv.setLayoutParams(params2);
    }

    /**
     * 重新读取K线设置并载入该只股票的数据
     */
    public void loadStock(String zqdm, QuanXiList quanXiInfor) {
        // The settings are read again here so that a period saved on the settings screen is shown
        // before the data is loaded.
        klineSetting = new Gson().fromJson(PreferenceHelper.getInstance(context).getString("k_setingdata"), KlineSetingInfor.class);
        periodId = klineSetting.periodPositon;
        periodTextView.setText(periodNames[klineSetting.periodPositon]);
        kLineView.loadKLineData(zqdm, quanXiInfor);
    }

    /**
     * type 0 selects a period; any other value selects an indicator. In each case the chosen index
     * and label replace the current ones.
     */
    private void showSelectDialog(String[] items, final int type) {
        final ChoiceDialog choiceDialog = new ChoiceDialog(context);
        if (type == 0) {
            choiceDialog.setTitle("设置K线周期");
        } else {
            choiceDialog.setTitle("设置技术指标");
        }
        //监听
        choiceDialog.setItems(items, -1, new ChoiceDialog.OnChoiceListener() {
            @Override
            public void onChoice(String s, int which) {

                if (type == 0) {
                    periodId = which;
                    periodTextView.setText(s);
                    if (periodListener != null) {
                        periodListener.onPeriodChanged(which);
                        // The chart's selection state is cleared only after the listener has been
                        // told about the new period.
                        kLineView.selecting = false;
                    }
                } else {
                    targetId = which;
                    indicatorTextView.setText(s);
                    kLineView.indicatorType = which;
                    kLineView.updateVisibleRange();
                    if (periodListener != null) {
                        periodListener.onTargetChanged(which);
                    }
                }
            }
        });
        choiceDialog.show();
    }


    class ButtonClickListener implements View.OnClickListener {

        private int action;

        public ButtonClickListener(int action) {
            this.action = action;
        }

        @Override
        public void onClick(View v) {
            switch (action) {
                case 0: {

                    showSelectDialog(periodNames, action);
                    break;
                }
                case 1: {
                    // The popup's own select and cancel callbacks, plus the dismiss listener set
                    // below, all undim the page, so the dimming applied after showing is undone
                    // however the popup closes.
                    IndicatorPopup indicatorPop = IndicatorPopup.create(context, indicatorNames, new IndicatorPopup.OnSelectListener() {
                        @Override
                        public void onSelect(String text, int position) {
                            targetId = position;
                            indicatorTextView.setText(text);
                            kLineView.indicatorType = position;
                            kLineView.updateVisibleRange();
                            if (periodListener != null) {
                                periodListener.onTargetChanged(position);
                                setPageAlpha(false);
                            }
                        }

                        @Override
                        public void onCancel() {
                            setPageAlpha(false);
                        }
                    });
                    indicatorPop.showAtView(getRootView());
                    indicatorPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                            setPageAlpha(false);
                        }
                    });
                    setPageAlpha(true);
                    break;
                }
                //放大K线
                case 2: {
                    // Grows by 2 only while itemWidth is at most 30, so 30 becomes 32 and further
                    // presses do nothing; updateVisibleRange recomputes the bars that fit.
                    if (kLineView.itemWidth <= 30) {
                        kLineView.itemWidth += 2;
                        kLineView.updateVisibleRange();
                    }
                    break;
                }
                //缩小K线
                case 3: {
                    // Shrinks by 2 only while itemWidth is at least 10, so 10 becomes 8 and then
                    // stops.
                    if (kLineView.itemWidth >= 10) {
                        kLineView.itemWidth -= 2;
                        kLineView.updateVisibleRange();
                    }
                    break;
                }
                case 4: {
                    context.startActivity(new Intent(context, KlingSetingActivity.class));
                    break;
                }
                //隐藏按钮
                case 5: {
                    // Collapse leaves only the open button and, unless landscape is hidden, the
                    // landscape button moved to slot 2 through allPageSecondView.
                    closeView.setVisibility(View.GONE);
                    addView.setVisibility(View.GONE);
                    subView.setVisibility(View.GONE);
                    openView.setVisibility(View.VISIBLE);
                    allPageView.setVisibility(View.GONE);

                        if (horizontalHidden){
                            allPageSecondView.setVisibility(View.GONE);
                        }else {
                            allPageSecondView.setVisibility(View.VISIBLE);
                        }

                    break;
                }
                //打开按钮
                case 7: {
                    // Expand reverses case 5: the zoom and close buttons return, and landscape
                    // goes back to slot 4 unless hidden.
                    closeView.setVisibility(View.VISIBLE);
                    addView.setVisibility(View.VISIBLE);
                    subView.setVisibility(View.VISIBLE);
                    openView.setVisibility(View.GONE);
                    allPageSecondView.setVisibility(GONE);

                        if (horizontalHidden){
                            allPageView.setVisibility(View.GONE);
                        }else {
                        allPageView.setVisibility(View.VISIBLE);
                        }

                    break;
                }
                case 6: {
                    // The landscape screen gets the market and code from the "hyinfo" preference
                    // plus the current period and indicator ids, packed under the "bundle" extra.
                    Intent intent = new Intent(context, LandscapeActivity.class);
                    Bundle bundle = new Bundle();
                    ZxStockInfo curStockInfo = getCurStockInfo();
                    bundle.putByte("market", curStockInfo.market);
                    bundle.putString("zqdm", curStockInfo.zqdm);
                    bundle.putInt("periodId", periodId);
                    bundle.putInt("targetId", targetId);
                    intent.putExtra("bundle", bundle);
                    context.startActivity(intent);
                    break;
                }
            }

        }


    }
}
