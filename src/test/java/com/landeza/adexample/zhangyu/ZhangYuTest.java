/*
 * Checks three pieces of the ad module under Robolectric. ZhangYuAdManager must parse a JSON list
 * of ads, look them up by id, rotate through them and map their types. ReportUtils must send show,
 * click and install reports to whatever server the ad.server system property names. ToastUtils
 * must show text. The report test points that property at a LocalServer and puts the old value
 * back afterwards.
 */
package com.landeza.adexample.zhangyu;

import static com.landeza.adexample.LocalServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.Toast;

import com.landeza.adexample.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ZhangYuTest {

    @Test
    public void adsAreParsedFoundRotatedAndTyped() {
        ZhangYuAdManager manager = ZhangYuAdManager.getInstance();
        // Three ads: id 7 with a pageName, id 8 with type 1005 and no extra, and id 9 with the
        // unlisted type 42 and extra "1".
        manager.init("[{\"id\":7,\"type\":1001,\"pageName\":\"org.example.a\"},"
                + "{\"id\":8,\"type\":1005},{\"id\":9,\"type\":42,\"extra\":\"1\"}]", RuntimeEnvironment.getApplication());

        assertEquals("org.example.a", manager.getAdForAdid(7).getPackagename());
        // An ad without an extra field reads back as the empty string, not null.
        assertEquals("", manager.getAdForAdid(7).getExtra());
        assertEquals("1", manager.getAdForAdid(9).getExtra());
        assertNull(manager.getAdForAdid(10));

        // Rotation starts at the first ad and wraps, so three nextAd calls over three ads come
        // back to id 7.
        assertEquals("7", manager.getNowAdData().getAdid());
        manager.nextAd();
        assertEquals("8", manager.getNowAdData().getAdid());
        manager.nextAd();
        manager.nextAd();
        assertEquals("7", manager.getNowAdData().getAdid());

        assertEquals(1001, ZhangYuAdManager.getAdType(manager.getAdForAdid(7)));
        assertEquals(1005, ZhangYuAdManager.getAdType(manager.getAdForAdid(8)));
        // Type 42 is not kept as it is: the manager reports 1101 for it, and the same 1101 is
        // expected for id 7 once the manager is reinitialised with an empty string.
        assertEquals(1101, ZhangYuAdManager.getAdType(manager.getAdForAdid(9)));
        manager.init("", RuntimeEnvironment.getApplication());
        assertEquals(1101, ZhangYuAdManager.getAdType(manager.getAdForAdid(7)));
    }

    @Test
    public void showClickAndInstallCountsReachTheServerOfTheSetting() throws Exception {
        String setting = System.getProperty("ad.server");
        try (LocalServer server = new LocalServer()) {
            System.setProperty("ad.server", server.url(""));
            // The second argument picks the record kind: 0, 1 and 2 become the show, click and
            // install paths asserted below, each with 2096 in the path and advId in the query.
            ReportUtils.reportData("2096", 0, "7");
            ReportUtils.reportData("2096", 1, "7");
            ReportUtils.reportData("2096", 2, "7");
            // waitFor polls until all three requests have arrived, and containsAll then checks the
            // paths in any order.
            waitFor(() -> server.requests.size() == 3);
            assertTrue(server.requests.containsAll(Arrays.asList("/adv/record/show/add/2096?advId=7",
                    "/adv/record/click/add/2096?advId=7", "/adv/record/install/add/2096?advId=7")));
        } finally {
            System.setProperty("ad.server", setting);
        }
    }

    @Test
    public void toastsShowTheirText() {
        ToastUtils.showToast("开始下载");
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
        ToastUtils.showToast("下载完成", Toast.LENGTH_LONG);
        assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
    }
}
