/*
 * Runs the options trading login the way a host app would, from TestAtivity's buttons, under a
 * host Application whose assets carry qlmobile.cfg rewritten to qsdm=75. The test registers itself
 * on the default EventBus to record the type of each AppEvent. It enters a token through the
 * host's input dialog, opens the trade page and waits for a trade login with the token's account.
 * It then opens the order page and the embedded trade fragment, and finally clears the token and
 * checks that the login state is reset. Unregistering sits in a finally block, so a failed
 * assertion does not leave the test subscribed.
 */
package com.sellalia.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Looper;
import android.widget.EditText;

import com.sellalia.common.app.AppEvent;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.basenew.TestAtivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.options.activity.TradeOptionsActivity;
import com.sellalia.testing.StandinTest;

import app.options.ui.TradeFragment;
import com.lczq.qqb.fz.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Job J23: a host app drives the options trading login through QLOptionsSDK, as TestAtivity shows:
 * the host hands over its token, the SDK logs in to the stand-in trade server with it and opens the
 * trade page; clearing the token logs out. The host is a plain Application of a build whose
 * qlmobile.cfg names the SDK broker (qsdm 75), the only one whose trade pages take a token.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SdkTokenLoginTest.HostApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SdkTokenLoginTest extends StandinTest {
    /**
     * AppEvent types in arrival order; checked for type 4 only once the login has been seen.
     */
    private final List<Integer> events = new ArrayList<>();

    @Subscribe
    public void onAppEvent(AppEvent event) {
        events.add(event.getType());
    }

    @Test
    public void theHostsTokenLogsInAndOpensTheTradePage() throws Exception {
        EventBus.getDefault().register(this);
        try {
            TestAtivity host = Robolectric.buildActivity(TestAtivity.class).setup().get();
            QlMobileApp app = QlMobileApp.getInstance();
            // 75 is read back from the config that the host's assets supply, which shows the
            // rewritten qlmobile.cfg is the one in use.
            assertEquals(75, app.getQSIDFromMIniFile());

            host.findViewById(R.id.tv_labe7).performClick();
            // The token prompt is the latest dialog shown, and its custom view is the EditText the
            // token goes into.
            AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
            EditText token = (EditText) shadowOf(input).getView();
            token.setText("HOST-TOKEN-310000002");
            input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Idling runs whatever the positive button posted before the trade page is opened.
            shadowOf(Looper.getMainLooper()).idle();

            host.findViewById(R.id.tv_labe3).performClick();
            Intent next = shadowOf(host).getNextStartedActivity();
            assertNotNull(next);
            assertEquals(TradeOptionsActivity.class.getName(), next.getComponent().getClassName());
            // waitFor keeps polling while the supplier returns null, so this maps false to null
            // and returns once isTradeLogin turns true.
            waitFor(() -> app.isTradeLogin ? true : null);
            assertEquals("the token's account", "310000002", app.qqAccountInfo.mBasicInfo.ZJZH);
            assertEquals("A310000002", app.qqAccountInfo.gdzhList.get(0).gdzh);
            assertTrue("logged in (AppEvent 4)", events.contains(4));

            host.findViewById(R.id.tv_labe4).performClick();
            next = shadowOf(host).getNextStartedActivity();
            assertEquals(SubMainActivity.class.getName(), next.getComponent().getClassName());
            assertNull("the order page starts once", shadowOf(host).getNextStartedActivity());

            host.findViewById(R.id.tv_labe9).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("the SDK's trade page in the host", host.getSupportFragmentManager()
                    .findFragmentById(R.id.fl_content) instanceof TradeFragment);

            host.findViewById(R.id.tv_labe8).performClick();
            // These run right after the click with no idle, so clearing the token must reset the
            // login flag and the account synchronously.
            assertFalse(app.isTradeLogin);
            assertEquals("", app.qqAccountInfo.mBasicInfo.ZJZH);
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    /** The host app: a plain Application; its assets are this build's with qlmobile.cfg naming qsdm 75. */
    public static class HostApplication extends android.app.Application {
        /**
         * Created on the first getAssets call and reused for every later one.
         */
        private AssetManager assets;

        @Override
        public AssetManager getAssets() {
            // Built lazily inside the getter. Any failure is wrapped in IllegalStateException
            // because the override cannot throw checked exceptions.
            if (assets == null) {
                try {
                    assets = sdkBuildAssets();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
            return assets;
        }

        /**
         * Packs every regular file directly in src/main/assets into a temporary zip under assets/,
         * leaving subdirectories out. In qlmobile.cfg, the text qsdm=220 is replaced with qsdm=75;
         * a file without that text is copied unchanged. The zip is then opened through
         * AssetManager's constructor and addAssetPath, both reached by reflection.
         */
        private static AssetManager sdkBuildAssets() throws Exception {
            File apk = File.createTempFile("sdk-host", ".apk");
            // Removed only when the JVM exits, so the AssetManager can read it for the whole run.
            apk.deleteOnExit();
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
                for (File f : new File("src/main/assets").listFiles()) {
                    if (!f.isFile()) continue;
                    byte[] bytes = Files.readAllBytes(f.toPath());
                    if (f.getName().equals("qlmobile.cfg")) {
                        bytes = new String(bytes, StandardCharsets.UTF_8).replace("qsdm=220", "qsdm=75")
                                .getBytes(StandardCharsets.UTF_8);
                    }
                    zip.putNextEntry(new ZipEntry("assets/" + f.getName()));
                    zip.write(bytes);
                    zip.closeEntry();
                }
            }
            AssetManager am = AssetManager.class.getConstructor().newInstance();
            AssetManager.class.getMethod("addAssetPath", String.class).invoke(am, apk.getAbsolutePath());
            return am;
        }
    }
}
