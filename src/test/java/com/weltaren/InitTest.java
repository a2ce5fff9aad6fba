package com.weltaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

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
        assertEquals("[onInitialized]", standIn.events.toString());
        assertEquals(SdkState.InitStatus.SUCCESSFUL, SdkState.initStatus);
        assertTrue(standIn.requested("/localisation/"));
        assertTrue(standIn.requested("/assets/ic_menu_logo.png"));
    }
}
