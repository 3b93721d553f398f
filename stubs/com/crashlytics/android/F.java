// Stand-in for the exception handler of the Crashlytics SDK (no Crashlytics artifact is served by
// Maven Central), with only what the first commit's fragments B, X and Z need. Crash reporting is
// not rebuilt: an exception handed over is written to the Android log with its thread and time.
package com.crashlytics.android;

import android.util.Log;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

final class F {

    /** When set, fragment Z hands nothing over. */
    final AtomicBoolean m = new AtomicBoolean();

    /** Starts handling: clears the flag that stops it. */
    void e() {
        m.set(false);
    }

    /** Takes an uncaught exception (fragment X). */
    static void a(F handler, Date date, Thread thread, Throwable throwable) {
        handler.write(date, thread, throwable);
    }

    /** Takes an exception while the handler's flag is clear (fragment Z). */
    static void o(F handler, Date date, Thread thread, Throwable throwable) {
        handler.write(date, thread, throwable);
    }

    private void write(Date date, Thread thread, Throwable throwable) {
        Log.e(Crashlytics.class.getSimpleName(), thread.getName() + " " + date, throwable);
    }
}
