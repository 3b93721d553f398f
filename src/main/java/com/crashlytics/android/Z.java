package com.crashlytics.android;

import java.util.Date;

/**
 * Runnable that hands an exception over to the given handler,
 * unless the handler's flag is already set.
 */
final class Z implements Runnable {
    private F handler;
    private Date date;
    private Thread thread;
    private Throwable throwable;
    
    Z(F handler, Date date, Thread thread, Throwable throwable) {
        this.handler   = handler;
        this.date      = date;
        this.thread    = thread;
        this.throwable = throwable;
    }
    
    @Override
    public final void run() {
        // The flag is read when the task runs, not when it is created, so setting it after
        // scheduling still skips the call.
        if (!handler.m.get()) {
            F.o(handler, date, thread, throwable);
        }
    }
}
