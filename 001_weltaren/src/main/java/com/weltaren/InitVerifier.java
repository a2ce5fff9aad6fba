package com.weltaren;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs the connectivity, advertiser ID and init checks, and notifies the registered
 * listeners once all checks have succeeded or one of them has failed.
 */
public final class InitVerifier {

    /** Indicate if a check action is in progress*/
    private static boolean checking = false;
    /** State flag tracking whether connection check succeeded */
    private static boolean connectionOk = false;
    /** State flag tracking whether Ad ID request succeeded */
    static boolean advertiserChecked = false;
    /** State flag tracking whether init request succeeded */
    static boolean initOk = false;
    /** Advertiser ID, as retrieved through Dimens */
    static String advertiserId;

    /**
     * Callers that arrive while a run is in progress wait here and receive the same result. finish
     * removes every listener it has notified.
     */
    private static Vector<StringResultListener> listeners = new Vector<StringResultListener>();

    /**
     * Only the caller that sets this starts a run, and finish clears it, so at most one set of
     * checks runs at a time.
     */
    private static AtomicBoolean started = new AtomicBoolean(false);

    /**
     * Perform all of the necessary actions that are required in order to thoroughly validate
     * that Weltaren is in a correct state.
     *
     * @param activity Activity on which Weltaren initialization is called
     * @param appId Weltaren application ID
     * @param callback callback run when the overall verification operation has completed
     */
    static void verify(final Activity activity, final String appId, StringResultListener callback) {
        listeners.add(callback);
        
        // A second caller only queues its listener. The run already in progress will notify it.
        if (!started.compareAndSet(false, true)) {
            return; //already running
        }
            
        checking = true;
        // The flags are reset on each run so that a success from an earlier run cannot count
        // toward this one.
        connectionOk = false;
        advertiserChecked = false;
        initOk = false;
        // fail clears checking, so a check that fails synchronously, for example with no
        // connection, stops the later checks from starting.
        if (checking) {
            checkConnectivity(activity);
        }
        if (checking) {
            checkAndRetrieveAdvertiserId(activity);
        }
        if (checking) {
            checkInit(appId, activity);
        }
    }

    /**
     * Check for connectivity, alerting the caller in the event of a connection availability failure.
     * @param context the current application Context.
     */
     static void checkConnectivity(final Context context) {
         if (Weltaren.verbose) {
             Log.i("WeltarenInitVerifier", "Starting Check: checkConnectivity");
         }
        String connection =
                ServerClient.getConnectionType(context);
        if ("NO_CONNECTION".equalsIgnoreCase(connection) == true) {
            if (Weltaren.eventListener != null) {
                Weltaren.eventListener.onError(WeltarenError.API_ERROR_NO_INTERNET_CONNECTION);
            }
            
            fail();
        }
        else {
            connectionOk = true;
            checkAllDone();
        }
    }

    /**
     * Retrieve the advertiser ID on a background thread and record the result.
     * @param activity
     */
     static void checkAndRetrieveAdvertiserId(final Activity activity) {
         if (Weltaren.verbose) {
             Log.i("WeltarenInitVerifier", "Starting Check: checkAndRetrieveAdvertiserId");
         }
        AdIdCallback adIdCallback = new AdIdCallback() {
            @Override
            public void onResult(String advertiserIdResult) {
                if (Weltaren.verbose) {
                    Log.i("WeltarenInitVerifier", "advertiserId " + advertiserIdResult);
                }
                advertiserId = advertiserIdResult;
                advertiserChecked = true;
                checkAllDone();
            }

            @Override
            public void onError(WeltarenError error) {
                // A failed ID lookup still counts as checked, so verification never fails because
                // of it. Listeners then receive an empty ID.
                advertiserId = "";
                advertiserChecked = true;
                checkAllDone();
            }
        };

        Dimens.retrieveAdvertiserId(activity, adIdCallback);
    }

    /**
     * Check whether or not an init invocation is necessary.
     * @param appId application ID
     * @param activity
     */
     static void checkInit(final String appId, final Activity activity) {
        if ((SdkState.initStatus == SdkState.InitStatus.NOT_STARTED) || (SdkState.initStatus == SdkState.InitStatus.FAILED)) {
            if (Weltaren.verbose) {
                Log.i("WeltarenInitVerifier", "Starting Check: checkInit");
            }
            Weltaren.InitCallback initCallback = new Weltaren.InitCallback() {
                @Override
                public void onSuccess() {
                    SdkState.initStatus = SdkState.InitStatus.SUCCESSFUL;
                    initOk = true;
                    checkAllDone();
                }

                @Override
                public void onFailure(WeltarenError e) {
                    SdkState.initStatus = SdkState.InitStatus.FAILED;
                    if(Weltaren.eventListener != null){
                        Weltaren.eventListener.onError(e);
                    }
                    fail();
                }

            };
            Weltaren.internalInit(activity, appId, initCallback);
        } else if (SdkState.initStatus == SdkState.InitStatus.IN_PROGRESS) {
            // An init that is already running fails this run rather than waiting for it to finish.
            fail();
        } else if (SdkState.initStatus == SdkState.InitStatus.SUCCESSFUL) {
            // An earlier successful init is reused without sending another request.
            initOk = true;
            checkAllDone();
        }
    }

    /**
     * This should be called by all check processes as they complete, to see whether or not all the checks have been completed
     * and are all returning a success status. If so, then the InitVerifier will notify all pending listeners of success.
     * If there are checks yet to report, it will simply wait for another method invocation.
     */
    static synchronized void checkAllDone() {
        // Every check calls this when it completes, and success fires only once all three flags
        // are set, whatever order they finish in. The method is synchronized so that simultaneous
        // completions test the flags one at a time, and the first to see them all set clears one,
        // so a completion that set its flag at the same time does not finish the run again.
        if (connectionOk && advertiserChecked && initOk) {
            if (Weltaren.verbose) {
                Log.i("WeltarenInitVerifier", "All checks approved.");
             }
            connectionOk = false;
            finish(true);
        }
        else {
            if (Weltaren.verbose) {
                Log.i("WeltarenInitVerifier", "One or more checks failed.");
             }
        }
    }
    
    static void fail(){
        finish(false);
        // This is cleared only after the listeners have been notified. verify reads it between
        // checks.
        checking = false;
    }
    
    private static void finish(boolean success){
        
        // This is reset before notifying, so a listener that calls verify again starts a new run
        // instead of being queued on this one.
        started.set(false);
        
        //notify a copy of the listeners, then remove the notified ones
        Vector<StringResultListener> toRemove = new Vector<StringResultListener>();
        // Listeners are notified from a copy. A listener added during notification is not in
        // toRemove, so it stays to receive the next run's result.
        Vector<StringResultListener> callbackList = new Vector<StringResultListener>();
        callbackList.addAll(listeners);
        if(success){
            for(StringResultListener listener : callbackList){
                listener.onSuccess(advertiserId);
                toRemove.add(listener);
            }
        }else{
            for(StringResultListener listener : callbackList){
                listener.onFailure();
                toRemove.add(listener);
            }
        }
        
        listeners.removeAll(toRemove);
    }
}
