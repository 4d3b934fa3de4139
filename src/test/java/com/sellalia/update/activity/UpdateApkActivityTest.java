/*
 * Tests the app-update page against the servers started for this class, whose certify reply offers
 * a newer version. The first test follows the whole path from the launcher. The splash screen's
 * certify login sets the update flag and starts the update page with the package's address. The
 * download fills the bar, and the install tap starts the package installer through the app's file
 * provider. The other two tests open the page directly through the private open(url): one has no
 * install right, and one asks for a package the server lacks.
 */
package com.sellalia.update.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.lczq.qqb.fz.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.basenew.SplashActivity;
import com.sellalia.testing.BehindCheckApplication;
import com.sellalia.testing.StandinTest;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import standin.server.WebServer;

/** Job J3: download the new version's package from the web stand-in and start its install. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindCheckApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class UpdateApkActivityTest extends StandinTest {

    /**
     * Hides StandinTest.startServers, so JUnit runs only this one: the servers start with just the
     * certify property set and no fixed clock, and start clears the property once they are up.
     */
    @BeforeClass
    public static void startServers() throws Exception {
        // the certify stand-in offers a newer version than the app's
        servers = start("standin.cert", "stubs/standin/server/cert_update.txt");
    }

    private Application app;

    @Before
    public void grantStorage() {
        app = RuntimeEnvironment.getApplication();
        // The download writes update.apk under the external storage directory, which the file
        // comparison below reads back.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** From the launcher, the certify login's newer version starts the page with the package's address; the bar fills, then 立即安装 opens the installer on that file. */
    @Test
    public void aNewerVersionAtStartDownloadsThePackageAndInstallsIt() throws Exception {
        // With install requests allowed, the install tap goes straight to the installer instead of
        // to the permission dialog of the second test.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        QlMobileApp.getInstance().spUtils.putBoolean("yinSiXieYiAndMianZe", true);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // The splash screen starts the next page only after the certify reply arrives. waitFor
        // idles the paused looper every 50 ms, up to 600 times, until a started intent is
        // recorded.
        Intent next = waitFor(() -> shadowOf(splash).getNextStartedActivity());
        assertEquals(UpdateApkActivity.class.getName(), next.getComponent().getClassName());
        // The inherited teardown resets isUpdate after each test, so here only this start can have
        // set it.
        assertTrue(QlMobileApp.getInstance().isUpdate);
        assertEquals(QlMobileApp.getInstance().mConfigInfo.getBaseUrl() + "/app/update.apk", next.getStringExtra("download_apk_url"));
        UpdateApkActivity page = Robolectric.buildActivity(UpdateApkActivity.class, next).setup().get();
        TextView install = page.findViewById(R.id.tv_update);

        // the download finishes
        waitFor(() -> install.getVisibility() == View.VISIBLE ? Boolean.TRUE : null);
        assertEquals("下载完成", ((TextView) page.findViewById(R.id.tv_msg)).getText().toString());
        assertEquals("100%", ((TextView) page.findViewById(R.id.tv_progress)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.tv_cancel).getVisibility());
        File apk = new File(Environment.getExternalStorageDirectory(), "update.apk");
        // The byte-for-byte comparison with what the web server serves shows the whole body was
        // written, not only that the bar reached 100%.
        assertArrayEquals(WebServer.apk(), Files.readAllBytes(apk.toPath()));

        install.performClick();
        Intent installer = shadowOf(page).getNextStartedActivity();
        assertNotNull(installer);
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The installer gets a content URI from the app's provider rather than a file path; the
        // read-grant flag checked next lets it open that URI.
        assertEquals("content://com.lczq.qqb.fz.provider/update_apk/update.apk", installer.getData().toString());
        assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /** Without the right to install, the dialog asks for it; refused, the page opens the system's unknown-sources setting. */
    @Test
    public void installWithoutTheRightAsksForItThenOpensTheSetting() throws Exception {
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        UpdateApkActivity page = open(QlMobileApp.getInstance().mConfigInfo.getBaseUrl() + "/app/update.apk");
        TextView install = page.findViewById(R.id.tv_update);
        waitFor(() -> install.getVisibility() == View.VISIBLE ? Boolean.TRUE : null);

        install.performClick();
        // In PAUSED looper mode, work posted by the click runs only when the main looper is idled,
        // so the dialog exists only after this call.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("安装应用需要打开未知来源权限，请去设置中开启权限？",
                ((TextView) dialog.findViewById(R.id.tv_confirm_message)).getText().toString());
        dialog.findViewById(R.id.tv_confirm_ok).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(10010, shadowOf(page).getLastRequestedPermission().requestCode);

        // Robolectric records the permission request but sends no answer, so the denial is
        // delivered by hand with the request code checked above. The denial makes the page start
        // the unknown-sources setting for a result.
        page.onRequestPermissionsResult(10010, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES},
                new int[]{PackageManager.PERMISSION_DENIED});
        Intent setting = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, setting.getAction());
        assertEquals("package:" + app.getPackageName(), setting.getData().toString());
    }

    /** A package the server doesn't have: the page says the update failed; closing it hands result 100 back to the start. */
    @Test
    public void aFailedDownloadSaysSoAndClosingReturnsToTheStart() throws Exception {
        UpdateApkActivity page = open(QlMobileApp.getInstance().mConfigInfo.getBaseUrl() + "/app/missing.apk");
        TextView msg = page.findViewById(R.id.tv_msg);
        // missing.apk is not served, so the page ends on the failure message; contentEquals
        // compares the CharSequence directly.
        waitFor(() -> "更新失败".contentEquals(msg.getText()) ? Boolean.TRUE : null);

        page.findViewById(R.id.iv_close).performClick();
        assertTrue(page.isFinishing());
        assertEquals(100, shadowOf(page).getResultCode());
    }

    /**
     * An overload of the inherited open(Class, Intent), not an override: the page is built
     * directly and is not added to the list the inherited teardown destroys.
     */
    private static UpdateApkActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateApkActivity.class)
                .putExtra("download_apk_url", url)
                .putExtra("isForceUpdata", false);
        return Robolectric.buildActivity(UpdateApkActivity.class, intent).setup().get();
    }
}
