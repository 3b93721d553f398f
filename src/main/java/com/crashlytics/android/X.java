/*
 * Stores a handler, date, thread and throwable and passes all four to the static F.a when called,
 * always returning null.
 */
package com.crashlytics.android;

import java.util.Date;
import java.util.concurrent.Callable;

/**
 * Callable that hands an uncaught exception over to the given handler.
 */
final class X implements Callable {
    private F handler;
    private Date      date;
    private Thread    thread;
    private Throwable throwable;
    
    X(F handler, Date date, Thread thread, Throwable throwable) {
        this.handler   = handler;
        this.date      = date;
        this.thread    = thread;
        this.throwable = throwable;
    }
    
    @Override
    public final Object call() throws Exception {
        // Any exception thrown by F.a propagates out of call() unchanged.
        F.a(handler, date, thread, throwable);
        return null;
    }
}
