package com.syvovan.utils;

import android.content.Context;
import android.util.Log;

import com.syvovan.config.AppSetting;

/**
 * Default handler for uncaught exceptions: logs the trace, sends it to the server log and hands
 * the exception on to the handler that was the default before the first ErrorHandler.
 */
public class ErrorHandler implements Thread.UncaughtExceptionHandler {
    private final Context context;
    private final Thread.UncaughtExceptionHandler previous;

    public ErrorHandler(Context context) {
        this.context = context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Every activity installs a new one; skipping earlier ErrorHandlers keeps one log per crash.
        previous = current instanceof ErrorHandler ? ((ErrorHandler) current).previous : current;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        String trace = Log.getStackTraceString(ex);
        LogHelper.e("uncaught in " + thread.getName() + ": " + trace);
        Utils.saveLog(context, AppSetting.MARKET_TYPE, "crash***" + trace);
        if (previous != null)
            previous.uncaughtException(thread, ex);
    }
}
