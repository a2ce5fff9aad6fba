/*
 * Robolectric tests drive the offer wall as an app would: StandInSupport starts a local server on
 * a data directory, an app Activity inits the SDK, Weltaren.showOffers queues an intent, and
 * openWall builds OfferWallActivity from it and waits for the wall's answer. Each test then
 * inspects the grid, the intents the wall starts for offer pages, description cards and dialogs,
 * the requests the server recorded and the listener events StandInSupport collected. Helpers find
 * views by type through the whole tree, count wall requests and push intents through a Parcel.
 * startApp must run first in every test, since tearDown stops its server.
 */
package com.weltaren.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.weltaren.MyJavaScriptInterface;
import com.weltaren.StandInSupport;
import com.weltaren.TestServer;
import com.weltaren.Weltaren;
import com.weltaren.WeltarenError;
import com.weltaren.WeltarenGetPointsListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The offer wall as an app opens it: Weltaren.showOffers after init, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OfferWallTest {

    private StandInSupport standIn;
    private Activity app;
    /**
     * Kept so a test can drive the wall's lifecycle later, such as saving its instance state or
     * pausing and stopping it after back.
     */
    private ActivityController<OfferWallActivity> wallController;
    private OfferWallActivity wall;

    @After
    public void tearDown() {
        standIn.stop();
    }

    /** Starts the stand-in on dataDir, inits the SDK from an app Activity and returns it. */
    private void startApp(Path dataDir) throws Exception {
        standIn = new StandInSupport(dataDir);
        app = Robolectric.buildActivity(Activity.class).setup().get();
        standIn.init(app);
    }

    /** Builds the wall from the intent showOffers started and waits for its first answer. */
    private Intent openWall() throws Exception {
        // A one-element array lets the lambda keep the intent it polled; getNextStartedActivity
        // removes what it returns, so it cannot simply be asked for again.
        Intent[] started = new Intent[1];
        TestServer.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        wallController = Robolectric.buildActivity(OfferWallActivity.class, started[0]).setup();
        wall = wallController.get();
        // More than one event means the wall has reported its outcome after onInitialized, either
        // onShowOffers or a no-offers error.
        TestServer.waitFor(() -> standIn.events.size() > 1);
        // Idling the main looper runs the UI work posted with that answer, so the grid is built
        // before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return started[0];
    }

    private List<AdBannerView> cells() {
        return find(wall.getWindow().getDecorView(), AdBannerView.class);
    }

    private int wallRequests() {
        int n = 0;
        // Matching the path prefix counts only wall requests, so image, report and event requests
        // do not disturb the count used to detect a reload.
        for (String r : standIn.server.requests()) if (r.startsWith("/TAS/v1/offers/wall?")) n++;
        return n;
    }

    /** The intent as another activity receives it: through a Parcel. */
    static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // The read position must go back to 0 before createFromParcel, or reading would start at
        // the end of the written data.
        parcel.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(parcel);
    }

    /**
     * Depth-first search that includes v itself and returns matches in tree order, so an index
     * such as get(1) follows the layout's child order; an empty list means no match.
     */
    static <T> List<T> find(View v, Class<T> type) {
        List<T> out = new ArrayList<T>();
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(find(((ViewGroup) v).getChildAt(i), type));
        }
        return out;
    }

    @Test
    public void showOffersOpensTheWallWithTheExtrasTheAppPassed() throws Exception {
        startApp(StandInSupport.DATA);
        Weltaren.showOffers(app, StandInSupport.APP_ID, "user42", "country=usa", "vip", "7");
        Intent started = openWall();
        Bundle extras = started.getExtras();

        assertEquals(OfferWallActivity.class.getName(), started.getComponent().getClassName());
        // The five extras are joined into one string so a single assertion checks app id 1, client
        // id, custom params, user status and level.
        assertEquals("1 user42 country=usa vip 7", extras.getString("APP_ID_EXTRA") + " " + extras.getString("CLIENT_ID_EXTRA")
                + " " + extras.getString("CUSTOM_PARAMS_EXTRA") + " " + extras.getString("USR_STAT_EXTRA") + " " + extras.getString("LEVEL_EXTRA"));
        // The custom params value is URL-encoded in the request, so country=usa is sent as
        // country%3Dusa.
        assertTrue(standIn.requested("wall?appId=1&clientId=user42&customParams=country%3Dusa&usrStat=vip&level=7"));
    }

    @Test
    public void theGridShowsTheOffersWithTheirCredits() throws Exception {
        startApp(StandInSupport.DATA);
        Weltaren.showOffers(app, StandInSupport.APP_ID);
        openWall();

        List<String> shown = new ArrayList<String>();
        // Each cell's title and name text in grid order; the name view holds the offer's credit
        // amount.
        for (AdBannerView cell : cells()) shown.add(cell.getTitle().getText() + ":" + cell.getName().getText());
        assertEquals("[Puzzle Quest:150, Watch a trailer:5, Short survey:40, Starter pack:1]", shown.toString());
        // Icons load asynchronously, so the test waits until every cell has a drawable before
        // checking the credit image request.
        TestServer.waitFor(() -> cells().stream().allMatch(cell -> cell.getIcon().getDrawable() != null));
        assertTrue(standIn.requested("/img/coin.png"));
        // No close event is expected yet, because the wall is still open.
        assertEquals("[onInitialized, onShowOffers]", standIn.events.toString());
    }

    @Test
    public void tappingTheVideoOpensItsPageAndAnotherOfferItsCardThenItsPage() throws Exception {
        startApp(StandInSupport.DATA);
        Weltaren.showOffers(app, StandInSupport.APP_ID);
        openWall();
        String landing = standIn.server.baseUrl() + "/landing/";

        ((View) cells().get(1).getParent()).performClick();
        // The click goes to the cell's parent; cell 1, the trailer, starts OfferActivity directly,
        // and that page loads the offer's script URL for session s1.
        Intent video = shadowOf(wall).getNextStartedActivity();
        assertEquals(OfferActivity.class.getName(), video.getComponent().getClassName());
        OfferActivity page = Robolectric.buildActivity(OfferActivity.class, video).setup().get();
        assertEquals(landing + "script.jsf?a=1002&s=s1", shadowOf(page.webView).getLastLoadedUrl());

        ((View) cells().get(2).getParent()).performClick();
        // Cell 2, the survey, starts OfferDescriptionActivity instead; its intent is parcelled so
        // the card reads its offer as a real launch delivers it.
        Intent card = shadowOf(wall).getNextStartedActivity();
        OfferDescriptionActivity description = Robolectric.buildActivity(OfferDescriptionActivity.class, parcelled(card)).setup().get();
        AdCardView view = find(description.getWindow().getDecorView(), AdCardView.class).get(0);
        // The card's app-name view shows the credit amount and, on a new line, the plural credits
        // name: 40 then Coins.
        assertEquals("Short survey / 40\nCoins", view.getTitle().getText() + " / " + view.getAppName().getText());

        // The action button finishes the card; handing its result intent back to the wall makes
        // the wall start OfferActivity on the survey's landing URL.
        view.getActionButton().performClick();
        assertTrue(description.isFinishing());
        shadowOf(wall).receiveResult(card, Activity.RESULT_OK, shadowOf(description).getResultIntent());
        Intent next = shadowOf(wall).getNextStartedActivity();
        assertEquals(OfferActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(landing + "landingURL.jsf?a=1003&s=s1", next.getStringExtra("clickURL"));
    }

    @Test
    public void theVideoPageIsScannedAndAsksBeforeClosingUntilItsEndThenTheWallReloads() throws Exception {
        startApp(StandInSupport.DATA);
        Weltaren.showOffers(app, StandInSupport.APP_ID);
        openWall();
        ((View) cells().get(1).getParent()).performClick();
        Intent video = shadowOf(wall).getNextStartedActivity();
        String url = video.getStringExtra("clickURL");

        OfferActivity page = Robolectric.buildActivity(OfferActivity.class, video).setup().get();
        WebViewClient client = shadowOf(page.webView).getWebViewClient();
        MyJavaScriptInterface bridge = (MyJavaScriptInterface) shadowOf(page.webView).getJavascriptInterface("HTMLOUT");
        // The shadow WebView runs no page, so the client hooks are called by hand; on finish the
        // page loads a javascript: URL that hands the HTML to the HTMLOUT bridge.
        client.onPageStarted(page.webView, url, null);
        client.onPageFinished(page.webView, url);
        assertTrue(shadowOf(page.webView).getLastLoadedUrl().startsWith("javascript:window.HTMLOUT.processHTML("));
        // Handing the bridge page text for session s1 and ad 1002 makes the SDK send a report/html
        // request carrying those ids.
        bridge.processHTML("<html>Ad not available</html>", "s1", "1002");
        TestServer.waitFor(() -> standIn.requested("/report/html?sessionId=s1&adId=1002&errorMsg="));

        // While the video has not ended, back does not close the page but starts
        // VideoExitQueryDialogActivity with the app id.
        page.onBackPressed();
        Intent query = shadowOf(page).getNextStartedActivity();
        assertEquals(VideoExitQueryDialogActivity.class.getName(), query.getComponent().getClassName());
        assertEquals(StandInSupport.APP_ID, query.getStringExtra(VideoExitQueryDialogActivity.APP_ID_EXTRA));
        // An OK from the exit dialog finishes the page with RESULT_OK; fed back to the wall, that
        // result triggers one more wall request than before.
        shadowOf(page).receiveResult(query, Activity.RESULT_OK, null);
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        int before = wallRequests();
        shadowOf(wall).receiveResult(video, Activity.RESULT_OK, null);
        TestServer.waitFor(() -> wallRequests() > before);

        // A fresh page whose bridge reports videoEventEnd: back now finishes at once and starts no
        // exit dialog.
        page = Robolectric.buildActivity(OfferActivity.class, video).setup().get();
        shadowOf(page.webView).getWebViewClient().onPageStarted(page.webView, url, null);
        ((MyJavaScriptInterface) shadowOf(page.webView).getJavascriptInterface("HTMLOUT")).videoEventEnd();
        page.onBackPressed();
        assertTrue(page.isFinishing());
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void anOfferWithoutItsTypeStillOpensItsCard() throws Exception {
        Path data = StandInSupport.dataWith(null, null);
        String wallJson = new String(Files.readAllBytes(data.resolve("wall.json")), "UTF-8");
        // Every offer carrying conversionType 3 loses that field; cell 2, the survey, must still
        // open its card without it.
        Files.write(data.resolve("wall.json"), wallJson.replace("\"conversionType\":3,", "").getBytes("UTF-8"));
        startApp(data);
        Weltaren.showOffers(app, StandInSupport.APP_ID);
        openWall();
        ((View) cells().get(2).getParent()).performClick();
        Intent card = parcelled(shadowOf(wall).getNextStartedActivity());
        OfferDescriptionActivity description = Robolectric.buildActivity(OfferDescriptionActivity.class, card).setup().get();
        assertEquals("Short survey", find(description.getWindow().getDecorView(), AdCardView.class).get(0).getTitle().getText().toString());
    }

    @Test
    public void anApkLinkStartsTheDownloadNoticeAndAStoreLinkGoesToTheStore() throws Exception {
        startApp(StandInSupport.DATA);
        Weltaren.showOffers(app, StandInSupport.APP_ID);
        openWall();
        ((View) cells().get(1).getParent()).performClick();
        Intent open = shadowOf(wall).getNextStartedActivity();
        Application context = RuntimeEnvironment.getApplication();

        // With storage write permission granted, an .apk link enqueues one DownloadManager
        // request, starts the download notice and finishes the page.
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        OfferActivity page = Robolectric.buildActivity(OfferActivity.class, open).setup().get();
        shadowOf(page.webView).getWebViewClient().onPageStarted(page.webView, "http://127.0.0.1/app.apk", null);
        Intent notice = shadowOf(page).getNextStartedActivity();
        assertEquals(ApkDownloadDialogActivity.class.getName(), notice.getComponent().getClassName());
        assertTrue(page.isFinishing());
        assertEquals(1, shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
        ApkDownloadDialogActivity dialog = Robolectric.buildActivity(ApkDownloadDialogActivity.class, notice).setup().get();
        assertTrue(find(dialog.getWindow().getDecorView(), TextView.class).get(1).getText().toString().startsWith("Download"));

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(market, new android.content.pm.ResolveInfo());
        page = Robolectric.buildActivity(OfferActivity.class, open).setup().get();
        shadowOf(page.webView).getWebViewClient().onPageStarted(page.webView, "market://details?id=com.example.game", null);
        assertTrue(page.isFinishing());
        Intent store = shadowOf(page).getResultIntent();
        assertEquals("market://details?id=com.example.game", store.getDataString());
        // The wall starts the very intent the page returned, which sends the user on to the store.
        shadowOf(wall).receiveResult(open, Activity.RESULT_OK, store);
        assertEquals(store, shadowOf(wall).getNextStartedActivity());
    }

    @Test
    public void anEmptyOfferListShowsTheEmptyStateAndReportsNoOffersAMissingOneServerError() throws Exception {
        // A wall answer with an empty offers list: the SDK reports API_ERROR_NO_OFFERS in place of
        // onShowOffers, and the grid stays empty.
        Path data = StandInSupport.dataWith("wall.json", "{\"creditsSingular\":\"Coin\",\"creditsPlural\":\"Coins\",\"offers\":[]}");
        startApp(data);
        Weltaren.showOffers(app, StandInSupport.APP_ID);
        openWall();

        assertEquals("[onInitialized, API_ERROR_NO_OFFERS]", standIn.events.toString());
        assertTrue(cells().isEmpty());
        TextView empty = null;
        // Every TextView is scanned for the exact empty-state text; if none matches, empty stays
        // null and the next line throws.
        for (TextView t : find(wall.getWindow().getDecorView(), TextView.class)) if ("Sorry, no offers available.".equals(t.getText().toString())) empty = t;
        assertEquals(View.VISIBLE, empty.getVisibility());

        // no wall answer at all: one retry on the fallback address, then a server error
        Files.delete(data.resolve("wall.json"));
        // Rebuilding the wall from its own intent repeats the request now that the server has no
        // wall.json.
        wall = Robolectric.buildActivity(OfferWallActivity.class, wall.getIntent()).setup().get();
        TestServer.waitFor(() -> standIn.events.size() > 2);
        // The retry is recognised by its appId=0 query, and the run ends with API_ERROR_SERVER as
        // the third event.
        assertTrue(standIn.requested("wall?appId=0&os="));
        assertEquals("[onInitialized, API_ERROR_NO_OFFERS, API_ERROR_SERVER]", standIn.events.toString());
    }

    @Test
    public void theMenuIconOpensTheMenuAndEachItemShowsItsPageBackReturnsToTheOffers() throws Exception {
        startApp(StandInSupport.DATA);
        Weltaren.showOffers(app, StandInSupport.APP_ID, "user42");
        openWall();
        // Child 0 of the view with id 48525 is clicked to open the menu; the pane slides, so the
        // loop below advances it.
        SlidingPaneLayout pane = find(wall.getWindow().getDecorView(), SlidingPaneLayout.class).get(0);
        ((ViewGroup) wall.findViewById(48525)).getChildAt(0).performClick();
        for (int i = 0; i < 50 && !pane.isOpen(); i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            // With nothing drawing, computeScroll moves the slide forward after each 20 ms looper
            // step, at most 50 times.
            pane.computeScroll();
        }
        assertTrue(pane.isOpen());

        ListView menu = find(wall.getWindow().getDecorView(), ListView.class).get(0);
        // Indexed by menu position: 0 shows SupportWebFragment with the client id, 1
        // OffersFragment, 2 TermsFragment2 and 3 TermsFragment, both on terms.html; items are
        // clicked in the order 1, 0, 2, 3.
        String[] pages = {"OffersFragment", "SupportWebFragment /support?appId=1&clientId=user42", "TermsFragment2 /terms.html", "TermsFragment /terms.html"};
        for (int item : new int[] {1, 0, 2, 3}) {
            menu.performItemClick(menu.getChildAt(item), item, item);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(pages[item], shownPage());
        }
        // Back from a menu page returns to OffersFragment and leaves the wall open.
        wall.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("OffersFragment", shownPage());
        assertFalse(wall.isFinishing());
    }

    @Test
    public void aWallRecreatedFromSavedStateKeepsTheIdsTheAppPassed() throws Exception {
        startApp(StandInSupport.DATA);
        Weltaren.showOffers(app, StandInSupport.APP_ID, "user42");
        Intent started = openWall();
        Bundle state = new Bundle();
        // Saving state and rebuilding the wall from it checks that the app's ids still reach the
        // support page URL as appId=1 and clientId=user42.
        wallController.saveInstanceState(state);
        wall = Robolectric.buildActivity(OfferWallActivity.class, started).setup(state).get();
        wall.onClickedMenuItem("OW_MENU_SUPPORT");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("SupportWebFragment /support?appId=1&clientId=user42", shownPage());
    }

    @Test
    public void turningTheScreenResizesTheMenuToHalfTheNewWidth() throws Exception {
        startApp(StandInSupport.DATA);
        Weltaren.showOffers(app, StandInSupport.APP_ID);
        openWall();
        SlidingPaneLayout pane = find(wall.getWindow().getDecorView(), SlidingPaneLayout.class).get(0);

        RuntimeEnvironment.setQualifiers("+land");
        wall.onConfigurationChanged(wall.getResources().getConfiguration());  // the manifest lets the wall take turns itself
        int width = wall.getResources().getDisplayMetrics().widthPixels;
        assertTrue(width > 0);
        // Child 0 of the pane, the menu, takes half the new width by integer division: 801 pixels
        // gives 400.
        assertEquals(width / 2, pane.getChildAt(0).getLayoutParams().width);
    }

    /** The page beside the menu: its class and, for a web page, the path and query it loaded. */
    private String shownPage() {
        // Returns the first fragment that is not MenuFragment; for a web page it adds the loaded
        // URL's path and query, so expected strings leave out the server's host and port.
        for (Fragment page : wall.getSupportFragmentManager().getFragments()) {
            if (page instanceof MenuFragment) continue;
            List<WebView> web = find(page.getView(), WebView.class);
            if (web.isEmpty()) return page.getClass().getSimpleName();
            Uri url = Uri.parse(shadowOf(web.get(0)).getLastLoadedUrl());
            return page.getClass().getSimpleName() + " " + url.getPath() + (url.getQuery() == null ? "" : "?" + url.getQuery());
        }
        // Null when only MenuFragment is attached.
        return null;
    }

    @Test
    public void backClosesTheWallAndTheAppIsAskedForPoints() throws Exception {
        startApp(StandInSupport.DATA);
        // -1 means no callback yet and -2 an error, so the wait below ends on either, and the
        // final assertion tells them apart.
        final double[] points = {-1};
        Weltaren.showOffers(app, StandInSupport.APP_ID, "user42", new WeltarenGetPointsListener() {
            @Override public void onPointsRetrieved(double p) { points[0] = p; }
            @Override public void onError(WeltarenError error) { points[0] = -2; }
        }, "s3cr3t");
        openWall();

        wall.onBackPressed();
        assertTrue(wall.isFinishing());
        // The close event is checked only after the finishing wall has been paused and stopped.
        wallController.pause().stop();
        assertEquals("[onInitialized, onShowOffers, onCloseOffers]", standIn.events.toString());
        // Offers 1001 and 1002 are reported seen and 1003 and 1004 unseen, their ids comma-joined
        // and encoded as %2C.
        TestServer.waitFor(() -> standIn.requested("event/seen?appId=1&clientId=user42&seen=1001%2C1002&unseen=1003%2C1004"));
        TestServer.waitFor(() -> points[0] != -1);
        // The listener receives 150 points, not the error marker.
        assertEquals(150.0, points[0], 0);
    }
}
