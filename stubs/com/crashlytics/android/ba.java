// Stand-in for a logging class of the Crashlytics SDK (no Crashlytics artifact is served by Maven
// Central), with only what the first commit's fragment B needs: b() writes a message and its
// exception to the Android log.
package com.crashlytics.android;

import android.util.Log;

final class ba {

    private ba() {
    }

    static void b(String message, Exception e) {
        Log.e(Crashlytics.class.getSimpleName(), message, e);
    }
}
