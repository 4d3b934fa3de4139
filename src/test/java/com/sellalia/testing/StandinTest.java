package com.sellalia.testing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lczq.qqb.fz.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.app.QlmobileConfig;
import com.sellalia.common.basenew.SplashActivity;
import com.sellalia.hq.activity.QLTrendKlineActivity;
import com.sellalia.main._new.activity.QLMainActivity;

import net.dramenia.ConnectionManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.server.StandinServers;

/**
 * For tests against the stand-in servers (stubs/): the servers for the class, at a fixed clock
 * unless the class starts its own (a static startServers of its own hides this one); after each
 * test the screens opened through open(...) destroyed, sticky events dropped, every connection
 * and login closed and qlmobile.cfg's settings read again.
 */
public abstract class StandinTest {
    /** A Tuesday, 10:30: the market has traded for an hour. */
    protected static final String TUESDAY_1030 = "20261215-103000";
    protected static StandinServers servers;
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    @BeforeClass
    public static void startServers() throws Exception {
        servers = start("standin.time", TUESDAY_1030);
    }

    @AfterClass
    public static void stopServers() {
        servers.stop();
    }

    /** The stand-ins started with these system properties (name, value, name, value …) set. */
    protected static StandinServers start(String... properties) throws Exception {
        for (int i = 0; i < properties.length; i += 2) System.setProperty(properties[i], properties[i + 1]);
        try {
            return StandinServers.start();
        } finally {
            for (int i = 0; i < properties.length; i += 2) System.clearProperty(properties[i]);
        }
    }

    @After
    public void closeConnections() {
        for (int i = OPENED.size() - 1; i >= 0; i--) {
            OPENED.get(i).pause().stop().destroy();
        }
        OPENED.clear();
        idle();
        EventBus.getDefault().removeAllStickyEvents();
        QlMobileApp app = QlMobileApp.getInstance();
        if (app.mTradeqqNet != null) app.mTradeqqNet.disconnect();
        if (app.mTradegpNet != null) app.mTradegpNet.disconnect();
        if (app.mTradeqhNet != null) app.mTradeqhNet.disconnect();
        app.mTradeqqNet = null;
        app.mTradegpNet = null;
        app.mTradeqhNet = null;
        app.isTradeLogin = app.isGpLogin = app.isFuturesLogin = app.isUpdate = false;
        app.initQlmobileCfg();
        for (int type = 1; type <= 7; type++) {
            ConnectionManager.getInstance().closeNet(type);
        }
        ConnectionManager.instance = null;
    }

    /** The screen set up, destroyed after the test. */
    public static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        OPENED.add(controller);
        return controller;
    }

    /** The controller of a screen opened through open(...). */
    public static ActivityController<?> controllerOf(Activity screen) {
        for (ActivityController<?> c : OPENED) {
            if (c.get() == screen) return c;
        }
        throw new AssertionError("not opened here: " + screen);
    }

    /** A screen opened through open(...) destroyed now, before the test ends. */
    public static void destroy(Activity screen) {
        ActivityController<?> c = controllerOf(screen);
        c.pause().stop().destroy();
        OPENED.remove(c);
    }

    /** The app's start: privacy accepted before, launcher, splash (certify and quote login), the main screen. */
    public static QLMainActivity startToMain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        QlMobileApp.getInstance().spUtils.putBoolean("yinSiXieYiAndMianZe", true);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = open(SplashActivity.class, launch).get();
        Intent next = waitFor(() -> shadowOf(splash).getNextStartedActivity());
        assertEquals(QLMainActivity.class.getName(), next.getComponent().getClassName());
        return open(QLMainActivity.class, next).get();
    }

    /** Taps the home tab's grid entry with this label (qlmobile.cfg's menu), on whichever page of the menu pager it is. */
    public static void tapGridEntry(QLMainActivity main, String label) {
        ViewPager pager = main.findViewById(R.id.view_menu).findViewById(R.id.viewPager);
        for (int page = 0; page < pager.getChildCount(); page++) {
            GridView grid = pager.getChildAt(page).findViewById(R.id.gv_menu);
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                View cell = grid.getAdapter().getView(i, null, grid);
                if (label.equals(((TextView) cell.findViewById(R.id.tv_label)).getText().toString())) {
                    grid.performItemClick(cell, i, i);
                    return;
                }
            }
        }
        throw new AssertionError("no grid entry " + label);
    }

    /** Shows the 行情 tab and taps its grid cell of the named underlying once it shows a price; returns that price. */
    public static String tapQuoteGrid(QLMainActivity main, String name) throws Exception {
        ((View) main.findViewById(R.id.rb_tab_quote)).performClick();
        int cell = waitFor(() -> {
            GridView grid = main.findViewById(R.id.grid_zs);
            ListAdapter a = grid == null ? null : grid.getAdapter();
            for (int i = 0; a != null && i < a.getCount(); i++) {
                View v = a.getView(i, null, grid);
                if (name.equals(((TextView) v.findViewById(R.id.tv_name)).getText().toString())
                        && ((TextView) v.findViewById(R.id.tv_now)).getText().length() > 0) {
                    return i;
                }
            }
            return null;
        });
        GridView grid = main.findViewById(R.id.grid_zs);
        View v = grid.getAdapter().getView(cell, null, grid);
        grid.performItemClick(v, cell, cell);
        return ((TextView) v.findViewById(R.id.tv_now)).getText().toString();
    }

    /** With standalone pages ([app] standalonePage=1), the 行情 tab's grid cell of the named underlying opens its detail page. */
    public static QLTrendKlineActivity openStandalonePage(QLMainActivity main, String name) throws Exception {
        QlMobileApp app = QlMobileApp.getInstance();
        app.mConfigInfo = new QlmobileConfig(app) {
            @Override
            public boolean useStandalonePage() {
                return true;
            }
        };
        tapQuoteGrid(main, name);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(QLTrendKlineActivity.class.getName(), next.getComponent().getClassName());
        return open(QLTrendKlineActivity.class, next).get();
    }

    /** name, then the value cells (ll_group), of each row */
    public static List<String[]> rows(ListView list) {
        List<String[]> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            LinearLayout group = row.findViewById(R.id.ll_group);
            String[] cells = new String[group.getChildCount() + 1];
            cells[0] = ((TextView) row.findViewById(R.id.tv_name)).getText().toString();
            for (int c = 0; c < group.getChildCount(); c++) {
                cells[c + 1] = ((TextView) group.getChildAt(c)).getText().toString();
            }
            rows.add(cells);
        }
        return rows;
    }

    /** the texts of the views with these ids, of each row */
    public static List<String[]> rowTexts(ListView list, int... ids) {
        List<String[]> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            String[] cells = new String[ids.length];
            for (int c = 0; c < ids.length; c++) {
                cells[c] = ((TextView) row.findViewById(ids[c])).getText().toString();
            }
            rows.add(cells);
        }
        return rows;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the value is there (at most about 30 s: replies come from the stand-ins). */
    public static <T> T waitFor(Callable<T> value) throws Exception {
        for (int i = 0; i < 600; i++) {
            idle();
            T v = value.call();
            if (v != null) {
                return v;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
