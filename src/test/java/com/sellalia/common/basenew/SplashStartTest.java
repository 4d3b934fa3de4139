/*
 * Runs the app's start under Robolectric with a paused main looper. The launcher activity shows
 * the privacy prompt; ticking its agreement and confirming stores the acceptance flag, and the
 * splash then starts the main activity and finishes. A second test presets that flag and answers
 * the permission request with a denial, to show the main screen is still reached. The third opens
 * an agreement file through PageOpener and reads its title and text from the text page.
 */
package com.sellalia.common.basenew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;



import com.lczq.qqb.fz.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.main.activity.PublicLoadlocalFileActivity;
import com.sellalia.testing.BehindCheckApplication;
import com.sellalia.testing.StandinTest;
import com.sellalia.utils.PageOpener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job J01: the launcher screen, privacy prompt accepted, certify and quote login, the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindCheckApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SplashStartTest extends StandinTest {

    @Test
    public void privacyAcceptedLeadsThroughLoginToTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The storage permissions are granted here; the denied case is the next test.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        SplashActivity splash = open(SplashActivity.class, launch).get();
        // Idling the paused looper lets the prompt shown at launch become the latest dialog.
        idle();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        Button confirm = prompt.findViewById(R.id.btn_confirm);
        assertFalse("confirm waits for every agreement to be ticked", confirm.isEnabled());
        ListView list = prompt.findViewById(R.id.list_tip);
        // A ListView has no child views until it is measured and laid out. A 480 by 800 layout
        // gives room for the first row, whose checkbox is then ticked.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        ((CheckBox) list.getChildAt(0).findViewById(R.id.item_check)).setChecked(true);
        // Ticking the first row is enough to enable confirm here.
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        assertTrue(QlMobileApp.getInstance().spUtils.getBoolean("yinSiXieYiAndMianZe", false));

        // The logins finish after confirm returns, so the next started activity is polled.
        Intent next = waitFor(() -> shadowOf(splash).getNextStartedActivity());
        assertEquals(QLMainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse("cert.txt offers the app's own version", QlMobileApp.getInstance().isUpdate);
        assertFalse("the passport of the certify login is stored", QlMobileApp.getInstance().spUtils.getString("sjtxz").isEmpty());
        assertEquals("neither login failed (a failure shows its message)", 0, ShadowToast.shownToastCount());
        assertTrue(splash.isFinishing());

        QLMainActivity main = open(QLMainActivity.class, next).get();
        assertEquals(0, main.tabIndex);
        // Once built, the main activity is the one the app holds as mainActivity, and it starts on
        // tab 0.
        assertTrue(main == QlMobileApp.getInstance().mainActivity);
    }

    @Test
    public void aDeniedStoragePermissionStillLeadsToTheMainScreen() throws Exception {
        // targetSdk 34 on Android 13 and later: the storage permission is always denied
        Application app = RuntimeEnvironment.getApplication();
        // With the acceptance flag already stored, no privacy prompt has to be answered.
        QlMobileApp.getInstance().spUtils.putBoolean("yinSiXieYiAndMianZe", true);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = open(SplashActivity.class, launch).get();
        idle();
        // The denial is delivered directly through onRequestPermissionsResult.
        splash.onRequestPermissionsResult(121, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // the permission request itself is a started intent without a component
        Intent next = waitFor(() -> {
            // Intents without a component are skipped until one names an activity.
            Intent started = shadowOf(splash).getNextStartedActivity();
            return started != null && started.getComponent() != null ? started : null;
        });
        assertEquals(QLMainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void anAgreementGivenByFileNameOpensAsATextPage() {
        // The splash is built but not set up; it only serves as the context PageOpener starts
        // from.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).get();
        // Given a file name and false, PageOpener starts the local-file text page with the title
        // as passed.
        PageOpener.open(splash, "隐私政策", "privacy_policy.txt", false);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(PublicLoadlocalFileActivity.class.getName(), next.getComponent().getClassName());
        PublicLoadlocalFileActivity page = Robolectric.buildActivity(PublicLoadlocalFileActivity.class, next).setup().get();
        assertEquals("隐私政策", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        String text = ((TextView) page.findViewById(R.id.tv_content)).getText().toString();
        // The content view must show the file's text, checked by a phrase it contains.
        assertTrue(text, text.contains("撤回同意"));
    }
}
