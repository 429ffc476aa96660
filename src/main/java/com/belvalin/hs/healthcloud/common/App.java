/*
 * Base application class that keeps the last created instance in a static field, assigned in
 * onCreate, so other code can reach it through getInstance. In the main process only, it sets a
 * default font, chains a crash handler that writes each uncaught exception to a file, and then
 * calls the onAppInit hook. start and stop keep a started flag. start runs onStart only on the
 * first call after a stop, while stop clears the flag and calls onStop every time.
 */
package com.belvalin.hs.healthcloud.common;

import android.app.ActivityManager;
import android.content.Context;

import com.belvalin.hs.healthcloud.common.util.AppConfig2;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class App extends android.support.multidex.MultiDexApplication {
    /**
     * Set by start and cleared by stop; it keeps onStart from running twice in a row.
     */
    private boolean started;
    /**
     * Null until onCreate runs, so getInstance must not be called earlier.
     */
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    /**
     * Writes each uncaught exception to a timestamped file, then passes it on
     */
    private class CrashHandler implements Thread.UncaughtExceptionHandler {
        private CrashHandler(Thread.UncaughtExceptionHandler defaultHandler) {
            this.defaultHandler = defaultHandler;
        }

        private Thread.UncaughtExceptionHandler defaultHandler;

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            File crashLog = new File(AppConfig2.CRASH_DIR);
            if (!crashLog.exists()) {
                crashLog.mkdirs();
            }
            // The pattern gives a 15-character file name made of 8 date digits, an underscore and
            // 6 time digits, so the name has a resolution of one second.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
            String n = sdf.format(new Date());
            try {
                // PrintStream(String) creates the file or truncates an existing one; its
                // FileNotFoundException is an IOException, so it ends in the catch below.
                PrintStream printStream = new PrintStream(crashLog.getAbsolutePath() + "/" + n);
                printStream.println(throwable.getMessage());
                throwable.printStackTrace(printStream);
                printStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // After logging, the previously installed handler still runs, so normal crash handling
            // continues; with none installed the trace goes to stderr as the VM would print it.
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, throwable);
            } else {
                throwable.printStackTrace();
            }
        }
    }

    private final void initOnMainProcess() {
        // Other processes of the same app also create this class, and this check limits font
        // setup, crash logging and onAppInit to the main one.
        if (isMainProcess()) {
            uk.co.chrisjenx.calligraphy.CalligraphyConfig.initDefault(new uk.co.chrisjenx.calligraphy.CalligraphyConfig.Builder()
                    .setDefaultFontPath("fonts/hyqh_50jian.ttf")
                    .setFontAttrId(R.attr.fontPath)
                    .build()
            );
            // The current default handler is captured before the replacement is installed, which
            // lets CrashHandler forward to it.
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(Thread.getDefaultUncaughtExceptionHandler()));
            onAppInit();
        }
    }

    private boolean isMainProcess() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = this.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            // Both the pid and the name must match; a secondary process whose name differs from
            // the package name returns false.
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hook for subclasses, called once from onCreate and only in the main process, after the font
     * and crash handler are set up.
     */
    public void onAppInit() {

    }

    public void onStart() {

    }

    public void onStop() {

    }

    public final void start() {
        if (!started) {
            started = true;
            onStart();
        }
    }

    public final void stop() {
        // The flag is cleared and onStop is called even if start was never called.
        started = false;
        onStop();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before initOnMainProcess so onAppInit and anything it calls can already use
        // getInstance.
        instance = this;
        initOnMainProcess();
    }
}
