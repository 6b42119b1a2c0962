// Stand-in for Google Play services' GoogleApiClient (Play services is a host program on the
// phone that cannot run here): connecting always succeeds, the APIs answer from the device.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Client of the Play services APIs. {@link #connect()} reports onConnected on the main looper,
 * as the real client does once its service answers, unless it is disconnected first.
 */
public class GoogleApiClient {

    /** Told when the client has connected or lost its connection. */
    public interface ConnectionCallbacks {
        /** The client is connected; the hint bundle is always null here. */
        void onConnected(Bundle connectionHint);

        /** The connection was suspended (never happens here). */
        void onConnectionSuspended(int cause);
    }

    /** Told when connecting failed (never happens here, so it is never called). */
    public interface OnConnectionFailedListener {
        void onConnectionFailed(com.google.android.gms.common.ConnectionResult result);
    }

    /** Builds a client for a context. */
    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        /** Accepted and kept nowhere: connecting never fails here. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        /** Accepted; every API of this stand-in works without being added. */
        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private static final int DISCONNECTED = 0;
    private static final int CONNECTING = 1;
    private static final int CONNECTED = 2;

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int state = DISCONNECTED;

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        callbacks = new ArrayList<>(builder.callbacks);
    }

    /** Starts connecting; the callbacks hear onConnected(null) from the main looper. */
    public void connect() {
        if (state != DISCONNECTED) {
            return;
        }
        state = CONNECTING;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state != CONNECTING) {
                    return; // disconnected before the connection was made
                }
                state = CONNECTED;
                for (ConnectionCallbacks callback : new ArrayList<>(callbacks)) {
                    callback.onConnected(null);
                }
            }
        });
    }

    /** Closes the connection (or cancels one being made). */
    public void disconnect() {
        state = DISCONNECTED;
    }

    /** Returns true once onConnected has been delivered and until {@link #disconnect()}. */
    public boolean isConnected() {
        return state == CONNECTED;
    }

    /** The context the client was built with; the APIs reach the device through it. */
    public Context getContext() {
        return context;
    }
}
