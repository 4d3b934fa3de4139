/*
 * Shows one query page: a QueryResultFragment in fl_content, with an optional start/end date bar
 * above it. The query type and the date-bar flag come from the arguments in onCreate. initView
 * creates the parameter bundle, and initData fills it and puts in a new result fragment. With the
 * date bar, each date is kept twice: as "yyyy年MM月dd日" text for display and as "yyyyMMdd" in
 * startDate/endDate for queries; the picker updates both. The query button checks the range and
 * then calls resultFragment.queryByDate.
 */
package app.options.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.lczq.qqb.fz.R;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.view.DatePickerPopupWindow;
import com.sellalia.options.activity.OptionsQueryManageActivity;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.Logger;

import java.util.Calendar;

/**
 * 期权 查询管理
 */
public class QueryDateFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = OptionsQueryManageActivity.class.getSimpleName();

    private LinearLayout rootLayout;
    private LinearLayout dateLayout;
    public TextView backView;
    private RelativeLayout titleLayout;
    public TextView startDateView;
    public TextView endDateView;
    public TextView queryView;
    /**
     * Kept in yyyyMMdd form, which is the form passed to queries; the text views hold the display
     * form.
     */
    public String startDate;
    public String endDate;
    private String queryType;
    private QueryResultFragment resultFragment;
    /**
     * Made in initView and handed to QueryResultFragment.newInstance. Later initData calls reuse
     * it, so put overwrites earlier values.
     */
    private Bundle queryParams;
    private boolean haveDataSelect = false;

    public static QueryDateFragment newInstance(String queryType, boolean haveDataSelect) {
        QueryDateFragment fragment = new QueryDateFragment();
        Bundle args = new Bundle();
        args.putBoolean("have_data_select", haveDataSelect);
        args.putString("queryType", queryType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing flag means no date bar.
        haveDataSelect = getArguments().getBoolean("have_data_select", false);
        queryType = getArguments().getString("queryType");
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_activity_options_query_manage;
    }

    @Override
    public void initView() {
        rootLayout = mRootView.findViewById(R.id.ll_root);
        dateLayout = mRootView.findViewById(R.id.ll_date);
        titleLayout = mRootView.findViewById(R.id.rl_title);
        // The title bar from the shared layout is hidden here.
        titleLayout.setVisibility(View.GONE);
        TextView titleView = mRootView.findViewById(R.id.tv_title);
        backView = mRootView.findViewById(R.id.tv_back);
        startDateView = mRootView.findViewById(R.id.tv_start);
        endDateView = mRootView.findViewById(R.id.tv_end);
        queryView = mRootView.findViewById(R.id.tv_query);
        queryParams = new Bundle();
        setClickListeners();
    }

    @Override
    public void initData() {
        queryParams.putString("query_type", queryType);
        if (haveDataSelect) {
            // The start date is DateUtils.getPastDate(1, "yyyyMMdd") and the end date is today;
            // both are converted only for display.
            startDateView.setText(DateUtils.convertFormat(DateUtils.getPastDate(1, "yyyyMMdd"), "yyyyMMdd", "yyyy年MM月dd日"));
            endDateView.setText(DateUtils.convertFormat(DateUtils.getToday(), "yyyyMMdd", "yyyy年MM月dd日"));
            startDate = DateUtils.getPastDate(1, "yyyyMMdd");
            endDate = DateUtils.getToday();
            queryParams.putString("startdate", startDate);
            queryParams.putString("enddate", endDate);
            dateLayout.setVisibility(View.VISIBLE);
            resultFragment = QueryResultFragment.newInstance(queryParams);
            // Uses the activity's fragment manager, so fl_content is looked up in the activity;
            // each call replaces the fragment there with a new instance.
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fl_content, resultFragment);
            transaction.commit();
        } else {
            resultFragment = QueryResultFragment.newInstance(queryParams);
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fl_content, resultFragment);
            transaction.commit();
        }
    }

    public void setClickListeners() {
        backView.setOnClickListener(this);
        startDateView.setOnClickListener(this);
        endDateView.setOnClickListener(this);
        queryView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // The back view is bound, but its branch does nothing.
        if (i == R.id.tv_back) {
        } else if (i == R.id.tv_start) {
            showDatePicker(startDateView.getText().toString().trim(), startDateView);

        } else if (i == R.id.tv_end) {
            showDatePicker(endDateView.getText().toString().trim(), endDateView);

        } else if (i == R.id.tv_query) {
            // A span over 60 days is rejected before the order of the two dates is checked.
            if (DateUtils.daysBetween(endDate, startDate) > 60) {
                showMessage("查询间隔时间不能超过60天");
            } else {
                long start = DateUtils.parseCalendar(startDate, "yyyyMMdd").getTimeInMillis();
                long end = DateUtils.parseCalendar(endDate, "yyyyMMdd").getTimeInMillis();

                // Compares the two dates as millis. Equal dates give 0 and pass; an end date one
                // day before the start gives -86,400,000 and is rejected.
                if (end - start < -1000) {
                    Toast.makeText(mContext, "结束日期小于开始日期", Toast.LENGTH_LONG).show();
                    return;
                }
                // The query uses the yyyyMMdd fields, not the text shown in the views.
                resultFragment.queryByDate(startDate, endDate);
            }
        }
    }

    /**
     * 日期选择器
     */
    private void showDatePicker(String oldDate, final TextView view) {
        // Seeds the picker from the view's display text. Calendar.MONTH is zero-based, so 1 is
        // added for the picker, whose callback month is padded as given: month 3 becomes "03". The
        // view id picks the field: tv_start sets startDate and any other view sets endDate.
        String date = oldDate;
        Calendar cale = DateUtils.parseCalendar(date, "yyyy年MM月dd日");
        // The window is dimmed while the picker is open, and the dismiss listener sets alpha back
        // to 1.
        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        params.alpha = 0.7f;
        getActivity().getWindow().setAttributes(params);
        DatePickerPopupWindow pickerPop = new DatePickerPopupWindow(mContext, cale.get(Calendar.YEAR), cale.get(Calendar.MONTH) + 1, cale.get(Calendar.DAY_OF_MONTH), new DatePickerPopupWindow.OnDateSelectedListener() {
            @Override
            public void onDateSelected(int year, int month, int day) {
                view.setText(year + "年" + DateUtils.padTwoDigits(month) + "月" + DateUtils.padTwoDigits(day) + "日");
                if (view.getId() == R.id.tv_start) {
                    startDate = year + DateUtils.padTwoDigits(month) + DateUtils.padTwoDigits(day);
                    Logger.logError(TAG, startDate);
                } else {
                    endDate = year + DateUtils.padTwoDigits(month) + DateUtils.padTwoDigits(day);
                    Logger.logError(TAG, endDate);
                }
            }
        });
        pickerPop.show(rootLayout);
        pickerPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.alpha = 1f;
                getActivity().getWindow().setAttributes(params);
            }
        });
    }

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This runs each time the page becomes visible after initView has run. The dates reset to
        // their defaults and a new QueryResultFragment is built for fl_content.
        if (isVisibleToUser && queryParams != null) {
            initData();
        }
    }
}
