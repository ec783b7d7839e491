// Plain stand-in for the ad SDK's configuration builder (the ad SDK is not rebuilt): it keeps the
// app key, name and start screen it is given; a() logs them.
package com.android.whatissdk.a.a;

import android.util.Log;

public class a_2 {

    private String appKey;
    private String name;
    private Class<?> startScreen;

    public a_2 a(String appKey) {
        this.appKey = appKey;
        return this;
    }

    public a_2 b(String name) {
        this.name = name;
        return this;
    }

    public a_2 c(String title) {
        return this;
    }

    public a_2 d(String description) {
        return this;
    }

    public a_2 a(int icon) {
        return this;
    }

    public a_2 b(int smallIcon) {
        return this;
    }

    public a_2 a(Class<?> startScreen) {
        this.startScreen = startScreen;
        return this;
    }

    public void a() {
        Log.i("whatissdk", "configured " + appKey + " " + name + " start " + startScreen);
    }
}
