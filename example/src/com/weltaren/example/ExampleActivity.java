/*
 * Sample host screen. onCreate takes the CDN base URL from an intent extra, or a default, then
 * initialises the SDK with a listener that prints every event and opens the offer wall once
 * initialisation finishes. startActivity is overridden, so every screen the SDK launches through
 * this activity is printed with its class and app id extra.
 */
package com.weltaren.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.weltaren.Weltaren;
import com.weltaren.WeltarenConfig;
import com.weltaren.WeltarenError;
import com.weltaren.WeltarenEventListener;

/**
 * A host app in one screen: it points the SDK at an ad server, initialises it and, once the SDK
 * reports onInitialized, opens the offer wall. It prints what the listener heard and which screen
 * it started.
 */
public class ExampleActivity extends Activity {

    /** Optional: the SDK's CDN base URL; without it the stand-in server on this machine is used. */
    public static final String CDN_EXTRA = "CDN_BASE_URL";
    /**
     * Used when the launching intent carries no CDN_EXTRA.
     */
    static final String DEFAULT_CDN = "http://127.0.0.1:8080/SDK/Android/";
    static final String APP_ID = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String cdn = getIntent().getStringExtra(CDN_EXTRA);
        // Set before Weltaren.init so that initialisation sees the chosen base.
        WeltarenConfig.setCdnBaseUrl(cdn != null ? cdn : DEFAULT_CDN);

        Weltaren.init(this, APP_ID, new WeltarenEventListener() {
            @Override public void onInitialized() {
                System.out.println("listener: onInitialized");
                // showOffers is called from inside the callback, so the wall opens only after
                // onInitialized.
                Weltaren.showOffers(ExampleActivity.this, APP_ID);
            }
            @Override public void onError(WeltarenError error) { System.out.println("listener: onError " + error); }
            @Override public void onShowOffers() { System.out.println("listener: onShowOffers"); }
            @Override public void onCloseOffers() { System.out.println("listener: onCloseOffers"); }
            @Override public void onShowPopup() { System.out.println("listener: onShowPopup"); }
            @Override public void onClosePopup() { System.out.println("listener: onClosePopup"); }
        });
    }

    @Override
    public void startActivity(Intent intent) {
        // Expects an explicit intent, since the component's class name is printed; a missing extra
        // prints as null.
        System.out.println("starting screen: " + intent.getComponent().getClassName()
                + " (APP_ID_EXTRA=" + intent.getStringExtra("APP_ID_EXTRA") + ")");
        super.startActivity(intent);
    }
}
