/*
 * Tests Weltaren.init against StandInAdServer. It checks the success event and status and the
 * config, localisation and asset requests. Assets saved by one init are read from the app's files
 * by the next, with no asset download. A failing config, whether bad JSON or no server, sets
 * FAILED, and a later init can still succeed. It also checks that a show call made before init
 * runs init first and then starts OfferWallActivity. Each test gets a new StandInSupport, whose
 * constructor resets SdkState and points the CDN base at a new server.
 */
package com.weltaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.weltaren.stubs.StandInAdServer;
import com.weltaren.view.OfferWallActivity;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitTest {
    private StandInSupport standIn;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        standIn = new StandInSupport();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    public void initLoadsConfigLocalisationAndAssetsThenReportsInitialized() throws Exception {
        standIn.init(activity);
        // Exactly one event must have been heard, with no error before or after onInitialized.
        assertEquals("[onInitialized]", standIn.events.toString());
        assertEquals(SdkState.InitStatus.SUCCESSFUL, SdkState.initStatus);
        assertTrue(standIn.requested("/localisation/"));
        assertTrue(standIn.requested("/assets/ic_menu_logo.png"));
    }

    @Test
    public void assetsSavedByOneInitAreReadBackFromFilesByTheNext() throws Exception {
        standIn.init(activity);
        // The request count before the second init marks where its own requests begin in the log.
        int requests = standIn.server.requests().size();
        // The first init saved the logo into the app's files directory.
        assertTrue(activity.getFileStreamPath("ic_menu_logo.png").length() > 0);

        // Status and events are reset by hand so the second init starts from NOT_STARTED with an
        // empty log, as the first did.
        SdkState.initStatus = SdkState.InitStatus.NOT_STARTED;
        standIn.events.clear();
        standIn.init(activity);
        assertEquals("[onInitialized]", standIn.events.toString());
        for (String r : standIn.server.requests().subList(requests, standIn.server.requests().size())) {
            assertFalse(r, r.contains("/assets/"));
        }
        // AssetCache serves the logo from the saved file.
        assertNotNull(AssetCache.getIcon("ic_menu_logo.png").getBitmap());
    }

    @Test
    public void configNotJsonOrServerDownFailsInitAndALaterInitRetries() throws Exception {
        Path data = Files.createTempDirectory("config-not-json");
        Files.write(data.resolve("config.json"), "not json".getBytes("UTF-8"));
        // Port 0 lets StandInAdServer take any free port; the server's config.json is not JSON.
        StandInAdServer broken = StandInAdServer.start(0, data);
        String brokenCdn = broken.baseUrl() + "/SDK/Android/";
        for (int run = 0; run < 2; run++) {
            // The first run gets an answer that cannot be parsed, and the second gets no
            // connection at all. Both must give the same error and FAILED.
            if (run == 1) broken.stop();  // the same address, now with nothing listening
            WeltarenConfig.setCdnBaseUrl(brokenCdn);
            standIn.events.clear();
            standIn.init(activity);
            assertEquals("[API_ERROR_FAILED_LOADING_CONFIG]", standIn.events.toString());
            assertEquals(SdkState.InitStatus.FAILED, SdkState.initStatus);
        }
        // Pointing the CDN back at the working server shows that a FAILED init does not block a
        // later one.
        WeltarenConfig.setCdnBaseUrl(standIn.server.baseUrl() + "/SDK/Android/");
        standIn.events.clear();
        standIn.init(activity);
        assertEquals("[onInitialized]", standIn.events.toString());
        assertEquals(SdkState.InitStatus.SUCCESSFUL, SdkState.initStatus);
    }

    @Test
    public void showCallBeforeInitRunsInitThenOpensTheWall() throws Exception {
        // No ad-id service under Robolectric: the advertiser id falls back to ANDROID_ID
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id-1");
        // No init has run in this test; the show call must start it itself.
        Weltaren.showOffers(activity, StandInSupport.APP_ID);
        // The wait ends once an activity start has been recorded; peek leaves it for the get on
        // the next line.
        TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent wall = shadowOf(activity).getNextStartedActivity();
        assertEquals(OfferWallActivity.class.getName(), wall.getComponent().getClassName());
        assertEquals(StandInSupport.APP_ID, wall.getStringExtra("APP_ID_EXTRA"));
        // The advertiser id extra carries the ANDROID_ID fallback set above.
        assertEquals("android-id-1", wall.getStringExtra("ADVERTISER_ID_EXTRA"));
        assertEquals(SdkState.InitStatus.SUCCESSFUL, SdkState.initStatus);
        assertTrue(standIn.requested("/assets/ic_menu_logo.png"));
    }
}
