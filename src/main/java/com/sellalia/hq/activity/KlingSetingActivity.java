/*
 * Edits and stores the K-line chart settings: the power type radio choice, the point switch, the
 * PH switch, the chosen period and, for each period, which moving-average lines (5, 10, 20, 42,
 * 60, 120) are on. Every setting except PH lives in one KlineSetingInfor saved as JSON under the
 * preference key "k_setingdata", and each change to it reloads that object, edits one field and
 * writes it back. Picking a period from the popup saves the new period and then reloads the six
 * switches from that period's own list. Each switch toggle rebuilds the current period's list from
 * periodChecked. On exit the shown period title becomes a sticky TrendKlinePageEvent.
 */
package com.sellalia.hq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.lib.core.util.text.StringUtils;

import com.google.gson.Gson;
import com.lczq.qqb.fz.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.KlineSetingInfor;
import com.sellalia.common.bean.TrendKlinePageEvent;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.view.ListSelectPopup;
import com.sellalia.common.view.SwitchView;
import com.sellalia.utils.PreferenceHelper;
import com.sellalia.utils.StockInfoUtils;
import com.sellalia.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * k线设置
 *
 */
public class KlingSetingActivity extends BaseActivity implements View.OnClickListener {

    private TextView backView,titleView;

    private FrameLayout frameLayout;

    private SwitchView setingPointSwitch,phSwitch;

    private RadioGroup powerGroup;

    private RelativeLayout klineTermLayout,phLayout;//K线周期布局

    private TextView klineTermText;//周期

    /**
     * Read from the "isFromTren" intent extra; when true, the exit event always targets page 0
     * whatever period is shown.
     */
    private boolean fromTrend = false;//是否来着分时

    /**
     * "0", "1" or "2", matching radiobtn_1, radiobtn_2 and radiobtn_3.
     */
    public String powerType;
    /**
     * "1" means the point switch is on and "0" means it is off.
     */
    public String setingPoint;

    /**
     * Same order as periodChecked, so switch5 pairs with index 0 and switch120 with index 5.
     */
    private SwitchView switch5, switch10, switch20, switch42, switch60, switch120;

    /**
     * Mirrors the app-wide isShowPHFS flag, which the PH switch listener keeps in step with the
     * "show_ph_fs" preference.
     */
    public void updatePhSwitch() {
        if (QlMobileApp.getInstance().isShowPHFS) {
            phSwitch.setOpened(true);
        } else {
            phSwitch.setOpened(false);
        }
    }

    public int period,periodPosition;//K线周期 4:5分钟；6:15分钟;7:30分钟;5:60分钟;1:日线;2:周线;3:月线;12:年线
    public boolean[] periodChecked = {false,false,false,false,false,false};//5 10 20 42 60 120
    /**
     * Moving-average labels for the current period; after applyOpenItems this is the very list
     * taken from the loaded settings, and savePeriodSettings clears and refills it.
     */
    public List<String> openItems = new ArrayList<>();

    /**
     * Working copy only: every write path reloads it from preferences first, so a stale copy never
     * overwrites newer stored fields.
     */
    KlineSetingInfor setingInfo;

    /**
     * Returns a freshly parsed object on each call, so edits to it change nothing stored until
     * saveSetingInfo runs.
     */
    private KlineSetingInfor loadSetingInfo(){
        String jsonString = PreferenceHelper.getInstance(context).getString("k_setingdata");
        Gson gson = new Gson();
        KlineSetingInfor info = gson.fromJson(jsonString,KlineSetingInfor.class);
        return info;
    }

    /**
     * Replaces the whole stored JSON, so any field not set on the passed object is written back as
     * it stands in that object.
     */
    private void saveSetingInfo(KlineSetingInfor info){
        String jsonString = new Gson().toJson(info);
        PreferenceHelper.getInstance(context).putString("k_setingdata", jsonString);
    }
    /**
     * 重置周期开关
     */
    public void resetPeriodSwitches() {
        switch5.setOpened(false);
        switch10.setOpened(false);
        switch20.setOpened(false);
        switch42.setOpened(false);
        switch60.setOpened(false);
        switch120.setOpened(false);
    }
    /**
     * Lowers the alpha of the whole activity window to 0.7 while the period popup is open and
     * restores 1.0 when it closes.
     */
    private void setWindowDimmed(boolean isDim){
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        if (isDim) {
            lp.alpha = 0.7f;
        } else {
            lp.alpha = 1.0f;
        }
        this.getWindow().setAttributes(lp);
    }
    /**
     * A JSON round trip yields a separate list, so the per-period list saved into the settings
     * does not share an object with openItems, which the next savePeriodSettings clears and
     * refills.
     */
    private List<String> cloneOpenItems(List<String> openItems){
        KlineSetingInfor klineSetingInfor = new KlineSetingInfor();
        klineSetingInfor.openItemListDay = openItems;
        String infoJsn = new Gson().toJson(klineSetingInfor);
        klineSetingInfor = new Gson().fromJson(infoJsn, KlineSetingInfor.class);
        return klineSetingInfor.openItemListDay;
    }

    /**
     * Turns the stored period code into its row in the popup title list; for example period 5 (60
     * minutes) gives 3, the row of "60分钟线". Period 4 and any unlisted code fall through to 0.
     */
    private int getPeriodIndex(){
        int index = 0;
        setingInfo = loadSetingInfo();
        switch (setingInfo.period){
            case 1:
                index = 4;
                break;
            case 2:
                index = 5;
                break;
            case 3:
                index = 6;
                break;
            case 5:
                index = 3;
                break;
            case 6:
                index = 1;
                break;
            case 7:
                index = 2;
                break;
            case 12:
                index = 7;
                break;
        }
        return index;
    }
    /**
     * Any code not in the switch keeps the default "日线", so an unknown stored period shows as the
     * daily line.
     */
    private String periodToTitle(int period){
        String title = "日线";
        switch (period) {
            case 1:
                title = "日线";
                break;
            case 2:
                title = "周线";
                break;
            case 3:
                title = "月线";
                break;
            case 4:
                title = "5分钟线";
                break;
            case 5:
                title = "60分钟线";
                break;
            case 6:
                title = "15分钟线";
                break;
            case 7:
                title = "30分钟线";
                break;
            case 12:
                title = "年线";
                break;
        }
        return title;
    }
    /**
     * Popup row to period code, the reverse of getPeriodIndex; row 3 gives period 5 and position
     * 3. A row outside 0 to 7 leaves both fields as they were, and they are saved again unchanged.
     */
    private void setPeriod(int index){
        switch (index) {
            case 0:
                period = 4;
                periodPosition = 0;
                break;
            case 1:
                period = 6;
                periodPosition = 1;
                break;
            case 2:
                period = 7;
                periodPosition = 2;
                break;
            case 3:
                period = 5;
                periodPosition = 3;
                break;
            case 4:
                period = 1;
                periodPosition = 4;
                break;
            case 5:
                period = 2;
                periodPosition = 5;
                break;
            case 6:
                period = 3;
                periodPosition = 6;
                break;
            case 7:
                period = 12;
                periodPosition = 7;
                break;
        }
        // The latest stored settings are reloaded so only period and position change.
        setingInfo = loadSetingInfo();
        setingInfo.period = period;
        setingInfo.periodPositon = periodPosition;
        saveSetingInfo(setingInfo);
        // Must follow the save, because refreshOpenItems reads the period from storage, not from
        // this field.
        refreshOpenItems();
    }
    public void applyOpenItems(List<String> openItems){
        // Everything is cleared first so that any label missing from the list ends up switched
        // off.
        resetPeriodSwitches();
        periodChecked[0] = false;
        periodChecked[1] = false;
        periodChecked[2] = false;
        periodChecked[3] = false;
        periodChecked[4] = false;
        periodChecked[5] = false;
        // Holds a reference, not a copy, so later clears of openItems act on this same list
        // object.
        this.openItems = openItems;
        for (int i = 0;i<openItems.size();i++){
            String num = openItems.get(i);
            // Labels other than the six known ones are ignored, and a repeated label only sets the
            // same flag twice.
            switch (num){
                case "5":
                    periodChecked[0] = true;
                    switch5.setOpened(true);
                    break;
                case "10":
                    periodChecked[1] = true;
                    switch10.setOpened(true);
                    break;
                case "20":
                    periodChecked[2] = true;
                    switch20.setOpened(true);
                    break;
                case "42":
                    periodChecked[3] = true;
                    switch42.setOpened(true);
                    break;
                case "60":
                    periodChecked[4] = true;
                    switch60.setOpened(true);
                    break;
                case "120":
                    periodChecked[5] = true;
                    switch120.setOpened(true);
                    break;
            }
        }
    }
    /**
     * Any value other than "1" or "0" leaves the switch as it is.
     */
    public void applySetingPoint(String clickState){
        switch (clickState) {
            case "1"://打开
                setingPointSwitch.setOpened(true);
                break;
            case "0"://关闭
                setingPointSwitch.setOpened(false);
                break;
        }
    }
    /**
     * An unknown value checks no button, leaving the group's current choice.
     */
    public void applyPowerType(String num){
        switch (num) {
            case "0":
                powerGroup.check(R.id.radiobtn_1);
                break;
            case "1":
                powerGroup.check(R.id.radiobtn_2);
                break;
            case "2":
                powerGroup.check(R.id.radiobtn_3);
                break;
        }
    }

    /**
     * Rebuilds the list in the fixed order 5, 10, 20, 42, 60, 120; for example flags {true, false,
     * true, false, false, false} give ["5", "20"].
     */
    public void savePeriodSettings() {
        openItems.clear();
        for (int i = 0; i < periodChecked.length; i++) {
            switch (i) {
                case 0:
                    if (periodChecked[i])
                        openItems.add("5");
                    break;
                case 1:
                    if (periodChecked[i])
                        openItems.add("10");
                    break;
                case 2:
                    if (periodChecked[i])
                        openItems.add("20");
                    break;
                case 3:
                    if (periodChecked[i])
                        openItems.add("42");
                    break;
                case 4:
                    if (periodChecked[i])
                        openItems.add("60");
                    break;
                case 5:
                    if (periodChecked[i])
                        openItems.add("120");
                    break;
            }
        }
        // The list goes to the field for the stored period, so with period 6 the example above
        // lands in openItemList15Minute; an unlisted period stores no list but still saves.
        setingInfo = loadSetingInfo();
        switch (setingInfo.period) {
            case 1:
                setingInfo.openItemListDay = cloneOpenItems(openItems);
                break;
            case 2:
                setingInfo.openItemListWeek = cloneOpenItems(openItems);
                break;
            case 3:
                setingInfo.openItemListMonth = cloneOpenItems(openItems);
                break;
            case 4:
                setingInfo.openItemList5Minute = cloneOpenItems(openItems);
                break;
            case 5:
                setingInfo.openItemList60Minute = cloneOpenItems(openItems);
                break;
            case 6:
                setingInfo.openItemList15Minute = cloneOpenItems(openItems);
                break;
            case 7:
                setingInfo.openItemList30Minute = cloneOpenItems(openItems);
                break;
            case 12:
                setingInfo.openItemListYear = cloneOpenItems(openItems);
                break;
        }
        saveSetingInfo(setingInfo);
    }

    /**
     * Parses the "hyinfo" JSON from app.spUtils; an empty or missing string yields a default
     * ZxStockInfo.
     */
    public ZxStockInfo getHyStockInfo() {
        ZxStockInfo stockInfo;
        String info = app.spUtils.getString("hyinfo");
        if (TextUtils.isEmpty(info)) {
            stockInfo = new ZxStockInfo();
        } else {
            stockInfo = new Gson().fromJson(info, ZxStockInfo.class);
        }
        return stockInfo;
    }

    ListSelectPopup termPopup;

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_back){
           finishWithEvent();
        }else if (id == R.id.re_klineterm){
            // This order must match setPeriod and getPeriodIndex, since the popup reports only the
            // row index.
            List<String> titles = new ArrayList<>();
            titles.add("5分钟线");
            titles.add("15分钟线");
            titles.add("30分钟线");
            titles.add("60分钟线");
            titles.add("日线");
            titles.add("周线");
            titles.add("月线");
            titles.add("年线");

            // getPeriodIndex preselects the row for the stored period.
            termPopup = ListSelectPopup.create(context, titles, new ListSelectPopup.OnSelectListener() {
                @Override
                public void onSelect(String data, int position) {
                    klineTermText.setText(data);
                    setPeriod(position);
                }
            }, getPeriodIndex(), "请选择均线周期");

            // The dismiss listener is the only place the dim is undone, so every way of closing
            // the popup restores full alpha.
            termPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setWindowDimmed(false);
                }
            });
            setWindowDimmed(true);
            termPopup.show(klineTermLayout);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed through finishWithEvent, so the page event is posted
        // just as with the on-screen back button.
        if(keyCode == event.KEYCODE_BACK){
            finishWithEvent();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only when the config links trend and K-line pages does this post an event, and it always
     * finishes the activity afterwards.
     */
    private void finishWithEvent() {
        if(app.mConfigInfo.isTrendKlineLinked()) {
            TrendKlinePageEvent pageEvent = null;
            // The event is chosen from the displayed text, so it only works while the text matches
            // the titles from periodToTitle and the popup exactly.
            String termName = klineTermText.getText().toString().trim();
            if(!StringUtils.isEmpty((CharSequence)termName)) {
                if(fromTrend){
                    pageEvent = new TrendKlinePageEvent(0);
                }else{
                    if(termName.equals("日线")) {
                        pageEvent = new TrendKlinePageEvent(1);
                    }else if(termName.equals("周线")) {
                        pageEvent = new TrendKlinePageEvent(2);
                    }else if(termName.equals("月线")) {
                        pageEvent = new TrendKlinePageEvent(3);
                    }else if(termName.equals("年线")) {
                        pageEvent = new TrendKlinePageEvent(4);
                    }else{
                        // For example "15分钟线" gives page 5 with subtitle "15分钟"; any text that
                        // matches none of the listed titles gives "更多".
                        String subTitle = termName.equals("5分钟线") ? "5分钟" : termName.equals("15分钟线") ? "15分钟" : termName.equals("30分钟线") ? "30分钟" : termName.equals("60分钟线") ? "60分钟" : "更多";
                        pageEvent = new TrendKlinePageEvent(5, subTitle);
                    }
                }
            }
            if(pageEvent != null) {
                // Posted sticky so a subscriber that registers after this activity closes still
                // receives the last page choice.
                EventBus.getDefault().postSticky(pageEvent);
            }
        }
        finish();
    }

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    protected void initExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            fromTrend = intent.getBooleanExtra("isFromTren", false);
        }
    }

    @Override
    protected void initData() {
        titleView.setText("设置");

        // The stored settings drive the first state of every widget; the duplicate field
        // assignments below end with the same values.
        setingInfo = loadSetingInfo();
        powerType = setingInfo.powerType;
        setingPoint = setingInfo.isSetingPoint;
        period = setingInfo.period;
        periodPosition = setingInfo.periodPositon;
        Logger.logDebug("k线信息", "k线信息------------------：" + setingInfo.toString());

        powerType = setingInfo.powerType;
        applyPowerType(powerType);

        setingPoint = setingInfo.isSetingPoint;
        applySetingPoint(setingPoint);

        // The PH switch reads the app-wide flag, not KlineSetingInfor.
        updatePhSwitch();

        period = setingInfo.period;
        klineTermText.setText(periodToTitle(period));

        // Loads the moving-average switches for the stored period.
        refreshOpenItems();
    }

    /**
     * Picks the stored list that matches the stored period and applies it; with an unlisted period
     * the switches keep their current state.
     */
    public void refreshOpenItems() {
        setingInfo = loadSetingInfo();
        switch (setingInfo.period) {
            case 1:
                applyOpenItems(setingInfo.openItemListDay);
                break;
            case 2:
                applyOpenItems(setingInfo.openItemListWeek);
                break;
            case 3:
                applyOpenItems(setingInfo.openItemListMonth);
                break;
            case 4:
                applyOpenItems(setingInfo.openItemList5Minute);
                break;
            case 5:
                applyOpenItems(setingInfo.openItemList60Minute);
                break;
            case 6:
                applyOpenItems(setingInfo.openItemList15Minute);
                break;
            case 7:
                applyOpenItems(setingInfo.openItemList30Minute);
                break;
            case 12:
                applyOpenItems(setingInfo.openItemListYear);
                break;
        }
    }

    @Override
    protected void initViews() {
        // The back view's text is blanked.
        backView = (TextView) findViewById(R.id.tv_back);backView.setText("");
        titleView = (TextView) findViewById(R.id.tv_title);

        powerGroup = (RadioGroup)findViewById(R.id.radiogroup);
        RadioButton btn1 = (RadioButton)findViewById(R.id.radiobtn_1);
        RadioButton btn2 = (RadioButton)findViewById(R.id.radiobtn_2);
        RadioButton btn3 = (RadioButton)findViewById(R.id.radiobtn_3);

        setingPointSwitch = (SwitchView)findViewById(R.id.switchButton);
        frameLayout = (FrameLayout)findViewById(R.id.fram_1);
        phLayout = (RelativeLayout)findViewById(R.id.re_ph);
        phSwitch = (SwitchView) findViewById(R.id.switchPH);
        klineTermLayout = (RelativeLayout)findViewById(R.id.re_klineterm);
        klineTermText = (TextView)findViewById(R.id.tv_klineterm);

        switch5 = (SwitchView) findViewById(R.id.switchButton5);
        switch10 = (SwitchView) findViewById(R.id.switchButton10);
        switch20 = (SwitchView) findViewById(R.id.switchButton20);
        switch42 = (SwitchView) findViewById(R.id.switchButton42);
        switch60 = (SwitchView) findViewById(R.id.switchButton60);
        switch120 = (SwitchView) findViewById(R.id.switchButton120);

        // The extra settings row and the PH row show only when isKcbGgStock or isCybGgStock
        // accepts the market and zqlb of the stored "hyinfo" stock.
        boolean isKcbZq = StockInfoUtils.isKcbGgStock(getHyStockInfo().market, getHyStockInfo().zqlb);
        boolean isCybZq = StockInfoUtils.isCybGgStock(getHyStockInfo().market, getHyStockInfo().zqlb);
        if(isKcbZq || isCybZq) {//不是科创板股票或者创业板股票则屏蔽相关功能
            frameLayout.setVisibility(View.VISIBLE);
            phLayout.setVisibility(View.VISIBLE);
        }else{
            frameLayout.setVisibility(View.GONE);
            phLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initListeners() {
        backView.setOnClickListener(this);

        klineTermLayout.setOnClickListener(this);
        // One listener serves every switch and tells them apart by view id.
        SwitchStateListener listener = new SwitchStateListener();
        /**設置監聽開關狀態*/
        setingPointSwitch.setOnStateChangedListener(listener);
        phSwitch.setOnStateChangedListener(listener);
        switch5.setOnStateChangedListener(listener);
        switch10.setOnStateChangedListener(listener);
        switch20.setOnStateChangedListener(listener);
        switch42.setOnStateChangedListener(listener);
        switch60.setOnStateChangedListener(listener);
        switch120.setOnStateChangedListener(listener);
        powerGroup.setOnCheckedChangeListener(new PowerCheckListener());
    }

    /**
     * Each toggle sets the reporting switch to its new state and records it: the point switch
     * saves setingPoint, the PH switch updates the app flag and "show_ph_fs", and the
     * moving-average switches update periodChecked.
     */
    public class SwitchStateListener implements SwitchView.OnStateChangedListener {

        @Override
        public void toggleToOff(View v) {
            int id = v.getId();
            if (id == R.id.switchButton) {
                setingPointSwitch.setOpened(false);
                setingPoint = "0";
                setingInfo = loadSetingInfo();
                setingInfo.isSetingPoint = setingPoint;
                saveSetingInfo(setingInfo);
            } else if (id == R.id.switchPH) {
                phSwitch.setOpened(false);
                QlMobileApp.getInstance().isShowPHFS = false;
                PreferenceHelper.getInstance(context).putBoolean("show_ph_fs", false);
            } else if (id == R.id.switchButton5) {
                periodChecked[0] = false;
                switch5.setOpened(false);
            } else if (id == R.id.switchButton10) {
                periodChecked[1] = false;
                switch10.setOpened(false);
            } else if (id == R.id.switchButton20) {
                periodChecked[2] = false;
                switch20.setOpened(false);
            } else if (id == R.id.switchButton42) {
                periodChecked[3] = false;
                switch42.setOpened(false);
            } else if (id == R.id.switchButton60) {
                periodChecked[4] = false;
                switch60.setOpened(false);
            } else if (id == R.id.switchButton120) {
                periodChecked[5] = false;
                switch120.setOpened(false);
            }
            // Runs after every toggle, the point and PH switches included, so the current period's
            // list is always rewritten from periodChecked.
            savePeriodSettings();
        }

        @Override
        public void toggleToOn(View v) {
            int id = v.getId();
            if (id == R.id.switchButton) {
                setingPointSwitch.setOpened(true);
                setingPoint = "1";
                setingInfo = loadSetingInfo();
                setingInfo.isSetingPoint = setingPoint;
                saveSetingInfo(setingInfo);
            } else if (id == R.id.switchPH) {
                phSwitch.setOpened(true);
                QlMobileApp.getInstance().isShowPHFS = true;
                PreferenceHelper.getInstance(context).putBoolean("show_ph_fs", true);
            } else if (id == R.id.switchButton5) {
                periodChecked[0] = true;
                switch5.setOpened(true);
            } else if (id == R.id.switchButton10) {
                periodChecked[1] = true;
                switch10.setOpened(true);
            } else if (id == R.id.switchButton20) {
                periodChecked[2] = true;
                switch20.setOpened(true);
            } else if (id == R.id.switchButton42) {
                periodChecked[3] = true;
                switch42.setOpened(true);
            } else if (id == R.id.switchButton60) {
                periodChecked[4] = true;
                switch60.setOpened(true);
            } else if (id == R.id.switchButton120) {
                periodChecked[5] = true;
                switch120.setOpened(true);
            }
            // Same as after a switch is turned off: the current period's list is saved again from
            // periodChecked.
            savePeriodSettings();
        }
    }
    /**
     * Turns the checked radio button into powerType "0", "1" or "2" and saves it; an unknown id
     * keeps the previous value, which is still saved.
     */
    public class PowerCheckListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == R.id.radiobtn_1) {
                powerType = "0";
            }else if(checkedId == R.id.radiobtn_2){
                powerType = "1";
            }else if(checkedId == R.id.radiobtn_3){
                powerType = "2";
            }
            setingInfo = loadSetingInfo();
            setingInfo.powerType = powerType;
            saveSetingInfo(setingInfo);
        }
    }

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_klineseting);
    }
}
