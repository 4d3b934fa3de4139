/*
 * Base fragment for a table with a fixed name column beside horizontally scrolling value cells,
 * where the header and each row share one layout pattern. Every LinkageHScrollView bound through
 * bindScrollView, both the header's and each row's, is kept in scrollViews, and scrolling any one
 * of them smooth-scrolls all the others to the same offset. Subclasses fill rows and implement
 * bindRow. initView must find listView before initAdapter sets the adapter on it.
 */
package app.orderquery.ui;

import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.app.ui.common.theme.ThemeManager;

import app.orderquery.row.OrderQueryRow;

import com.lczq.qqb.fz.R;
import com.sellalia.common.adapter.BaseListAdapter;
import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.common.base.BaseChildFragment;
import com.sellalia.common.view.LinkageHScrollView;

import java.util.ArrayList;
import java.util.List;

public abstract class OrderQueryFragment extends BaseChildFragment
        implements LinkageHScrollView.OnScrollViewListener {
    protected ListView listView;

    protected LinkageHScrollView headerScroll;

    /**
     * Read in initView and used as the background for the header's name and cell group.
     */
    private int dividerColor;
    protected TextView titleView;
    protected LinearLayout groupLayout;

    protected BaseListAdapter<OrderQueryRow> adapter;
    protected List<OrderQueryRow> rows = new ArrayList<>();
    /**
     * Every scroll view bound so far, without duplicates; the list only grows.
     */
    protected List<LinkageHScrollView> scrollViews = new ArrayList<>();
    protected RelativeLayout bufferLayout;

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_base_orderquery;
    }

    @Override
    public void handleMessage(Message msg) {
    }


    @Override
    public void initAdapter() {
        adapter = new BaseListAdapter<OrderQueryRow>(getActivity(), R.layout.ql_item_listview_base_orderquery, rows) {
            @Override
            public void convert(ViewHolder holder, OrderQueryRow item) {
                // 设置每一行显示的内容
                holder.setText(R.id.tv_name, TextUtils.isEmpty(item.name) ? "" : item.name);
                holder.setTextColor(R.id.tv_name, ThemeManager.getInstance().getColor(R.color.ql_text_main));

                LinearLayout group = (LinearLayout) holder.getView(R.id.ll_group);
                // Old cells are removed first, so binding the same view again shows only this
                // item's values.
                group.removeAllViews();

                LinkageHScrollView scroll = (LinkageHScrollView) holder.getView(R.id.lhsv);
                // Row scroll views join scrollViews here, so each row follows the header's offset.
                bindScrollView(scroll);

                for(String value : item.values){
                    TextView textView = new TextView(OrderQueryFragment.this.context);
                    // Each cell gets a width of screenWidth / 5, e.g. 216 px on a 1080 px screen,
                    // so five cells span the screen and any further cells need the horizontal
                    // scroll.
                    textView.setLayoutParams(new LinearLayout.LayoutParams(OrderQueryFragment.this.screenWidth / 5, ViewGroup.LayoutParams.WRAP_CONTENT));
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextColor(ThemeManager.getInstance().getColor(R.color.ql_text_main));
                    textView.setText(value);

                    group.addView(textView);
                }

                // Called after the default cells are built, so a subclass can change or add to
                // them.
                bindRow(holder, item);
            }
        };
        listView.setAdapter(adapter);
    }

    public abstract void bindRow(ViewHolder holder, OrderQueryRow item);


    @Override
    public void initView() {
        dividerColor = ThemeManager.getInstance().getColor(R.color.ql_divider);

        RadioGroup group = (RadioGroup) rootView.findViewById(R.id.rg_main);

        titleView = (TextView) rootView.findViewById(R.id.tv_name);
        titleView.setBackgroundColor(dividerColor);

        groupLayout = (LinearLayout) rootView.findViewById(R.id.ll_group);
        groupLayout.setBackgroundColor(dividerColor);

        headerScroll = (LinkageHScrollView) rootView.findViewById(R.id.lhsv);
        // The header joins the linked set in the same way every row does.
        bindScrollView(headerScroll);

        listView = (ListView) rootView.findViewById(R.id.lv_query);
        bufferLayout = (RelativeLayout) rootView.findViewById(R.id.rl_buffer);

        ProgressBar processBar = (ProgressBar) rootView.findViewById(R.id.pb);
        TextView resultText = (TextView) rootView.findViewById(R.id.tv_result);


    }


    /**
     * Installs this fragment as the listener and adds the view only once; binding the same view
     * again only resets the listener.
     */
    public void bindScrollView(LinkageHScrollView scroll){
        scroll.setOnScrollViewListener(this);
        if(!scrollViews.contains(scroll)){
            scrollViews.add(scroll);
        }
    }


    @Override
    public void onScrollChanged(LinkageHScrollView hscrollview, int x, int y,
                                int oldx, int oldy) {
        // The source view is skipped; e.g. when the header moves to x = 300, every other bound
        // view is sent to 300.
        for(LinkageHScrollView view : scrollViews){
            if(hscrollview != view){
                view.smoothScrollTo(x, y);
            }
        }
    }

}
