/*
 * Tests the sponsored-by offer and the Pro ad after init against StandInAdServer. getSponsoredBy
 * either hands the parsed offer to a listener or, with its last argument true, starts
 * SponsoredByDialogActivity itself. Starting the dialog again from Robolectric lets the test read
 * its views and tap its buttons. Started activities are taken in order through nextStarted, which
 * reads from the current activity field. The tests also check what a recreated dialog or publisher
 * activity must still do, and that a failed fetch leaves SdkState.adShowingState as it was.
 */
package com.weltaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltaren.model.WeltarenSponsoredBy;
import com.weltaren.view.OfferPopupActivity;
import com.weltaren.view.SponsoredByDialogActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Sponsored-by and the Pro ad, as an app calls them after init, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SponsoredByTest {
    private StandInSupport standIn;
    private Activity activity;
    /**
     * The list holds either WeltarenSponsoredBy objects or WeltarenError values, so tests cast
     * according to the case they expect.
     */
    private final List<Object> heard = new CopyOnWriteArrayList<Object>();
    private final WeltarenSposnoredByListener listener = new WeltarenSposnoredByListener() {
        @Override public void onReady(WeltarenSponsoredBy sponsoredBy) { heard.add(sponsoredBy); }
        @Override public void onError(WeltarenError error) { heard.add(error); }
    };

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    private void start(Path data) throws Exception {
        standIn = new StandInSupport(data);
        standIn.init(activity);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call yields the next activity
     * started. The wait ends as soon as one exists.
     */
    private Intent nextStarted() throws Exception {
        final Intent[] started = new Intent[1];
        TestServer.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void getSponsoredByHandsTheOfferToTheListener() throws Exception {
        start(StandInSupport.DATA);
        // false asks only for the data: the offer goes to the listener and no dialog is started.
        Weltaren.getSponsoredBy(activity, StandInSupport.APP_ID, listener, false);
        TestServer.waitFor(() -> !heard.isEmpty());
        WeltarenSponsoredBy offer = (WeltarenSponsoredBy) heard.get(0);
        assertEquals("Acme Films", offer.getBrandName());
        assertEquals(50.0, offer.getTokenAmount(), 0);
        assertEquals("Coins", offer.getTokenName());
        // The image URL comes back absolute, built on the server's base URL.
        assertEquals(standIn.server.baseUrl() + "/img/brand.png", offer.getImageUrl());
    }

    @Test
    public void showDefaultOpensTheDialogWhoseAcceptOpensTheOfferAndRejectCloses() throws Exception {
        start(StandInSupport.DATA);
        // true with a null listener makes the SDK start the dialog itself.
        Weltaren.getSponsoredBy(activity, StandInSupport.APP_ID, null, true);
        Intent intent = nextStarted();
        assertEquals(SponsoredByDialogActivity.class.getName(), intent.getComponent().getClassName());
        // Every extra is checked so that no Bitmap travels in the intent; the brand image is
        // reached through SponsoredByDialogActivity.brandBitmapHolder instead.
        for (String key : intent.getExtras().keySet()) {  // a brand image would overrun the binder's limit
            assertFalse(key, intent.getExtras().get(key) instanceof Bitmap);
        }

        SponsoredByDialogActivity dialog = Robolectric.buildActivity(SponsoredByDialogActivity.class, intent).setup().get();
        // The dialog must show the very bitmap object kept in the static holder.
        assertTrue(showsBitmap(dialog.getWindow().getDecorView(), SponsoredByDialogActivity.brandBitmapHolder.getBitmap()));
        List<String> texts = texts(dialog.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList(
                "Sponsored by Acme Films", "Get 50.0 Coins for a video", "Watch now", "No thanks")));
        // For both labels, the text row's z must be at least that of the first child of its
        // parent, the button. That keeps the row from being hidden under the button.
        for (String label : new String[] {"Watch now", "X"}) {  // each label row is not drawn under its button
            View row = (View) find(dialog.getWindow().getDecorView(), label).getParent();
            assertTrue(label, row.getZ() >= ((ViewGroup) row.getParent()).getChildAt(0).getZ());
        }
        click(dialog, "Watch now");
        Intent offer = nextStarted();
        assertEquals(OfferPopupActivity.class.getName(), offer.getComponent().getClassName());
        assertEquals(standIn.server.baseUrl() + "/landing/script.jsf?a=3001&s=s3", offer.getStringExtra("clickURL"));

        // setup(new Bundle()) passes saved state, as after recreation; "No thanks" must still
        // finish that dialog.
        dialog = Robolectric.buildActivity(SponsoredByDialogActivity.class, intent).setup(new Bundle()).get();  // recreated
        click(dialog, "No thanks");
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void aRecreatedPublisherActivityGetsTheOfferTheDialogOpens() throws Exception {
        start(StandInSupport.DATA);
        Weltaren.getSponsoredBy(activity, StandInSupport.APP_ID, null, true);
        nextStarted();
        // The dialog was never finished here, so the showing state is reset by hand before the
        // second call.
        SdkState.adShowingState = SdkState.AdShowingState.NOT_SHOWING_AD;  // that dialog was left
        // After this, nextStarted reads from the new activity, so the offer must be started from
        // the recreated activity.
        activity = Robolectric.buildActivity(Activity.class).setup().get();  // the app's activity, recreated
        Weltaren.getSponsoredBy(activity, StandInSupport.APP_ID, null, true);
        click(Robolectric.buildActivity(SponsoredByDialogActivity.class, nextStarted()).setup().get(), "Watch now");
        assertEquals(OfferPopupActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aFailedBackgroundFetchLeavesTheShowingAdGuard() throws Exception {
        // Removing sponsoredby.json makes the server answer 404, which reaches the listener as
        // API_ERROR_SERVER.
        start(StandInSupport.dataWith("sponsoredby.json", null));
        SdkState.adShowingState = SdkState.AdShowingState.SHOWING_AD;  // an ad is on screen
        Weltaren.getSponsoredBy(activity, StandInSupport.APP_ID, listener, false);
        TestServer.waitFor(() -> !heard.isEmpty());
        assertEquals(WeltarenError.API_ERROR_SERVER, heard.get(0));
        // The fetch failed while an ad was marked as showing, and the mark must survive that
        // failure.
        assertEquals(SdkState.AdShowingState.SHOWING_AD, SdkState.adShowingState);
    }

    @Test
    public void proAdGetsItsOfferAndShowsIt() throws Exception {
        start(StandInSupport.DATA);
        // setSponsoredByListener returns the WeltarenProAd, so the ad is built and its listener
        // set in one chain.
        WeltarenProAd pro = Weltaren.getWeltarenPro(activity, StandInSupport.APP_ID).setSponsoredByListener(listener);
        pro.get();
        TestServer.waitFor(() -> !heard.isEmpty());
        // The offer received by the listener is handed back before show, which then opens it in
        // OfferPopupActivity.
        pro.setSponsoredByDataObj((WeltarenSponsoredBy) heard.get(0)).show();
        Intent offer = nextStarted();
        assertEquals(OfferPopupActivity.class.getName(), offer.getComponent().getClassName());
        assertEquals(standIn.server.baseUrl() + "/landing/script.jsf?a=3001&s=s3", offer.getStringExtra("clickURL"));
    }

    /** Taps the button under the text (the text row lies over its button). */
    private static void click(Activity dialog, String text) {
        // The label's parent is its text row. The row's parent holds the button as child 0, which
        // is what gets clicked.
        View label = find(dialog.getWindow().getDecorView(), text);
        ((ViewGroup) label.getParent().getParent()).getChildAt(0).performClick();
    }

    /**
     * Depth-first search returning the first TextView whose text equals text exactly, or null when
     * none matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The bitmap is compared by identity, so an equal but different bitmap does not count.
     */
    private static boolean showsBitmap(View view, Bitmap bitmap) {
        if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap() == bitmap) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (showsBitmap(((ViewGroup) view).getChildAt(i), bitmap)) return true;
        }
        return false;
    }

    /**
     * Collects every TextView's text in depth-first order, children after their parent.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
