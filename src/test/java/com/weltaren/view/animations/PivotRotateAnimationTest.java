/*
 * Checks a rotation about a fixed screen point by running the animation to chosen times with
 * Robolectric and passing sample points through the resulting matrix. The first test uses a plain
 * PivotRotateAnimation with a linear interpolator and checks the position mid-turn, the listener
 * callbacks and the end state. The second test uses the set built by
 * WeltarenRotateAnimation.rotateAnimation and checks that its turn is ahead of linear progress at
 * the halfway time.
 */
package com.weltaren.view.animations;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PivotRotateAnimationTest {

    /** The rotate popup (WeltarenRotateAnimation) turns its content about the tapped screen point. */
    @Test
    public void turnsOnceAboutTheGivenPointAndEnds() {
        PivotRotateAnimation rotate = new PivotRotateAnimation(300, 500);
        rotate.setDuration(1000);
        rotate.setInterpolator(new LinearInterpolator());
        // A one-element-per-event array lets the anonymous listener record calls: index 0 is
        // start, index 1 is end.
        final boolean[] events = {false, false};
        // OfferPopupActivity shows its close button again in onAnimationEnd
        rotate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                events[0] = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                events[1] = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        rotate.initialize(1080, 1920, 1080, 1920);
        // Fixing the start time at 0 makes the times passed to getTransformation elapsed
        // milliseconds; otherwise Android takes the first call's time as the start.
        rotate.setStartTime(0);
        Transformation t = new Transformation();

        // a quarter turn: the pivot stays, a point 100 px to its right goes 100 px below it
        assertTrue(rotate.getTransformation(250, t));
        assertTrue(events[0]);
        float[] points = {300, 500, 400, 500};
        t.getMatrix().mapPoints(points);
        assertArrayEquals(new float[] {300, 500, 300, 600}, points, 0.01f);

        // a full turn later everything is back in place and the animation has ended
        rotate.getTransformation(1000, t);
        assertTrue(rotate.hasEnded());
        assertTrue(events[1]);
        points = new float[] {400, 500};
        t.getMatrix().mapPoints(points);
        assertArrayEquals(new float[] {400, 500}, points, 0.01f);
    }

    @Test
    public void thePopupsTurnSlowsTowardItsEnd() {
        AnimationSet turn = WeltarenRotateAnimation.rotateAnimation(new int[] {300, 500});
        turn.initialize(1080, 1920, 1080, 1920);
        turn.setStartTime(0);
        Transformation t = new Transformation();
        // 270 degrees clockwise takes a point 100 px right of the pivot to 100 px above it, (300,
        // 400); a linear turn at half time would give 180 degrees, (200, 500).
        turn.getTransformation(300, t);  // half the time: three quarters of the turn
        float[] points = {400, 500};
        t.getMatrix().mapPoints(points);
        assertArrayEquals(new float[] {300, 400}, points, 0.01f);
    }
}
