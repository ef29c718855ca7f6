package com.Taldenor.Darya.habibullahapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Plays the system's part for the app's services under Robolectric: each started service gets an
 * instance that receives onStartCommand, as on a device, and is destroyed once it stops itself
 * with its last start id; AudioCacheService is created up front and handed to bindService.
 */
final class AppHost {
    final Application app = RuntimeEnvironment.getApplication();
    final Map<Class<?>, ServiceController<? extends Service>> running = new HashMap<>();
    private final Map<Class<?>, Integer> lastStartId = new HashMap<>();
    private int startId;
    final AudioCacheService cache;

    AppHost() {
        cache = (AudioCacheService) controller(AudioCacheService.class).get();
        shadowOf(app).setComponentNameAndServiceForBindService(
            new ComponentName(app, AudioCacheService.class), cache.onBind(null));
    }

    private ServiceController<? extends Service> controller(Class<? extends Service> type) {
        ServiceController<? extends Service> controller = running.get(type);
        if (controller == null) {
            controller = Robolectric.buildService(type).create();
            ReflectionHelpers.setField(shadowOf(controller.get()), "stopSelfId", -1);
            running.put(type, controller);
        }
        return controller;
    }

    // Runs the main looper and the started services until done says so.
    void runUntil(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = step();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            if (!busy) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    // Runs until every started service has stopped.
    void settle() {
        runUntil(() -> shadowOf(app).peekNextStartedService() == null && running.size() == 1);
    }

    @SuppressWarnings("unchecked")
    private boolean step() {
        boolean busy = false;
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            busy = true;
            if (intent.getAction() == null && intent.getComponent().getClassName().equals(AudioCacheService.class.getName())) {
                continue; // Robolectric lists a bindService intent as started too
            }
            try {
                Class<? extends Service> type =
                    (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                ServiceController<? extends Service> controller = controller(type);
                lastStartId.put(type, ++startId);
                controller.get().onStartCommand(intent, 0, startId);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        for (Iterator<Map.Entry<Class<?>, ServiceController<? extends Service>>> it =
                 running.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Class<?>, ServiceController<? extends Service>> entry = it.next();
            ShadowService shadow = shadowOf(entry.getValue().get());
            if (shadow.isStoppedBySelf()) {
                int id = shadow.getStopSelfId();
                ReflectionHelpers.setField(shadow, "selfStopped", false);
                ReflectionHelpers.setField(shadow, "stopSelfId", -1);
                if (id == -1 || id == lastStartId.get(entry.getKey())) {
                    entry.getValue().destroy();
                    it.remove();
                    busy = true;
                }
            }
        }
        return busy;
    }
}
