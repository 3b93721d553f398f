// Stand-in for the main class of the Crashlytics SDK (no Crashlytics artifact is served by Maven
// Central), with only what the first commit's fragment B needs. Crash reporting is not rebuilt:
// f() only keeps the context it is started with, and h is the stand-in exception handler.
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics {

    final F h = new F();
    private Context context;

    void f(Context context, float delay) {
        this.context = context;
    }
}
