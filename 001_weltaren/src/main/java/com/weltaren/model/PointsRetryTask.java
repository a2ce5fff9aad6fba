/*
 * Holds the arguments of one points request so PointsFetcher can post a delayed repeat of it to
 * its handler; each run counts one retry and sends the same request again.
 */
package com.weltaren.model;

import android.app.Activity;

import com.weltaren.WeltarenGetPointsListener;

final class PointsRetryTask implements Runnable
{
    private final Activity activity;
    private final String appId;
    private final String clientId;
    private final String idfa;
    private final String secretKey;
    private final WeltarenGetPointsListener listener;

    PointsRetryTask(Activity activity, final String appId, final String clientId,
                    final String idfa, final String secretKey, final WeltarenGetPointsListener listener)
    {
        this.activity = activity;
        this.appId = appId;
        this.clientId = clientId;
        this.idfa = idfa;
        this.secretKey = secretKey;
        this.listener = listener;
    }

    @Override
    public void run()
    {
        // Incremented before the call so the repeated response sees the new count when checking
        // for the tenth retry.
        PointsFetcher.retryCount++;
        PointsFetcher.getPoints(activity, appId, clientId, idfa, secretKey, listener);
    }
}
