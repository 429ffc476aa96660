package com.belvalin.hs.healthcloud.common.util;

import android.view.KeyEvent;

/**
 * 再按一次退出
 */
public class BackPressHelper {

    public interface Callback {
        void onFirstBackPress();

        void onExit();
    }

    /**
     * The first BACK calls onFirstBackPress; a second BACK within interval ms calls onExit.
     */
    public static class KeyHandler {
        private Callback callback;
        private long interval;
        private long lastBackTime;

        public KeyHandler(Callback callback, long interval) {
            this.callback = callback;
            this.interval = interval;
        }

        /**
         * Returns true when the key was BACK, which is then consumed.
         */
        public boolean onKey(int keyCode, KeyEvent event) {
            if (keyCode != KeyEvent.KEYCODE_BACK) {
                return false;
            }
            long now = System.currentTimeMillis();
            if (lastBackTime != 0 && now - lastBackTime <= interval) {
                lastBackTime = 0;
                callback.onExit();
            } else {
                lastBackTime = now;
                callback.onFirstBackPress();
            }
            return true;
        }
    }
}
