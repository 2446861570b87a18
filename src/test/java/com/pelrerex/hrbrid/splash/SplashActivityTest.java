package com.pelrerex.hrbrid.splash;

import android.app.Dialog;

import com.pelrerex.hrbrid.AppLauncher;
import com.pelrerex.hrbrid.BinatoneApplication;
import com.pelrerex.hrbrid.common.views.UpgradeDialog;
import com.pelrerex.hrbrid.constant.BinatoneConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Startup through the splash screen against the stubbed server of the Backend rule, with assets
 * served through AppLauncher.Assets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppLauncher.Assets.class)
public class SplashActivityTest {

    @Rule
    public AppLauncher.Backend backend = new AppLauncher.Backend();

    /** The H5 index page in the app's files (the unpacked bundle) is what the app opens. */
    private static void assertOpensUnpackedIndex(AppLauncher host) {
        // Only the prefix up to "?" is checked, so the query parameters may vary.
        assertTrue(host.page().startsWith("file://" + BinatoneConfig.DIR_H5 + "/code/dist/index.html?"));
    }

    private static String read(String path) throws Exception {
        // Trimmed so a trailing newline does not affect the comparison.
        return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8").trim();
    }

    /** First start with nothing newer on the server: the bundled H5 is copied out of assets and opened. */
    @Test
    public void firstStartCopiesTheBundledPagesAndOpensThem() throws Exception {
        assertOpensUnpackedIndex(AppLauncher.launchAgreeing());
        assertTrue(new File(BinatoneConfig.DIR_H5 + "/code/dist/bridge.js").isFile());
        // Version 1 is the bundled pages' version, and the config records which version is
        // unpacked.
        assertEquals("{\"version\":\"1\"}", read(BinatoneConfig.DIR_H5 + "/config"));
        assertTrue(BinatoneApplication.getInstance().mSp.getBoolean("agree_license", false));
    }

    @Test
    public void newerH5ZipIsDownloadedUnzippedAndOpened() throws Exception {
        // Version 2 is above the bundled 1, so the zip is fetched.
        backend.h5zip("h5.zip", 2, "<html>v2</html>");
        assertOpensUnpackedIndex(AppLauncher.launchAgreeing());
        assertEquals("<html>v2</html>", read(BinatoneConfig.DIR_H5 + "/code/dist/index.html"));
        assertEquals("{\"version\":\"2\"}", read(BinatoneConfig.DIR_H5 + "/config"));
    }

    /** A newer zip that the server lists but can't send leaves the unpacked pages as they are. */
    @Test
    public void zipThatCannotBeDownloadedKeepsTheUnpackedPages() throws Exception {
        backend.h5zip("h5.zip", 3, "<html>v3</html>");
        assertOpensUnpackedIndex(AppLauncher.launchAgreeing());
        // Version 4 stays listed, but its bytes move to a temp file and only a symbolic link is
        // left under the server root.
        File away = File.createTempFile("h5v4", ".zip");
        away.deleteOnExit();
        Files.move(backend.h5zip("h4.zip", 4, "<html>v4</html>").toPath(), away.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Files.createSymbolicLink(new File(backend.getRoot(), "h4.zip").toPath(), away.toPath()); // listed, served as 404
        // Plain launch: the licence was already accepted in the first launch.
        assertOpensUnpackedIndex(AppLauncher.launch());
        assertEquals("<html>v3</html>", read(BinatoneConfig.DIR_H5 + "/code/dist/index.html"));
    }

    @Test
    public void serverDownStillOpensTheBundledPage() throws Exception {
        // With the server stopped, the version check fails and startup goes on with the bundled
        // pages.
        backend.stub.stop();
        assertOpensUnpackedIndex(AppLauncher.launchAgreeing());
        assertEquals("{\"version\":\"1\"}", read(BinatoneConfig.DIR_H5 + "/config"));
    }

    /** After an app update whose bundled pages are newer than the unpacked ones, the old H5 cache is cleared. */
    @Test
    public void olderUnpackedPagesAreClearedForTheNewerBundledOnes() throws Exception {
        File stale = new File(BinatoneConfig.DIR_H5, "stale.js");
        stale.getParentFile().mkdirs();
        Files.write(stale.toPath(), "old".getBytes());
        // Version 0 is below the bundled 1, which marks the unpacked pages as older; stale.js
        // shows whether the whole folder was cleared.
        Files.write(new File(BinatoneConfig.DIR_H5, "config").toPath(), "{\"version\":\"0\"}".getBytes());
        assertOpensUnpackedIndex(AppLauncher.launchAgreeing());
        assertFalse(stale.exists());
        assertEquals("{\"version\":\"1\"}", read(BinatoneConfig.DIR_H5 + "/config"));
    }

    /** Bundled pages that can't be copied out (a file holds the folder's place) open from the assets. */
    @Test
    public void bundledPagesThatCannotBeCopiedOpenFromTheAssets() throws Exception {
        File unZip = new File(BinatoneConfig.UN_ZIP_NAME);
        unZip.getParentFile().mkdirs();
        // A plain file at the unzip path keeps the folder from being made, so the copy fails.
        Files.write(unZip.toPath(), "not a folder".getBytes());
        assertTrue(AppLauncher.launchAgreeing().page().startsWith("file:///android_asset/H5/code/dist/index.html?"));
    }

    @Test
    public void checkLicenceOpensTheLicencePageTheServerNames() throws Exception {
        backend.file("licence.html", "<html>licence</html>");
        AppLauncher host = AppLauncher.launch();
        // Waits until the server's answer has been stored under "descriptions" before tapping.
        host.until(() -> !BinatoneApplication.getInstance().mSp.getString("descriptions", "").isEmpty());
        assertTrue(host.tap("License agreement"));
        assertTrue(host.page().startsWith(backend.stub.url() + "/files/licence.html?"));
    }

    /** The offer names the server's apk version; "ignore" keeps it from coming back for that version. */
    @Test
    public void newerApkIsOfferedAndIgnoringItIsRemembered() throws Exception {
        // The offer's "V2.0.0" comes from this file name.
        backend.file("sleep_2_2.0.0.apk", "apk");
        AppLauncher host = AppLauncher.launchAgreeing();
        host.until(() -> host.screen().contains("New version V2.0.0"));
        assertTrue(host.tap("Ignore"));
        assertOpensUnpackedIndex(host);
        assertOpensUnpackedIndex(AppLauncher.launch()); // the next start goes straight on
        // Counted over both launches, so exactly one offer shows the second start did not offer it
        // again.
        int offers = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            offers += d instanceof UpgradeDialog ? 1 : 0;
        }
        assertEquals(1, offers);
    }

    @Test
    public void forcedUpdateOffersUpgradeOnly() throws Exception {
        backend.file("sleep_2_2.0.0.apk", "apk");
        // With updateType=2 the update is forced, and the dialog offers no way past it.
        backend.file("update.properties", "updateType=2");
        AppLauncher host = AppLauncher.launchAgreeing();
        host.until(() -> host.screen().contains("[Upgrade]"));
        assertFalse(host.screen().contains("[Ignore]"));
        assertFalse(host.screen().contains("[Close]"));
    }
}
