/*
 * Checks that the version found by CheckUpdateUtil's start-up check is what a page later sees: the
 * Backend rule serves an update file, the check stores its version in GlobalInfo, and only after
 * that is a page opened, whose checkAppVersion and updateApp requests go by that stored info.
 */
package com.pelrerex.hrbrid.util;

import com.pelrerex.hrbrid.AppLauncher;
import com.pelrerex.hrbrid.PageHarness;
import com.pelrerex.hrbrid.common.activity.UpgradeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageHarness.RecordingWebView.class)
public class CheckUpdateUtilTest {

    @Rule
    public AppLauncher.Backend backend = new AppLauncher.Backend();

    /** The page's checkAppVersion and updateApp go by the version info the start-up check found. */
    @Test
    public void pageUsesTheVersionTheCheckFound() throws Exception {
        backend.file("sleep_2_2.0.0.apk", "apk");
        // Starts at -9 so the wait below ends only once the check's callback has set it to 0; the
        // one-element array lets the lambda write it.
        int[] flag = {-9};
        CheckUpdateUtil.checkUpdate((f, info) -> flag[0] = f, RuntimeEnvironment.getApplication());
        // The check answers after checkUpdate returns, so this waits for the callback before
        // GlobalInfo is read.
        new AppLauncher().until(() -> flag[0] == 0);
        assertEquals("2.0.0", GlobalInfo.appVerInfo.newVerName);
        PageHarness page = PageHarness.open(PageHarness.INDEX);
        page.subscribe("response/*");
        page.publish("request/other/checkAppVersion", "{}");
        // Status 1 comes from the version info the check stored, which the page reads because it
        // was opened after the check.
        assertEquals(1, PageHarness.last("response/other/checkAppVersion").getAsJsonObject("data").get("status").getAsInt());
        page.publish("request/page/updateApp", "{}");
        assertEquals(UpgradeActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
