/*
 * Tests that offer counts, popup counts and points, requested after init, reach their listeners
 * with the values served by StandInAdServer. Each test builds a StandInSupport over a data
 * directory and runs init on a fresh Activity. It then makes a Weltaren call and waits, through
 * TestServer.waitFor driving the main looper, until the shared heard list holds the expected
 * number of answers. Both listeners write into that one list, so its order is the order of the
 * callbacks. Each call waits for its answer before the next call is made, which keeps that order
 * fixed.
 */
package com.weltaren;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.weltaren.model.PointsFetcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Offer and popup counts and the user's points, as an app asks for them after init, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CountAndPointsTest {
    private static final String APP_ID = StandInSupport.APP_ID;
    private StandInSupport standIn;
    private Activity activity;
    /**
     * A CopyOnWriteArrayList lets callbacks add entries while the test thread reads its size
     * inside waitFor.
     */
    private final List<String> heard = new CopyOnWriteArrayList<String>();
    /**
     * Each answer is recorded as a short string, "offers N", "popups N" or the error's name, so a
     * whole run can be checked with one toString comparison.
     */
    private final WeltarenCountListener counts = new WeltarenCountListener() {
        @Override public void onOffersCount(int count) { heard.add("offers " + count); }
        @Override public void onPopupCount(int count) { heard.add("popups " + count); }
        @Override public void onError(WeltarenError error) { heard.add(error.name()); }
    };
    private final WeltarenGetPointsListener points = new WeltarenGetPointsListener() {
        @Override public void onPointsRetrieved(double points) { heard.add("points " + points); }
        @Override public void onError(WeltarenError error) { heard.add(error.name()); }
    };

    @Before
    public void setUp() {
        PointsFetcher.finishRequest();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Every test calls start first, so standIn is set by the time this stops the server it
        // started.
        standIn.stop();
    }

    private void start(Path data) throws Exception {
        standIn = new StandInSupport(data);
        standIn.init(activity);
    }

    /**
     * n is the total number of entries in heard, not the number of new ones: after one answer, the
     * second call waits for 2.
     */
    private void waitForAnswers(int n) throws Exception {
        TestServer.waitFor(() -> heard.size() >= n);
    }

    @Test
    public void countsOffersAndPopups() throws Exception {
        start(StandInSupport.DATA);
        Weltaren.countOffers(activity, APP_ID, counts);
        waitForAnswers(1);
        Weltaren.countPopups(activity, APP_ID, counts);
        waitForAnswers(2);
        assertEquals("[offers 4, popups 4]", heard.toString());
    }

    @Test
    public void countsNoOffers() throws Exception {
        // Only count.json differs from the default data, so a zero count must arrive through
        // onOffersCount(0) and not as an error.
        start(StandInSupport.dataWith("count.json", "{\"count\": 0}"));
        Weltaren.countOffers(activity, APP_ID, counts);
        waitForAnswers(1);
        assertEquals("[offers 0]", heard.toString());
    }

    @Test
    public void aCountWhoseInitFailsTellsTheCountListener() throws Exception {
        // The broken config makes init fail; start returns once that failure event arrives, so
        // heard is still empty when the count call reports API_ERROR_INIT_FAILED.
        start(StandInSupport.dataWith("config.json", "not json"));
        Weltaren.countOffers(activity, APP_ID, counts);
        waitForAnswers(1);
        assertEquals("[API_ERROR_INIT_FAILED]", heard.toString());
    }

    @Test
    public void pointsWithTheAppsSecretAreDeliveredAndAWrongSecretIsFraud() throws Exception {
        start(StandInSupport.DATA);
        // The first call sends the secret that the default data expects and gets 150.0, printed as
        // a double. The second call sends "wrong" and is answered with API_ERROR_FRAUD.
        Weltaren.getPoints(activity, APP_ID, "user42", "s3cr3t", points);
        waitForAnswers(1);
        Weltaren.getPoints(activity, APP_ID, "user42", "wrong", points);
        waitForAnswers(2);
        assertEquals("[points 150.0, API_ERROR_FRAUD]", heard.toString());
    }

    @Test
    public void noPointsYetPollsTenTimesThenReportsZero() throws Exception {
        // Points stay at "0", and the secret is filed under key "1", which is APP_ID.
        start(StandInSupport.dataWith("points.json", "{\"points\":\"0\",\"secrets\":{\"1\":\"s3cr3t\"}}"));
        Weltaren.getPoints(activity, APP_ID, "s3cr3t", points);
        // A wall-clock limit of 10 s bounds the loop if no answer ever comes.
        long end = System.currentTimeMillis() + 10000;
        while (heard.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            // Each pass advances the main looper by 4 s of virtual time, so a delayed retry posted
            // there runs without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));  // longer than the longest back-off
        }
        assertEquals("[points 0.0]", heard.toString());
        int polls = 0;
        for (String r : standIn.server.requests()) if (r.contains("/points?")) polls++;
        // 11 requests to /points? means the first request plus ten retries, after which zero is
        // reported.
        assertEquals(11, polls);
    }
}
