// Plain stand-in for the ad SDK's interstitial ad (no ad service is reached): N() answers at
// once as loaded; O() only logs.
package com.android.whatissdk.ads.a;

import android.content.Context;
import android.util.Log;

public class c {

    public interface a {
        void u();

        void a(c ad);

        void v();

        void a(String error);
    }

    private final String adId;
    private a listener;

    public c(Context context, String adId) {
        this.adId = adId;
    }

    public void a(a listener) {
        this.listener = listener;
    }

    public void N() {
        if (listener != null) {
            listener.a(this);
        }
    }

    public void O() {
        Log.i("whatissdk", "interstitial " + adId + " shown");
    }
}
