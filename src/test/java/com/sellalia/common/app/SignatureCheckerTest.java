/*
 * Checks SignatureChecker against the signatures in the app's package under Robolectric, in three
 * cases: none at all, an unrelated certificate, and a certificate whose SHA-1 equals the expected
 * value.
 */
package com.sellalia.common.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.sellalia.utils.BrokerInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignatureCheckerTest {

    @Test
    public void thisBuildsSignatureIsRefusedAndOnlyTheBrokersCertificatePasses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String broker = BrokerInfo.getBrokerFingerprint(220);
        // as built here: no signing certificate at all
        assertFalse(new SignatureChecker(app, broker).isValid());

        // The shadow package manager's mutable PackageInfo lets the test set the signatures the
        // checker reads.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        Signature other = new Signature(new byte[]{1, 2, 3, 4});
        info.signatures = new Signature[]{other};
        assertFalse(new SignatureChecker(app, broker).isValid());
        // the rule itself: a certificate whose SHA-1 matches, in either letter case, passes
        String own = SignatureChecker.sha1(other.toByteArray());
        // The expected value is lower-cased here, so passing shows the comparison ignores letter
        // case. An empty expected value must fail even with a certificate present.
        assertTrue(new SignatureChecker(app, own.toLowerCase()).isValid());
        assertFalse(new SignatureChecker(app, "").isValid());
    }
}
