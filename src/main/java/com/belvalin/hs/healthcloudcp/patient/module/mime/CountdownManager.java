/*
 * Keeps per-key countdown timers in one process-wide singleton, so a countdown outlives the screen
 * that started it. Each key has at most one timer in timers and one listener in listeners.
 * startCountdown resumes a running timer's remaining time or starts a 60-second one. The timer
 * reports ticks and finish to the listener that was registered for the key when the timer was
 * created.
 */
package com.belvalin.hs.healthcloudcp.patient.module.mime;

import android.os.CountDownTimer;

import java.util.HashMap;
import java.util.Map;

public class CountdownManager {
    private static CountdownManager instance;
    Map<String, CountdownTimer> timers = new HashMap<>();
    private Map<String, CountdownListener> listeners = new HashMap<>();

    public static CountdownManager getInstance() {
        if (instance == null) {
            synchronized (CountdownManager.class) {
                if (instance == null) {
                    instance = new CountdownManager();
                }
            }
        }
        return instance;
    }

    public void setListener(String key, CountdownListener listener) {
        listeners.put(key, listener);
    }

    public boolean isCounting(String key) {
        CountdownTimer timer = timers.get(key);
        // remainingMillis stays 0 until the first onTick, so a timer that has only just started
        // reads as not counting.
        return timer != null && timer.remainingMillis > 0;
    }

    public void startCountdown(final String key) {
        CountdownTimer timer = timers.get(key);
        // Example: a timer with 42000 ms left is replaced by a new 42000 ms timer; with no timer,
        // or one already at 0, the new timer runs 60000 ms, ticking every second.
        long duration = timer != null && timer.remainingMillis > 0 ? timer.remainingMillis : 60 * 1000;
        if (timer != null) {
            timer.cancel();
        }
        // The listener is read now and kept by the timer, so a listener set later with setListener
        // only takes effect when startCountdown is called again.
        timer = new CountdownTimer(duration, 1000, listeners.get(key)) {
            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after super.onFinish has zeroed the time and told the listener, so
                // isCounting and the next startCountdown find no entry for the key.
                timers.remove(key);
            }
        };
        timer.start();
        timers.put(key, timer);
    }


    public class CountdownTimer extends CountDownTimer {
        public long remainingMillis;
        private CountdownListener listener;

        public CountdownTimer(long millisInFuture, long countDownInterval, CountdownListener listener) {
            super(millisInFuture, countDownInterval);
            this.listener = listener;
        }

        @Override
        public void onFinish() {
            remainingMillis = 0;
            if (listener != null) {
                listener.onFinished();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            remainingMillis = millisUntilFinished;
            if (listener != null) {
                listener.onTick2(millisUntilFinished);
            }
        }
    }

    public interface CountdownListener {
        void onTick2(long millisUntilFinished);

        void onFinished();
    }
}
