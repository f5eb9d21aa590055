package com.valmerio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Lets the main looper run while the app's requests come back from the stub server on worker threads. */
final class Await {
    private Await() {}

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Runs the main-thread work posted so far, including results that worker threads
            // delivered during the last sleep.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // The deadline is checked after the condition, so a condition met on the last pass
            // still succeeds.
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached in 10 s");
            // Gives the worker threads time to finish their requests.
            sleep(20);
        }
    }

    /** Runs the main looper for the given time, for results that are checked to stay absent. */
    static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
        // Runs whatever arrived during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set. The loop still runs until its deadline.
            Thread.currentThread().interrupt();
        }
    }
}
