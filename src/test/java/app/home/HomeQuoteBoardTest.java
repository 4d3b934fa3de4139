package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import net.dramenia.ConnectionManager;

import com.lczq.qqb.fz.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.basenew.SplashActivity;
import com.sellalia.hq.activity.BDZSActivity;
import com.sellalia.hq.activity.QQBDActivity;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.testing.BehindCheckApplication;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.server.StandinServers;

/**
 * Jobs J4 and J10 from the main screen's 首页 tab: the feature grid (qlmobile.cfg [sytype_new],
 * tapped by label) opens the option quote board, which lists the stand-in's underlyings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindCheckApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HomeQuoteBoardTest {
    private static StandinServers servers;

    @BeforeClass
    public static void startServers() throws Exception {
        System.setProperty("standin.time", "20261215-103000");
        try {
            servers = StandinServers.start();
        } finally {
            System.clearProperty("standin.time");
        }
    }

    @AfterClass
    public static void stopServers() {
        servers.stop();
    }

    @After
    public void closeConnections() {
        for (int type = 1; type <= 7; type++) {
            ConnectionManager.getInstance().closeNet(type);
        }
        ConnectionManager.instance = null;
    }

    @Test
    public void gridOpensTheQuoteBoardListingTheUnderlyings() throws Exception {
        QLMainActivity main = startToMain();
        GridView grid = main.findViewById(R.id.gv_menu);
        assertEquals("the first page holds 10 entries", 10, grid.getAdapter().getCount());
        assertEquals("行情报价", label(grid, 0));
        tap(grid, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(QQBDActivity.class.getName(), next.getComponent().getClassName());
        QQBDActivity board = Robolectric.buildActivity(QQBDActivity.class, next).setup().get();
        assertEquals("行情报价", ((TextView) board.findViewById(R.id.tv_title)).getText().toString());

        ListView list = board.findViewById(R.id.lv_qqbd);
        List<String> names = waitFor(() -> {
            List<String> n = new ArrayList<>();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                n.add(((TextView) row.findViewById(R.id.tv_code)).getText().toString());
            }
            return n.size() == 2 ? n : null;
        });
        assertEquals("Shanghai ETFs sorted by code", Arrays.asList("510050", "510300"), names);
        GridView watched = board.findViewById(R.id.grid_zs);
        assertEquals(2, watched.getAdapter().getCount());
        assertEquals(View.GONE, board.findViewById(R.id.progressBar).getVisibility());

        // a label of the grid starts its screen; 波动指数 is on the first page too
        tap(grid, 1);
        assertEquals(BDZSActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static String label(GridView grid, int position) {
        View cell = grid.getAdapter().getView(position, null, grid);
        return ((TextView) cell.findViewById(R.id.tv_label)).getText().toString();
    }

    private static void tap(GridView grid, int position) {
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    private static QLMainActivity startToMain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        QlMobileApp.getInstance().spUtils.putBoolean("yinSiXieYiAndMianZe", true);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent next = waitFor(() -> shadowOf(splash).getNextStartedActivity());
        return Robolectric.buildActivity(QLMainActivity.class, next).setup().get();
    }

    private static <T> T waitFor(Callable<T> value) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.call();
            if (v != null) {
                return v;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
