// Plain stand-in for the ad SDK's banner ad (no ad service is reached): H() answers at once as
// loaded; a(ViewGroup) shows one placeholder view with the word "Ad".
package com.android.whatissdk.ads.a;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

public class b {

    public interface a {
        void a(b ad);

        void a(String error);

        void a();
    }

    private final Context context;
    private a listener;

    public b(Context context, String adId) {
        this.context = context;
    }

    public void a(a listener) {
        this.listener = listener;
    }

    public void H() {
        if (listener != null) {
            listener.a(this);
        }
    }

    public void a(ViewGroup container) {
        TextView placeholder = new TextView(context);
        placeholder.setText("Ad");
        container.addView(placeholder);
    }
}
