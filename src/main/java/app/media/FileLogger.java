package app.media;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logs to android.util.Log and, once initLogDir has run, appends errors to the two log files in
 * logDir that the error report zips.
 */
public class FileLogger {

    public static String logDir = null;

    public static void initLogDir(Context context) {
        File dir = new File(context.getFilesDir(), "logs");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        logDir = dir.getAbsolutePath();
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
        append("com.a4e.vsk.wastickerapp.log", tag + ": " + msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
        StringWriter trace = new StringWriter();
        if (t != null) {
            t.printStackTrace(new PrintWriter(trace));
        }
        append("com.a4e.vsk.wastickerapp_exception.log", tag + ": " + msg + "\n" + trace);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    /**
     * Before initLogDir there is no folder, so nothing is written. A failed write is only shown
     * in Log.
     */
    private static synchronized void append(String fileName, String text) {
        if (logDir == null) return;
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        try (FileWriter writer = new FileWriter(new File(logDir, fileName), true)) {
            writer.write(date + " " + text + "\n");
        } catch (Exception e) {
            Log.e("FileLogger", e.toString());
        }
    }
}
