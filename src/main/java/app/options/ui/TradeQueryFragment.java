/*
 * Provides the shared table for 当日 query tabs. initData calls initColumns, which reads the column
 * spec from tradeCfg and builds the header. onResume queries while the tab is not hidden. query()
 * points the shared option trade connection at this page's handler and sends queryToday with the
 * subclass's sub-function. handleMessage accepts only replies whose arg1 equals that sub-function:
 * code 100 fills rows, and code 102 shows the server text.
 */
package app.options.ui;

import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.options.core.net.HqPacket;
import app.orderquery.row.OrderQueryRow;
import app.orderquery.ui.OrderQueryFragment;
import base.app.ui.common.theme.ThemeManager;

import com.lczq.qqb.fz.R;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.utils.StringSplitUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 期权当日查询页签（撤单、委托、成交）的共同部分：按 tradeCfg 一节的 c1..cN（标题,0,字段号:0）建表头，
 * 第一列为名称列；查询结果逐行填入，查询失败显示服务器的提示。
 */
public abstract class TradeQueryFragment extends OrderQueryFragment {

    /**
     * titles and fieldKeys are parallel lists with one entry per column; index 0 is the name
     * column, and the rest become OrderQueryRow.values in order.
     */
    private List<String> titles = new ArrayList<>();
    private List<Integer> fieldKeys = new ArrayList<>();

    /**
     * 列配置所在的节
     */
    protected abstract String getSection();

    /**
     * 146 的查询子功能号
     */
    protected abstract int getQuerySub();

    /**
     * 查询结果到达、rows 重建之前调用
     */
    protected void onRowsLoaded(HqPacket result) {
    }

    @Override
    protected void initData() {
        initColumns();
    }

    protected void initColumns() {
        titles.clear();
        fieldKeys.clear();
        // cn is the column count; if it is missing or 0, no columns, header cells or row values
        // are built.
        int count = tradeCfg.getInt(getSection(), "cn", 0);
        for (int i = 1; i <= count; i++) {
            String value = tradeCfg.getString(getSection(), "c" + i, "");
            // For an entry shaped title,0,field:0 such as 名称,0,12:0, part 1 gives the title 名称,
            // and part 1 of part 3 ("12:0") gives field key 12.
            titles.add(StringSplitUtils.split(value, 1, ','));
            fieldKeys.add(StringSplitUtils.splitToInt(StringSplitUtils.split(value, 3, ','), 1, ':'));
        }
        // The header is cleared and rebuilt, so a second call after the section changes does not
        // duplicate columns. Column 0 goes to titleView, and each other column gets a cell one
        // fifth of the screen wide.
        groupLayout.removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            if (i == 0) {
                titleView.setText(titles.get(0));
                continue;
            }
            TextView textView = new TextView(context);
            textView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, ViewGroup.LayoutParams.MATCH_PARENT));
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(ThemeManager.getInstance().getColor(R.color.ql_text_main));
            textView.setText(titles.get(i));
            groupLayout.addView(textView);
        }
        // Existing rows follow the old column layout, so they are dropped whenever the columns are
        // rebuilt.
        rows.clear();
        // This may run before the adapter exists, so the notify is skipped when it is null.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            query();
        }
    }

    protected void query() {
        // Without a trade connection, a trade login or a view, the call returns silently;
        // showResult below needs rootView.
        if (app.mTradeqqNet == null || !app.isTradeLogin || rootView == null) {
            return;
        }
        // Shows the progress bar and clears any old message before the request goes out.
        showResult(true, "");
        // The connection holds one handler, so the page that queried last receives the replies;
        // the arg1 check in handleMessage drops replies for other sub-functions.
        app.mTradeqqNet.setHandler(handler);
        TradeBaseBean bean = new TradeBaseBean();
        bean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        app.mTradeqqNet.queryToday(bean, getQuerySub());
    }

    private void showResult(boolean loading, String text) {
        rootView.findViewById(R.id.pb).setVisibility(loading ? View.VISIBLE : View.GONE);
        ((TextView) rootView.findViewById(R.id.tv_result)).setText(text);
        bufferLayout.setVisibility(loading || !TextUtils.isEmpty(text) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void handleMessage(Message msg) {
        // Ignores replies for another sub-function, for example those of the other 当日 tab, and any
        // reply that arrives after the view is gone.
        if (msg.arg1 != getQuerySub() || rootView == null) {
            return;
        }
        if (msg.what == 100 && msg.obj instanceof HqPacket) {
            HqPacket result = (HqPacket) msg.obj;
            // The hook runs while rows still holds the previous result.
            onRowsLoaded(result);
            rows.clear();
            for (int i = 0; i < result.getRowCount(); i++) {
                result.moveToRow(i);
                OrderQueryRow row = new OrderQueryRow();
                // Each result row gives one OrderQueryRow: the value of fieldKeys[0] becomes the
                // name, and every later key is added to values in column order.
                for (int k = 0; k < fieldKeys.size(); k++) {
                    String value = result.getString(fieldKeys.get(k));
                    if (k == 0) {
                        row.name = value;
                    } else {
                        row.values.add(value);
                    }
                }
                rows.add(row);
            }
            adapter.notifyDataSetChanged();
            // An empty result is shown as 暂无数据 instead of a blank table.
            showResult(false, rows.isEmpty() ? "暂无数据" : "");
        } else if (msg.what == 102) {
            // The 102 payload is shown through String.valueOf, so a null obj appears as the text
            // "null".
            showResult(false, String.valueOf(msg.obj));
        }
    }
}
