/*
 * Builds the home screen: a paged grid of shortcut menu entries read from the mini configuration
 * file, an optional image banner with page dots, a grid of videos fetched from the network, and a
 * news WebView. initViews must run before initPagers, because it fills the page and dot lists the
 * pagers wrap and creates the grids they use. initPagers also creates videoAdapter, which
 * loadVideos updates on every resume. A tap on a menu item looks up that item's label in menuItems
 * and opens the matching screen, often only after checking a login flag on appSession. WebView
 * load results set pageError and pageLoaded, which decide whether the news frame is shown.
 */
package app.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sellalia.common.adapter.MultiLayoutAdapter;
import com.sellalia.common.adapter.ViewHolder;
import app.core.net.http.NetworkManager;
import app.core.net.http.ResponseCallback;
import app.core.web.JsBridge;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lczq.qqb.fz.R;
import com.sellalia.common.adapter.BaseListAdapter;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.ImgInfo;
import com.sellalia.common.bean.VideoItem;
import com.sellalia.common.view.CustomGridview;
import com.sellalia.futures.trade.activity.QLFuturesLoginActivity;
import com.sellalia.hq.activity.BDZSActivity;
import com.sellalia.hq.activity.HybjActivity;
import com.sellalia.hq.activity.MyChooseActivity;
import com.sellalia.hq.activity.QQBDActivity;
import com.sellalia.login.LoginForGPActivity;
import com.sellalia.login.LoginForQQActivity;
import com.sellalia.main.activity.ExplainActivity;
import com.sellalia.main.activity.ImportantNoticeActivity;
import com.sellalia.main.activity.RiseFallActivity;
import com.sellalia.main.activity.TradeActivity;
import com.sellalia.moni.activity.MoNiWebActivity;
import com.sellalia.policy.activity.QLPolicySelectActivity;
import com.sellalia.statistics.activity.OptionTransactionStatisticsActivity;
import com.sellalia.stockmarket.StockMarketActivity;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.IconResources;
import com.sellalia.utils.Logger;
import com.sellalia.utils.PageOpener;
import com.sellalia.utils.ScreenUtils;
import com.sellalia.utils.StringSplitUtils;
import com.sellalia.utils.TradeConfig;
import com.sellalia.utils.ViewUtils;
import com.sellalia.zhdc.ui.activity.ZhdcStructureZuHeActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on the video and news "more" links itself, and is passed to a JsBridge as its
 * NewsOpenListener so scripts in the news page reach openNews.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, JsBridge.NewsOpenListener {
    private static final String TAG = HomeFragment.class.getSimpleName();

    private LinearLayout qqbXyLayout;//期权宝学院
    private LinearLayout tjpdLayout;//投教频道

    private TextView newsMoreText;
    private ImageView newsMoreIcon;

    private ViewPager menuPager;
    private LinearLayout menuDots;
    /**
     * Holds one inflated page view per menu page. menuDotViews is parallel to it: the dot at index
     * i belongs to page i.
     */
    private List<View> menuPageViews = new ArrayList<>();
    private List<ImageView> menuDotViews = new ArrayList<>();
    /**
     * Filled by loadMenuPage and read by MenuItemClickListener, which maps a grid position back to
     * an entry by index.
     */
    private List<ImgInfo> menuItems = new ArrayList<>();
    private GridView menuGrid;
    private GridView menuGridSecond;
    /**
     * Stays null until initViews reads it from appSession, and loadMenuPage reads it again, so it
     * must be set before any menu page loads.
     */
    private TradeConfig miniFile = null;
    /**
     * Number of menu entries per page. For example, 13 configured entries give ceil(13 / 10) = 2
     * pages, and the second page shows entries 10 to 12.
     */
    private int menuPageSize = 10;
    /**
     * True when HaveStock/isHave in the mini file is 1. In that case the stock-trading entry is
     * left out of the menu.
     */
    private boolean hasStock = false;

    private ViewPager videoPager;
    private CustomGridview videoGrid;
    private ImageView videoMoreIcon;
    private TextView videoMoreText;
    private LinearLayout videoDots;
    private List<View> videoPageViews = new ArrayList<>();
    /**
     * Backs the video grid and is also used to look up a clicked item. It is replaced only when a
     * response contains at least one item.
     */
    private List<VideoItem.DataBean> videoItems = new ArrayList<>();
    private MultiLayoutAdapter<VideoItem.DataBean> videoAdapter;
    private List<ImageView> videoDotViews = new ArrayList<>();

    private WebView webView;
    private FrameLayout webFrame;
    private ProgressBar progressBar;
    /**
     * Set only by a main-frame load error, and cleared again at the end of every onPageFinished,
     * so each load is judged on its own.
     */
    private boolean pageError = false;//是否加载错误
    private boolean pageLoaded = false;//是否加载

    @Override
    public int getLayoutId() {
        // A QSID of 43 selects a different layout. The same value also sets 3 menu columns and
        // hides the news WebView further down.
        if (appSession.getQSIDFromMIniFile() == 43) {
            return R.layout.ql_fragment_sy_zhongyuan;
        }
        return R.layout.ql_fragment_sy_new;
    }

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    public void initPagers() {
        // The adapter keeps a reference to the list, not a copy, so initViews must already have
        // filled menuPageViews and menuDotViews.
        menuPager.setAdapter(new MenuPagerAdapter(menuPageViews));
        menuPager.addOnPageChangeListener(new PageChangeListener(menuDotViews));

        // Creates videoAdapter. loadVideos dereferences it when a response arrives, so it must
        // exist before the first video request.
        initVideoGrid();
        // videoPageViews is filled only when styleType is 9. Otherwise this pager has no pages and
        // no dots.
        videoPager.setAdapter(new MenuPagerAdapter(videoPageViews));
        videoPager.addOnPageChangeListener(new PageChangeListener(videoDotViews));
    }

    @Override
    public void initViews() {
        qqbXyLayout = rootView.findViewById(R.id.line_qqbxy);
        tjpdLayout = rootView.findViewById(R.id.line_tjpd);
        TextView mTxtBack = rootView.findViewById(R.id.tv_back);
        ImageView mImgRefresh = rootView.findViewById(R.id.iv_refresh);

        // The home screen is a root screen, so the back text is removed from the layout.
        mTxtBack.setVisibility(View.GONE);
        ((TextView) rootView.findViewById(R.id.tv_title)).setText(R.string.ql_title_sy);

        //选项卡栏目初始化
        menuPager = rootView.findViewById(R.id.view_menu).findViewById(R.id.viewPager);
        menuDots = rootView.findViewById(R.id.view_menu).findViewById(R.id.ll_dots);

        videoPager = rootView.findViewById(R.id.view_video).findViewById(R.id.viewPager);
        videoDots = rootView.findViewById(R.id.view_video).findViewById(R.id.ll_dots);

        videoGrid = rootView.findViewById(R.id.gridView);
        videoMoreIcon = rootView.findViewById(R.id.ivMore);
        videoMoreText = rootView.findViewById(R.id.tv_video_more);

        newsMoreIcon = rootView.findViewById(R.id.ivMore_news);
        newsMoreText = rootView.findViewById(R.id.tv_news_more);

        newsMoreIcon.setOnClickListener(this);
        newsMoreText.setOnClickListener(this);
        videoMoreIcon.setOnClickListener(this);
        videoMoreText.setOnClickListener(this);
        // Must be assigned before the loop below, because loadMenuPage reads miniFile for every
        // page.
        miniFile = appSession.getMIniFile();

        if (miniFile.getInt("HaveStock", "isHave", 0) == 1) {
            hasStock = true;
        }
        // Example: num = 13 gives ceil(1.3) = 2 pages. num = 0 gives 0 pages, so no grid is
        // created and the dot row is hidden.
        int configSize = miniFile.getInt("sytype_new", "num", 0);
        int pageNum = (int) Math.ceil((double) configSize / (double) menuPageSize);//页码数

        Logger.logInfo(TAG, "menuCount:" + configSize + " pageNum:" + pageNum);

        // With zero pages or one page there is nothing to page between, so the dots are hidden.
        if (pageNum <= 1) {
            menuDots.setVisibility(View.GONE);
        } else {
            menuDots.setVisibility(View.VISIBLE);
        }

        ImageView dot;
        View v;
        // Page 0's view supplies menuGrid and later pages supply menuGridSecond. loadMenuPage has
        // cases only for pages 0 and 1.
        for (int i = 0; i < pageNum; i++) {
            // Inflated without a parent. MenuPagerAdapter attaches each view to the pager later.
            v = LayoutInflater.from(context).inflate(R.layout.ql_view_slide_content, null);
            dot = new ImageView(context);
            if (i == 0) {
                menuGrid = v.findViewById(R.id.gv_menu);
                // Only the first page's grid has its column count set here. Later pages keep the
                // count from the layout file.
                if (appSession.getQSIDFromMIniFile() == 43) {
                    menuGrid.setNumColumns(3);
                } else {
                    menuGrid.setNumColumns(5);
                }
                dot.setImageResource(R.drawable.dot_select);
            } else {
                menuGridSecond = v.findViewById(R.id.gv_menu);
                dot.setImageResource(R.drawable.dot_normal);
            }
            // Relies on the grid field just assigned for this page, so this call must stay after
            // that assignment.
            loadMenuPage(i);
            // The 15 px left padding is the only spacing between dots.
            dot.setPadding(15, 0, 0, 0);
            menuDotViews.add(dot);
            menuPageViews.add(v);
            menuDots.addView(dot);
        }
        // Style 9 shows the investor-education channel with the image banner. Other styles show
        // the academy block instead, and the banner lists stay empty.
        if (styleType == 9) {
            tjpdLayout.setVisibility(View.VISIBLE);
            qqbXyLayout.setVisibility(View.GONE);
            initVideoBanner();
        } else {
            tjpdLayout.setVisibility(View.GONE);
            qqbXyLayout.setVisibility(View.VISIBLE);
        }

        // Runs last, after the menu and banner views exist. It also decides whether the news area
        // is shown at all.
        initWebView();
    }

    //加载某页数据
    private void loadMenuPage(int page) {
        // menuItems is rebuilt from the config on every call, so each page sees the same full
        // list. Blank menuN entries are skipped and do not take an index, nor does the hidden
        // stock-trading entry when HaveStock isHave is 1.
        int configSize = miniFile.getInt("sytype_new", "num", 0);
        // Clearing first stops repeated calls, one per page, from adding the entries again.
        menuItems.clear();
        ImgInfo model;
        for (int i = 0; i < configSize; i++) {
            String configKey = "menu" + (i + 1);
            String config = miniFile.getString("sytype_new", configKey, "");
            if (config.length() <= 0) {
                continue;
            }
            // Each menu entry is a comma-separated string. Field 1 is the label used for display
            // and click dispatch, and field 2 is a mipmap resource name.
            String title = StringSplitUtils.getField(config, 1, ',');
            if (hasStock && "股票交易".equals(title)) {
                continue;
            }
            String img = StringSplitUtils.getField(config, 2, ',');
            // getIdentifier returns 0 when no mipmap has that name, so the entry still appears,
            // with no icon.
            int imgResId = getResources().getIdentifier(img, "mipmap", context.getPackageName());

            model = new ImgInfo(imgResId, title);
            menuItems.add(model);
        }
        switch (page) {
            case 0:
                List<ImgInfo> leftTabs = new ArrayList<>();
                int count = 0;
                for (ImgInfo info : menuItems) {
                    // count goes up for every entry, so once menuPageSize entries have been taken,
                    // the rest are skipped and left for page 1.
                    if (count < menuPageSize) {
                        //HaveStock里面isHave==1不显示 隐藏股票交易
                        if (info.label.equals("股票交易") && hasStock) {
                            continue;
                        }
                        leftTabs.add(info);
                    }
                    ++count;
                }

                // The listener is never removed, so the firstLayout flag limits the resize to the
                // first layout pass. After that the pager keeps the first grid's measured height.
                menuGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    boolean firstLayout = true;

                    @Override
                    public void onGlobalLayout() {
                        if (firstLayout) {
                            firstLayout = false;
                            // The cast assumes the pager sits inside a LinearLayout. Any other
                            // parent would throw ClassCastException here.
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) menuPager.getLayoutParams();
                            layoutParams.height = menuGrid.getMeasuredHeight();
                            menuPager.setLayoutParams(layoutParams);
                        }
                    }
                });
                // convert shows the label with its icon drawn above the text (the top compound
                // drawable) and 10 px between them.
                menuGrid.setAdapter(new BaseListAdapter<ImgInfo>(getActivity(), R.layout.ql_item_gridview_menu, leftTabs) {
                    @Override
                    public void convert(ViewHolder holder, ImgInfo obj) {
                        TextView tv_label = (TextView) holder.getView(R.id.tv_label);
                        tv_label.setText(obj.label);
                        ViewUtils.setCompoundDrawables(context, tv_label, 0, obj.resId, 0, 0);
                        tv_label.setCompoundDrawablePadding(10);
                    }
                });
                // Passing the page index lets the click listener add page × menuPageSize to the
                // grid position.
                menuGrid.setOnItemClickListener(new MenuItemClickListener(page));
                break;
            case 1:
                List<ImgInfo> rightTabs = new ArrayList<>();
                List<ImgInfo> itemsPage;
                itemsPage = menuItems;
                // Page 1 takes every entry from index menuPageSize on. For example, 13 entries put
                // indices 10, 11 and 12 here.
                for (int i = menuPageSize; i < itemsPage.size(); i++) {
                    rightTabs.add(itemsPage.get(i));
                }
                menuGridSecond.setAdapter(new BaseListAdapter<ImgInfo>(getActivity(), R.layout.ql_item_gridview_menu, rightTabs) {
                    @Override
                    public void convert(ViewHolder holder, ImgInfo obj) {
                        TextView tv_label = (TextView) holder.getView(R.id.tv_label);
                        tv_label.setText(obj.label);
                        ViewUtils.setCompoundDrawables(context, tv_label, 0, obj.resId, 0, 0);
                        tv_label.setCompoundDrawablePadding(10);
                    }
                });
                menuGridSecond.setOnItemClickListener(new MenuItemClickListener(page));
                break;
        }
    }

    /**
     * Posts {"flag":"0"} to the configured video list URL. On success, Gson parses the body and
     * the grid's data is replaced. An empty result or a failure leaves the previous list on
     * screen.
     */
    private void loadVideos() {
        try {
            JSONObject param = new JSONObject();
            param.put("flag", "0");
            NetworkManager.getInstance().post(appSession.mConfigInfo.getVideoListUrl(), param.toString(), new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    Logger.logDebug(TAG, "response=" + response);
                    VideoItem gsonBean = new Gson().fromJson(response, VideoItem.class);
                    if (gsonBean != null && gsonBean.data.size() > 0) {
                        videoItems.clear();
                        videoItems.addAll(gsonBean.data);
                        // Gives the adapter the same list the click listener indexes, so grid
                        // positions and videoItems stay aligned.
                        videoAdapter.setData(videoItems);
                    }
                }

                @Override
                public void onFailure(Throwable e) {
                    Logger.logDebug(TAG, "onFailure");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void initVideoGrid() {
        // Uses a single item layout. Each cell is filled from one VideoItem.DataBean.
        videoAdapter = new MultiLayoutAdapter<VideoItem.DataBean>(context, new int[]{R.layout.ql_item_gridview_video}) {
            @Override
            protected void convert(ViewHolder holder, VideoItem.DataBean object) {
                TextView title = (TextView) holder.getView(R.id.tv_title);
                title.setText(object.title);

                ImageView cover = (ImageView) holder.getView(R.id.iv_video);
                // Each cover is sized from the screen width. For example, a 1080 px screen gives a
                // 540 × 360 px cover before Glide loads the image.
                int width = ScreenUtils.getScreenWidth(context);//获取当前屏幕的宽度
                ViewGroup.LayoutParams layoutParams = cover.getLayoutParams();
                layoutParams.width = width / 2;
                layoutParams.height = width / 3;
                cover.setLayoutParams(layoutParams);
                cover.setMaxWidth(layoutParams.width);
                cover.setMaxHeight(layoutParams.height);
                Glide.with(context).load(object.cover).into(cover);

                TextView play_num = (TextView) holder.getView(R.id.tv_play_num);
                play_num.setText(object.readcnt);

                TextView ispaid = (TextView) holder.getView(R.id.tv_ispaid);
                // An ispaid value of 0 shows the free label. Any other value shows the paid label.
                if (object.ispaid == 0) {
                    ispaid.setText("免费");
                } else {
                    ispaid.setText("付费");
                }
            }
        };
        videoGrid.setAdapter(videoAdapter);
        videoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes videoItems directly, because the adapter was given that
                // same list.
                VideoItem.DataBean clickItem = videoItems.get(position);
                // The detail URL is the configured base URL with the item id appended.
                String url = appSession.mConfigInfo.getVideoDetailUrl() + clickItem.id;
                PageOpener.open(context, "期权宝学院", url, false);
            }
        });
    }

    /**
     * Builds the banner pages from the opt_首页图片 section of the trade configuration. The cn key
     * gives the count, and the number of bundled icons is used when cn is 0.
     */
    private void initVideoBanner() {
        TradeConfig tradeFile = appSession.getTradeConfigure();
        int size = tradeFile.getInt("opt_首页图片", "cn", 0);
        if (size == 0)
            size = IconResources.tabIconIds.length;

        String url;
        for (int i = 0; i < size; i++) {
            url = tradeFile.getString("opt_首页图片", "c" + (i + 1), "");
            // Fields 2 and 3 of each entry are the title and URL of the explanation page opened on
            // tap.
            String explain = StringSplitUtils.getField(url, 2, ',');
            String explainUrl = StringSplitUtils.getField(url, 3, ',');

            ImageView iv = new ImageView(context);
            iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            int padding = (int) DensityUtils.dp2px(context, 10.0F);
            iv.setPadding(padding, padding, padding, padding);
            // The image always comes from IconResources by position. The configuration entry
            // supplies only the click target.
            iv.setImageResource(IconResources.tabIconIds[i]);
            iv.setOnClickListener(new ExplainClickListener(explain, explainUrl));
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            videoPageViews.add(iv);

            ImageView dot = new ImageView(context);
            if (i == 0) {
                dot.setImageResource(R.drawable.dot_select);
            } else {
                dot.setImageResource(R.drawable.dot_normal);
            }
            dot.setPadding(15, 0, 0, 0);
            videoDotViews.add(dot);
            videoDots.addView(dot);
        }
        // A single banner page needs no page indicator.
        if (size == 1) {
            videoDots.setVisibility(View.GONE);
        }
    }

    private void initWebView() {
        webFrame = rootView.findViewById(R.id.mFrameLayout);
        webView = rootView.findViewById(R.id.ql_webview);
        progressBar = rootView.findViewById(R.id.progressBar);

        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on for the page to call the JsBridge objects registered below.
        webSettings.setJavaScriptEnabled(true);//启用js
        // Together with the next setting, this lets page scripts request new windows through
        // window.open.
        webSettings.setSupportMultipleWindows(true);//新增加支持新打开页面 window.open()
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//允许js开启新窗口
        webSettings.setAllowFileAccess(true);// 设置可以访问文件
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // Stops the WebView from offering to save form passwords.
        webSettings.setSavePassword(false);

        webSettings.setDomStorageEnabled(true);// 开启本地DOM存储
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // 移除系统注入的 JavaScript 接口
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }

        // Two bridges are registered. The one under "Android" receives this fragment as its
        // listener, so news links tapped inside the page come back through openNews.
        webView.addJavascriptInterface(new JsBridge(getActivity()), "newsHeadlines");

        // With QSID 43 the news area is hidden and no URL is loaded. The bridges and clients below
        // are still installed.
        if (appSession.getQSIDFromMIniFile() == 43) {
            webView.setVisibility(View.GONE);
            webFrame.setVisibility(View.GONE);
        } else {
            webView.loadUrl(appSession.mConfigInfo.getNewsUrl());
        }

        webView.addJavascriptInterface(new JsBridge(getActivity(), this), "Android");

        // NewsWebViewClient switches the news frame on or off from load results and routes link
        // taps. CustomWebChromeClient shows full-screen content inside webFrame.
        webView.setWebViewClient(new NewsWebViewClient());
        webView.setWebChromeClient(new CustomWebChromeClient());
    }

    @Override
    public void openNews(String url) {
        // Opens the article in a separate page that registers its own "Android" interface, the
        // same name this page's bridge uses.
        PageOpener.openWithInterface(context, "新闻资讯", url, true, "Android");
    }

    @Override
    public void onClick(View view) {
        // The icon and the text of each "more" pair open the same target.
        switch (view.getId()) {
            case R.id.ivMore:
            case R.id.tv_video_more:
                String url = appSession.mConfigInfo.getVideoMoreUrl();
                PageOpener.open(context, "期权宝学院", url, false);
                break;
            case R.id.ivMore_news:
            case R.id.tv_news_more:
                PageOpener.openWithInterface(context, "新闻资讯", appSession.mConfigInfo.getNewsMoreUrl(), true, "Android");
                break;
        }
    }

    /**
     * 当前界面暂停
     */
    @Override
    public void onPause() {
        super.onPause();
        // Each pause reloads the news page, so NewsWebViewClient runs again and recomputes the
        // frame's visibility.
        webView.reload();
    }

    /**
     * 当前界面暂停后，再次运行
     */
    @Override
    public void onResume() {
        super.onResume();
        // Fetches the video list again on every resume, so the grid shows the latest server data.
        loadVideos();
    }

    /**
     * Opens ExplainActivity with the title and URL taken from a banner entry. Taps do nothing
     * while the URL is empty.
     */
    private class ExplainClickListener implements View.OnClickListener {
        private String title;
        private String url;

        private ExplainClickListener(String title, String url) {
            this.title = title;
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent(getActivity(), ExplainActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        }
    }

    private class NewsWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The progress bar is hidden after every finished load, whether or not it failed.
            progressBar.setVisibility(View.GONE);
            // pageError is set only by a main-frame error in onReceivedError, so a failed page
            // hides both the WebView and its frame.
            if (!pageError) {//页面加载无误
                pageLoaded = true;
                webView.setVisibility(View.VISIBLE);
                webFrame.setVisibility(View.VISIBLE);
            } else {
                webView.setVisibility(View.GONE);
                webFrame.setVisibility(View.GONE);
            }

            // Reset here so the next load, such as the reload on pause, starts with no error.
            pageError = false;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // This overload is called only from API 23 and also reports failed subresources, which
            // are ignored so that only a main-frame failure hides the news frame.
            super.onReceivedError(view, request, error);
            if (!request.isForMainFrame()) {
                return;
            }

            //页面加载错误之后
            pageError = true;
            pageLoaded = false;

        }

        // 新闻站点内的链接在当前 WebView 中打开，其他网页链接在新页面中打开
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Any scheme other than http or https, for example tel: or a custom app scheme, is
            // swallowed: returning true cancels the navigation and nothing opens.
            Uri target = Uri.parse(url);
            String scheme = target.getScheme();
            if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                return true;
            }
            String newsHost = Uri.parse(appSession.mConfigInfo.getNewsUrl()).getHost();
            // Hosts are compared without regard to case. A URL with no host goes to the
            // external-page branch.
            if (target.getHost() != null && target.getHost().equalsIgnoreCase(newsHost)) {
                view.loadUrl(url);
            } else {
                PageOpener.open(context, "新闻资讯", url, false);
            }
            return true;
        }
    }

    /**
     * Shows full-screen content from the page, such as video, by adding it to webFrame and hiding
     * the WebView. Only one such view is held at a time.
     */
    private class CustomWebChromeClient extends WebChromeClient {
        private View customView;
        private CustomViewCallback customViewCallback;

        @Override
        public void onHideCustomView() {
            // The WebView is made visible again before the null check, so it comes back even when
            // no custom view is recorded.
            webView.setVisibility(View.VISIBLE);
            if (customView == null)
                return;

            customView.setVisibility(View.GONE);
            webFrame.removeView(customView);
            // Tells the WebView the full-screen view is gone. Clearing customView afterwards lets
            // the next show request be accepted.
            customViewCallback.onCustomViewHidden();
            customView = null;
            super.onHideCustomView();
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            // A second show request while one is already displayed is dismissed right away through
            // its own callback.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            customView = view;
            customViewCallback = callback;
            webFrame.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            webView.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the page dots of one pager in step with the selected page. It holds the same dot list
     * that initViews filled.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        private List<ImageView> dotViews;

        private PageChangeListener(List<ImageView> dotViews) {
            this.dotViews = dotViews;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int page) {
            // Example: selecting page 1 of 3 sets dot 1 to the selected image and dots 0 and 2 to
            // the normal image.
            for (int i = 0; i < dotViews.size(); i++) {
                if (i == page) {
                    dotViews.get(page).setImageResource(R.drawable.dot_select);
                } else {
                    dotViews.get(i).setImageResource(R.drawable.dot_normal);
                }
            }
        }

    }

    /**
     * Turns a tap in a menu grid into navigation, based on the label of the matching menuItems
     * entry.
     */
    private class MenuItemClickListener implements AdapterView.OnItemClickListener {
        private int pageIndex = 0;

        public MenuItemClickListener(int pageIndex) {
            this.pageIndex = pageIndex;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            try {
                // The index is page × 10 + position. For example, position 2 on page 1 reads
                // menuItems[12]. Any exception in this method, including an out-of-range index, is
                // caught and logged below.
                ImgInfo imgInfo = menuItems.get(pageIndex * menuPageSize + position);
                // Labels are compared as exact strings, so renaming an entry in the configuration
                // breaks its link to a screen.
                if (TextUtils.equals(imgInfo.label, "行情报价")) {
                    startActivity(new Intent(getActivity(), QQBDActivity.class));
                } else if (TextUtils.equals(imgInfo.label, "合约筛选")) {
                    startActivity(new Intent(getActivity(), HybjActivity.class));
                } else if (TextUtils.equals(imgInfo.label, "自选商品")) {
                    startActivity(new Intent(getActivity(), MyChooseActivity.class));
                } else if (TextUtils.equals(imgInfo.label, "股票交易")) {
                    // Without the stock login flag, the stock login screen opens first, with
                    // from_which_page 14. Otherwise TradeActivity opens on trade_index 1.
                    if (!appSession.isGpLogin) {
                        Intent intent = new Intent(getActivity(), LoginForGPActivity.class);
                        intent.putExtra("from_which_page", 14);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), TradeActivity.class);
                        intent.putExtra("trade_index", 1);
                        startActivity(intent);
                    }
                } else if (TextUtils.equals(imgInfo.label, "期权交易")) {
                    // Without the trade login flag, the options login screen opens first, with
                    // from_which_page 13. Otherwise TradeActivity opens on trade_index 0.
                    if (!appSession.isTradeLogin) {
                        Intent intent = new Intent(getActivity(), LoginForQQActivity.class);
                        intent.putExtra("from_which_page", 13);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), TradeActivity.class);
                        intent.putExtra("trade_index", 0);
                        startActivity(intent);
                    }
                } else if (TextUtils.equals(imgInfo.label, "重要通告")) {
                    Intent intent = new Intent(getActivity(), ImportantNoticeActivity.class);
                    startActivity(intent);
                } else if (TextUtils.equals(imgInfo.label, "策略交易")) {
                    if (!appSession.isTradeLogin) {
                        Intent intent = new Intent(getActivity(), LoginForQQActivity.class);
                        intent.putExtra("from_which_page", 19);
                        startActivity(intent);
                    } else {
                        startActivity(new Intent(getActivity(), QLPolicySelectActivity.class));
                    }
                } else if (TextUtils.equals(imgInfo.label, "股票行情")) {
                    Intent intent = new Intent(getActivity(), StockMarketActivity.class);
                    startActivity(intent);
                } else if (TextUtils.equals(imgInfo.label, "期货交易")) {
                    Intent intent = new Intent(getActivity(), QLFuturesLoginActivity.class);
                    startActivity(intent);
                } else if (TextUtils.equals(imgInfo.label, getString(R.string.txt_rise_fall))) {
                    if (appSession.isTradeLogin) {
                        Intent intent = new Intent(getActivity(), RiseFallActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), LoginForQQActivity.class);
                        intent.putExtra("from_which_page", 10);
                        startActivity(intent);
                    }
                } else if (TextUtils.equals(imgInfo.label, "波动指数")) {
                    startActivity(new Intent(context, BDZSActivity.class));
                } else if (TextUtils.equals(imgInfo.label, "组合对冲")) {
                    // The hedging combination needs both logins. The stock login is checked first,
                    // then the options login, and both send from_which_page 20.
                    if (!appSession.isGpLogin) {
                        Intent intent = new Intent(getActivity(), LoginForGPActivity.class);
                        intent.putExtra("from_which_page", 20);
                        startActivity(intent);
                    } else if (!appSession.isTradeLogin) {
                        Intent intent = new Intent(getActivity(), LoginForQQActivity.class);
                        intent.putExtra("from_which_page", 20);
                        startActivity(intent);
                    } else {
                        startActivity(new Intent(getActivity(), ZhdcStructureZuHeActivity.class));
                    }
                } else if (TextUtils.equals(imgInfo.label, "市场统计")) {
                    startActivity(new Intent(getActivity(), OptionTransactionStatisticsActivity.class));
                } else if (TextUtils.equals(imgInfo.label, "玩赚期权")) {
                    // The three entries that follow all open MoNiWebActivity, told apart only by
                    // webtype 0, 1 and 2.
                    Intent intent = new Intent(getActivity(), MoNiWebActivity.class);
                    intent.putExtra("webtype", "0");
                    startActivity(intent);
                } else if (TextUtils.equals(imgInfo.label, "投资学堂")) {
                    Intent intent = new Intent(getActivity(), MoNiWebActivity.class);
                    intent.putExtra("webtype", "1");
                    startActivity(intent);
                } else if (TextUtils.equals(imgInfo.label, "我要开户")) {
                    Intent intent = new Intent(getActivity(), MoNiWebActivity.class);
                    intent.putExtra("webtype", "2");
                    startActivity(intent);
                } else if (TextUtils.equals(imgInfo.label, getString(R.string.txt_rise_fall))) {
                    if (appSession.isTradeLogin) {
                        Intent intent = new Intent(getActivity(), RiseFallActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), LoginForQQActivity.class);
                        intent.putExtra("from_which_page", 10);
                        startActivity(intent);
                    }
                } else if (TextUtils.equals(imgInfo.label, "历史行情")) {
                    // The history page is opened with a JavaScript interface named "historyHq".
                    // The entry after it opens its page with no interface name.
                    PageOpener.openWithInterface(context, imgInfo.label, appSession.mConfigInfo.getHistoryHqUrl(), true, "historyHq");
                } else if (TextUtils.equals(imgInfo.label, "龙虎榜")){
                    PageOpener.openWithInterface(context, imgInfo.label, appSession.mConfigInfo.getLhbUrl(), false, "");
                }
            } catch (Exception e) {
                // Only the exception text is logged, so a failed tap leaves the user on the home
                // screen.
                Logger.logError(TAG, e.toString());
            }
        }
    }

    /**
     * Serves prebuilt views, so paging only attaches and detaches them. Returning the view from
     * instantiateItem is what allows isViewFromObject to compare by identity.
     */
    private class MenuPagerAdapter extends PagerAdapter {
        private List<View> pages;

        private MenuPagerAdapter(List<View> pages) {
            this.pages = pages;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same view instance is added each time. destroyItem removes it first, so it never
            // has two parents.
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position));
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
