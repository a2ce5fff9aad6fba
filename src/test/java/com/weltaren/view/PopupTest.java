/*
 * Robolectric tests run showPopup and showNonIncentivisedPopup from an app Activity against a
 * StandInSupport server whose data directory a test may edit first. A show ends in a started
 * intent, which started() waits for and passes through a Parcel so the offer and animation arrive
 * as on a device. The test then builds the popup activity from that intent and checks its views,
 * the intents it starts, the close reports the server recorded and the shared SdkState flag. setUp
 * clears the static OfferPopupActivity.sIsShowingVideo, which tests set to act as a running video,
 * so it cannot carry over between tests.
 */
package com.weltaren.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltaren.SdkState;
import com.weltaren.StandInSupport;
import com.weltaren.TestServer;
import com.weltaren.Weltaren;
import com.weltaren.model.WeltarenAdType;
import com.weltaren.view.animations.AnimationType;
import com.weltaren.view.animations.WeltarenRotateAnimation;
import com.weltaren.view.animations.WeltarenScaleAnimation;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** showPopup / showNonIncentivisedPopup as an app runs them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PopupTest {
    private Path data;
    private StandInSupport standIn;
    private Activity app;

    @Before
    public void setUp() throws Exception {
        // dataWith(null, null) returns a directory whose files edit() can rewrite before the show
        // that reads them.
        data = StandInSupport.dataWith(null, null);
        standIn = new StandInSupport(data);
        OfferPopupActivity.sIsShowingVideo = false;
        app = Robolectric.buildActivity(Activity.class).setup().get();
        standIn.init(app);
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    private void edit(String file, String from, String to) throws Exception {
        Path f = data.resolve(file);
        String s = new String(Files.readAllBytes(f), StandardCharsets.UTF_8);
        // Asserting the text is present first makes a mismatched fixture fail here instead of
        // leaving the file unchanged.
        assertTrue(s.contains(from));
        Files.write(f, s.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    /** The next started intent, through a Parcel as on a device (the offer and the animation travel in it). */
    private Intent started(Activity from) throws Exception {
        // peekNextStartedActivity leaves the intent queued, so polling does not consume it before
        // it is taken below.
        TestServer.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Parcel p = Parcel.obtain();
        shadowOf(from).getNextStartedActivity().writeToParcel(p, 0);
        p.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(p);
    }

    private int closeReports() {
        int n = 0;
        // Counts close reports for app 1 with any client id, so tests compare the count before and
        // after a close.
        for (String r : standIn.server.requests()) if (r.contains("event/close?appId=1&clientId=")) n++;
        return n;
    }

    /**
     * True if v or any descendant is a TextView whose text contains text; the search stops at the
     * first match.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /** An ImageView in the tree that ImageLoader filled from a URL ending in path. */
    private static boolean showsImage(View v, String path) {
        // A view tagged with a matching URL answers at once, false while its drawable is still
        // null, so callers poll it with waitFor.
        if (v instanceof ImageView && String.valueOf(v.getTag()).endsWith(path))
            return ((ImageView) v).getDrawable() != null;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (showsImage(((ViewGroup) v).getChildAt(i), path)) return true;
        return false;
    }

    @Test
    public void showPopupOpensTheIncentivePopupInTheServersLayoutWithTheOfferAndArtwork() throws Exception {
        // Each row holds a preferredImgLayout value, the artwork path expected for it and a text
        // expected on screen: layout 1 shows the wide image with a full sentence, while 0 and 2
        // show only the amount 150.
        String[][] layouts = {{"0", "/img/long.png", "150"}, {"1", "/img/wide.png", "Earn 150 Coins Now!"},
                {"2", "/img/square.png", "150"}};
        String current = "0";
        for (String[] layout : layouts) {
            // current tracks the value now in popup.json, so each edit replaces exactly what the
            // previous round wrote, starting from the fixture's 0.
            edit("popup.json", "\"preferredImgLayout\":" + current, "\"preferredImgLayout\":" + layout[0]);
            current = layout[0];
            Weltaren.showPopup(app, StandInSupport.APP_ID);
            Intent intent = started(app);
            assertEquals(OfferIncentiveAppDescrptionPopupActivity.class.getName(), intent.getComponent().getClassName());
            ActivityController<OfferIncentiveAppDescrptionPopupActivity> c =
                    Robolectric.buildActivity(OfferIncentiveAppDescrptionPopupActivity.class, intent).setup();
            View root = c.get().getWindow().getDecorView();
            // The layout value is the assertion message, so a failure names the layout that broke.
            assertTrue(layout[0], shows(root, "Puzzle Quest") && shows(root, layout[2]));
            TestServer.waitFor(() -> showsImage(root, layout[1]));
            // showPopup without an animation argument gives a WeltarenRotateAnimation.
            assertTrue(c.get().animation instanceof WeltarenRotateAnimation);
            c.pause();  // the popup leaves: the next show may run
        }
    }

    @Test
    public void videoOpensThePopupWebViewOnTheClickUrlAndItsExitDialogReportsWithTheIds() throws Exception {
        Weltaren.showPopup(app, StandInSupport.APP_ID, WeltarenAdType.VIDEO);
        Intent intent = started(app);
        // Video offer 2002 in session s2 opens on its script page, passed as the clickURL extra
        // and loaded straight into the popup's WebView.
        String clickUrl = standIn.server.baseUrl() + "/landing/script.jsf?a=2002&s=s2";
        assertEquals(clickUrl, intent.getStringExtra("clickURL"));
        OfferPopupActivity popup = Robolectric.buildActivity(OfferPopupActivity.class, intent).setup().get();
        assertEquals(clickUrl, shadowOf(popup.webView).getLastLoadedUrl());

        OfferPopupActivity.sIsShowingVideo = true;  // the page started and has not ended the video
        popup.onBackPressed();
        // Back while the video plays starts the exit dialog and also sends the first close report.
        Intent exit = started(popup);
        assertEquals(VideoExitQueryDialogActivity.class.getName(), exit.getComponent().getClassName());
        TestServer.waitFor(() -> closeReports() == 1);
        VideoExitQueryDialogActivity exitDialog = Robolectric.buildActivity(VideoExitQueryDialogActivity.class, exit).setup().get();
        View acceptLabel = ((ViewGroup) exitDialog.acceptButton.getParent()).getChildAt(1);
        assertTrue(acceptLabel.getZ() >= exitDialog.acceptButton.getZ());  // the label is not drawn under its button
        LayerDrawable face = (LayerDrawable) exitDialog.acceptButton.getBackground();
        // setBounds gives the layers real rectangles; without it every layer's bounds would be
        // empty and the containment check would prove nothing.
        face.setBounds(0, 0, 100, 100);
        assertFalse(face.getDrawable(1).getBounds().contains(face.getDrawable(0).getBounds()));  // its shadow shows
        // Back on the exit dialog sends a second close report.
        exitDialog.onBackPressed();
        TestServer.waitFor(() -> closeReports() == 2);
    }

    @Test
    public void popupsRecreatedFromSavedStateShowTheirOfferAgain() throws Exception {
        Weltaren.showPopup(app, StandInSupport.APP_ID);
        ActivityController<OfferIncentiveAppDescrptionPopupActivity> c =
                Robolectric.buildActivity(OfferIncentiveAppDescrptionPopupActivity.class, started(app)).setup(new Bundle());
        assertTrue(shows(c.get().getWindow().getDecorView(), "Puzzle Quest"));
        c.pause();

        Weltaren.showPopup(app, StandInSupport.APP_ID, WeltarenAdType.VIDEO);
        OfferPopupActivity video = Robolectric.buildActivity(OfferPopupActivity.class, started(app)).setup(new Bundle()).get();
        assertEquals(standIn.server.baseUrl() + "/landing/script.jsf?a=2002&s=s2", shadowOf(video.webView).getLastLoadedUrl());
    }

    @Test
    public void theVideoPopupStaysOpenUnderItsExitDialogAndAnApkLinkClosesItWithoutAsking() throws Exception {
        Weltaren.showPopup(app, StandInSupport.APP_ID, WeltarenAdType.VIDEO);
        ActivityController<OfferPopupActivity> c = Robolectric.buildActivity(OfferPopupActivity.class, started(app)).setup();
        OfferPopupActivity popup = c.get();
        OfferPopupActivity.sIsShowingVideo = true;
        popup.onBackPressed();
        assertEquals(VideoExitQueryDialogActivity.class.getName(), started(popup).getComponent().getClassName());
        c.pause().stop();  // the exit dialog covers the popup, which is still open
        assertFalse(standIn.events.contains("onClosePopup"));
        // SdkState.adShowingState is static; SHOWING_AD here shows that the stopped popup still
        // counts as the ad on screen.
        assertEquals(SdkState.AdShowingState.SHOWING_AD, SdkState.adShowingState);
        c.restart().resume();
        // Resuming the popup also resumes its WebView.
        assertTrue(shadowOf(popup.webView).wasOnResumeCalled());

        // An .apk link closes the popup at once with no exit dialog, even though sIsShowingVideo
        // is still true; onClosePopup and NOT_SHOWING_AD are checked after the popup stops.
        shadowOf(popup.webView).getWebViewClient().onPageStarted(popup.webView, standIn.server.baseUrl() + "/landing/app.apk", null);
        assertTrue(popup.isFinishing());
        assertNull(shadowOf(popup).getNextStartedActivity());
        c.pause().stop();
        assertTrue(standIn.events.contains("onClosePopup"));
        assertEquals(SdkState.AdShowingState.NOT_SHOWING_AD, SdkState.adShowingState);
    }

    @Test
    public void nonIncentivisedPopupShowsTheOfferWithTheChosenAnimationAndItsButtonOpensTheOffer() throws Exception {
        Weltaren.showNonIncentivisedPopup(app, StandInSupport.APP_ID, "u1", AnimationType.SCALE);
        Intent intent = started(app);
        assertEquals(OfferNonIncentiveAppDescrptionPopupActivity.class.getName(), intent.getComponent().getClassName());
        OfferNonIncentiveAppDescrptionPopupActivity popup =
                Robolectric.buildActivity(OfferNonIncentiveAppDescrptionPopupActivity.class, intent).setup().get();
        assertTrue(shows(popup.getWindow().getDecorView(), "Puzzle Quest"));
        // AnimationType.SCALE selects WeltarenScaleAnimation, and the popup's root layout gets a
        // layout animation.
        assertTrue(popup.animation instanceof WeltarenScaleAnimation);
        assertNotNull(popup.rootLayout.getLayoutAnimation());

        popup.actionButton.performClick();
        Intent offer = shadowOf(popup).getNextStartedActivity();
        assertEquals(OfferActivity.class.getName(), offer.getComponent().getClassName());
        // The action button opens OfferActivity on the offer's landing URL, ad 2003 in session s2.
        assertEquals(standIn.server.baseUrl() + "/landing/landingURL.jsf?a=2003&s=s2", offer.getStringExtra("clickURL"));
        assertEquals("u1", offer.getStringExtra("CLIENT_ID_EXTRA"));  // for the video exit dialog's report
    }

    @Test
    public void nonIncentivisedPopupWithASizedLayoutStillShowsTheOffer() throws Exception {
        // Inserting preferredImgLayout 1 right after the adId gives the non-incentivised offer a
        // sized layout.
        edit("popup_nonincent.json", "\"adId\":2003,", "\"adId\":2003,\"preferredImgLayout\":1,");
        Weltaren.showNonIncentivisedPopup(app, StandInSupport.APP_ID);
        OfferNonIncentiveAppDescrptionPopupActivity popup =
                Robolectric.buildActivity(OfferNonIncentiveAppDescrptionPopupActivity.class, started(app)).setup().get();
        assertTrue(shows(popup.getWindow().getDecorView(), "Puzzle Quest"));
    }

    @Test
    public void closeButtonAndBackReportTheCloseAndFinish() throws Exception {
        Weltaren.showPopup(app, StandInSupport.APP_ID);
        Intent intent = started(app);
        ActivityController<OfferIncentiveAppDescrptionPopupActivity> c =
                Robolectric.buildActivity(OfferIncentiveAppDescrptionPopupActivity.class, intent).setup();
        // Finishing sends one close report; onClosePopup and the flag reset are checked after the
        // lifecycle has run down.
        c.get().closeButton.performClick();
        assertTrue(c.get().isFinishing());
        TestServer.waitFor(() -> closeReports() == 1);
        c.pause().stop().destroy();
        assertTrue(standIn.events.contains("onClosePopup"));
        assertEquals(SdkState.AdShowingState.NOT_SHOWING_AD, SdkState.adShowingState);

        // A second popup built from the same intent checks that back takes the same path, raising
        // the count to two.
        OfferIncentiveAppDescrptionPopupActivity again =
                Robolectric.buildActivity(OfferIncentiveAppDescrptionPopupActivity.class, intent).setup().get();
        again.onBackPressed();
        assertTrue(again.isFinishing());
        TestServer.waitFor(() -> closeReports() == 2);
    }

    @Test
    public void aShowWhileOneIsShowingIsRejected() throws Exception {
        Weltaren.showPopup(app, StandInSupport.APP_ID);
        // The second call comes while the first show is in progress, so the SDK reports
        // API_ERRROR_ALREADY_SHOWING_OFFER.
        Weltaren.showPopup(app, StandInSupport.APP_ID);
        assertTrue(standIn.events.contains("API_ERRROR_ALREADY_SHOWING_OFFER"));
        started(app);  // the first show still opens (and leaves no verify run pending)
    }

    @Test
    public void anAnswerWithoutAShowableOfferReportsNoOffersAndClearsTheShowingFlag() throws Exception {
        // an offer type no popup shows (3 = REGISTRATION), then an empty list
        edit("popup.json", "\"conversionType\":6", "\"conversionType\":3");
        // Round 1 uses the edited answer and round 2 the empty list written at the end of round 1;
        // each must add one API_ERROR_NO_OFFERS, start nothing and leave the flag at
        // NOT_SHOWING_AD.
        for (int i = 1; i <= 2; i++) {
            // n is copied into a final local because the lambda cannot capture the changing loop
            // variable i.
            final int n = i;
            Weltaren.showPopup(app, StandInSupport.APP_ID);
            // The events list begins with onInitialized, so round n expects 1 + n entries and its
            // error at index n.
            TestServer.waitFor(() -> standIn.events.size() == 1 + n);
            assertEquals("API_ERROR_NO_OFFERS", standIn.events.get(n));
            assertEquals(SdkState.AdShowingState.NOT_SHOWING_AD, SdkState.adShowingState);
            assertNull(shadowOf(app).getNextStartedActivity());
            Files.write(data.resolve("popup.json"), ("{\"creditsSingular\":\"Coin\",\"creditsPlural\":\"Coins\","
                    + "\"creditsUrlImg\":\"//x/c.png\",\"offers\":[]}").getBytes(StandardCharsets.UTF_8));
        }
    }
}
