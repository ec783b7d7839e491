// Plain stand-in for the ad SDK's entry point (the ad SDK is not rebuilt): g() is the
// singleton, b(Context) attaches it to the base context, a(Context) initialises it. It only logs.
package com.android.whatissdk;

import android.content.Context;
import android.util.Log;

public class b {

    private static final b INSTANCE = new b();

    public static b g() {
        return INSTANCE;
    }

    public void a(Context context) {
        Log.i("whatissdk", "initialised");
    }

    public void b(Context base) {
        Log.i("whatissdk", "attached");
    }
}
