/*
 * Stand-in for Google Play services (stubs/): the client that connects to the services. connect()
 * always succeeds and tells the callbacks onConnected on the main looper; disconnect() ends it.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context mContext;
    private final List<ConnectionCallbacks> mCallbacks;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mIsConnected;
    private final Runnable mConnected = new Runnable() {
        @Override
        public void run() {
            mIsConnected = true;
            for (ConnectionCallbacks callbacks : mCallbacks) {
                callbacks.onConnected(null);
            }
        }
    };

    private GoogleApiClient(Builder builder) {
        mContext = builder.mContext;
        mCallbacks = builder.mCallbacks;
    }

    public Context getContext() {
        return mContext;
    }

    public void connect() {
        // Each call posts again, so connecting twice reports onConnected twice; the real client
        // ignores connect while already connected.
        mHandler.post(mConnected);
    }

    public void disconnect() {
        mHandler.removeCallbacks(mConnected);
        mIsConnected = false;
    }

    public boolean isConnected() {
        return mIsConnected;
    }

    public static final class Builder {
        private final Context mContext;
        private final List<ConnectionCallbacks> mCallbacks = new ArrayList<ConnectionCallbacks>();

        public Builder(Context context) {
            mContext = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks.add(callbacks);
            return this;
        }

        // Connections never fail here, so the listener is never told
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public Builder addApi(Object api) {
            // The API is ignored and build never checks that one was added; the real build throws
            // IllegalStateException when none was.
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
