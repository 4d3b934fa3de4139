/*
 * Walks a watch list through search, editing and a simulated restart, checking both the screens
 * and the uploaded copy read through the inherited servers object. Search rows are rebuilt from
 * the adapter on every poll, and the market picker is driven through its wheel and OK button.
 * Order matters: the passport is read after the adds so the upload can be looked up, and the
 * editor must get a layout pass before drag and delete, since both find rows as child views. The
 * restart empties the in-memory list before init, so the names shown afterwards can only come from
 * what init reloads.
 */
package com.sellalia.hq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lczq.qqb.fz.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.view.MarketPickerPopupWindow;
import com.sellalia.common.view.wheel.views.WheelView;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.testing.BehindCheckApplication;
import com.sellalia.testing.StandinTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Job J12 from the main screen's 自选 tab, against the stand-ins: search codes (quote function 11)
 * and add them, reorder and remove them in the editor; the list survives a restart and each start
 * uploads it (quote function 53).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindCheckApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WatchListTest extends StandinTest {

    @Test
    public void addedReorderedAndRemovedItemsSurviveARestartAndAreUploaded() throws Exception {
        QLMainActivity main = startToMain();
        ((View) main.findViewById(R.id.rb_tab_zx)).performClick();
        // Runs the queued tab switch so the empty-list view is visible before it is checked.
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_empty).getVisibility());

        // 全部 finds a code in either market, 深圳 narrows the search, and 510050 is not in 深圳
        main.findViewById(R.id.iv_search).performClick();
        SearchActivity search = startNext(main, SearchActivity.class);
        type(search, "000001");
        // Expected rows are "code name" strings in adapter order, so the 上证指数 row must come before
        // the 平安银行 row.
        awaitRows(search, "000001 上证指数", "000001 平安银行");
        pickMarket(search, 0);
        awaitRows(search, "000001 上证指数", "000001 平安银行");
        // Adds row 1, 平安银行; that is why, once 深圳 leaves it as row 0, its button reads 已添加.
        addRow(search, 1);
        pickMarket(search, 2);
        awaitRows(search, "000001 平安银行");
        assertEquals("已添加", rowView(search, 0).<TextView>findViewById(R.id.tv_add).getText().toString());
        type(search, "510050");
        TextView empty = search.findViewById(R.id.tv_empty);
        // No row matches 510050 under 深圳, so the empty view must be visible and its message must
        // carry the searched code.
        waitFor(() -> empty.getVisibility() == View.VISIBLE && "无此代码:510050".equals(empty.getText().toString()) ? empty : null);
        pickMarket(search, 1);
        awaitRows(search, "510050 华夏上证50ETF");
        addRow(search, 0);
        type(search, "600000");
        awaitRows(search, "600000 浦发银行");
        addRow(search, 0);

        // The upload is looked up by the passport stored under sjtxz; each expected entry is the
        // code preceded by two digits that differ between the 深圳 and 上海 adds, in add order.
        String passport = QlMobileApp.getInstance().spUtils.getString("sjtxz");
        assertEquals(Arrays.asList("02000001", "01510050", "01600000"), waitFor(() -> {
            List<String> list = servers.watchList(passport);
            return list != null && list.size() == 3 ? list : null;
        }));

        // Back must finish the search screen; clearing the started activities drops older intents
        // so the later getNextStartedActivity calls see only the editor and detail intents.
        search.findViewById(R.id.tv_back).performClick();
        assertTrue(search.isFinishing());
        shadowOf(main).clearNextStartedActivities();
        ((View) main.findViewById(R.id.rb_tab_home)).performClick();
        ((View) main.findViewById(R.id.rb_tab_zx)).performClick();
        // Switching tabs away and back refreshes the list; the wait also needs row 2's price cell
        // to leave the -- placeholder, so quotes have arrived.
        assertEquals(Arrays.asList("平安银行", "华夏上证50ETF", "浦发银行"), waitFor(() -> {
            List<String> names = zxNames(main);
            return names.size() == 3 && !"--".equals(zxCell(main, 2, R.id.tv_now)) ? names : null;
        }));

        // editor: drag the first row below the third, then delete the row now in the middle
        main.findViewById(R.id.tv_right).performClick();
        // The click on tv_right starts the editor, and it is built from that started intent.
        ActivityController<ManageZxActivity> editor = Robolectric.buildActivity(ManageZxActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        ListView dslv = editor.get().findViewById(R.id.dslv);
        // Without a measure and layout pass the list has no child views, so rowOf would return
        // null.
        layout(editor.get());
        drag(dslv, 0, 2);
        // Dragging row 0 below row 2 moves 000001 to the end, and the app-wide list already shows
        // the change while the editor is open.
        assertEquals(Arrays.asList("510050", "600000", "000001"), codes(QlMobileApp.getInstance().mZxStockInfos));
        // Lays out again so the children match the reordered adapter; deleting position 1, which
        // is 600000, then leaves 510050 and 000001.
        layout(editor.get());
        rowOf(dslv, 1).findViewById(R.id.iv_delete).performClick();
        assertEquals(Arrays.asList("510050", "000001"), codes(QlMobileApp.getInstance().mZxStockInfos));
        editor.pause().stop().destroy();
        // the edit reaches the stand-in as the editor closes
        assertEquals(Arrays.asList("01510050", "02000001"), waitFor(() -> {
            List<String> list = servers.watchList(passport);
            return list != null && list.size() == 2 ? list : null;
        }));
        // a row of the list opens its detail page
        ((View) main.findViewById(R.id.rb_tab_home)).performClick();
        ((View) main.findViewById(R.id.rb_tab_zx)).performClick();
        idle();
        ListView rows = main.findViewById(R.id.lv_zx);
        // The row view passed in is a fresh one from getView; the click must start the detail
        // activity and store the tapped entry under hyinfo as JSON with zqdm 510050.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(SubMainActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(QlMobileApp.getInstance().spUtils.getString("hyinfo").contains("\"zqdm\":\"510050\""));

        // a new process: the app object reloads zx_data, the start uploads it with the new passport
        QlMobileApp.getInstance().mZxStockInfos = new ArrayList<>();
        closeConnections();
        // mZxStockInfos was emptied just above, so the two names checked at the end can only come
        // from what this init reloads.
        QlMobileApp.getInstance().init(RuntimeEnvironment.getApplication(), 1);
        QLMainActivity again = startToMain();
        String newPassport = QlMobileApp.getInstance().spUtils.getString("sjtxz");
        // A new start must get a different passport, so the upload checked next is told apart from
        // the earlier one.
        assertTrue(!newPassport.equals(passport));
        // Unlike the waits above there is no size check here: the first non-null list is compared
        // as it is.
        assertEquals(Arrays.asList("01510050", "02000001"), waitFor(() -> servers.watchList(newPassport)));
        ((View) again.findViewById(R.id.rb_tab_zx)).performClick();
        idle();
        assertEquals(Arrays.asList("华夏上证50ETF", "平安银行"), zxNames(again));
    }

    /**
     * Takes the next intent started from the given activity, checks that it targets the expected
     * class, and brings that screen fully up with setup.
     */
    private static <T extends Activity> T startNext(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /**
     * Only sets the text; callers wait for the results with awaitRows or waitFor.
     */
    private static void type(SearchActivity search, String text) {
        ((EditText) search.findViewById(R.id.et_search)).setText(text);
    }

    /**
     * Polls until the rendered rows equal the expected list exactly, count and order included.
     */
    private static void awaitRows(SearchActivity search, String... expected) throws Exception {
        List<String> want = Arrays.asList(expected);
        waitFor(() -> rows(search).equals(want) ? want : null);
    }

    /**
     * Each row is built by getView with a null convertView, so this reads fresh views even when
     * the list has had no layout pass.
     */
    private static List<String> rows(SearchActivity search) {
        ListView list = search.findViewById(R.id.lv_search);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.tv_code)).getText() + " " + ((TextView) row.findViewById(R.id.tv_name)).getText());
        }
        return rows;
    }

    private static View rowView(SearchActivity search, int position) {
        ListView list = search.findViewById(R.id.lv_search);
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Asserts the row still offers ＋自选 before clicking, so trying to add an entry already added
     * fails the test.
     */
    private static void addRow(SearchActivity search, int position) {
        TextView add = rowView(search, position).findViewById(R.id.tv_add);
        assertEquals("＋自选", add.getText().toString());
        add.performClick();
    }

    /** The market picker: turn the wheel to the item (0 全部, 1 上海, 2 深圳) and confirm. */
    private static void pickMarket(SearchActivity search, int item) throws Exception {
        search.findViewById(R.id.tv_market).performClick();
        // The test relies on getInstance returning the window the click just opened; the isShowing
        // check fails otherwise.
        MarketPickerPopupWindow picker = MarketPickerPopupWindow.getInstance(search, "");
        assertTrue(picker.isShowing());
        View content = picker.getContentView();
        ((WheelView) content.findViewById(R.id.wheel)).setCurrentItem(item);
        content.findViewById(R.id.btnOk).performClick();
        assertTrue(!picker.isShowing());
        // The expected label maps 1 to 上海, 2 to 深圳 and any other item to 全部.
        assertEquals(item == 1 ? "上海" : item == 2 ? "深圳" : "全部",
                ((TextView) search.findViewById(R.id.tv_market)).getText().toString());
    }

    private static List<String> zxNames(QLMainActivity main) {
        ListView list = main.findViewById(R.id.lv_zx);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(zxCell(main, i, R.id.tv_name));
        }
        return names;
    }

    /**
     * Builds a new row view on each call, so zxNames builds one view per row and works without a
     * layout pass.
     */
    private static String zxCell(QLMainActivity main, int position, int id) {
        ListView list = main.findViewById(R.id.lv_zx);
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static List<String> codes(List<ZxStockInfo> list) {
        List<String> codes = new ArrayList<>();
        for (ZxStockInfo info : list) {
            codes.add(info.zqdm);
        }
        return codes;
    }

    /**
     * Exact 480 by 800 specs give the window a size, so the list creates child views for the rows
     * that fit.
     */
    private static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    private static View rowOf(ListView list, int position) {
        // getChildAt counts only attached children, so the adapter position is offset by the first
        // visible position; a row off screen yields null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Press on the row's drag handle, move to the target row, release. */
    private static void drag(ListView list, int from, int to) {
        // The press starts at the handle's horizontal centre (from getLeft, relative to its
        // parent) and the source row's vertical centre; for example, rows 100 tall with tops 0 and
        // 200 give y 50 and toY 250, with the middle move at 150.
        View handle = rowOf(list, from).findViewById(R.id.iv_handle);
        float x = handle.getLeft() + handle.getWidth() / 2f;
        float y = rowOf(list, from).getTop() + rowOf(list, from).getHeight() / 2f;
        float toY = rowOf(list, to).getTop() + rowOf(list, to).getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, (y + toY) / 2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, toY, 0));
        // The events are 50 ms apart and include a move halfway before the final one; idle then
        // runs any work the drop posted.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, toY, 0));
        idle();
    }
}
