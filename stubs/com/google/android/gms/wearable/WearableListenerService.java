/*
 * Stand-in for the Play services wearable data layer (com.google.android.gms.wearable.*), which is
 * not on Maven. It works inside this process only: no watch, no network. WearableListenerService is
 * a plain Service that, while created, receives the changes put through DataClient (on the main
 * thread).
 */
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class WearableListenerService extends Service {
    private static final List<WearableListenerService> RUNNING = new CopyOnWriteArrayList<>();

    static void dispatchDataChanged(DataEventBuffer events) {
        Handler main = new Handler(Looper.getMainLooper());
        for (WearableListenerService service : RUNNING) {
            main.post(() -> service.onDataChanged(events));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        RUNNING.add(this);
    }

    @Override
    public void onDestroy() {
        RUNNING.remove(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onDataChanged(DataEventBuffer dataEvents) {
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }

    public void onPeerConnected(Node peer) {
    }

    public void onPeerDisconnected(Node peer) {
    }
}
