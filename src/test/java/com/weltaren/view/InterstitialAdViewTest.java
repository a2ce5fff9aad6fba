/*
 * Robolectric tests build an InterstitialAdView in an Activity after StandInSupport has
 * initialised the SDK, fill its title, label and main image, and check the layout chosen for
 * portrait versus landscape. buildAndFill waits until the main image and the close button's bitmap
 * background have both loaded, so the sizes asserted afterwards come from a finished control. home
 * and cellSize reach into the view tree by child index, so they depend on how the control nests
 * its views.
 */
package com.weltaren.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.LinearLayout;

import com.weltaren.Dimens;
import com.weltaren.StandInSupport;
import com.weltaren.TestServer;
import com.weltaren.images.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The interstitial control as an app builds and fills it after init. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdViewTest {
    private StandInSupport standIn;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Dimens fields are static and shared across tests, so they are reset here; values left by
        // an earlier test would otherwise change the sizes asserted below.
        Dimens.scale = 0;  // no SDK screen has opened yet
        Dimens.screenWidth = 0;
        Dimens.referenceSize = 0;
        standIn = new StandInSupport();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        standIn.init(activity);
    }

    @After
    public void tearDown() {
        standIn.stop();
    }

    @Test
    @Config(qualifiers = "port")
    public void builtInPortraitStacksImageOverInfo() throws Exception {
        InterstitialAdView ad = buildAndFill(true);
        assertEquals(LinearLayout.VERTICAL, home(ad).getOrientation());
        // The first cell's parent is 13% of the screen width in portrait, truncated by the int
        // cast: a 320-pixel width gives 320 * 0.13 = 41.6, so 41.
        assertEquals((int) (width() * 0.13), cellSize(ad));
        View badgeRow = ((android.view.ViewGroup) ad.getActionButton().getParent()).getChildAt(1);
        assertTrue(badgeRow.getZ() >= ad.getActionButton().getZ());  // the rating badge is not drawn under the button
    }

    @Test
    @Config(qualifiers = "land")
    public void builtInLandscapePutsImageBesideInfo() throws Exception {
        InterstitialAdView ad = buildAndFill(false);
        assertEquals(LinearLayout.HORIZONTAL, home(ad).getOrientation());
        assertEquals((int) (width() * 0.14), cellSize(ad));
    }

    private InterstitialAdView buildAndFill(boolean portrait) throws Exception {
        final InterstitialAdView ad = new InterstitialAdView(activity, portrait, true);
        ad.getTitleView().setText("Puzzle Quest");
        ad.getFirstCellLabel().setText("Free");
        ImageLoader.load(ad.getMainImage(), standIn.server.baseUrl() + "/img/wide.png", null, null);
        activity.setContentView(ad);
        TestServer.waitFor(() -> ad.getMainImage().getDrawable() != null
                && ad.getCloseButton().getBackground() instanceof BitmapDrawable);
        assertTrue(ad.getTitleView().getTextSize() > 0);
        assertTrue(ad.getIconImage().getLayoutParams().width > 0);
        return ad;
    }

    private int width() {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    private static LinearLayout home(InterstitialAdView ad) {
        // Child 0 of the control, then its child 0, is the LinearLayout whose orientation switches
        // between portrait and landscape.
        return (LinearLayout) ((android.view.ViewGroup) ad.getChildAt(0)).getChildAt(0);
    }

    private static int cellSize(InterstitialAdView ad) {
        return ((View) ad.getFirstCell().getParent()).getLayoutParams().width;
    }
}
