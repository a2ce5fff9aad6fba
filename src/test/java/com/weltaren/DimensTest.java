/*
 * Tests the static helpers in Dimens: URL building from the config base, client and app id
 * resolution, hashing, screen metrics, the shared loading dialog and the advertiser id fallback.
 * Dimens keeps its results in static fields. The URL test therefore sets
 * WeltarenConfig.weltarenBaseUrl and calls Dimens.onConfigLoaded before reading any URL field, and
 * resetBase restores the empty base after every test.
 */
package com.weltaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DimensTest {

    /**
     * The base ends in a slash, so ad-type segments such as "count" append straight to it.
     */
    private static final String BASE = "http://127.0.0.1:8080/TAS/v1/offers/";

    @After
    public void resetBase() {
        // Restores the empty base, the value a test sees before any config has arrived.
        WeltarenConfig.weltarenBaseUrl = "";
    }

    @Test
    public void adUrlsFollowTheConfigBaseAndCarryOnlyPresentValues() {
        Context ctx = RuntimeEnvironment.getApplication();
        WeltarenConfig.weltarenBaseUrl = BASE;
        // The URL fields read below are read only after this call, which is what makes them follow
        // the base just set.
        Dimens.onConfigLoaded();

        assertEquals(BASE + "count", Dimens.URL_TYPE_COUNT);
        // Null arguments are left out of the query. "c 1" becomes c+1 and "a&b" becomes a%26b, so
        // neither can split the query. The stage is appended by its enum name.
        assertEquals(BASE + "sponsoredby?appId=7&clientId=c+1&adType=VIDEO&customParams=a%26b&advertiserId=ad"
                + "&stage=STAGE_2", Dimens.buildAdUrl(ctx, Dimens.URL_TYPE_SPONSORED_BY, "VIDEO", "7", "c 1",
                "a&b", null, null, "ad", null, STAGE_TEXT.STAGE_2));
        // A points URL with only appId and hash given carries exactly those two parameters.
        assertEquals(BASE + "points?appId=7&hash=h", Dimens.buildAdUrl(ctx, Dimens.POINTS_REQUEST, null, "7",
                null, null, null, null, null, "h", null));
        // the wall pattern: app id in the path's query head, the device parameters last
        assertEquals(BASE + "wall?appId=7&clientId=c&level=3&" + Dimens.getDeviceParam(ctx),
                Dimens.buildAdUrl(ctx, Dimens.offersUrlFormat, null, "7", "c", null, null, "3", null, null, null));
        // The device part has three parameters in a fixed order: a numeric os, a model without '&'
        // and a word-character lang.
        assertTrue(Dimens.getDeviceParam(ctx).matches("os=\\d+&model=[^&]+&lang=\\w+"));
    }

    @Test
    public void clientIdFallsBackToOneStoredIdAndAppIdIsTrimmed() {
        Context ctx = RuntimeEnvironment.getApplication();
        // With no client id given, an id is produced, returned again by getClientId and found
        // among the stored preferences.
        String id = Dimens.resolveClientId(ctx, null);
        assertNotNull(id);
        assertEquals(id, Dimens.getClientId(ctx));
        assertTrue(Dimens.getPreferences(ctx).getAll().containsValue(id));
        // A given client id is used exactly as passed.
        assertEquals("user42", Dimens.resolveClientId(ctx, "user42"));
        // App ids are trimmed, and null passes through as null.
        assertEquals("app1", Dimens.resolveAppId(" app1 "));
        assertNull(Dimens.resolveAppId(null));
    }

    @Test
    public void hashIsLowercaseHexSha256() {
        // The result must be a 64-character lowercase hex string, compared in full.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", Dimens.hash("abc"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void metricsComeFromTheDisplay() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dimens.initScreenSize(activity);
        // xxhdpi means a scale of 3, so the 360 dp width is 1080 px and 10 dp is 30 px.
        // textSize(0.05f) gives 0.05 × 1080 = 54.
        assertEquals(3f, Dimens.scale, 0f);
        assertEquals(1080, Dimens.screenWidth);
        assertEquals(140, Dimens.cellSize);
        assertEquals(54f, Dimens.textSize(0.05f), 0.01f);
        assertEquals(30f, Dimens.dpToPx(activity, 10), 0.01f);
        assertEquals(1f, Dimens.textScale, 0.01f);
        assertTrue(Dimens.actionBarHeight > 0);
    }

    @Test
    public void oneLoadingIndicatorThatAnyoneCanDismiss() {
        // Dismissing before anything has been shown must not throw.
        Dimens.dismissLoading(); // nothing shown yet
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dimens.showLoading(activity);
        // A second show while one is up must not open another dialog, as the count of 1 checks.
        Dimens.showLoading(activity);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Dimens.dismissLoading();
        // A second dismiss after the dialog is gone must also be harmless.
        Dimens.dismissLoading();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void advertiserIdFallsBackToAndroidIdOnTheUiThread() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With no ad-id service here, the id must come from ANDROID_ID, so a known value is set
        // first.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "android-7");
        final String[] result = new String[1];
        Dimens.retrieveAdvertiserId(activity, new AdIdCallback() {
            @Override
            public void onResult(String advertisingId) {
                // This assertion runs inside the callback and checks that the result is delivered
                // on the main looper.
                assertEquals(Looper.getMainLooper(), Looper.myLooper());
                result[0] = advertisingId;
            }

            @Override
            public void onError(WeltarenError error) {
                result[0] = "error";
            }
        });
        // Up to 200 passes of 10 ms each idle the main looper so a result posted there is
        // delivered. That is about 2 s before the assertion runs.
        for (int i = 0; i < 200 && result[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("android-7", result[0]);
    }
}
