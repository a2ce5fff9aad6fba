/*
 * Passes the binder from onServiceConnected to one thread waiting in takeBinder, through a queue
 * that holds at most one element.
 */
package com.weltaren;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;

final class ServiceBinderConnection implements ServiceConnection {

    boolean taken = false;
    private final LinkedBlockingQueue binderQueue = new LinkedBlockingQueue(1);

    public void onServiceConnected(ComponentName componentName, IBinder binder) {
        try {
            binderQueue.put(binder);
        } catch (InterruptedException e) {
        }
    }

    public void onServiceDisconnected(ComponentName componentName) {
    }

    /**
     * Blocks until the service connects. A second call throws IllegalStateException because the
     * single binder was already taken.
     */
    public IBinder takeBinder()
            throws InterruptedException {
        if (taken)
            throw new IllegalStateException();
        taken = true;
        return (IBinder) binderQueue.take();
    }
}
