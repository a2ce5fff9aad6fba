/*
 * Asks a server for a points balance and hands the result to a WeltarenGetPointsListener, retrying
 * while the server answers zero. getPoints builds a signed URL and fetches it; processResponse
 * checks the reply's hash and either reports a value or asks for another try, which scheduleRetry
 * runs later by calling getPoints again. retryCount and lastRequestTime are static and shared by
 * every call, and only startRequest resets them, so a caller needs to call it before getPoints.
 */
package com.weltaren.model;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.weltaren.Network;
import com.weltaren.Network.JsonResponseListener;
import com.weltaren.Weltaren;
import com.weltaren.WeltarenError;
import com.weltaren.WeltarenGetPointsListener;
import com.weltaren.Dimens;

import org.json.JSONObject;

public final class PointsRetriever {
    private static Handler handler;
    public static long lastRequestTime = 0L;
    public static int retryCount = 0;
    public static boolean fetching = false;

    public static void getPoints(final Activity parentActivity,
            final String appId, final String clientId, final String idfa,
            final String secretKey,
            final WeltarenGetPointsListener pointsListener) {

        if (pointsListener == null) {
            if (Weltaren.verbose) {
                Log.i("WeltarenGetPoints",
                        "Weltaren getPointsListener is null. Aborting get points.");
            }
            return;
        }

        // Built lazily on the first call; a Handler made with no Looper binds to the calling
        // thread's Looper, so every retry later runs on that thread.
        if (handler == null)
            handler = new Handler();

        final String passedClientId;
        // A null clientId falls back to Dimens.getClientId; retries pass the resolved id back in,
        // so the fallback is not looked up again.
        if (clientId == null)
            passedClientId = Dimens.getClientId(parentActivity);
        else
            passedClientId = clientId;

        JsonResponseListener listener = new JsonResponseListener() {
            @Override
            public void onResult(JSONObject response) {
                // true means a value or error has already gone to the listener; false means zero
                // points with retries left.
                boolean shouldStopTrying = processResponse(response, appId, passedClientId,
                        secretKey, pointsListener);
                if (!shouldStopTrying) {
                    // The timeout is checked before each retry, so a run of zero answers ends with
                    // 0.0 once ten seconds have passed since startRequest.
                    if (hasTimedOut()) {
                        finishRequest();
                        pointsListener.onPointsRetrieved(0.0d);
                    } else {
                        scheduleRetry(parentActivity, appId, passedClientId, idfa,
                                secretKey, pointsListener);
                    }
                } else {
                    finishRequest();
                }
            }

            @Override
            public void onError(Exception e) {
                if (Weltaren.verbose) {
                    Log.i("WeltarenGetPoints", "doGetJSON error: " +
                            e.getLocalizedMessage());
                }
                // Network failures are not retried: the listener gets API_ERROR_SERVER and
                // fetching is cleared.
                pointsListener.onError(WeltarenError.API_ERROR_SERVER);
                finishRequest();
            }
        };

        // The request is signed with the hash of appId, client id and secretKey joined in that
        // order; processResponse expects the reply signed the same way with points placed before
        // the key.
        final String url = Dimens.buildAdUrl(parentActivity, Dimens.POINTS_REQUEST, null, appId, passedClientId, null, null,
                null, idfa,
                Dimens.hash(appId + passedClientId + secretKey),
                null);
        Network.fetchJson(url, listener);
    }

    public static void startRequest() {
        fetching = true;
        retryCount = 0;
        lastRequestTime = System.currentTimeMillis();
    }

    public static void finishRequest() {
        fetching = false;
    }

    private static boolean processResponse(JSONObject response,
            String app,
            String client,
            String key,
            WeltarenGetPointsListener pointsListener) {
        if (Weltaren.verbose) {
            Log.i("WeltarenGetPoints", "processResponseShouldStopTrying starting");
        }

        String points = response.optString("points");
        String hash = response.optString("hash");
        // The reply counts only if its hash equals the hash of app, client, the raw points string
        // and key joined; on a mismatch the listener gets API_ERROR_FRAUD and retrying stops.
        if (!hash.equals(Dimens.hash(app + client + points + key))) {
            pointsListener.onError(WeltarenError.API_ERROR_FRAUD);
            return true;
        }

        // -1 is reported as zero points and ends the run without retrying.
        if (Double.valueOf(points) == -1.0) {
            pointsListener.onPointsRetrieved(0.0);
            return true;
        }

        if (Double.valueOf(points) == 0.0) {
            // Zero points end the run only once retryCount has reached 10; before that, false asks
            // the caller to retry or time out.
            if (retryCount == 10) {
                pointsListener.onPointsRetrieved(0.0);
                return true;
            } else {
                return false;
            }
        } else {
            pointsListener.onPointsRetrieved(Double.valueOf(points));
            return true;
        }
    }

    private static boolean hasTimedOut() {
        long currentTime = System.currentTimeMillis();
        long timeout = 10000L;
        if (currentTime - lastRequestTime > timeout)
            return true;
        return false;
    }

    private static void scheduleRetry(final Activity parentActivity, final String app, final String client,
            final String idfa, final String key, final WeltarenGetPointsListener pointsListener) {

        // The delay is 100 * 1.5^retryCount ms, truncated: counts 0, 1, 2, 3 give 100, 150, 225,
        // 337 ms.
        if (retryCount < 10) {
            // Retry with an exponentially growing delay
            if (Weltaren.verbose) {
                Log.i("WeltarenGetPoints",
                        "getPoints sleeping for = " +
                                (long) (100.0D * Math.pow(1.5D, retryCount)));
            }
            handler.postDelayed(
                    new Runnable() {
                        public void run() {
                            // Incremented when the task runs rather than when it is scheduled, so
                            // the delay above used the count before this retry.
                            retryCount++;
                            getPoints(parentActivity, app, client, idfa, key,
                                    pointsListener);
                        }
                    },
                    (long) (100.0D * Math.pow(1.5D, retryCount)));
        }
    }
}
