package com.lorberix.start;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Plays the device's main thread under Robolectric: it runs what other threads (network, timers)
 * post to it, until a condition holds or the time is up.
 */
public final class MainThread {
    private MainThread() {
    }

    /** Returns whether the condition held before the time was up. */
    public static boolean runUntil(BooleanSupplier condition, long millis) {
        // Counted in steps: Robolectric's clock stands still unless a test moves it.
        for (long step = 0; ; step += 10) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (step >= millis) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    public static void runFor(long millis) {
        runUntil(() -> false, millis);
    }
}
