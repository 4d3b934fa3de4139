/*
 * Shows the intraday minute chart for the stock saved as JSON under the "hyinfo" preference, along
 * with a price header, a six-cell stats grid, an order-book panel, a trade-detail list and a news
 * list. Requests go out through HqRequests on the shared quote network object, bound to mHandler
 * and tagged with pageId 101. Replies that arrive as EventBus events are forwarded into
 * handleMessage, which drops any payload tagged with another page id. A quote reply stores
 * currentStock, and later trend, detail, Hq46 and checkbox callbacks read it, so a quote reply has
 * to come first. For stocks in the Kcb or Cyb categories, optional pre/post-market minutes fetched
 * by presenter04 are appended to the saved pendingTrend in onTrendData.
 */
package app.quote.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lczq.qqb.fz.R;

import base.app.ui.common.theme.ThemeManager;

import listener.Hq46Listener;
import listener.TrendNoteListener;

import app.core.common.util.Hq46Formatter;
import app.core.common.util.TradeTimeUtils;
import app.core.common.net.HqRequests;

import com.google.gson.Gson;
import com.sellalia.common.adapter.BaseListAdapter;
import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.app.AppEvent;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.BusEvent;
import com.sellalia.common.bean.Hq46Bean;
import com.sellalia.common.bean.PageEvent;
import com.sellalia.common.bean.QQDetailBean;
import com.sellalia.common.bean.QQDetailList;
import com.sellalia.common.bean.QQDetailResponse;
import com.sellalia.common.bean.SingleBuySellInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.common.bean.TrendBean;
import com.sellalia.common.bean.TrendData;
import com.sellalia.common.bean.TrendInfo;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.hq.presenter.Hq46Presenter;
import com.sellalia.common.hq.presenter.Hq_04_48_104_Presenter;
import com.sellalia.common.view.MyScrollView;
import com.sellalia.common.view.TrendLayout;
import com.sellalia.hq.activity.LandscapeActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.news.NewsDetailActivity;
import com.sellalia.news.NewsTitlesActivity;
import com.sellalia.news.NewsView;
import com.sellalia.news.NewsTitle;
import com.sellalia.news.NewsPresenter;
import com.sellalia.news.NewsQuery;
import com.sellalia.utils.PreferenceHelper;
import com.sellalia.utils.StringSplitUtils;
import com.sellalia.utils.StockUtils;
import com.sellalia.utils.StockInfoUtils;
import com.sellalia.utils.Logger;
import com.sellalia.utils.NumberFormatUtils;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.NumberFormatter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 分时图界面，包含买卖盘、成交明细和新闻列表
 */

public class TrendFragment extends BaseFragment implements View.OnClickListener, NewsView, TrendNoteListener, Hq46Listener {

    private static final String TAG = TrendFragment.class.getSimpleName();

    /**
     * 当前股票的小数位数
     */
    private int priceDecimals = 2;

    /**
     * 是否是指数
     */
    private boolean isIndexMarket = false;

    /**
     * 当前股票
     */
    private StockInfo currentStock;
    /**
     * Theme main text colour, read once in findViews. It is the neutral colour for labels and for
     * prices equal to the reference price.
     */
    private int textMainColor;

    /**
     * 买卖盘和成交明细的滚动布局
     */
    private MyScrollView scrollView;
    /**
     * Picks the new-style order-book mode: checked builds the simple list, unchecked the full one.
     * Tapping detailContainer also flips it.
     */
    private CheckBox timeTransactionCheck;
    /**
     * 左右展开按钮
     */
    private ImageView toggleButton;
    /**
     * 右边买卖，明细
     */
    private LinearLayout rightPanel, rightPanel1;

    /**
     * The old-style adapters divide this frame's measured height among their rows, so rows stretch
     * to fill it. Before layout the height is 0.
     */
    private FrameLayout contentFrame;
    /**
     * 分时图
     */
    private TrendLayout trendLayout;
    /**
     * 买卖1栏 和 成交明细  界面
     */
    private ListView buySellList, detailList;
    /**
     * 成交明细
     */
    private BaseListAdapter<QQDetailResponse> detailAdapter;
    /**
     * 显示买卖盘的 布局
     */
    private LinearLayout buySellContainer;
    /**
     * 显示成交明细的 布局
     */
    private LinearLayout detailContainer;

    /**
     * Checked in initData so the order-book list is the visible one at start.
     */
    private RadioButton buySellRadio;
    /**
     * 最新价
     */
    private TextView nowPriceView;
    /**
     * 涨跌
     */
    private TextView zdView;
    /**
     * Percentage change, always formatted with two decimals and a trailing % sign.
     */
    private TextView zfView;
    /**
     * 指标名称
     */
    private TextView name1View, name2View, name3View, name4View, name5View, name6View;
    /**
     * 指标
     */
    private TextView value1View, value2View, value3View, value4View, value5View, value6View;
    /**
     * 买卖盘上面的状态
     */
    private TextView statusView, status3View;
    /**
     * 按钮，查看横屏
     */
    private TextView landscapeButton, moreTransactionView;
    /**
     * 是否展开窗口
     */
    private boolean panelVisible = true;

    /**
     * Hidden for markets 18 and 19, and also when a news load returns nothing.
     */
    private LinearLayout newsContainer;//新闻栏container
    private ListView newsList;
    private TextView moreNewsView;

    /**
     * showPhLayout holds the pre/post-market switch and sits inside titleLayout; updateHqPanels
     * decides which of them are shown.
     */
    private View showPhLayout, titleLayout;
    private ImageView showPhIcon;

    /**
     * Requests the extra pre/post-market minutes. Its data comes back through onTrendData and its
     * notes through onNote.
     */
    private Hq_04_48_104_Presenter presenter04;//显示盘前盘后
    /**
     * Started and stopped together with the fragment's visibility; its results arrive in onHq46.
     */
    private Hq46Presenter hq46Presenter;//创业板

    /**
     * Regular-session trend saved by handleMessage just before presenter04 is asked for extra
     * minutes. onTrendData appends to a clone of its list, and onNote redraws it unchanged.
     */
    private TrendData pendingTrend;//保存之前的分时数据


    /**
     * Both stay null for markets 18 and 19, where news is not set up; startPresenters and
     * stopPresenters null-check newsPresenter.
     */
    private NewsPresenter<TrendFragment> newsPresenter = null;
    private BaseListAdapter<NewsTitle> newsAdapter = null;

    //通用的 pageId
    int pageId = 101;


    /**
     * Takes no arguments; the stock to show is read from preferences each time it is needed, not
     * passed in.
     */
    public static TrendFragment newInstance() {
        TrendFragment fragment = new TrendFragment();
        return fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_Landscape://横屏
                // The landscape screen receives the market byte and the code inside a nested
                // Bundle stored under the "bundle" extra.
                Intent intent = new Intent(mContext, LandscapeActivity.class);
                Bundle bundle = new Bundle();
                ZxStockInfo info = loadSelectedStock();
                bundle.putByte("market", info.market);
                bundle.putString("zqdm", info.zqdm);
                intent.putExtra("bundle", bundle);
                mContext.startActivity(intent);

                break;
            case R.id.iv_btn://显示左右展开栏
                // Only one of the two right panels is in use, chosen by isConfigFlagsOn, so the
                // toggle hides or shows just that one. panelVisible remembers the choice so later
                // quote replies respect it, and the icon switches between the left and right arrow
                // images.
                if (panelVisible) {
                    panelVisible = false;

                    if (isConfigFlagsOn()) {
                        rightPanel1.setVisibility(View.GONE);
                    } else {
                        rightPanel.setVisibility(View.GONE);
                    }
                    toggleButton.setImageResource(R.mipmap.ql_btn_trend_left);
                } else {
                    panelVisible = true;
                    if (isConfigFlagsOn()) {
                        rightPanel1.setVisibility(View.VISIBLE);
                    } else {
                        rightPanel.setVisibility(View.VISIBLE);
                    }
                    toggleButton.setImageResource(R.mipmap.ql_btn_trend_right);
                }
                break;


            case R.id.tv_more_transaction:
                // Posts a PageEvent with arguments 2 and 0 to the default EventBus instead of
                // acting locally.
                PageEvent pageEvent = new PageEvent(2, 0);
                EventBus.getDefault().post(pageEvent);
                break;

            case R.id.ll_detail:
                // Flipping the checkbox fires onTimeCheckedListener, which rebuilds the order book
                // in the other mode.
                timeTransactionCheck.setChecked(!timeTransactionCheck.isChecked());
                break;
        }
    }

    /**
     * Runs on the main thread. The event is consumed first. Main ids 10, 14 and 33 are then
     * rebuilt as a Message (what = the event's page id, arg1 = main id, arg2 = sub id, obj =
     * payload) and handled synchronously. Any other main id is ignored.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BusEvent event) {
        event.consume();

        // This local hides the pageId field. It becomes msg.what, which handleMessage switches on
        // as 101 or 100.
        int pageId = event.getWhat();
        int mainId = event.getArg1();//主id
        int subId = event.getArg2();//子id

        if (mainId == 10) {//股票行情
            Message message = new Message();
            message.arg1 = mainId;
            message.arg2 = subId;
            message.obj = event.getData();
            message.what = pageId;
            handleMessage(message);
        } else if (mainId == 14) {//成交明细
            Message message = new Message();
            message.arg1 = mainId;
            message.arg2 = subId;
            message.obj = event.getData();
            message.what = pageId;
            handleMessage(message);
        } else if (mainId == 33) {//分时
            Message message = new Message();
            message.arg1 = mainId;
            message.arg2 = subId;
            message.obj = event.getData();
            message.what = pageId;
            handleMessage(message);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // When shown again, presenters restart and the quote, trend and detail requests are sent
        // again. When hidden, only the presenters stop; the quote subscription is cancelled only
        // in onDestroy.
        super.onHiddenChanged(hidden);
        if (!hidden) {
            startPresenters();
            subscribeQuote();
            requestTrendData();
            requestDetailList();
        } else {
            stopPresenters();
        }
    }

    /**
     * presenter04 and hq46Presenter are created at the end of initData, so this must not run
     * before initData. newsPresenter may be null and is checked.
     */
    private void startPresenters() {
        if (newsPresenter != null) {
            newsPresenter.attach();
        }
        presenter04.start();
        hq46Presenter.start();

    }

    /**
     * Each presenter is null-checked, so this is safe to call from onPause even before initData
     * has created them.
     */
    private void stopPresenters() {

        if (newsPresenter != null) {
            newsPresenter.detach();

        }
        if (hq46Presenter != null) {
            hq46Presenter.stop();

        }
        if (presenter04 != null) {
            presenter04.stop();

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Presenters stop on pause but are restarted only by the gated paths in onResume and
        // onHiddenChanged.
        stopPresenters();
    }

    @Override
    public void onDestroy() {
        // 页面关闭时停止本页行情的推送
        HqRequests.stopStockInfo(mQlApp.mHqNet, pageId);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast assumes the host is SubMainActivity. Everything is reloaded only when its
        // checked id is 2, its drawer is closed and this fragment is not hidden.
        SubMainActivity activity = (SubMainActivity) getActivity();
        Logger.LogDebug(TAG, "checkId:" + activity.checkedId);
        if (activity.checkedId == 2 && !activity.drawerOpen && !isHidden()) {
            startPresenters();
            subscribeQuote();
            requestTrendData();
            requestDetailList();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Uses the same gate as onResume but does not restart the presenters. It returns early
        // while the fragment has no activity yet.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (getActivity() == null) return;
            SubMainActivity activity = (SubMainActivity) getActivity();
            Logger.LogDebug(TAG, "checkId:" + activity.checkedId);
            if (activity.checkedId == 2 && !activity.drawerOpen && !isHidden()) {
                subscribeQuote();
                requestTrendData();
                requestDetailList();
            }
        }

    }

    @Override
    public void initData() {
        // Both right panels and the toggle start hidden; showBuySellPanel reveals them once a
        // quote arrives.
        landscapeButton.setOnClickListener(this);
        toggleButton.setOnClickListener(this);
        rightPanel.setVisibility(View.GONE);//买卖明细预先为隐藏状态
        rightPanel1.setVisibility(View.GONE);

        toggleButton.setVisibility(View.GONE);

        ZxStockInfo stockInfo = loadSelectedStock();

        // Markets 1 and 2 set isIndexMarket, which showDetailList uses to pick the volume colour
        // and the reference price.
        isIndexMarket = (stockInfo.market == 1 || stockInfo.market == 2);

        // Markets 18 and 19 get no news list. Otherwise the adapter, click handler and presenter
        // are built, and news loading starts right away.
        if (stockInfo.market == 18 || stockInfo.market == 19) {
            newsContainer.setVisibility(View.GONE);
        } else {
            newsAdapter = new BaseListAdapter<NewsTitle>(mContext, R.layout.ql_item_listview_news_title2) {
                @Override
                protected void convert(ViewHolder holder, NewsTitle newsTitle) {
                    holder.setText(R.id.tv_label, newsTitle.title);
                    holder.setText(R.id.tv_date, newsTitle.date);
                }
            };
            newsList.setAdapter(newsAdapter);
            newsList.setOnItemClickListener(onNewsItemClickListener);
            newsPresenter = new NewsPresenter<>(this);
            newsPresenter.attach();
            newsPresenter.loadNews();
        }
        buySellRadio.setChecked(true);


        // Flips the app-wide pre/post-market flag, saves it under "show_ph_fs" and swaps the
        // switch icon. It then asks for the trend again so the next trend reply in handleMessage
        // decides whether to fetch the extra minutes.
        showPhIcon.setOnClickListener(v -> {
            if (QlMobileApp.getInstance().isShowPHFS) {
                QlMobileApp.getInstance().isShowPHFS = false;
                PreferenceHelper.getInstance(mContext).putBoolean("show_ph_fs", false);
                showPhIcon.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.rbtn_off));
            } else {
                QlMobileApp.getInstance().isShowPHFS = true;
                PreferenceHelper.getInstance(mContext).putBoolean("show_ph_fs", true);
                showPhIcon.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.rbtn_on));
            }

            //wait until switch open/close
            try {
                // Sleeps 100 ms on the calling thread before requesting. If interrupted, the stack
                // trace is printed and no request is sent.
                Thread.sleep(100);
                requestTrendData();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        });

        // Created last, after every view is wired. startPresenters dereferences both without null
        // checks.
        presenter04 = new Hq_04_48_104_Presenter(this, null);
        hq46Presenter = new Hq46Presenter(this, null);
    }

    @Override
    public void findViews() {
        // Looks up every view from mRootView and attaches the listeners that do not depend on the
        // selected stock.
        trendLayout = (TrendLayout) mRootView.findViewById(R.id.trendView);


        nowPriceView = (TextView) mRootView.findViewById(R.id.tv_nowPrice);
        zdView = (TextView) mRootView.findViewById(R.id.tv_zd);
        zfView = (TextView) mRootView.findViewById(R.id.tv_zf);


        name1View = (TextView) mRootView.findViewById(R.id.tv_name1);
        value1View = (TextView) mRootView.findViewById(R.id.tv_value1);
        name2View = (TextView) mRootView.findViewById(R.id.tv_name2);
        value2View = (TextView) mRootView.findViewById(R.id.tv_value2);
        name3View = (TextView) mRootView.findViewById(R.id.tv_name3);
        value3View = (TextView) mRootView.findViewById(R.id.tv_value3);
        name4View = (TextView) mRootView.findViewById(R.id.tv_name4);
        value4View = (TextView) mRootView.findViewById(R.id.tv_value4);
        name5View = (TextView) mRootView.findViewById(R.id.tv_name5);
        value5View = (TextView) mRootView.findViewById(R.id.tv_value5);
        name6View = (TextView) mRootView.findViewById(R.id.tv_name6);
        value6View = (TextView) mRootView.findViewById(R.id.tv_value6);


        statusView = (TextView) mRootView.findViewById(R.id.tv_status);
        status3View = (TextView) mRootView.findViewById(R.id.tv_status3);
        landscapeButton = (TextView) mRootView.findViewById(R.id.tv_Landscape);


        textMainColor = ThemeManager.getInstance().getColor(R.color.ql_text_main);


        detailsRadioGroup = (RadioGroup) mRootView.findViewById(R.id.rg_details);


        scrollView = (MyScrollView) mRootView.findViewById(R.id.scroll_detail);

        buySellList = (ListView) mRootView.findViewById(R.id.lv_bs);
        buySellContainer = (LinearLayout) mRootView.findViewById(R.id.ll_bs);


        timeTransactionCheck = (CheckBox) mRootView.findViewById(R.id.checkbox_time_transaction);

        detailList = (ListView) mRootView.findViewById(R.id.lv_detail);
        detailContainer = (LinearLayout) mRootView.findViewById(R.id.ll_detail);

        rightPanel = (LinearLayout) mRootView.findViewById(R.id.ll_rigth);
        rightPanel1 = (LinearLayout) mRootView.findViewById(R.id.ll_rigth1);
        moreTransactionView = (TextView) mRootView.findViewById(R.id.tv_more_transaction);


        LinearLayout plateView = (LinearLayout) mRootView.findViewById(R.id.ll_trendView);
        contentFrame = (FrameLayout) mRootView.findViewById(R.id.fl_content);


        toggleButton = (ImageView) mRootView.findViewById(R.id.iv_btn);
        buySellRadio = (RadioButton) mRootView.findViewById(R.id.rb_buysell);
        RadioButton detailRadio = (RadioButton) mRootView.findViewById(R.id.rb_detail);

        // Switches between the order-book list and the detail list inside the old-style panel.
        detailsRadioGroup.setOnCheckedChangeListener(onBuySellCheckedListener);

        //newsContainer
        newsContainer = (LinearLayout) mRootView.findViewById(R.id.ll_news);

        newsList = (ListView) mRootView.findViewById(R.id.lv_news);
        moreNewsView = (TextView) mRootView.findViewById(R.id.tv_more);

        showPhLayout = mRootView.findViewById(R.id.rl_show_ph);
        titleLayout = mRootView.findViewById(R.id.rl_title);
        showPhIcon = (ImageView) mRootView.findViewById(R.id.iv_show_ph);


        moreNewsView.setOnClickListener(onMoreNewsClickListener);
        timeTransactionCheck.setOnCheckedChangeListener(onTimeCheckedListener);
        moreTransactionView.setOnClickListener(this::onClick);
        detailContainer.setOnClickListener(this::onClick);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_trend;
    }


    /**
     * Parses the preference on every call, so each request uses the current selection. An empty
     * value yields a fresh default ZxStockInfo instead of null.
     */
    public ZxStockInfo loadSelectedStock() {
        String selectedStockString = mQlApp.spUtils.getString("hyinfo");
        if (TextUtils.isEmpty(selectedStockString)) {
            return new ZxStockInfo();
        } else {
            return new Gson().fromJson(selectedStockString, ZxStockInfo.class);
        }
    }

    /**
     * With both new-style flags on, the order book is drawn as hand-built rows in buySellContainer
     * in the mode the checkbox selects. Otherwise a new adapter over the full list is set on
     * buySellList for every quote.
     */
    private void buildBuySellList(StockInfo data) {
        if (isConfigFlagsOn()) {
            fillBuySell(data, timeTransactionCheck.isChecked());
        } else {
            final List<SingleBuySellInfo> rows = StockInfoUtils.buildFullBuySellList(mContext, data, true);
            BaseListAdapter<SingleBuySellInfo> adapter = new BaseListAdapter<SingleBuySellInfo>(mContext, R.layout.ql_trend_list_item, rows) {
                @Override
                public void convert(ViewHolder holder, SingleBuySellInfo item) {
                    // Rows share the frame height minus 4 dp across rows.size() - 1 slots, because
                    // row 5 takes only a third of a slot. Example: 404 px frame, 4 dp = 8 px at
                    // density 2, 11 rows: (404 - 8) / 10 = 39.6, then (int)(39.1) - 2 = 37 px per
                    // row and 37 / 3 = 12 px for row 5.
                    float fixed = DensityUtils.dp2px(TrendFragment.this.mContext, 4.0f);
                    float h = (contentFrame.getHeight() - fixed) * 1.0f / (rows.size() - 1);
                    int height = (int) (h - 0.5) - 2;
                    // Position 5 is the separator row: only its divider shows, and the key, number
                    // and value2 views are hidden.
                    if (holder.getPosition() == 5) {
                        AbsListView.LayoutParams itemParam = new AbsListView.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, height / 3);
                        holder.getConvertView().setLayoutParams(itemParam);
                        holder.setVisible(R.id.divider, true);
                        holder.setVisible(R.id.tv_item_sub_sell, false);
                        holder.setVisible(R.id.tv_item_sub_num, false);
                        holder.setVisible(R.id.tv_item_sub_dj, false);
                    } else {
                        AbsListView.LayoutParams itemParam = new AbsListView.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, height);
                        holder.getConvertView().setLayoutParams(itemParam);

                        holder.setTextWithSize(R.id.tv_item_sub_sell, item.key, 12);
                        TextView numView = (TextView) holder.getView(R.id.tv_item_sub_num);
                        setTextSizeDip(numView, 11);

                        // A null value shows "---" and keeps the view's current colour.
                        numView.setText(item.value == null ? "---" : item.value.stockItem);

                        if (item.value != null) {
                            numView.setTextColor(item.value.colorId);
                        }

                        TextView tv_item_sub_dj = (TextView) holder.getView(R.id.tv_item_sub_dj);

                        // A value2 of "0" shows dashes in gray. Any other non-empty value2 is
                        // shown in blue, and an empty one leaves the view as it was.
                        if (item.value2.equals("0")) {
                            holder.setTextWithSize(R.id.tv_item_sub_dj, "----", 12);
                            tv_item_sub_dj.setTextColor(Color.GRAY);
                        } else {
                            if (!TextUtils.isEmpty(item.value2)) {
                                holder.setTextWithSize(R.id.tv_item_sub_dj, item.value2, 12);
                                tv_item_sub_dj.setTextColor(TrendFragment.this.mContext.getResources().getColor(R.color.text_blue_1));
                            }
                        }

                        holder.setTextColor(R.id.tv_item_sub_sell, textMainColor);
                    }
                }
            };
            buySellList.setAdapter(adapter);
        }

    }


    /**
     * 更新股票行情（name,当前价格，涨跌幅等等信息）
     *
     * @param data
     */
    private void updatePriceInfo(StockInfo data) {
        // Returns early when detached or when data is null.
        if (getActivity() == null) return;
        if (data == null) return;

        // The grid layout follows the market of the saved selection, not data.market. It falls
        // back to 1 only if the loader returns null.
        ZxStockInfo stockInfo = loadSelectedStock();
        byte pagerId = 1;
        if (stockInfo != null) {
            pagerId = stockInfo.market;
        }

        // Reference price: markets 18 and 19 use ZRJSJ unless zqlb is 3, 4 or 5; every other case
        // uses yesterday. The up and down colours below compare against it.
        int yestodayPrice;
        if (data.market == 18 || data.market == 19) {
            if (data.zqlb == 3 || data.zqlb == 4 || data.zqlb == 5) {
                yestodayPrice = data.yesterday;
            } else {
                yestodayPrice = data.ZRJSJ;
            }
        } else {
            yestodayPrice = data.yesterday;
        }

        StockItemData nowPriceData = StringSplitUtils.getPriceItem(mContext, data.now, yestodayPrice, data.priceTimes, data.priceTimes);//最新价格
        nowPriceView.setText(nowPriceData.stockItem);
        nowPriceView.setTextColor(nowPriceData.colorId);
        // compareFlag -2 sets the down icon and 0 the up icon. Any other flag leaves whatever icon
        // was already there.
        if (nowPriceData.compareFlag == -2) {
            nowPriceView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.down, 0, 0, 0);
        } else if (nowPriceData.compareFlag == 0) {
            nowPriceView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.up, 0, 0, 0);
        }


        StockItemData zdData = StringSplitUtils.getChangeItem(mContext, data.zd, data.priceTimes, data.priceTimes, true);//涨跌
        zdView.setText(zdData.stockItem);
        zdView.setTextColor(zdData.colorId);

        // The change percent is formatted with a fixed 2 decimals, whatever priceTimes is.
        StockItemData zfData = StringSplitUtils.getChangeItem(mContext, data.zf, 2, 2, true);
        zfView.setText(zfData.stockItem + "%");
        zfView.setTextColor(zfData.colorId);

        // Markets 1 and 2 show volume, volume ratio, high, amount, turnover and low. High and low
        // are coloured against the reference price.
        if (pagerId == 1 || pagerId == 2) {
            name1View.setText("总量");
            String total = NumberFormatUtils.formatVolume(data.volume, data.VOLUNIT.shortValue());
            value1View.setText(total);//总量
            value1View.setTextColor(getResources().getColor(R.color.ql_yellow));

            name2View.setText("量比");
            value2View.setText(NumberFormatter.format((float) data.lb, 4, 4));
            name3View.setText("最高");

            value3View.setText(NumberFormatter.format((float) data.high, data.priceTimes, data.priceTimes));//最高

            StockItemData highPriceData = StringSplitUtils.getPriceItem(mContext, data.high, yestodayPrice, data.priceTimes, data.priceTimes);
            value3View.setText(highPriceData.stockItem);
            value3View.setTextColor(highPriceData.colorId);

            name4View.setText("金额");
            // Amount is formatted with a unit of 100, while volume uses the quote's own VOLUNIT.
            String amount = NumberFormatUtils.formatVolume(data.amount, 100);
            value4View.setText(amount);//金额

            name5View.setText("换手");
            // When hsl is 0, turnover is computed from volume and ltgb; otherwise hsl is shown
            // with priceTimes decimals and a % sign.
            if (data.hsl == 0) {
                String huanshou = StockUtils.calcPercentText(data.volume, data.ltgb);
                value5View.setText(huanshou);
            } else {
                value5View.setText(NumberFormatter.format((float) data.hsl, data.priceTimes, data.priceTimes) + "%");//换手
            }

            name6View.setText("最低");
            StockItemData lowPriceData = StringSplitUtils.getPriceItem(mContext, data.low, yestodayPrice, data.priceTimes, data.priceTimes);
            value6View.setText(lowPriceData.stockItem);
            value6View.setTextColor(lowPriceData.colorId);
        } else {
            // zqlb 3, 4 or 5 shows amount, the 持仓 value cc / VOLUNIT, high, the difference cc -
            // zrcc, volume and low.
            if (data.zqlb == 3 || data.zqlb == 4 || data.zqlb == 5) {
                name1View.setText("金额");
                String amount = NumberFormatUtils.formatVolume(data.amount, 100);
                value1View.setText(amount);//金额

                name2View.setText("持仓");
                value2View.setText((data.cc / data.VOLUNIT) + "");
                value2View.setTextColor(getResources().getColor(R.color.ql_yellow));

                name3View.setText("最高");
                value3View.setText(NumberFormatter.format((float) data.high, data.priceTimes, data.priceTimes));//最高

                name4View.setText("仓差");
                value4View.setText((data.cc - data.zrcc) + "");
                value4View.setTextColor(getResources().getColor(R.color.ql_text_main));

                name5View.setText("总量");
                String total = NumberFormatUtils.formatVolume(data.volume, data.VOLUNIT.shortValue());
                value5View.setText(total);//总量
                value5View.setTextColor(getResources().getColor(R.color.ql_yellow));

                name6View.setText("最低");
                StockItemData lowPriceData = StringSplitUtils.getPriceItem(mContext, data.low, yestodayPrice, data.priceTimes, data.priceTimes);
                value6View.setText(lowPriceData.stockItem);
                value6View.setTextColor(getResources().getColor(R.color.ql_text_main));
            } else {
                // All other securities in these markets keep the existing name labels. Their
                // values come from yb, cc, llPrice, yjl, volume and xsd; yjl and xsd are coloured
                // by sign, so a positive value gets the up colour and zero the main text colour.
                value1View.setText(NumberFormatter.format((float) data.yb, 2, 2));
                value1View.setTextColor(textMainColor);

                value2View.setText((data.cc / data.VOLUNIT) + "");
                value2View.setTextColor(getResources().getColor(R.color.ql_yellow));

                value3View.setText(NumberFormatter.format((float) data.llPrice, data.priceTimes, data.priceTimes));
                value3View.setTextColor(textMainColor);

                value4View.setText(NumberFormatter.format((float) data.yjl, 2, 2));
                if (data.yjl > 0) {
                    value4View.setTextColor(getResources().getColor(R.color.ql_price_up));
                } else if (data.yjl < 0) {
                    value4View.setTextColor(getResources().getColor(R.color.ql_price_down));
                } else {
                    value4View.setTextColor(textMainColor);
                }

                value5View.setText((data.volume / data.VOLUNIT) + "");
                value5View.setTextColor(getResources().getColor(R.color.ql_yellow));

                value6View.setText(NumberFormatter.format((float) data.xsd, 2, 2) + "%");
                if (data.xsd > 0) {
                    value6View.setTextColor(getResources().getColor(R.color.ql_price_up));
                } else if (data.xsd < 0) {
                    value6View.setTextColor(getResources().getColor(R.color.ql_price_down));
                } else {
                    value6View.setTextColor(textMainColor);
                }

                // Only this branch writes the two status lines. For Cyb stocks, onHq46 may
                // overwrite statusView later.
                statusView.setText(StringSplitUtils.getStatusText(data.status));
                status3View.setText(StringSplitUtils.getStatusSubText(data.status));
            }

        }
    }


    @Override
    public void showNews(List<NewsTitle> newsTitles) {
        // A null or empty result hides the whole news block. Otherwise the titles go to the
        // adapter and the "more" link appears. newsAdapter exists only when initData built it.
        if (newsTitles == null || newsTitles.size() == 0) {
            newsContainer.setVisibility(View.GONE);
            return;
        }
        moreNewsView.setVisibility(View.VISIBLE);
        newsAdapter.setData(newsTitles);
    }

    @Override
    public NewsQuery getNewsQuery() {
        // Built fresh from the saved selection on each call, with type fixed at 2.
        ZxStockInfo zxStockInfo = loadSelectedStock();
        if (zxStockInfo == null) return null;
        NewsQuery query = new NewsQuery();
        query.market = zxStockInfo.market;
        query.zqdm = zxStockInfo.zqdm;
        query.type = 2;
        return query;
    }

    @Override
    public void onNote(String note) {
        // Draws the saved regular-session trend without the extra minutes.
        Logger.LogDebug("showHq04_48_104Error>>>" + note);
        showTrend(pendingTrend);
    }

    private boolean isConfigFlagsOn() {
        // True only when both the new trend style and the new detail style are enabled. It selects
        // rightPanel1 with hand-built rows over rightPanel with adapter lists, and is read on
        // every refresh, so a config change takes effect on the next reply.
        return mQlApp.mConfigInfo.isNewTrendStyle()
                && mQlApp.mConfigInfo.isNewDetailStyle();
    }

    private void showTrend(TrendData trendData) {
        ZxStockInfo zxStockInfo = loadSelectedStock();
        if (zxStockInfo != null) {
            // The chart gets the market of the saved selection, not the market in trendData.
            trendLayout.setTrendData(trendData, zxStockInfo.market);
        }
    }

    private void requestDetailList() {
        ZxStockInfo info = loadSelectedStock();
        if (info == null) return;
        // Re-binds the shared network object's handler to mHandler before sending, as every
        // request method here does, and asks for 50 detail records tagged with pageId.
        mQlApp.mHqNet.setHandler(mHandler);
        QQDetailBean bean = new QQDetailBean();
        bean.code = info.zqdm;
        bean.market = info.market;
        bean.requestLen = (short) 50;//一次请求50条数据
        HqRequests.requestDetail(mQlApp.mHqNet, bean, pageId);

    }

    private void requestTrendData() {
        ZxStockInfo info = loadSelectedStock();
        if (info == null) return;
        TrendBean bean = new TrendBean();
        bean.code = info.zqdm;
        bean.market = info.market;
        // startTime 0 requests the trend from the start of the session, so each reply holds the
        // full day and replaces the drawn chart.
        bean.startTime = (short) 0;
        mQlApp.mHqNet.setHandler(mHandler);
        HqRequests.requestTrend(mQlApp.mHqNet, bean, pageId);
    }

    private void subscribeQuote() {
        ZxStockInfo info = loadSelectedStock();
        if (info == null) return;
        mQlApp.mHqNet.setHandler(mHandler);
        // Subscribes to the quote for pageId. The push continues until onDestroy calls
        // stopStockInfo with the same id.
        HqRequests.requestStockInfo(mQlApp.mHqNet, info.market, info.zqdm, pageId);
    }

    private void requestHq46() {
        // Does nothing until a quote has set currentStock, and only asks for Cyb-category stocks.
        if (currentStock != null && StockInfoUtils.isCybGgStock(currentStock.market, currentStock.zqlb)) {
            hq46Presenter.requestHq46(currentStock.zqdm, currentStock.market);
        }
    }


    /**
     * 处理所有请求的响应数据
     *
     * @param msg
     */
    @Override
    public void handleMessage(Message msg) {
        // msg.what is the page id carried from onEvent. Quote replies under 101 and 100 take
        // nearly the same steps, but 101 also requests the trend again, while 100 clears the
        // status text and records priceDecimals. Only 100 handles detail (14) and trend (33)
        // replies.
        final int mainId = msg.arg1;
        final Object object = msg.obj;

        Logger.LogInfo(TAG, "what:" + msg.what + " arg1:" + msg.arg1);

        switch (msg.what) {
            case 101:
                if (mainId == 10) {
                    if (object instanceof StockInfo) {
                        StockInfo data = (StockInfo) object;
                        // A quote tagged for another page ends the switch without touching any
                        // state.
                        if (data.pageId != pageId) {
                            break;
                        }
                        currentStock = data;
                        updatePriceInfo(data);
                        //更新五档行情分时图顶层界面
                        trendLayout.setRealStock(currentStock);
                        // Each 101 quote triggers a fresh trend request, so the chart is redrawn
                        // after every such quote.
                        requestTrendData();
                        showBuySellPanel(data);
                        updateHqPanels();
                        requestDetailList();
                        requestHq46();
                    }
                }


                break;

            case 100:
                if (mainId == 10) {
                    if (object instanceof StockInfo) {
                        StockInfo data = (StockInfo) object;
                        if (data.pageId != pageId) {
                            break;
                        }
                        currentStock = data;
                        statusView.setText("");
                        updatePriceInfo(data);
                        // priceDecimals changes only on this path. Detail rows formatted before
                        // the first 100 quote use the default of 2.
                        priceDecimals = data.priceTimes;

                        //更新五档行情分时图顶层界面
                        trendLayout.setRealStock(currentStock);
                        showBuySellPanel(data);
                        updateHqPanels();
                        requestDetailList();
                        requestHq46();
                    }
                } else if (mainId == 14) {
                    if (object instanceof QQDetailList) {
                        QQDetailList data = (QQDetailList) object;

                        if (data.pagerId != pageId) {
                            break;
                        }
                        // Detail replies are filtered by pagerId, a different field from the
                        // pageId on quotes and trends.
                        showDetailList(data.qqDetails);
                    }
                } else if (mainId == 33) {
                    if (object instanceof TrendData) {
                        TrendData trendData = (TrendData) object;

                        if (trendData.pageId != pageId) {
                            break;
                        }

                        // These checks read currentStock, so a trend reply must follow at least
                        // one quote reply.
                        boolean isKcb = StockInfoUtils.isKcbGgStock(currentStock.market, currentStock.zqlb);
                        boolean isCyb = StockInfoUtils.isCybGgStock(currentStock.market, currentStock.zqlb);
                        boolean kcbOpen = TradeTimeUtils.isAuctionTime(currentStock.hqtime, currentStock.kcbStatus);
                        boolean cybOpen = TradeTimeUtils.isAuctionTime(currentStock.hqtime, currentStock.cybStatus);

                        // The query carries only the code; which presenter method is called
                        // decides the board.
                        TrendBean query = new TrendBean();
                        query.code = currentStock.zqdm;
                        // The chart is first sized for 241 minutes and drawn. In the extended case
                        // it is resized to 266, leaving 25 slots for the appended minutes.
                        currentStock.minuteCount = 241;

                        trendLayout.setRealStock(currentStock);
                        showTrend(trendData);

                        //显示盘前盘后时，请求盘前盘后分时并拼接
                        if (((isKcb && kcbOpen) || (isCyb && cybOpen)) && QlMobileApp.getInstance().isShowPHFS) {
                            pendingTrend = trendData;
                            currentStock.minuteCount = 266;
                            trendLayout.setRealStock(currentStock);

                            if (isKcb) {
                                presenter04.requestKcbTrend(query);
                            } else if (isCyb) {
                                presenter04.requestCybTrend(query);
                            }
                        }
                    }
                }
                break;
        }
    }


    /**
     * Plain holder for the four views of one hand-built row. fillBuySell and showDetailList create
     * one per row and do not keep it.
     */
    class RowHolder {
        TextView sellView;
        TextView numView;
        TextView djView;
        View dividerView;
    }

    private RadioGroup detailsRadioGroup;

    private void showBuySellPanel(StockInfo stock) {
        // zqlb 1 gets no order book. Otherwise the active panel is shown unless the user collapsed
        // it, the toggle appears and the book is rebuilt.
        if (stock.zqlb != 1) {
            if (panelVisible) {
                if (isConfigFlagsOn()) {
                    rightPanel1.setVisibility(View.VISIBLE);
                } else {
                    rightPanel.setVisibility(View.VISIBLE);
                }
            }
            toggleButton.setVisibility(View.VISIBLE);
            buildBuySellList(stock);
        }
    }

    private void updateHqPanels() {

        // Runs after showBuySellPanel in handleMessage, so its toggle visibility wins. Kcb and Cyb
        // stocks hide the toggle and show the pre/post-market switch, with the icon matching the
        // app-wide flag. Markets 18 and 19 show the toggle, and any other stock hides the whole
        // title bar.
        titleLayout.setVisibility(View.VISIBLE);

        if (StockInfoUtils.isKcbGgStock(currentStock.market, currentStock.zqlb) || StockInfoUtils.isCybGgStock(currentStock.market, currentStock.zqlb)) {
            toggleButton.setVisibility(View.GONE);
            showPhLayout.setVisibility(View.VISIBLE);
            if (QlMobileApp.getInstance().isShowPHFS) {
                showPhIcon.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.rbtn_on));
            } else {
                showPhIcon.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.rbtn_off));
            }
        } else if (currentStock.market == 18 || currentStock.market == 19) {
            toggleButton.setVisibility(View.VISIBLE);
            showPhLayout.setVisibility(View.GONE);
        } else
            titleLayout.setVisibility(View.GONE);

    }


    private RadioGroup.OnCheckedChangeListener onBuySellCheckedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Only one of the two old-style lists is visible at a time; any other checked id
            // changes nothing.
            if (checkedId == R.id.rb_buysell) {
                buySellList.setVisibility(View.VISIBLE);
                detailList.setVisibility(View.GONE);
            } else if (checkedId == R.id.rb_detail) {
                buySellList.setVisibility(View.GONE);
                detailList.setVisibility(View.VISIBLE);
            }
        }
    };

    private AdapterView.OnItemClickListener onNewsItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Opens the detail screen with the clicked title's newsId in the "bh_name" extra.
            Intent i = new Intent(getActivity(), NewsDetailActivity.class);
            i.putExtra("bh_name", ((NewsTitle) newsAdapter.getItem(position)).newsId);
            startActivity(i);
        }
    };

    private CompoundButton.OnCheckedChangeListener onTimeCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        //点击时间成交明细   复选框响应的地方
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Rebuilds the new-style order book from the last received quote in the newly chosen
            // mode.
            fillBuySell(currentStock, isChecked);
        }
    };

    private View.OnClickListener onMoreNewsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the full news title list with no extras.
            startActivity(new Intent(getActivity(), NewsTitlesActivity.class));
        }
    };

    private void scrollToBottom() {
        // Posting defers the scroll until the rows just added have been laid out. new Handler()
        // binds to the calling thread's looper.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    /**
     * 显示详情的盘口数据
     *
     * @param data 盘口数据
     * @param flag false-卖买盘   true-简单5档
     */
    private void fillBuySell(StockInfo data, boolean flag) {
        // true builds the simple list with its separator at index 1, and false the full list with
        // its separator at index 5. The container is cleared before the empty check, so an empty
        // list leaves it blank, and a null entry ends the loop early.
        List<SingleBuySellInfo> stockBuyAndSellList;
        if (flag) {
            stockBuyAndSellList = StockInfoUtils.buildSimpleBuySellList(mContext, data, true);
        } else {
            stockBuyAndSellList = StockInfoUtils.buildFullBuySellList(mContext, data, true);
        }

        buySellContainer.removeAllViews();
        if (stockBuyAndSellList == null || stockBuyAndSellList.size() == 0) {
            return;
        }

        int line = 5;
        if (flag) {
            line = 1;
        }

        for (int i = 0; i < stockBuyAndSellList.size(); i++) {
            SingleBuySellInfo info = stockBuyAndSellList.get(i);
            if (info == null) break;

            View item = LayoutInflater.from(getActivity()).inflate(R.layout.ql_trend_list_item1, null);
            RowHolder holder = new RowHolder();
            RelativeLayout rl_sub_lst = (RelativeLayout) item.findViewById(R.id.rl_sub_lst);

            holder.sellView = (TextView) item.findViewById(R.id.tv_item_sub_sell);
            holder.numView = (TextView) item.findViewById(R.id.tv_item_sub_num);
            holder.djView = (TextView) item.findViewById(R.id.tv_item_sub_dj);
            holder.dividerView = item.findViewById(R.id.divider);


            // The separator row shows only its divider.
            if (i == line) {
                holder.dividerView.setVisibility(View.VISIBLE);
                holder.sellView.setVisibility(View.GONE);
                holder.numView.setVisibility(View.GONE);
                holder.djView.setVisibility(View.GONE);
            } else {
                holder.sellView.setText(info.key);

                holder.numView.setText(info.value == null ? "---" : info.value.stockItem);
                if (info.value != null) {
                    holder.numView.setTextColor(info.value.colorId);
                }

                // A value2 of "0" shows dashes in gray, and any other non-empty value2 is shown in
                // a fixed gold colour.
                if (info.value2.equals("0")) {
                    holder.djView.setText("----");
                    holder.djView.setTextColor(Color.GRAY);
                } else {
                    if (!TextUtils.isEmpty(info.value2)) {
                        holder.djView.setText(info.value2);
                        holder.djView.setTextColor(Color.rgb(200, 152, 53));
                    }
                }

                holder.sellView.setTextColor(textMainColor);
            }


            // Every row, including the separator, is set to 11 dip.
            setTextSizeDip(holder.sellView, 11);
            setTextSizeDip(holder.numView, 11);
            setTextSizeDip(holder.djView, 11);

            buySellContainer.addView(item);

        }

        scrollToBottom();
    }


    /**
     * 显示详情的成交明细列表
     *
     * @param details
     */
    private void showDetailList(final List<QQDetailResponse> details) {
        // A null or empty list leaves the previously shown details untouched. Cloning each record
        // keeps the caller's list unchanged while times and prices are rebuilt.
        if (details == null || details.size() == 0) {
            return;
        }
        List<QQDetailResponse> tempList = new ArrayList<>();
        for (QQDetailResponse detail : details) {
            tempList.add(detail.clone());
        }
        //时间和价格为差值，累加得到实际值
        int now = 0, nowS = 0;
        // Running sums turn the deltas into real values. Example: time deltas 93000, 5, 3 become
        // 93000, 93005, 93008, and price deltas 1250, -2, 1 become 1250, 1248, 1249.
        for (QQDetailResponse data : tempList) {
            now += data.timeHms;
            nowS += data.price;
            data.timeHms = now;
            data.price = nowS;
        }

        if (isConfigFlagsOn()) {
            detailContainer.removeAllViews();
            if (tempList.size() == 0) return;
            for (int i = 0; i < tempList.size(); i++) {
                QQDetailResponse info = tempList.get(i);
                if (info == null) break;

                View item = LayoutInflater.from(getActivity()).inflate(R.layout.ql_trend_list_item1, null);
                RowHolder holder = new RowHolder();
                RelativeLayout rl_sub_lst = (RelativeLayout) item.findViewById(R.id.rl_sub_lst);

                holder.sellView = (TextView) item.findViewById(R.id.tv_item_sub_sell);
                holder.numView = (TextView) item.findViewById(R.id.tv_item_sub_num);
                holder.djView = (TextView) item.findViewById(R.id.tv_item_sub_dj);
                holder.dividerView = item.findViewById(R.id.divider);


                String dateStr;
                // Pushed records and requested records use different time formatters.
                if (info.isPush) {
                    dateStr = DateUtils.formatPushTime(info.timeHms);
                } else {
                    dateStr = DateUtils.formatTime(info.timeHms);
                }

                holder.sellView.setText(dateStr);

                int colorId;

                holder.numView.setText(NumberFormatter.format((float) info.price, priceDecimals, priceDecimals));

                holder.djView.setText("" + info.realVol);

                // Index markets colour the volume with a neutral title colour. Other markets use
                // flag 0 for up, 1 for down, and any other flag for the main text colour.
                if (isIndexMarket) {
                    holder.djView.setTextColor(getResources().getColor(R.color.ql_detail_title_text));
                } else {
                    if (info.flag == 0) {
                        holder.djView.setTextColor(getResources().getColor(R.color.ql_price_up));  //红色
                    } else if (info.flag == 1) {
                        holder.djView.setTextColor(getResources().getColor(R.color.ql_price_down));  //绿色

                    } else {

                        holder.djView.setTextColor(textMainColor);
                    }
                }


                // Prices are compared with yesterday for index markets and with ZRJSJ otherwise,
                // both read from currentStock.
                int yestayPrice;
                if (isIndexMarket) {
                    yestayPrice = currentStock.yesterday;
                } else {
                    yestayPrice = currentStock.ZRJSJ;
                }

                if (info.price > yestayPrice) {
                    colorId = getResources().getColor(R.color.ql_price_up);  //红色
                } else if (info.price < yestayPrice) {
                    colorId = getResources().getColor(R.color.ql_price_down);  //绿色
                } else {
                    colorId = textMainColor;
                }

                holder.numView.setTextColor(colorId);


                holder.sellView.setTextColor(textMainColor);


                // Detail rows use 9 dip, smaller than the 11 dip order-book rows.
                setTextSizeDip(holder.sellView, 9);
                setTextSizeDip(holder.numView, 9);
                setTextSizeDip(holder.djView, 9);

                detailContainer.addView(item);

            }

            // Scrolls so the newest trade, last in the list, is in view.
            scrollToBottom();

        } else {
            detailAdapter = new BaseListAdapter<QQDetailResponse>(mContext, R.layout.ql_trend_list_item, tempList) {
                @Override
                public void convert(ViewHolder holder, final QQDetailResponse detail) {
                    // Row height splits the frame by the record count capped at 10. Example: 30
                    // records and a 400 px frame give (int)(40 - 0.5) - 2 = 37 px per row, so
                    // about ten rows fit and the rest scroll.
                    int countItem = Math.min(details.size(), 10);

                    float h = contentFrame.getHeight() * 1.0f / countItem;
                    AbsListView.LayoutParams itemParam = new AbsListView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, (int) (h - 0.5) - 2);
                    holder.getConvertView().setLayoutParams(itemParam);
                    if (detail.isPush) {//推送
                        holder.setText(R.id.tv_item_sub_sell, DateUtils.formatPushTime(detail.timeHms));
                    } else {
                        holder.setText(R.id.tv_item_sub_sell, DateUtils.formatTime(detail.timeHms));
                    }

                    holder.setText(R.id.tv_item_sub_num, NumberFormatter.format((float) detail.price, priceDecimals, priceDecimals));

                    holder.setText(R.id.tv_item_sub_dj, "" + detail.realVol);

                    if (isIndexMarket) {
                        holder.setTextColor(R.id.tv_item_sub_dj, getResources().getColor(R.color.ql_detail_title_text));
                    } else {
                        if (detail.flag == 0) {
                            holder.setTextColor(R.id.tv_item_sub_dj, getResources().getColor(R.color.ql_price_up));  //红色
                        } else if (detail.flag == 1) {
                            holder.setTextColor(R.id.tv_item_sub_dj, getResources().getColor(R.color.ql_price_down));  //绿色
                        } else {
                            holder.setTextColor(R.id.tv_item_sub_dj, textMainColor);
                        }
                    }


                    int yestayPrice;
                    if (isIndexMarket) {
                        yestayPrice = currentStock.yesterday;
                    } else {
                        yestayPrice = currentStock.ZRJSJ;
                    }

                    if (detail.price > yestayPrice) {
                        holder.setTextColor(R.id.tv_item_sub_num, getResources().getColor(R.color.ql_price_up));  //红色
                    } else if (detail.price < yestayPrice) {
                        holder.setTextColor(R.id.tv_item_sub_num, getResources().getColor(R.color.ql_price_down));  //绿色
                    } else {

                        holder.setTextColor(R.id.tv_item_sub_num, textMainColor);
                    }


                    holder.setTextColor(R.id.tv_item_sub_sell, textMainColor);


                }
            };
            detailList.setAdapter(detailAdapter);
        }
    }


    /**
     * 盘前盘后分时数据的响应，拼接在之前的分时数据之后
     *
     * @param messageInfo
     */
    @Override
    public void onTrendData(TrendData messageInfo) {
        // Appends presenter04's minutes after a clone of pendingTrend's list. The clone is
        // shallow, so the saved list keeps only the regular session. Each new entry takes the last
        // regular minute's sjc, and times run from that minute's hqTimeInt plus 5, adding sjc per
        // entry. Example: hqTimeInt 1500 with sjc 1 gives 1506, 1507 and so on.
        if (messageInfo == null) return;
        Logger.LogDebug("showHq04_48_104Info>>>" + messageInfo.mTrendInfos.size());
        ArrayList<TrendInfo> original = (ArrayList<TrendInfo>) pendingTrend.mTrendInfos.clone();

        // If the regular list is empty, nothing is appended and the chart is drawn empty.
        if (!original.isEmpty()) {
            TrendInfo lastTrend = original.get(original.size() - 1);
            int hTime = lastTrend.hqTimeInt + 5;

            for (TrendInfo info : messageInfo.mTrendInfos) {
                info.sjc = lastTrend.sjc;
                hTime += info.sjc;
                info.hqTimeInt = hTime;
                info.hqTime = StringSplitUtils.formatHqTime(hTime);
                original.add(info);
            }
        }

        // The combined data takes the page id, code and market from the reply. This local hides
        // the field, which keeps the regular-only trend for onNote.
        TrendData pendingTrend = new TrendData();
        pendingTrend.pageId = messageInfo.pageId;
        pendingTrend.zqdm = messageInfo.zqdm;
        pendingTrend.market = messageInfo.market;
        pendingTrend.mTrendInfos = original;
        trendLayout.setRealStock(currentStock);
        showTrend(pendingTrend);
    }

    @Override
    public void onHq46(Hq46Bean bean, boolean isPreMarketTrade) {
        // Only Cyb-category stocks show the Hq46 status, and it overwrites the text set by
        // updatePriceInfo.
        if (StockInfoUtils.isCybGgStock(currentStock.market, currentStock.zqlb)) {
            statusView.setText(Hq46Formatter.getHq46Status(bean));
        }
    }

    @Override
    public void onStateChanged(AppEvent msg) {
        super.onStateChanged(msg);
        if (!isHidden()) {
            // State 4 re-runs onResume while the fragment is not hidden, which applies the tab
            // gate again and re-sends all requests.
            if (msg.getState() == 4) {
                onResume();
            }
        }
    }


    private void setTextSizeDip(TextView tv, int size) {
        // Sizes in dip, so text scales with screen density but not with the user's font-size
        // setting.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }
}
