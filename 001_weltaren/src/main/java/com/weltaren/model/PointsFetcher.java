/*
 * Fetches a user's point balance from the server and keeps polling while the server reports zero.
 * getPoints sends one signed request, and its callback does one of three things: it checks the
 * response hash and reports a balance or an error to the listener, it ends with 0 on timeout, or
 * it posts a PointsRetryTask that bumps retryCount and calls getPoints again. The static fields
 * are shared by every call. startRequest must run before each new fetch: with lastRequestTime
 * still 0, the first zero reply already counts as timed out.
 */
package com.weltaren.model;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.weltaren.Dimens;
import com.weltaren.ServerClient;
import com.weltaren.Weltaren;
import com.weltaren.WeltarenError;
import com.weltaren.WeltarenGetPointsListener;

import org.json.JSONObject;

public final class PointsFetcher
{
    /**
     * Start of the current fetch, set only by startRequest; a zero-points reply arriving more than
     * 10000 ms after it ends polling with 0.
     */
    public static long lastRequestTime;
    /**
     * Retries done in the current fetch: reset by startRequest, incremented by PointsRetryTask
     * before each repeat call, and compared against 10.
     */
    public static int retryCount;
    /**
     * True from startRequest until finishRequest clears it on a stop, a timeout or a network
     * error.
     */
    public static boolean inProgress = false;
    /**
     * Created lazily on the first call, so it binds to the looper of the thread that first calls
     * getPoints; every retry is posted there.
     */
    private static Handler handler;

    public static void getPoints(final Activity parentActivity, final String appId, final String clientId,
                                 final String idfa, final String secretKey, final WeltarenGetPointsListener pointsListener)
    {
        // Without a listener no result could be delivered, so no request is sent.
        if(pointsListener == null)
        {
            if (Weltaren.verbose)
                Log.i("WeltarenGetPoints", "Weltaren getPointsListener is null. Aborting get points.");

            return;
        }

        if (handler == null)
            handler = new Handler();

        // A null client id falls back to the one Dimens derives from the activity; that same value
        // goes into the request hash, the response check and each retry.
        final String passedClientId = clientId == null ? Dimens.getClientId(parentActivity) : clientId;

        // The request carries a hash of appId + clientId + secretKey rather than the secret key
        // itself.
        ServerClient.requestJson(Dimens.buildAdUrl(parentActivity, Dimens.POINTS_REQUEST, null, appId,
                                   passedClientId, null, null, null, idfa,
                                   Dimens.hash(appId + passedClientId + secretKey), null),
                new ServerClient.JsonCallback()
        {
            @Override
            public void onSuccess(JSONObject jsonObj)
            {
                // The check may already have called the listener; it returns false only for a zero
                // balance before the tenth retry.
                boolean stopTrying = processResponseShouldStopTrying(jsonObj);
                if (!stopTrying)
                {
                    // The clock runs from startRequest, not from this request, so waits across all
                    // retries count; the backoff delays alone add up to about 11333 ms over ten
                    // retries, so with network time the limit can expire before the retry limit
                    // does.
                    if ((System.currentTimeMillis() - lastRequestTime) > 10000)
                    {
                        finishRequest();
                        pointsListener.onPointsRetrieved(0);
                        return;
                    }

                    if (retryCount < 10)
                    {
                        // Backoff grows by 1.5 per retry: retryCount 0 waits 100 ms, 1 waits 150,
                        // 2 waits 225, and 9 waits 3844 ms after the cast truncates.
                        long retryIntervalMillis = (long) (100 * Math.pow(1.5, retryCount));

                        if (Weltaren.verbose)
                            Log.i("WeltarenGetPoints", "getPoints sleeping for = " + retryIntervalMillis);

                        // The task increments retryCount before calling getPoints again with these
                        // same arguments.
                        handler.postDelayed(new PointsRetryTask(parentActivity, appId, passedClientId, idfa, secretKey, pointsListener), retryIntervalMillis);
                    }
                }
                else  //  we are done (not retrying)
                {
                    finishRequest();
                }
            }

            @Override
            public void onError(Exception error)
            {
                if (Weltaren.verbose)
                    Log.i("WeltarenGetPoints", "doGetJSON error: " + error.getLocalizedMessage());

                // Network or server failures are not retried; the listener gets API_ERROR_SERVER
                // and the fetch is marked finished.
                pointsListener.onError(WeltarenError.API_ERROR_SERVER);
                finishRequest();
            }

            /**
             * @return true if should stop trying to fetch points from the server.
             */
            private boolean processResponseShouldStopTrying(JSONObject jsonObj)
            {
                if (Weltaren.verbose)
                    Log.i("WeltarenGetPoints", "processResponseShouldStopTrying starting");

                boolean stopTrying = false;
                final String serverHash = jsonObj.optString("hash");
                final String userPoints = jsonObj.optString("points");
                // The server's hash must equal one built from the same inputs plus the returned
                // points string, so a balance changed in transit fails the check.
                final String selfHash = Dimens.hash(appId + passedClientId + userPoints + secretKey);

                if (!serverHash.equals(selfHash))
                {
                    pointsListener.onError(WeltarenError.API_ERROR_FRAUD);
                    stopTrying = true;
                }
                else if (Double.valueOf(userPoints) == -1.0)
                {
                    // A balance of -1 is reported to the listener as 0 and ends polling.
                    pointsListener.onPointsRetrieved(0);
                    stopTrying = true;
                }
                else if (Double.valueOf(userPoints) == 0.0)
                {
                    // Zero means keep polling; the response seen after the tenth retry reports 0
                    // and stops.
                    if (retryCount == 10)
                    {
                        pointsListener.onPointsRetrieved(0);
                        stopTrying = true;
                    }
                    else
                    {
                        stopTrying = false;
                    }
                }
                else
                {
                    // Any other balance, such as 12.5, is passed through as a double.
                    pointsListener.onPointsRetrieved(Double.valueOf(userPoints));
                    stopTrying = true;
                }

                return stopTrying;
            }
        });
    }

    /**
     * Call before getPoints for each new fetch: it resets the retry counter and starts the timeout
     * clock.
     */
    public static void startRequest()
    {
        inProgress = true;
        retryCount = 0;
        lastRequestTime = System.currentTimeMillis();
    }

    /**
     * Only clears inProgress; retryCount and lastRequestTime keep their values until the next
     * startRequest.
     */
    public static void finishRequest()
    {
        inProgress = false;
    }
}
