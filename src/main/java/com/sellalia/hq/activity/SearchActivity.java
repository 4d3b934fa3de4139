/*
 * Searches codes as the user types. Every text change or market pick sends a code query (function
 * 11) over the shared quote connection, and handleMessage either fills the result list or shows
 * the server's message in the empty view. Each row checks whether its item is already in
 * app.mZxStockInfos. Tapping add appends the item, saves the whole list as JSON under "zx_data"
 * and uploads the code list. The market picker popup is a singleton that holds this activity as
 * its listener, so onDestroy resets it.
 */
package com.sellalia.hq.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.core.common.net.HqRequests;

import com.google.gson.Gson;
import com.lczq.qqb.fz.R;
import com.sellalia.common.adapter.BaseListAdapter;
import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockListData;
import com.sellalia.common.bean.ZxStockBean;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.view.MarketPickerPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 代码查询：输入代码或名称，在所选市场（全部、上海、深圳）中查询（行情功能 11），
 * 点“＋自选”把该项加到自选末尾，存入 zx_data 并上传自选代码串（行情功能 53）。
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener, MarketPickerPopupWindow.OnMarketPickedListener {

    private EditText searchText;
    private TextView marketText;
    private TextView emptyView;
    private final List<StockInfo> results = new ArrayList<>();
    private BaseListAdapter<StockInfo> adapter;
    /**
     * Holds the picker's display text; the default text matches neither "上海" nor "深圳", so
     * markets() queries both markets 1 and 2.
     */
    private String market = "全部";

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_search);
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.search_title);
        searchText = findViewById(R.id.et_search);
        marketText = findViewById(R.id.tv_market);
        marketText.setText(market);
        emptyView = findViewById(R.id.tv_empty);
        ListView listView = findViewById(R.id.lv_search);
        // Rows are redrawn on every notifyDataSetChanged, so the added state is recomputed from
        // app.mZxStockInfos each time; after addToZx the tapped row shows the added label.
        adapter = new BaseListAdapter<StockInfo>(this, R.layout.ql_item_search, results) {
            @Override
            protected void convert(ViewHolder holder, final StockInfo item) {
                holder.setText(R.id.tv_code, item.zqdm);
                holder.setText(R.id.tv_name, TextUtils.isEmpty(item.zqmc_qq) ? item.zqmc : item.zqmc_qq);
                TextView add = holder.getView(R.id.tv_add);
                boolean added = isAdded(item);
                add.setText(added ? R.string.search_added : R.string.search_add);
                // Setting null clears any listener left on a recycled row view, so an item already
                // in the watchlist cannot be appended again from this list.
                add.setOnClickListener(added ? null : new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addToZx(item);
                    }
                });
            }
        };
        listView.setAdapter(adapter);
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.tv_back).setOnClickListener(this);
        marketText.setOnClickListener(this);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on each edit, so every keystroke sends a new query and the list shows
                // whichever reply arrives last.
                search();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_back) {
            finish();
        } else if (v.getId() == R.id.tv_market) {
            MarketPickerPopupWindow picker = MarketPickerPopupWindow.getInstance(this, getString(R.string.search_market));
            picker.setListener(this);
            // Preselects the current market so the popup opens on what is already chosen.
            picker.selectMarket(market);
            picker.showAtView(v);
        }
    }

    @Override
    public void onMarketPicked(String marketText) {
        market = marketText;
        this.marketText.setText(marketText);
        search();
    }

    /**
     * 上海为市场 1，深圳为 2，全部为两者
     */
    private byte[] markets() {
        if ("上海".equals(market)) {
            return new byte[]{1};
        } else if ("深圳".equals(market)) {
            return new byte[]{2};
        }
        return new byte[]{1, 2};
    }

    private void search() {
        String text = searchText.getText().toString().trim();
        // Blank input clears the list and hides the empty view without sending a request, so
        // emptying the box does not show the no-result message.
        if (text.isEmpty()) {
            results.clear();
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(View.GONE);
            return;
        }
        // With no quote connection the search is skipped and any earlier results stay on screen.
        if (app.mHqNet == null) {
            return;
        }
        // Replies reach this page's handleMessage through this handler, so it is set again before
        // each request in case another screen has installed its own.
        app.mHqNet.setHandler(handler);
        HqRequests.queryCodes(app.mHqNet, text, markets());
    }

    @Override
    public void handleMessage(Message msg) {
        // arg1 carries the function number; replies to other functions, such as the watchlist
        // upload from addToZx, are ignored here.
        if (msg.arg1 != 11) {
            return;
        }
        // A successful reply replaces the list; an empty result shows the search_none text in the
        // empty view.
        if (msg.what == 100 && msg.obj instanceof StockListData) {
            results.clear();
            results.addAll(((StockListData) msg.obj).mStockInfos);
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
            emptyView.setText(R.string.search_none);
        } else if (msg.what == 102) {
            // 服务器的提示（如“无此代码”）代替结果
            results.clear();
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(String.valueOf(msg.obj));
        }
    }

    /**
     * An item counts as added only when both market and code match, so the same code in another
     * market can still be added.
     */
    private boolean isAdded(StockInfo item) {
        for (ZxStockInfo info : app.mZxStockInfos) {
            if (info.market == item.market && TextUtils.equals(info.zqdm, item.zqdm)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends to the end of the shared watchlist without a duplicate check; the row's click
     * listener is what keeps already-added items from reaching here.
     */
    private void addToZx(StockInfo item) {
        ZxStockInfo info = new ZxStockInfo();
        info.market = item.market;
        info.zqdm = item.zqdm;
        info.name = TextUtils.isEmpty(item.zqmc_qq) ? item.zqmc : item.zqmc_qq;
        info.zqlb = item.zqlb;
        info.priceTimes = item.priceTimes;
        app.mZxStockInfos.add(info);
        // The whole list is serialized each time and replaces the previous "zx_data" value.
        app.spUtils.putString("zx_data", new Gson().toJson(app.mZxStockInfos));
        ZxStockBean bean = new ZxStockBean();
        // The code list is built after the add, so the upload includes the new item.
        bean.codeList = app.getZxCodeList();
        HqRequests.saveZxStock(app.mHqNet, bean);
        adapter.notifyDataSetChanged();
        showToast(getString(R.string.zx_uploaded));
    }

    @Override
    protected void onDestroy() {
        // 选择器单例持有本页面，随页面一同释放
        MarketPickerPopupWindow.setCacheEnabled(true);
        MarketPickerPopupWindow.resetInstance();
        super.onDestroy();
    }
}
