/*
 * Chains three choices into one request. The type-26 menu fills the underlying buttons once;
 * picking an underlying lists its months and requests the type-27 contract list for the first
 * month; a month change requests again. Incoming lists replace the held chain, and the call/put
 * tab filters it locally without a new request. Title and contract rows share one horizontal
 * scroll offset. The contract request runs with push on while the page is resumed and is sent
 * again with push off on pause.
 */
package com.sellalia.hq.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.core.common.net.HqRequests;

import com.lczq.qqb.fz.R;
import com.sellalia.common.adapter.HybjAdapter;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockListData;
import com.sellalia.common.bean.TMenu;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.view.HScrollViewContract;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.FieldNameUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 合约筛选：选标的（T型报价菜单 26）、到期月份和认购/认沽，列出符合的合约（T型报价 27，带合约比价的字段），
 * 各行与表头的字段区一同横向滚动。
 */
public class HybjActivity extends BaseActivity {

    // 认购认沽页签：全部、认购（stockType 0）、认沽（stockType 1），页签序号减 1 即所筛的 stockType
    private static final int TYPE_ALL = -1;

    /**
     * Every registered scroll area and their shared offset; new rows start at this offset.
     */
    private final List<HScrollViewContract> scrollViews = new ArrayList<>();
    private int scrollX = 0;

    private RadioGroup underlyingGroup;
    private RadioGroup monthGroup;
    private RadioGroup typeGroup;
    private HybjAdapter adapter;
    private List<Integer> fields;

    private final List<TypeTmenu> menus = new ArrayList<>();
    private TypeTmenu menu;
    private int dateIndex = 0;
    private int type = TYPE_ALL;
    // 所选标的与月份的全部合约
    private final List<StockInfo> chain = new ArrayList<>();

    @Override
    protected void setLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_hybj);
    }

    @Override
    protected void initViews() {
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.tquote_hybj_title);
        underlyingGroup = (RadioGroup) findViewById(R.id.rg_underlying);
        monthGroup = (RadioGroup) findViewById(R.id.rg_month);
        typeGroup = (RadioGroup) findViewById(R.id.rg_type);
        addRadioButton(typeGroup, 0, getString(R.string.tquote_all));
        addRadioButton(typeGroup, 1, getString(R.string.tquote_call));
        addRadioButton(typeGroup, 2, getString(R.string.tquote_put));
        typeGroup.check(0);

        fields = app.spUtils.getHqTypes();
        // 字段区宽度可见 5 列
        int columnWidth = screenWidth - DensityUtils.dp2px(this, 100);
        LinearLayout titleLayout = (LinearLayout) findViewById(R.id.ll_title);
        for (Integer field : fields) {
            TextView textView = new TextView(this);
            textView.setLayoutParams(new LinearLayout.LayoutParams(columnWidth / 5, ViewGroup.LayoutParams.MATCH_PARENT));
            textView.setGravity(Gravity.CENTER);
            textView.setText(FieldNameUtils.getFieldName(field));
            textView.setTextColor(getResources().getColor(R.color.ql_text_main));
            titleLayout.addView(textView);
        }
        addScrollView((HScrollViewContract) findViewById(R.id.hsvc_title));
        adapter = new HybjAdapter(this, columnWidth, fields);
        ((ListView) findViewById(R.id.lv_contracts)).setAdapter(adapter);
    }

    private final RadioGroup.OnCheckedChangeListener monthListener = (group, checkedId) -> {
        // Button ids are list indexes, so the checked id is tested against the month list before
        // use.
        if (menu != null && checkedId >= 0 && checkedId < menu.dateList.size()) {
            dateIndex = checkedId;
            requestChain(true);
        }
    };

    @Override
    protected void bindListeners() {
        underlyingGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId >= 0 && checkedId < menus.size()) {
                selectUnderlying(menus.get(checkedId));
            }
        });
        monthGroup.setOnCheckedChangeListener(monthListener);
        typeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Tab ids 0, 1 and 2 give type -1 (all), 0 and 1.
            type = checkedId - 1;
            showContracts();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (app.mHqNet != null) {
            app.mHqNet.setHandler(handler);
            // The menu is requested on every resume; showUnderlyings ignores it after the first
            // non-empty one.
            HqRequests.requestTMenu(app.mHqNet, iniFile.readInt("market", "bd", 0), 0);
        }
        // Resuming with an underlying already chosen restarts its contract request.
        if (menu != null) {
            requestChain(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 停止 27 的推送
        requestChain(false);
    }

    /**
     * 合约行的横向滚动区：滚到与其它行相同的位置，此后任一行滚动时其余各行跟随
     */
    public void addScrollView(HScrollViewContract scrollView) {
        scrollViews.add(scrollView);
        scrollView.setOnScrollChangedListener((view, x) -> {
            scrollX = x;
            for (HScrollViewContract other : scrollViews) {
                if (other != view) {
                    other.scrollTo(x, 0);
                }
            }
        });
        // Posted so the scroll is applied after the new view has been laid out.
        scrollView.post(() -> scrollView.scrollTo(scrollX, 0));
    }

    @Override
    public void handleMessage(Message msg) {
        // Only messages whose what is 100 or 101 are handled, and arg1 tells the request types
        // apart.
        if (msg.what != 100 && msg.what != 101) {
            return;
        }
        if (msg.arg1 == 26 && msg.obj instanceof TMenu) {
            showUnderlyings(((TMenu) msg.obj).menuList);
        } else if (msg.arg1 == 27 && msg.obj instanceof StockListData) {
            chain.clear();
            chain.addAll(((StockListData) msg.obj).mStockInfos);
            showContracts();
        }
    }

    /**
     * 首次收到菜单时列出各标的并选中第一个
     */
    private void showUnderlyings(List<TypeTmenu> list) {
        // Keeps the first non-empty menu, so later responses do not add duplicate buttons.
        if (!menus.isEmpty() || list.isEmpty()) {
            return;
        }
        menus.addAll(list);
        for (int i = 0; i < menus.size(); i++) {
            addRadioButton(underlyingGroup, i, menus.get(i).name);
        }
        underlyingGroup.check(0);
    }

    private void selectUnderlying(TypeTmenu item) {
        menu = item;
        dateIndex = 0;
        // The month listener is detached while the buttons are rebuilt and the first is checked,
        // so clearing and checking do not fire it; the single request is made below.
        monthGroup.setOnCheckedChangeListener(null);
        monthGroup.clearCheck();
        monthGroup.removeAllViews();
        for (int i = 0; i < menu.dateList.size(); i++) {
            addRadioButton(monthGroup, i, DateUtils.formatMonth(menu.dateList.get(i)));
        }
        monthGroup.check(0);
        monthGroup.setOnCheckedChangeListener(monthListener);
        requestChain(true);
    }

    private void requestChain(boolean push) {
        // Needs a chosen underlying with at least one month and a live connection; otherwise
        // nothing is sent.
        if (menu == null || menu.dateList.isEmpty() || app.mHqNet == null) {
            return;
        }
        TypeTmenu request = new TypeTmenu();
        request.market = menu.market;
        request.code = menu.code;
        // dateIndex is reset to 0 on each new underlying, so it stays within that underlying's
        // month list.
        request.date = menu.dateList.get(dateIndex);
        request.startPos = 0;
        request.num = -1;
        app.mHqNet.setHandler(handler);
        HqRequests.requestTQuote(app.mHqNet, request, fields, push);
    }

    /**
     * 按认购/认沽筛出要显示的合约
     */
    private void showContracts() {
        List<StockInfo> shown = new ArrayList<>();
        for (StockInfo info : chain) {
            // Builds a new list each time, so the held chain keeps every contract for the next
            // filter.
            if (type == TYPE_ALL || info.stockType == type) {
                shown.add(info);
            }
        }
        adapter.setData(shown, 0);
    }

    private void addRadioButton(RadioGroup group, int id, String text) {
        RadioButton button = new RadioButton(this);
        // The id doubles as the list index that the check listeners read back.
        button.setId(id);
        button.setButtonDrawable(android.R.color.transparent);
        button.setGravity(Gravity.CENTER);
        button.setPadding(DensityUtils.dp2px(this, 10), 0, DensityUtils.dp2px(this, 10), 0);
        button.setText(text);
        button.setTextColor(getResources().getColorStateList(R.color.text_main_red_selector));
        group.addView(button, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
