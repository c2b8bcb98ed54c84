package app.media;

import android.app.Activity;

/**
 * Writes an uncaught exception to the exception log, then hands it on to the default handler that
 * was there before the first CrashHandler, so the process ends as it would have.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static boolean captured = false;
    private static Thread.UncaughtExceptionHandler previousHandler;

    public CrashHandler(Activity activity) {
        // Each activity installs a new CrashHandler; only the first sees the original handler.
        if (!captured) {
            previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            captured = true;
        }
        FileLogger.initLogDir(activity);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        FileLogger.error("CrashHandler", "Uncaught exception in " + thread.getName() + ": " + throwable, throwable);
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
