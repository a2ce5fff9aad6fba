/*
 * Asks the ad-id service for two values over raw binder transactions and packs them into an
 * AdInfo. getAdInfo checks that the service resolves, binds to it, sends one request parcel per
 * question and unbinds whatever happens. Every step that cannot continue throws instead of
 * returning a partial result.
 */
package com.weltaren;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

/**
 * Reads the advertising id and the limit-ad-tracking flag from the Google Play services ad-id
 * service. Runs on a worker thread (AdIdFetcher) and throws on any failure, so that the caller
 * falls back to ANDROID_ID.
 */
final class AdvertisingInfoProvider {

    private static final String SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String SERVICE_PACKAGE = "com.google.android.gms";
    /**
     * Interface token written at the head of every request; the service checks it before it
     * handles the transaction.
     */
    private static final String SERVICE_DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    /**
     * Transaction codes the service dispatches on; each call below sends exactly one of them.
     */
    private static final int GET_ID = 1;
    private static final int IS_LIMIT_AD_TRACKING_ENABLED = 2;

    private AdvertisingInfoProvider() {
    }

    static AdInfo getAdInfo(Context context) throws Exception {
        Context appContext = context.getApplicationContext();
        Intent intent = new Intent(SERVICE_ACTION).setPackage(SERVICE_PACKAGE);
        // Checked before binding, so a missing service fails with its own message.
        if (appContext.getPackageManager().resolveService(intent, 0) == null) {
            throw new IllegalStateException("advertising id service not installed");
        }
        ServiceBinderConnection connection = new ServiceBinderConnection();
        // The throw happens before the try, so unbindService is not called on this path.
        if (!appContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IllegalStateException("advertising id service not bound");
        }
        try {
            IBinder binder = connection.takeBinder();
            Parcel idRequest = Parcel.obtain();
            Parcel idReply = Parcel.obtain();
            Parcel limitRequest = Parcel.obtain();
            Parcel limitReply = Parcel.obtain();
            try {
                idRequest.writeInterfaceToken(SERVICE_DESCRIPTOR);
                binder.transact(GET_ID, idRequest, idReply, 0);
                // readException throws if the service replied with an exception, and otherwise
                // moves past the reply header so the next read returns the id.
                idReply.readException();
                limitRequest.writeInterfaceToken(SERVICE_DESCRIPTOR);
                limitRequest.writeInt(1); // the flag's default value
                binder.transact(IS_LIMIT_AD_TRACKING_ENABLED, limitRequest, limitReply, 0);
                limitReply.readException();
                // Both replies are read only after both calls succeeded; any nonzero int counts as
                // limited tracking.
                return new AdInfo(idReply.readString(), limitReply.readInt() != 0);
            } finally {
                // Parcels come from a shared pool, and recycling all four in finally returns them
                // even when a transact or readException throws.
                idRequest.recycle();
                idReply.recycle();
                limitRequest.recycle();
                limitReply.recycle();
            }
        } finally {
            // Unbinding in finally also releases the binding on the exception paths, so each call
            // leaves no connection open.
            appContext.unbindService(connection);
        }
    }
}
