/*
 * Overrides SystemClock.sleep under Robolectric's paused clock: on the main looper it keeps the
 * shadow behaviour of moving the fake clock on, and on any other thread it blocks that thread for
 * real.
 */
package com.melraren.oasispunta;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * The host's clock: SystemClock.sleep off the main thread waits for real, as on a device, instead
 * of moving the paused clock on (the app's upload loop sleeps in its own thread).
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class HostClock extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long millis) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ShadowPausedSystemClock.sleep(millis);
            return;
        }
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Sets the interrupt flag again, so the sleeping thread's own code can still see the
            // interruption.
            Thread.currentThread().interrupt();
        }
    }
}
