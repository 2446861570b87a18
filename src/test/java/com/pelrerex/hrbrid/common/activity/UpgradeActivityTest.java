/*
 * Robolectric tests of the apk upgrade flow. AppLauncher.Backend serves files from a stub server,
 * and the AppLauncher.Assets shadow is active. One test reaches UpgradeActivity through the app's
 * Upgrade prompt on mobile data. The other opens it directly with the apk missing, so the download
 * fails first and is then retried. Both end in assertInstallerGetsTheApk, which waits for an
 * outgoing installer intent and checks the saved file.
 */
package com.pelrerex.hrbrid.common.activity;

import android.content.Intent;

import com.pelrerex.hrbrid.AppLauncher;
import com.pelrerex.hrbrid.constant.BinatoneConfig;
import com.pelrerex.hrbrid.util.GlobalInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppLauncher.Assets.class)
public class UpgradeActivityTest {

    /**
     * A fresh backend per test, so files added in one test are not seen by the next.
     */
    @Rule
    public AppLauncher.Backend backend = new AppLauncher.Backend();

    /** A small apk, so the download buffer (length / 50) would be empty without a floor. */
    private static final String APK = "sleep_2_2.0.0.apk";

    private static void assertInstallerGetsTheApk(AppLauncher host) throws Exception {
        // until keeps polling until the app has sent an intent outside itself.
        host.until(() -> !host.outside.isEmpty());
        Intent installer = host.outside.get(0);
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The file saved in APP_DIR must hold exactly the bytes the backend served.
        assertEquals("apk v2", new String(Files.readAllBytes(new File(BinatoneConfig.APP_DIR, APK).toPath()), "UTF-8"));
    }

    /** Upgrade taken on mobile data: the warning, then the download to 100 % and the installer. */
    @Test
    public void upgradeOnMobileDataDownloadsTheApkAndStartsTheInstaller() throws Exception {
        backend.file(APK, "apk v2");
        AppLauncher host = AppLauncher.launchAgreeing();
        // The tap is retried until an Upgrade control appears on screen.
        host.until(() -> host.tap("Upgrade"));
        host.until(() -> host.screen().contains("You are not on Wi-Fi"));
        assertTrue(host.tap("Continue"));
        assertInstallerGetsTheApk(host);
    }

    /** Opened as the page's request/page/updateApp opens it, with the apk missing at first. */
    @Test
    public void failedDownloadOffersRetryAndNextTime() throws Exception {
        // fileUrl points at the stub before the apk exists there, so the first download fails. The
        // file is added before Retry.
        GlobalInfo.appVerInfo.fileUrl = backend.stub.url() + "/files/" + APK;
        AppLauncher host = new AppLauncher();
        host.start(new Intent(RuntimeEnvironment.getApplication(), UpgradeActivity.class));
        host.until(() -> host.screen().contains("Upgrade failed"));
        assertTrue(host.screen().contains("[Next time]"));
        backend.file(APK, "apk v2");
        assertTrue(host.tap("Retry"));
        assertInstallerGetsTheApk(host);
    }
}
