/*
 * Lets tests wait for the app's asynchronous work under Robolectric's paused main looper and start
 * the services it requested. runUntil alternates advancing that looper by 50 ms with real 20 ms
 * sleeps, so background threads can progress and post results, and it polls the condition between
 * rounds. startServices drains the start requests recorded on the application's shadow and builds
 * each service.
 */
package com.jstar.plus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The host's part in tests: runs the main looper while background threads work, starts asked-for services. */
public final class Host {
    private Host() {
    }

    /** Runs the main looper for about ms of real and looper time, or until done is true. */
    public static boolean runUntil(long ms, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        // The condition is checked once more after the deadline, so work that finished during the
        // last sleep still counts.
        return done.getAsBoolean();
    }

    /** Runs the main looper for about ms. */
    public static void run(long ms) throws InterruptedException {
        runUntil(ms, () -> false);
    }

    /** Creates and starts each service that the app asked for, as the system would. */
    @SuppressWarnings("unchecked")
    public static void startServices() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            if (service.getComponent() != null) {
                // Intents with no explicit component are skipped, because the class to build comes
                // from the component's name. startCommand(0, 1) passes no flags and start id 1.
                Robolectric.buildService((Class<? extends android.app.Service>) Class.forName(service.getComponent().getClassName()), service)
                        .create().startCommand(0, 1);
            }
        }
    }
}
