/*
 * Checks that the 我的 tab's share item opens ShareActivity, which shows the 二维码分享 title and an
 * image in iv_share_qrcode, and that its back button finishes it; unlike the other tests here, it
 * starts no servers.
 */
package com.sellalia.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lczq.qqb.fz.R;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.testing.BehindCheckApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** Job: share the app by QR code, from the main screen's 我的 tab. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindCheckApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ShareQrCodeTest {

    @Test
    public void theShareScreenShowsTheQrCodeUnderItsTitle() {
        QLMainActivity main = Robolectric.buildActivity(QLMainActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.rb_tab_mine)).performClick();
        // The tab's content attaches only after the paused main looper runs, so tv_setting_share
        // cannot be found before this.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.tv_setting_share).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, next).setup().get();
        assertEquals("二维码分享", ((TextView) share.findViewById(R.id.tv_title)).getText().toString());
        // A non-null drawable shows that an image was set on the QR code view when the page was
        // created.
        assertNotNull(((ImageView) share.findViewById(R.id.iv_share_qrcode)).getDrawable());
        share.findViewById(R.id.tv_back).performClick();
        // tv_back finishes only the share page.
        assertEquals(true, share.isFinishing());
    }
}
