/*
 * Shows a T-shaped option quote board for one underlying. Calls go in the left list, puts in the
 * right list, and a middle StockRowAdapter list sits between them, all for the expiry chosen from
 * the "sub_index" menu item's dateList. On resume, refreshData requests the underlying's quote and
 * the full chain for that expiry, and it starts a one-minute timer that re-requests menu data.
 * Replies reach handleMessage, which refills mListStock; applyStockList then splits it into the
 * three adapters. When position colouring and trade login are both on, it also queries positions,
 * and applyPositions turns them into middle-row background colours. The "visible_index" extra
 * (menuID) hides the tabs, picks which side shows, and decides whether a middle-row tap reports
 * one contract or a pair.
 */
package app.quote.fragment;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import base.lib.core.util.text.StringUtils;
import base.app.ui.common.theme.ThemeManager;

import app.options.core.net.HqPacket;
import app.core.common.net.HqRequests;

import com.google.gson.Gson;
import com.lczq.qqb.fz.R;
import com.sellalia.common.adapter.StockRowAdapter;
import com.sellalia.common.adapter.TxbjAdapter;
import com.sellalia.common.app.AppEvent;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.common.bean.StockListData;
import com.sellalia.common.bean.TMenu;
import com.sellalia.common.bean.TradePosition;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.view.CustomListView;
import com.sellalia.common.view.DatePickerDialog;
import com.sellalia.common.view.LoadingHelper;
import com.sellalia.common.view.TxbjHsclView;
import com.sellalia.hq.activity.FieldManageActivity;
import com.sellalia.hq.activity.QLTrendKlineActivity;
import com.sellalia.login.LoginForQQActivity;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.FieldNameUtils;
import com.sellalia.utils.Logger;
import com.sellalia.utils.NumberUtils;
import com.sellalia.utils.PreferenceHelper;
import com.sellalia.utils.StockViewUtils;
import com.sellalia.utils.StockPanelUtils;
import com.sellalia.utils.StringSplitUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * T型报价
 */

public class TxbjFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener {

    private static final String TAG = TxbjFragment.class.getSimpleName();
    /**
     * Underlying taken from the intent; its dateList together with index picks the expiry for
     * every chain request. While it is null, refreshData and onPause send no requests.
     */
    private TypeTmenu mTmenuItem;
    private LinearLayout mLlContent; //中间view数据初始时为空，需要设置内容数据显示
    private ProgressBar progressBar;
    private TextView mTvNowPrice, mTvZD, mTvFD;
    private LinearLayout mRlEntry;

    /**
     * Call-side horizontal views (title, then body); mTextTithLoyout holds the put-side pair in
     * the same order. The show methods loop over mTextTithLoyout's size and use the same index in
     * this list, so both lists must keep equal length.
     */
    private List<TxbjHsclView> mListTithLoyout = new ArrayList<>();
    private List<TxbjHsclView> mTextTithLoyout = new ArrayList<>();
    /**
     * True until the first chain reply after loading or after a new expiry is picked. That reply
     * scrolls the call titles fully right, scrolls to the selected row and, 400 ms later, reveals
     * the content through message 1234.
     */
    private boolean first = true;
    private CustomListView mLvLeft, mLvMid, mLvRight;

    //左边固定的横向滚动view
    private TxbjHsclView fixedLeftTitleView;
    private TxbjHsclView fixedLeftView;
    //右边固定的横向滚动view
    private TxbjHsclView fixedRightTitleView;
    private TxbjHsclView fixedRightView;

    private RadioGroup tabRadioGroup;
    private int tabSelectedIndex = 0;//当前选择的tab. 可选值：0-两边 1-左边 2-右边
    /**
     * Three entries, so each tab and the cursor step are a third of the screen wide. Each
     * RadioButton's id equals its index here, which mTabCheckListener uses as both the checked id
     * and the tab position.
     */
    private String[] qqTypeNames = new String[]{"T型报价",
            "认购期权",
            "认沽期权"};
    private TextView mTvName;
    private TextView mTxtTitle;
    private TextView mTxtCode;
    private TextView mTxtMonth;
    private ScrollView scrollView;

    /**
     * Pixel width of one tab, also the distance the cursor moves per tab step.
     */
    private int width;
    private ImageView cursor;// 动画image
    private int offset;// 动画图片偏移量
    /**
     * Position of the selected expiry in mTmenuItem.dateList. Chain requests and the month label
     * both read dateList.get(index).
     */
    private int index = 0;

    /**
     * List the user last began touch-scrolling, set in onScrollStateChanged. onScroll syncs only
     * from this list, so the setSelectionFromTop calls on the other two do not feed back into
     * further syncing.
     */
    private CustomListView main_list;
    private TxbjAdapter leftAdapter;
    private TxbjAdapter rightAdapter;
    private StockRowAdapter midAdapter;
    /**
     * Field ids of the visible columns. The call side lays them out in reverse so that both sides
     * mirror each other around the middle.
     */
    private List<Integer> showTags;
    private LinearLayout mLlTitleLeft, mLlTitleRight;
    private int colunmWidth;
    private int tagCount;
    private Timer timer;

    private StockInfo mStockInfo;
    /**
     * Horizontal offset that shows the call side's last columns. For example, in portrait on a
     * 1080 px screen where 100dp is 300 px, colunmWidth is (1080-300)/4 = 195, and with 6 tags
     * scrollTo is 195*(6-2) = 780.
     */
    private int scrollTo = 0;

    /**
     * Latest chain from a list reply, cleared and refilled on each one. The row-selection
     * listeners index it as pos*2 and pos*2+1, so they treat it as two entries per middle row.
     */
    public CopyOnWriteArrayList<StockInfo> mListStock = new CopyOnWriteArrayList<>();

    /**
     * Per-row call-side cells built by StockPanelUtils.buildTxbjData and handed to leftAdapter;
     * mRightDatas does the same for puts.
     */
    private List<SparseArray<StockItemData>> mLeftDatas = new ArrayList<>();
    /**
     * Call contracts keyed by code zqdm, in mListStock order. applyPositions sets bgColorId on
     * these items, then copies the values out in insertion order for the middle adapter.
     */
    private LinkedHashMap<String, StockItemData> linkedHashMapLeft = new LinkedHashMap<>();
    private List<StockItemData> leftStockItems = new ArrayList<>();

    private List<SparseArray<StockItemData>> mRightDatas = new ArrayList<>();
    private LinkedHashMap<String, StockItemData> mLinkedHashMapRight = new LinkedHashMap<>();
    private List<StockItemData> mRightList = new ArrayList<>();
    private List<StockItemData> mMidDatas = new ArrayList<>();

    /**
     * Stays -1 when the intent has no "visible_index" extra: the tab bar then stays visible and
     * the middle rows get no selection listener.
     */
    private int menuID = -1;

    private StockSelectListener mStockSelectListener = null;

    public interface StockSelectListener {
        void onStockSelected(StockInfo stock);
    }

    private PairSelectListener mPairSelectListener = null;

    public interface PairSelectListener {
        void onPairSelected(StockInfo call, StockInfo put);
    }

    /**
     * False for a requested chain reply and true for a pushed one; passed to midAdapter.setMode
     * with menuID.
     */
    private boolean ispush = false;
    /**
     * Contracts per row, filled by buildTxbjData. The left and right click handlers index
     * buyStockInfos and sellStockInfos by list position.
     */
    public List<StockInfo> buyStockInfos = new ArrayList<>();
    public List<StockInfo> sellStockInfos = new ArrayList<>();
    /**
     * Row returned by buildTxbjData, passed to both side adapters and used by scrollToSelectedRow;
     * -1 means there is no row to scroll to.
     */
    public int clickPosition = -1;

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_txbj;
    }

    @Override
    public void initViews() {
        TextView tvBack = (TextView) mRootView.findViewById(R.id.tv_back);
        // Back closes the whole host activity, not just this fragment.
        tvBack.setOnClickListener(v -> {
            getActivity().finish();
        });
        // 字段管理：T型报价各列的顺序
        mRootView.findViewById(R.id.tv_right).setOnClickListener(v -> startActivity(new Intent(getContext(), FieldManageActivity.class)));
        scrollView = (ScrollView) mRootView.findViewById(R.id.scrollView);
        mTxtTitle = (TextView) mRootView.findViewById(R.id.tv_title);
        mTxtCode = (TextView) mRootView.findViewById(R.id.tv_code);
        mTxtMonth = (TextView) mRootView.findViewById(R.id.tv_month);
        mRlEntry = (LinearLayout) mRootView.findViewById(R.id.rl_entry);
        mTvNowPrice = (TextView) mRootView.findViewById(R.id.tv_nowPrice);
        mTvZD = (TextView) mRootView.findViewById(R.id.tv_zd);
        mTvFD = (TextView) mRootView.findViewById(R.id.tv_fd);
        mTvName = (TextView) mRootView.findViewById(R.id.tv_name);

        mLlContent = (LinearLayout) mRootView.findViewById(R.id.ll_content);
        progressBar = (ProgressBar) mRootView.findViewById(R.id.progressBar);
        fixedLeftTitleView = (TxbjHsclView) mRootView.findViewById(R.id.hscl_title_left);
        fixedLeftView = (TxbjHsclView) mRootView.findViewById(R.id.hscl_left);
        // Title first, then body, in both side lists, so index i refers to the same role on the
        // call side and the put side.
        mListTithLoyout.add(fixedLeftTitleView);
        mListTithLoyout.add(fixedLeftView);
        fixedRightTitleView = (TxbjHsclView) mRootView.findViewById(R.id.hscl_title_right);
        fixedRightView = (TxbjHsclView) mRootView.findViewById(R.id.hscl_right);
        mTextTithLoyout.add(fixedRightTitleView);
        mTextTithLoyout.add(fixedRightView);

        mLvLeft = (CustomListView) mRootView.findViewById(R.id.lv_left);
        mLvMid = (CustomListView) mRootView.findViewById(R.id.lv_mid);
        mLvRight = (CustomListView) mRootView.findViewById(R.id.lv_right);

        // All three lists report to onScroll, which keeps their vertical positions aligned.
        mLvLeft.setOnScrollListener(this);
        mLvMid.setOnScrollListener(this);
        mLvRight.setOnScrollListener(this);
        mLlTitleLeft = (LinearLayout) mRootView.findViewById(R.id.ll_title_left);
        mLlTitleRight = (LinearLayout) mRootView.findViewById(R.id.ll_title_right);
        LinearLayout layleft = (LinearLayout) mRootView.findViewById(R.id.ll_zxj);
        RelativeLayout layright = (RelativeLayout) mRootView.findViewById(R.id.ll_mid_group);
        mTxtMonth.setOnClickListener(this);
        mRlEntry.setOnClickListener(this);
        // Long press on the underlying's header opens its order page only while the ini value
        // HaveStock/isHave is not 1.
        if (mQlMobileApp.getMIniFile().readInt("HaveStock", "isHave", 0) != 1) {
            mRlEntry.setOnLongClickListener(longClick);
        }

        tabRadioGroup = (RadioGroup) mRootView.findViewById(R.id.rg_qqbd);
        //滚动条
        cursor = (ImageView) mRootView.findViewById(R.id.cursor);
        // fallTab is shown together with the call side and riseTab together with the put side, in
        // the show methods below.
        fallTab = (TextView) mRootView.findViewById(R.id.tv_rgou); //认购
        riseTab = (TextView) mRootView.findViewById(R.id.tv_rgu); //认沽
        // Tabs are built and the first one checked before the listener is attached, so the initial
        // check neither animates the cursor nor calls showBoth.
        initTabView();
        tabRadioGroup.setOnCheckedChangeListener(mTabCheckListener);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void initData() {
        DatePickerDialog.setEnabled(true);

        // Any menuID of 0 or above hides the tab bar. The switch then shows only the call side or
        // only the put side; cases 6, 7, 12 and 13 leave both sides as laid out.
        if (getActivity().getIntent() != null) {
            try {
                menuID = getActivity().getIntent().getIntExtra("visible_index", -1);
                if (menuID >= 0) {
                    mRootView.findViewById(R.id.rl_tab).setVisibility(View.GONE);
                }

                switch (menuID) {
                    case 0:
                        showRightView();
                        break;
                    case 1:
                        showLeftView();
                        break;
                    case 2:
                        showLeftView();
                        break;
                    case 3:
                        showRightView();
                        break;
                    case 4:
                        showRightView();
                        break;
                    case 5:
                        showLeftView();
                        break;
                    case 6:
                        break;
                    case 7:
                        break;
                    case 8:
                        showLeftView();
                        break;
                    case 9:
                        showRightView();
                        break;
                    case 10:
                        showRightView();
                        break;
                    case 11:
                        showLeftView();
                        break;
                    case 12:
                        break;
                    case 13:
                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // tagCount has to be set before computeTopWidth, because scrollTo is derived from it.
        showTags = mQlMobileApp.spUtils.getShowTags();
        tagCount = showTags.size();
        try {
            // A missing or non-TypeTmenu extra is caught here. mTmenuItem then stays null, and
            // refreshData does nothing.
            mTmenuItem = (TypeTmenu) getActivity().getIntent().getSerializableExtra("sub_index");
            if (mTmenuItem != null) {
                String name = mTmenuItem.name;
                String code = mTmenuItem.code;
                if (!TextUtils.isEmpty(name)) {
                    name = name.trim();
                }
                if (!TextUtils.isEmpty(code)) {
                    code = code.trim();
                }

                mTxtTitle.setText(name);
                StockViewUtils.setTextCompoundIcon(mContext, mTxtTitle, mTmenuItem.market);
                mTxtCode.setText(code);
                mTvName.setText(mTmenuItem.name);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Must run before the title columns, the adapters and initScrollView, because all of them
        // read colunmWidth or scrollTo.
        computeTopWidth();
        // Call-side titles are added from the last tag to the first, matching the mirrored call
        // columns.
        for (int i = tagCount-1; i >= 0; i--) {
            TextView textView = new TextView(mContext);
            textView.setLayoutParams(new LinearLayout.LayoutParams(colunmWidth, LinearLayout.LayoutParams.MATCH_PARENT));
            textView.setGravity(Gravity.CENTER);
            textView.setText(FieldNameUtils.getFieldName(showTags.get(i)));
            textView.setTextColor(getResources().getColor(R.color.ql_txbj_subscribe_text));
            textView.setBackgroundColor(getResources().getColor(R.color.ql_txbj_subscribe_filed_bg));
            mLlTitleLeft.addView(textView);
        }
        // Put-side titles follow showTags in order, starting next to the middle column.
        for (Integer i : showTags) {
            TextView textView = new TextView(mContext);
            textView.setLayoutParams(new LinearLayout.LayoutParams(colunmWidth, LinearLayout.LayoutParams.MATCH_PARENT));
            textView.setGravity(Gravity.CENTER);
            textView.setText(FieldNameUtils.getFieldName(i));
            textView.setTextColor(getResources().getColor(R.color.ql_txbj_put_text));
            textView.setBackgroundColor(getResources().getColor(R.color.ql_txbj_put_filed_bg));
            mLlTitleRight.addView(textView);
        }
        // The adapters need showTags and colunmWidth, so they are created only after both are
        // known.
        initAdapters();
        mLvLeft.setAdapter(leftAdapter);
        mLvMid.setAdapter(midAdapter);
        mLvRight.setAdapter(rightAdapter);
        mLvLeft.setOnItemClickListener(leftListener);
        mLvRight.setOnItemClickListener(rightListener);
        mLvLeft.setOnItemLongClickListener(leftLisLongtener);
        mLvRight.setOnItemLongClickListener(roghtLongListener);
        initScrollView();
        initCursor();
    }

    /**
     * Both side adapters share showTags and colunmWidth; the boolean marks the call side. The
     * middle adapter reports a single row for menuID 0 to 5 and a left/right row pair for 6 to 13;
     * for any other menuID, including -1, it gets no listener.
     */
    private void initAdapters() {
        leftAdapter = new TxbjAdapter(mContext, showTags, colunmWidth, true);
        rightAdapter = new TxbjAdapter(mContext, showTags, colunmWidth, false);
        midAdapter = new StockRowAdapter(mContext);
        switch (menuID) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                midAdapter.setOnRowSelectListener(onRowSelectListener);
                break;

            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                midAdapter.setOnRowPairSelectListener(onRowPairSelectListener);
                break;
        }
    }


    private void initTabView() {
        final ColorStateList colorStateList = ThemeManager.getInstance().getColorStateList(R.color.text_main_red_selector);
        int tabCount = qqTypeNames.length;
        for (int i = 0; i < tabCount; i++) {
            final RadioButton radioButton = new RadioButton(mContext);
            radioButton.setId(i);
            radioButton.setButtonDrawable(android.R.color.transparent);
            radioButton.setGravity(Gravity.CENTER);
            radioButton.setText(qqTypeNames[i]);
            radioButton.setTextColor(colorStateList);
            radioButton.setTextSize(16f);
            // Each tab gets mScreenWidth / tabCount, for example 1080 / 3 = 360 px.
            tabRadioGroup.addView(radioButton, mScreenWidth / tabCount, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        View view = tabRadioGroup.getChildAt(tabSelectedIndex);
        if (view instanceof RadioButton) {
            ((RadioButton) view).setChecked(true);
        }
    }


    private RadioGroup.OnCheckedChangeListener mTabCheckListener = (radioGroup, checkedId) -> {
        // The cursor moves from the old tab's x to the new one's, for example 0 to 720 px when
        // width is 360 and the user jumps from tab 0 to tab 2. tabSelectedIndex is updated only
        // after the animation is built, because the animation reads the old value.
        Animation animation = new TranslateAnimation(width * tabSelectedIndex, width * checkedId, 0, 0);
        // Fill-after keeps the cursor at its end position once the 300 ms translation finishes.
        animation.setFillAfter(true);
        animation.setDuration(300);
        cursor.startAnimation(animation);
        tabSelectedIndex = checkedId;
        switch (checkedId) {
            case 0: // 两边
                showBoth();
                break;

            case 1: // 左
                showLeftView();
                break;

            case 2: // 右
                showRightView();
                break;

            default:
                break;
        }
    };

    /**
     * A tap on a call row opens that contract's chart (tag 2) and records it first. A position
     * beyond buyStockInfos throws, which is caught and logged, so the tap does nothing.
     */
    private AdapterView.OnItemClickListener leftListener = (parent, view, position, id) -> {
        try {
            if (parent.getAdapter() instanceof TxbjAdapter) {
                openStock(true, 2, buyStockInfos.get(position));
            }
        } catch (Exception e) {
            Logger.logDebug(TAG, "onItemClick: 索引越界异常" + e.getLocalizedMessage());
        }

    };

    private AdapterView.OnItemClickListener rightListener = (parent, view, position, id) -> {
        try {
            if (parent.getAdapter() instanceof TxbjAdapter) {
                openStock(true, 2, sellStockInfos.get(position));
            }
        } catch (Exception e) {
            Logger.logDebug(TAG, "onItemClick: 索引越界异常" + e.getLocalizedMessage());
        }

    };

    /**
     * A long press on a call row uses tag 4, the order page. In standalone-page mode that page
     * needs trade login, otherwise the login page opens.
     */
    private AdapterView.OnItemLongClickListener leftLisLongtener = (parent, view, position, id) -> {
        try {
            if (parent.getAdapter() instanceof TxbjAdapter) {
                openStock(true, 4, buyStockInfos.get(position));
            }
        } catch (Exception e) {
            Logger.logDebug(TAG, "onItemClick: 索引越界异常" + e.getLocalizedMessage());
        }
        return true;
    };
    private AdapterView.OnItemLongClickListener roghtLongListener = (parent, view, position, id) -> {
        try {
            if (parent.getAdapter() instanceof TxbjAdapter) {
                openStock(true, 4, sellStockInfos.get(position));
            }
        } catch (Exception e) {
            Logger.logDebug(TAG, "onItemClick: 索引越界异常" + e.getLocalizedMessage());
        }
        return true;
    };

    /**
     * Only the list the user is dragging drives the others. Each follower is placed at the same
     * first visible position with the same pixel offset, so rows stay level even partway through a
     * row.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view != main_list) {
            return;
        }
        int firstVisiblePosition = main_list.getFirstVisiblePosition();
        View v = main_list.getChildAt(0);
        // With no child laid out yet, the offset falls back to 0.
        int top = (v == null) ? 0 : v.getTop();
        if (view == mLvLeft) {
            mLvMid.setSelectionFromTop(firstVisiblePosition, top);
            mLvRight.setSelectionFromTop(firstVisiblePosition, top);
        }
        if (view == mLvMid) {
            mLvLeft.setSelectionFromTop(firstVisiblePosition, top);
            mLvRight.setSelectionFromTop(firstVisiblePosition, top);
        }

        if (view == mLvRight) {
            // On API 17 the followers are moved in a posted runnable instead of inside this
            // callback.
            if (Build.VERSION.SDK_INT == 17) {
                //延迟滚动
                int finalTop = top;
                mHandler.post(() -> {
                    mLvLeft.setSelectionFromTop(firstVisiblePosition, finalTop);
                    mLvMid.setSelectionFromTop(firstVisiblePosition, finalTop);
                });
            } else {
                mLvLeft.setSelectionFromTop(firstVisiblePosition, top);
                mLvMid.setSelectionFromTop(firstVisiblePosition, top);
            }

        }


    }

    //把T型报价列表数据分给左右和中间的列表
    public void applyStockList() {
        // Rebuilds the three adapters from mListStock. Exceptions are logged, and the adapters
        // then keep whatever data they already had.
        try {
            // Fills the left, right and middle row data and the per-row contract lists, and
            // returns the row to highlight.
            clickPosition = StockPanelUtils.buildTxbjData(getActivity(), mListStock, mLeftDatas, mRightDatas, mMidDatas
                    , showTags, buyStockInfos, sellStockInfos);
            leftAdapter.setData(mLeftDatas, clickPosition);
            rightAdapter.setData(mRightDatas, clickPosition);
            midAdapter.setMidData(mMidDatas);
            midAdapter.setMode(menuID, ispush);
            // Both maps are cleared on every call, so old position colours do not carry over to a
            // new chain.
            linkedHashMapLeft.clear();
            mLinkedHashMapRight.clear();

            // Position colouring runs only when the config enables it and trade login is active.
            // Calls (stockType 0) get an empty item in the left map and everything else goes to
            // the right map, ready for applyPositions.
            if (mQlMobileApp.mConfigInfo.isShowPositionColor() && mQlMobileApp.isTradeLogin) {
                for (StockInfo info : mListStock) {
                    if (info.stockType == 0) {
                        linkedHashMapLeft.put(info.zqdm, new StockItemData());
                    } else {
                        mLinkedHashMapRight.put(info.zqdm, new StockItemData());
                    }
                }
                queryPosition();
            }
        } catch (Exception e) {
            Logger.logError(TAG, "loadTdata--->" + e.toString());
        }
    }

    /**
     * 改变窗口的亮度
     */
    private void setBackgroundAlpha(boolean lighting) {
        // Dims the window to 0.7 alpha while the expiry picker is open; its dismiss listener
        // restores 1.0.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        if (lighting)
            lp.alpha = 0.7f;
        else
            lp.alpha = 1.0f;
        getActivity().getWindow().setAttributes(lp);
    }

    @Override
    public void handleMessage(Message msg) {
        Logger.logInfo(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        // what 100 carries request replies and what 101 carries pushes, as the inline comments on
        // the arg1 10 cases mark; what 1234 is the delayed reveal posted after the first chain.
        switch (msg.what) {
            case 100:
                switch (msg.arg1) {
                    case 26: //菜单数据，更新到期日
                        Object obj = msg.obj;
                        if (obj instanceof TMenu) {
                            for (TypeTmenu menu : ((TMenu) obj).menuList) {
                                if (TextUtils.equals(menu.code, mTmenuItem.code)) {
                                    // Only the first expiry date is compared. When it changed, the
                                    // list is replaced and index follows the selected date, or the
                                    // first date (reloading the list) when that date is gone.
                                    if (!TextUtils.equals("" + mTmenuItem.dateList.get(0), "" + menu.dateList.get(0))) {
                                        // newIndex must be read before dateList is replaced,
                                        // because it looks up the currently selected date. For
                                        // example, with old dates [A,B,C], index 1 and new dates
                                        // [B,C,D], newIndex is 0 and no reload is sent; had index
                                        // pointed at A, newIndex would be -1, index would become 0
                                        // and the chain would be reloaded.
                                        int newIndex = menu.dateList.indexOf(mTmenuItem.dateList.get(index));
                                        mTmenuItem.dateList.clear();
                                        mTmenuItem.dateList.addAll(menu.dateList);
                                        index = newIndex >= 0 ? newIndex : 0;
                                        mTxtMonth.setText(DateUtils.formatMonth(mTmenuItem.dateList.get(index).intValue()));
                                        if (newIndex < 0)
                                            requestTxbjListData(true);
                                        Logger.logError("===T型报价到期日更新");
                                    }
                                    break;
                                }
                            }
                        }
                        break;
                    case 27:
                        // Chain replies that arrive while paused are dropped, so the lists keep
                        // the data shown before the pause.
                        if (isPause) {
                            return;
                        }
                        Object obj2 = msg.obj;
                        if (obj2 instanceof StockListData) {
                            ispush = false;
                            StockListData stockListData = (StockListData) obj2;
                            // The list is cleared and refilled rather than merged, so it holds
                            // exactly the latest reply's contracts.
                            mListStock.clear();
                            mListStock.addAll(stockListData.mStockInfos);
                            applyStockList();
                            if (first) {
                                fixedLeftTitleView.fullScroll(View.FOCUS_RIGHT);
                            }
                            // Set by the expiry picker, so the chain for a newly chosen expiry
                            // scrolls to its selected row once.
                            if (isnextscroll) {
                                scrollView.post(() -> scrollToSelectedRow());
                                isnextscroll = false;
                            }
                            if (first) {
                                scrollView.post(() -> scrollToSelectedRow());
                                first = false;
                                // The content and progress bar switch 400 ms later, which gives
                                // the posted scrolls time to run before the lists appear.
                                mHandler.sendEmptyMessageDelayed(1234, 400);
                            }
                        }
                        break;
                    case 10://单个股票请求
                        if (msg.obj instanceof StockInfo) {
                            mStockInfo = (StockInfo) msg.obj;
                            showMidData(mStockInfo);
                        }
                        break;
                }
                // arg1 218 is checked after the switch and carries the position query reply whose
                // rows feed applyPositions.
                if (msg.arg1 == 218) {
                    Object obj3 = msg.obj;
                    if (obj3 instanceof HqPacket) {
                        HqPacket data = (HqPacket) obj3;
                        applyPositions(data);
                    }
                }
                break;
            case 101:
                switch (msg.arg1) {
                    case 10://单个股票推送
                        if (msg.obj instanceof StockInfo) {
                            mStockInfo = (StockInfo) msg.obj;
                            showMidData(mStockInfo);
                        }
                        break;
                    case 27:
                        if (isPause) {
                            return;
                        }
                        Object o1 = msg.obj;
                        if (o1 instanceof StockListData) {
                            // Pushed chains refresh the data but do not scroll or reveal anything.
                            ispush = true;
                            StockListData stockListData = (StockListData) o1;
                            mListStock.clear();
                            mListStock.addAll(stockListData.mStockInfos);
                            applyStockList();
                        }
                        break;
                }
                break;
            case 1234:
                mLlContent.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                break;
        }

    }


    /**
     * 根据持仓数据设置合约的背景色
     */
    public void applyPositions(HqPacket data) {
        //以下计算合约持仓相差数
        leftStockItems.clear();
        mRightList.clear();
        // Each position row is grouped by contract code hydm. Type 0 rows with bdFlag 1, and all
        // type 1 rows, go into mapshouchi; other type 0 rows go into mapcangchi. A later row with
        // the same code replaces an earlier one in its map.
        int rowCount = data.getRowCount();
        HashMap<String, PositionInfo> mapshouchi = new HashMap<>();
        HashMap<String, PositionInfo> mapcangchi = new HashMap<>();
        List<PositionInfo> infos = new ArrayList<>();
        StockItemData midItem;
        for (int i = 0; i < rowCount; i++) {
            data.moveToRow(i);
            PositionInfo info = new PositionInfo();
            info.hyName = data.getString(22);
            info.hydm = data.getString(20);
            info.type = data.getInt(26);
            info.bdFlag = data.getInt(28);
            info.kysl = data.getString(31);
            if (info.type == 0) {
                if (info.bdFlag == 1) {
                    mapshouchi.put(info.hydm, info);
                } else {
                    mapcangchi.put(info.hydm, info);
                }
            } else if (info.type == 1) {
                mapshouchi.put(info.hydm, info);
            }
            infos.add(info);
        }

        // Colour is mapshouchi kysl minus mapcangchi kysl: 0 gives gray, negative gives
        // bg_rise_red, positive gives bg_fall_green. For example, 5 minus 8 is -3, so the row is
        // red. A missing side counts as 0.
        for (PositionInfo info : infos) {
            PositionInfo shouchiInfo = mapshouchi.get(info.hydm);
            PositionInfo cangchiInfo = mapcangchi.get(info.hydm);
            int shouchilasy = 0;
            if (shouchiInfo != null) {
                shouchilasy = NumberUtils.parseInt(shouchiInfo.kysl);
            }
            int cangchilasy = 0;
            if (cangchiInfo != null) {
                cangchilasy = NumberUtils.parseInt(cangchiInfo.kysl);
            }
            if (shouchiInfo != null || cangchiInfo != null) {
                int color = -1;
                if (shouchilasy - cangchilasy == 0) {
                    color = getResources().getColor(R.color.gray_2);
                } else if (shouchilasy - cangchilasy < 0) {
                    color = getResources().getColor(R.color.bg_rise_red);
                } else if (shouchilasy - cangchilasy > 0) {
                    color = getResources().getColor(R.color.bg_fall_green);
                }
                midItem = null;
                // Contracts whose name contains "沽" are looked up in the put map and those with
                // "购" in the call map. Codes absent from the current chain find no item and are
                // skipped.
                if (info.hyName.contains("沽")) {
                    midItem = mLinkedHashMapRight.get(info.hydm);
                } else if (info.hyName.contains("购")) {
                    midItem = linkedHashMapLeft.get(info.hydm);
                }
                if (midItem != null) {
                    midItem.bgColorId = color;
                }
            }
            // Removing both entries after the first row for a code means later rows with that code
            // find nothing, so each contract is coloured once.
            mapshouchi.remove(info.hydm);
            mapcangchi.remove(info.hydm);
        }
        //将linkedhashmap 转成list进行赋值给中间的adapter
        for (Map.Entry<String, StockItemData> entry : linkedHashMapLeft.entrySet()) {
            leftStockItems.add(entry.getValue());
        }
        for (Map.Entry<String, StockItemData> entry : mLinkedHashMapRight.entrySet()) {
            mRightList.add(entry.getValue());
        }
        // A side's colours reach the middle adapter only while that side's body view is visible;
        // otherwise the adapter gets null.
        if (fixedLeftView.getVisibility() == View.VISIBLE) {
            midAdapter.setLeftPositionData(leftStockItems);
        } else {
            midAdapter.setLeftPositionData(null);
        }
        if (fixedRightView.getVisibility() == View.VISIBLE) {
            midAdapter.setRightPositionData(mRightList);
        } else {
            midAdapter.setRightPositionData((List<StockItemData>) null);
        }
    }

    protected void refreshData() {
        // Requests the chain for the current expiry, updates the month label, asks for the
        // underlying's quote and restarts the menu timer. dateList.get(index) throws if index is
        // out of range.
        if (mTmenuItem != null) {
            requestTxbjListData(true);
            mTxtMonth.setText(DateUtils.formatMonth(mTmenuItem.dateList.get(index).intValue()));
            itemClick();
            doTimerRequest();
        }
    }

    //请求标的的单个行情
    private void itemClick() {
        // Points the quote connection's replies at this fragment's handler before requesting, so
        // the reply arrives as what 100, arg1 10.
        byte market = mTmenuItem.market;
        String code = mTmenuItem.code;
        if (mHandler != null && mQlMobileApp != null && mQlMobileApp.mHqNet != null) {
            mQlMobileApp.mHqNet.setHandler(mHandler);
            HqRequests.requestStockInfo(mQlMobileApp.mHqNet, market, code);
        }
    }

    /**
     * One-shot flag set by the expiry picker and cleared by the next requested chain reply after
     * it schedules the scroll.
     */
    private boolean isnextscroll = false;

    protected void scrollToSelectedRow() {

        try {
            // Resets to the top first, so the row's screen position is measured from a known
            // scroll state.
            scrollView.scrollTo(0, 0);
            if (clickPosition == -1 || clickPosition > mMidDatas.size())
                return;

            View selectedView = mLvMid.getChildAt(clickPosition);
            if (selectedView == null)
                return;
            int[] pos = new int[2];
            selectedView.getLocationOnScreen(pos); //获得某个控件相对于屏幕左上角的坐标
            // Scrolls just far enough to bring the row's top into view. For example, a row at
            // screen y 1900 in a 1500 px tall scroll view gives 400; a row already inside the view
            // gives 0 or less, and the view stays at the top.
            int scrollY = pos[1] - scrollView.getMeasuredHeight();

            if (scrollY > 0) {
                scrollView.scrollTo(0, scrollY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Only one timer exists at a time: the old one is cancelled before a new one starts. The first
     * menu request fires after 1 s, then every 60 s on the timer's thread, and replies are handled
     * in the arg1 26 branch.
     */
    private void doTimerRequest() {
        if (timer != null)
            timer.cancel();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                requestMenuData();
            }
        }, 1000, 60000);
    }

    public void queryPosition() {
        // Without a trade connection no query is sent, so no colours are applied.
        if (mQlMobileApp.mTradeqqNet == null) {
            return;
        }
        Logger.logInfo(TAG, "[146,218] 个股持仓查询");
        mQlMobileApp.mTradeqqNet.setHandler(mHandler);
        TradePosition position = new TradePosition();
        // The trade account's fund account and password go into the request; the reply comes back
        // to mHandler as arg1 218.
        AccountInfo.BasicInfo info = mQlMobileApp.qqAccountInfo.mBasicInfo;
        position.zjzh = info.ZJZH;
        position.tradePwd = info.PassWord;
        mQlMobileApp.mTradeqqNet.queryPosition(position);
    }

    private void computeTopWidth() {
        // Landscape fits eight columns and portrait four, in the width left after 100dp. scrollTo
        // skips all but four or two call columns respectively. Any other orientation keeps the
        // previous values, which start at 0.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            colunmWidth = (mScreenWidth - (int) DensityUtils.dp2px(mContext, 100)) / 8;
            scrollTo = colunmWidth * (tagCount - 4);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            colunmWidth = (mScreenWidth - (int) DensityUtils.dp2px(mContext, 100)) / 4;
            scrollTo = colunmWidth * (tagCount - 2);
        }
    }

    public void initScrollView() {
        // Every view shares both lists and scrollTo, so scrolling one moves the rest. The flag is
        // true for call-side views and false for put-side ones.
        fixedLeftTitleView.setSyncScrollViews(mListTithLoyout, mTextTithLoyout, scrollTo, true);
        fixedLeftView.setSyncScrollViews(mListTithLoyout, mTextTithLoyout, scrollTo, true);
        fixedRightTitleView.setSyncScrollViews(mListTithLoyout, mTextTithLoyout, scrollTo, false);
        fixedRightView.setSyncScrollViews(mListTithLoyout, mTextTithLoyout, scrollTo, false);
    }

    /**
     * 动画图片偏移量
     */
    private void initCursor() {
        //设置tab的宽度和偏移量
        width = mScreenWidth / qqTypeNames.length;
        // Centres a 60dp cursor in a tab. For example, a 360 px tab with 60dp at 180 px gives an
        // offset of (360-180)/2 = 90.
        offset = (int) ((width - DensityUtils.dp2px(mContext, 60)) / 2);
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        cursor.setImageMatrix(matrix);
    }


    /**
     * Makes both sides visible and scrolls the call side to scrollTo and the put side to 0. The
     * scrolls are posted 5 ms later, after the views have been made visible.
     */
    private void showBoth() {
        fallTab.setVisibility(View.VISIBLE);
        riseTab.setVisibility(View.VISIBLE);
        for (int i = 0; i < mTextTithLoyout.size(); i++) {
            mTextTithLoyout.get(i).setVisibility(View.VISIBLE);
            mListTithLoyout.get(i).setVisibility(View.VISIBLE);
            int finalI = i;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListTithLoyout.get(finalI).smoothScrollTo(scrollTo, 0);
                    mTextTithLoyout.get(finalI).smoothScrollTo(0, 0);
                }
            }, 5);
        }
    }

    /**
     * Hides the call-side views and scrolls the put side back to its first column.
     */
    private void showRightView() {
        riseTab.setVisibility(View.VISIBLE);
        fallTab.setVisibility(View.GONE);
        for (int i = 0; i < mTextTithLoyout.size(); i++) {
            mTextTithLoyout.get(i).setVisibility(View.VISIBLE);
            mListTithLoyout.get(i).setVisibility(View.GONE);
            mTextTithLoyout.get(i).smoothScrollTo(0, 0);
        }
    }

    /**
     * Hides the put-side views and scrolls the call side to scrollTo, so the columns nearest the
     * middle show.
     */
    private void showLeftView() {
        riseTab.setVisibility(View.GONE);
        fallTab.setVisibility(View.VISIBLE);
        for (int i = 0; i < mTextTithLoyout.size(); i++) {
            mTextTithLoyout.get(i).setVisibility(View.GONE);
            mListTithLoyout.get(i).setVisibility(View.VISIBLE);
            mListTithLoyout.get(i).smoothScrollTo(scrollTo, 0);
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.tv_month) {//到期时间
            // The picker is not opened without at least one expiry date.
            if (mTmenuItem == null || mTmenuItem.dateList == null || mTmenuItem.dateList.size() == 0)
                return;
            // Any picker already open is closed first, so only one is shown at a time.
            DatePickerDialog.dismissCurrent();
            DatePickerDialog dialog = DatePickerDialog.create(getContext(), mTmenuItem, "请选择月份");
            // The current entry shows the selected date and the days between it and today.
            dialog.setCurrentText(DateUtils.formatDate(mTmenuItem.dateList.get(index)) + "(" + DateUtils.daysBetween(String.valueOf(mTmenuItem.dateList.get(index)),
                    DateUtils.getToday()) + "天)");
            // Choosing an expiry clears the middle selection and stores the new index. It also
            // sets isnextscroll and first, so the next chain reply scrolls to its row and repeats
            // the delayed reveal behind the progress bar.
            dialog.setOnSelectListener(index1 -> {
                if (midAdapter != null) {
                    midAdapter.clearSelection();
                }
                this.index = index1;
                mTxtMonth.setText(DateUtils.formatMonth(mTmenuItem.dateList.get(index).intValue()));
                isnextscroll = true;
                first = true;
                progressBar.setVisibility(View.VISIBLE);
                requestTxbjListData(true);
                LoadingHelper.setShowLoading(true);
            });
            dialog.setOnDismissListener(() -> setBackgroundAlpha(false));
            setBackgroundAlpha(true);
            dialog.show(tabRadioGroup);
        } else if (i == R.id.rl_entry) {
            // The header opens the underlying's chart without the extra contract-type field, and
            // only once a quote has arrived.
            if (mStockInfo != null) {
                openStock(false, 2, mStockInfo);
            }
        }
    }

    /**
     * Long press on the header opens the underlying's order page (tag 4).
     */
    private View.OnLongClickListener longClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (mStockInfo != null) {
                openStock(false, 4, mStockInfo);
            }
            return true;
        }
    };

    private StockRowAdapter.OnRowSelectListener onRowSelectListener = new StockRowAdapter.OnRowSelectListener() {
        @Override
        public void onRowSelected(int pos) {
            Logger.logInfo(TAG, "策略index=" + pos);
            StockInfo stock = null;
            // menuID 0, 3 and 4 take the odd entry of the row's pair and 1, 2 and 5 the even one;
            // for example, row 3 gives index 7 or 6. Other menuIDs leave stock null, and the
            // listener is not called.
            switch (menuID) {
                case 0:
                case 3:
                case 4:
                    stock = mListStock.get(pos * 2 + 1);
                    break;
                case 1:
                case 2:
                case 5:
                    stock = mListStock.get(pos * 2);
                    break;
                default:
                    break;
            }
            if (mStockSelectListener != null)
                if (stock != null) {
                    mStockSelectListener.onStockSelected(stock);
                }
        }
    };

    private StockRowAdapter.OnRowPairSelectListener onRowPairSelectListener = new StockRowAdapter.OnRowPairSelectListener() {
        @Override
        public void onRowPairSelected(int indexLeft, int indexRight) {
            try {
                StockInfo call = null;
                StockInfo put = null;
                // Cases 6, 7, 12 and 13 take the even entry on the left row and the odd one on the
                // right; 8 and 11 take even on both; 9 and 10 odd on both. Any other menuID passes
                // nulls. Out-of-range indexes are caught and logged.
                switch (menuID) {
                    case 6:
                    case 7:
                    case 12:
                    case 13:
                        call = mListStock.get(indexLeft * 2);
                        put = mListStock.get(indexRight * 2 + 1);
                        break;
                    case 8:
                    case 11:
                        call = mListStock.get(indexLeft * 2);
                        put = mListStock.get(indexRight * 2);
                        break;
                    case 9:
                    case 10:
                        call = mListStock.get(indexLeft * 2 + 1);
                        put = mListStock.get(indexRight * 2 + 1);
                        break;
                    default:
                        break;
                }
                if (mPairSelectListener != null)
                    mPairSelectListener.onPairSelected(call, put);
            } catch (Exception e) {
                Logger.logError(TAG, e.toString());
            }
        }
    };


    private void requestMenuData() {
        Logger.logInfo(TAG, "开始请求T型菜单数据");
        // Called from the Timer thread; isForTxbj is set before the request is sent. The market
        // comes from the ini value market/bd, defaulting to 0.
        mQlMobileApp.isForTxbj = true;
        if (mHandler != null && mQlMobileApp != null && mQlMobileApp.mHqNet != null) {
            mQlMobileApp.mHqNet.setHandler(mHandler);
            HqRequests.requestTMenu(mQlMobileApp.mHqNet, mQlMobileApp.getMIniFile().readInt("market", "bd", 0), 0);
        }
    }

    private void requestTxbjListData(boolean isNow) {
        // Clears the app-wide stock cache before each chain request.
        mQlMobileApp.mStockInfos.clear();
        TypeTmenu tmenu = new TypeTmenu();
        tmenu.market = mTmenuItem.market;
        tmenu.code = mTmenuItem.code;
        // Asks for the whole chain of the selected expiry, from position 0 with num -1, using the
        // visible tag columns. isNow is true from refresh and the picker and false from onPause,
        // whose log reads as cancelling the list push.
        tmenu.date = mTmenuItem.dateList.get(index);
        tmenu.startPos = 0;
        tmenu.num = -1;
        if (mHandler != null && mQlMobileApp != null && mQlMobileApp.mHqNet != null) {
            mQlMobileApp.mHqNet.setHandler(mHandler);
            HqRequests.requestTQuote(mQlMobileApp.mHqNet, tmenu, showTags, isNow);
        }
    }


    private void showMidData(StockInfo midStockInfo) {
        try {
            // The price is coloured against yesterday's close; change uses priceTimes decimals and
            // change percent uses two decimals plus "%".
            StockItemData itemData = StringSplitUtils.formatPrice(mContext, midStockInfo.now, midStockInfo.yesterday,
                    midStockInfo.priceTimes, midStockInfo.priceTimes);
            mTvNowPrice.setText(itemData.stockItem);
            mTvNowPrice.setTextColor(itemData.colorId);
            itemData = StringSplitUtils.formatValue(mContext, midStockInfo.zd, midStockInfo.priceTimes,
                    midStockInfo.priceTimes, true);
            mTvZD.setText(itemData.stockItem);
            mTvZD.setTextColor(itemData.colorId);
            itemData = StringSplitUtils.formatValue(mContext, midStockInfo.zf, 2, 2, true);
            mTvFD.setText(itemData.stockItem + "%");
            mTvFD.setTextColor(itemData.colorId);
        } catch (Exception e) {
            Logger.logError(TAG, "loadMidData--->" + e.toString());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // isPause makes handleMessage drop chain replies until onResume. The menu timer is
        // cancelled, and the chain request is sent with isNow false.
        isPause = true;
        if (timer != null)
            timer.cancel();
        Logger.logInfo(TAG, "onPause:取消[145,27]推送");
        if (mTmenuItem != null)
            requestTxbjListData(false);
    }

    /**
     * Set in onPause and cleared in onResume; read by the arg1 27 branches.
     */
    private boolean isPause = false;

    @Override
    public void onResume() {
        super.onResume();
        isPause = false;
        // A hidden fragment skips the refresh, so no requests or timer start until it is resumed
        // while visible.
        if (!isHidden()) {
            refreshData();
        }
    }


    /**
     * Put-side and call-side header labels toggled by the show methods.
     */
    private TextView riseTab;
    private TextView fallTab;

    private void openStock(boolean addQzjyRecord, int subPageTag, StockInfo itemInfo) {
        // A null contract or an empty code shows a toast and opens nothing.
        if (itemInfo == null || StringUtils.isEmpty((CharSequence) itemInfo.zqdm)) {
            showToast("无合约信息");
            return;
        }
        // Both branches save the contract to the "hyinfo" preference as JSON before opening a
        // page; only the addQzjyRecord branch also stores the type, "C" for stockType 0 and "P"
        // otherwise.
        if (addQzjyRecord) {
            ZxStockInfo zxStockInfo = new ZxStockInfo();
            zxStockInfo.name = itemInfo.zqmc_qq;
            zxStockInfo.market = itemInfo.market;
            zxStockInfo.zqdm = itemInfo.zqdm;
            zxStockInfo.hytype = itemInfo.stockType == 0 ? "C" : "P";
            zxStockInfo.priceTimes = itemInfo.priceTimes;
            zxStockInfo.zqlb = itemInfo.zqlb;
            PreferenceHelper.getInstance(mContext).putString("hyinfo", new Gson().toJson(zxStockInfo));
            Intent intent;
            // In standalone-page mode, tag 4 opens the order page, or the login page with
            // from_which_page 13 when trade login is off, and any other tag opens the trend chart.
            // Otherwise SubMainActivity opens with the tag as "sub_index".
            if (QlMobileApp.getInstance().mConfigInfo.useStandalonePage()) {
                switch (subPageTag) {
                    case 4:
                        if (!QlMobileApp.getInstance().isTradeLogin) {
                            intent = new Intent(mContext, LoginForQQActivity.class);
                            intent.putExtra("from_which_page", 13);
                            mContext.startActivity(intent);
                            return;
                        }
                        intent = new Intent(mContext, OrderActivity.class);
                        break;
                    default:
                        intent = new Intent(mContext, QLTrendKlineActivity.class);
                        break;
                }
            } else {
                intent = new Intent(mContext, SubMainActivity.class);
                intent.putExtra("sub_index", subPageTag);
            }
            startActivity(intent);
        } else {
            ZxStockInfo zxStockInfo = new ZxStockInfo();
            zxStockInfo.name = itemInfo.zqmc_qq;
            zxStockInfo.market = itemInfo.market;
            zxStockInfo.zqdm = itemInfo.zqdm;
            zxStockInfo.priceTimes = itemInfo.priceTimes;
            zxStockInfo.zqlb = itemInfo.zqlb;
            PreferenceHelper.getInstance(mContext).putString("hyinfo", new Gson().toJson(zxStockInfo));
            Intent intent;
            if (QlMobileApp.getInstance().mConfigInfo.useStandalonePage()) {
                switch (subPageTag) {
                    case 4:
                        if (!QlMobileApp.getInstance().isTradeLogin) {
                            intent = new Intent(mContext, LoginForQQActivity.class);
                            intent.putExtra("from_which_page", 13);
                            mContext.startActivity(intent);
                            return;
                        }
                        intent = new Intent(mContext, OrderActivity.class);
                        break;
                    default:
                        intent = new Intent(mContext, QLTrendKlineActivity.class);
                        break;
                }
            } else {
                intent = new Intent(getActivity(), SubMainActivity.class);
                intent.putExtra("sub_index", subPageTag);
            }
            startActivity(intent);
        }
    }

    public void setStockSelectListener(StockSelectListener stockSelectListener) {
        mStockSelectListener = stockSelectListener;
    }

    public void setPairSelectListener(PairSelectListener pairSelectListener) {
        mPairSelectListener = pairSelectListener;
    }

    @Override
    public void onAppEvent(AppEvent event) {
        super.onAppEvent(event);
        // A type 4 event with no data calls onResume directly, which refreshes the data again
        // while the fragment is not hidden.
        switch (event.getType()) {
            case 4:
                if (event.getData() == null) {
                    onResume();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only a touch drag records the list, so fling and idle states keep the last dragged list
        // as the scroll leader.
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            main_list = (CustomListView) view;
        }

    }
}
