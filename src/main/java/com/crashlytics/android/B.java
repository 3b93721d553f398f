/*
 * Keeps the Crashlytics instance, context, delay and latch given to its constructor for use in
 * a().
 */
package com.crashlytics.android;

import android.content.Context;

import java.util.concurrent.CountDownLatch;

/**
 * Runs the Crashlytics initialization and releases the latch once it has finished,
 * whether or not it succeeded.
 */
final class B extends i {
    private Crashlytics crashlytics;
    private Context     context;
    private float       delay;
    private CountDownLatch latch;
    
    B(Crashlytics crashlytics, Context context, float delay, CountDownLatch latch) {
        this.crashlytics = crashlytics;
        this.context     = context;
        this.delay       = delay;
        this.latch       = latch;
    }
    
    @Override
    public final void a() {
        // If crashlytics.f throws, crashlytics.h.e is skipped. Any Exception is passed to ba.b
        // with a message, and countDown in finally releases a waiting thread in every case.
        try {
            crashlytics.f(context, delay);
            crashlytics.h.e();
        } catch (Exception e) {
            ba.b("Problem encountered during Crashlytics initialization.", e);
        } finally {
            latch.countDown();
        }
    }
}
