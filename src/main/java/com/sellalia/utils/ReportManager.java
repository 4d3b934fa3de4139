/*
 * Installs itself as the JVM-wide default uncaught-exception handler. On a crash it writes a
 * plain-text report, then passes the throwable to whichever handler was installed before it.
 * register must run first, because it supplies the context that saveReport needs for the files
 * directory and the version name. The single eager INSTANCE lets repeated register calls be
 * detected by identity.
 */
package com.sellalia.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 错误收集：未捕获的异常写入应用私有目录下的 crash/crash-yyyyMMdd-HHmmss.txt（含设备信息和堆栈），
 * 然后交给原来的处理器（系统默认会结束进程）
 */
public class ReportManager implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "ReportManager";
    private static final ReportManager INSTANCE = new ReportManager();

    private Context context;
    private Thread.UncaughtExceptionHandler previousHandler;

    private ReportManager() {
    }

    public static ReportManager getInstance() {
        return INSTANCE;
    }

    /**
     * 注册为默认的未捕获异常处理器；重复注册无副作用
     */
    public void register(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skipping when this is already the default keeps previousHandler from pointing at itself,
        // which would make uncaughtException recurse forever. The context is still refreshed
        // either way.
        if (current != this) {
            previousHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Failures while writing are only logged, so the previous handler still runs.
        try {
            saveReport(thread, throwable);
        } catch (Exception e) {
            Log.e(TAG, "saveReport--->" + e);
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }

    private void saveReport(Thread thread, Throwable throwable) throws IOException {
        // One timestamp feeds both the report text and the file name, so they always match.
        Date now = new Date();
        StringWriter stack = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stack));
        StringBuilder report = new StringBuilder();
        report.append("time: ").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(now)).append('\n');
        report.append("thread: ").append(thread.getName()).append('\n');
        report.append("app: ").append(DeviceUtils.getVersionName(context)).append('\n');
        report.append("device: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL)
                .append(", Android ").append(Build.VERSION.RELEASE).append(" (").append(Build.VERSION.SDK_INT).append(")\n\n");
        report.append(stack);

        File dir = new File(context.getFilesDir(), "crash");
        // isDirectory is checked first because mkdirs returns false when the directory already
        // exists.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        // Names have one-second resolution, so two crashes in the same second write the same file,
        // and the later one replaces the earlier.
        File file = new File(dir, "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.CHINA).format(now) + ".txt");
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(report.toString().getBytes(Charset.forName("UTF-8")));
        } finally {
            // Closing in finally releases the stream even if the write fails, and the IOException
            // still propagates to uncaughtException.
            out.close();
        }
    }
}
