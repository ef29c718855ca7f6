/*
 * Drives the app's services by hand during a test. The constructor clears the app's static state,
 * creates AudioCacheService and registers its binder, so bindService connects to that same
 * instance. runUntil repeats three steps until a condition holds: it idles the main looper to
 * deliver posted broadcasts and callbacks, hands each started intent to its service's
 * onStartCommand, and destroys services that have stopped. The services keep working on their own
 * threads, so the loop polls, sleeping 5 ms when nothing happened.
 */
package com.Taldenor.Darya.habibullahapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Plays the system's part for the app's services under Robolectric: each started service gets an
 * instance that receives onStartCommand, as on a device, and is destroyed once it stops itself
 * with its last start id, or with stopSelf(); AudioCacheService is created up front and handed to bindService.
 */
final class AppHost {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * One controller per service class. The cache is placed here at construction, which is why
     * settle waits for a size of 1.
     */
    final Map<Class<?>, ServiceController<? extends Service>> running = new HashMap<>();
    /**
     * The start id most recently given to each class, compared with that service's last stopSelf
     * id to decide whether it has stopped.
     */
    private final Map<Class<?>, Integer> lastStartId = new HashMap<>();
    /**
     * The counter is shared across all services and only increases, so each start id is unique
     * within the host.
     */
    private int startId;
    final AudioCacheService cache;

    AppHost() {
        // Each test is a new process: the app's statics start empty.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(AudioCacheService.class, "cacheMaps", null);
        PlaylistManager.setLoadedPlaylist(null);
        AudioService.playlist = null;
        cache = (AudioCacheService) controller(AudioCacheService.class).get();
        // Registering the binder makes a bindService call for AudioCacheService connect to the
        // same cache instance the tests inspect.
        shadowOf(app).setComponentNameAndServiceForBindService(
            new ComponentName(app, AudioCacheService.class), cache.onBind(null));
    }

    ServiceController<? extends Service> controller(Class<? extends Service> type) {
        ServiceController<? extends Service> controller = running.get(type);
        if (controller == null) {
            // create() runs onCreate once. Later starts reuse this instance, as a device does with
            // a service that is already running.
            controller = Robolectric.buildService(type).create();
            running.put(type, controller);
        }
        return controller;
    }

    // The player's track list, laid out on a 1080 x 1920 screen.
    static RecyclerView layOut(Audioplayer player) {
        // The list is the first view of the activity's content.
        RecyclerView list = (RecyclerView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        // A RecyclerView creates its row views only during layout, so without this measure and
        // layout getChildAt(0) would be null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    // Collects the app's local broadcasts of the given actions.
    List<Intent> listen(String... actions) {
        List<Intent> received = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        // reply() adds CATEGORY_DEFAULT to every broadcast, and a broadcast matches only a filter
        // that lists all of its categories.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
        return received;
    }

    // Runs the main looper and the started services until done says so.
    void runUntil(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling the main looper delivers posted local broadcasts and Handler posts, including
            // those from worker threads.
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = step();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            // Sleeping only when nothing happened gives the worker threads time without slowing a
            // busy loop.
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
        // A size of 1 means only the cache is left running.
        runUntil(() -> shadowOf(app).peekNextStartedService() == null && running.size() == 1);
    }

    @SuppressWarnings("unchecked")
    private boolean step() {
        boolean busy = false;
        Set<Class<?>> stopped = new HashSet<>();
        // Intents are drained fully on each step, including ones that services start while this
        // loop runs.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            busy = true;
            if (intent.getAction() == null && intent.getComponent().getClassName().equals(AudioCacheService.class.getName())) {
                continue; // Robolectric lists a bindService intent as started too
            }
            try {
                Class<? extends Service> type =
                    (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                Service service = controller(type).get();
                ShadowService shadow = shadowOf(service);
                // Clearing the flag makes isStoppedBySelf below reflect only this call.
                ReflectionHelpers.setField(shadow, "selfStopped", false);
                // The id is recorded before the call, so the check below can tell stopSelf() from
                // stopSelf(id). Only stopSelf(id) changes the recorded id.
                int stopSelfId = shadow.getStopSelfId();
                lastStartId.put(type, ++startId);
                // onStartCommand is called directly with a new start id, so an IntentService
                // queues the intent for its worker thread as it would on a device.
                service.onStartCommand(intent, 0, startId);
                if (shadow.isStoppedBySelf() && shadow.getStopSelfId() == stopSelfId) {
                    stopped.add(type); // stopSelf() without a start id
                }
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        for (Iterator<Map.Entry<Class<?>, ServiceController<? extends Service>>> it =
                 running.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Class<?>, ServiceController<? extends Service>> entry = it.next();
            // Starts 3 and 4 to one service followed by stopSelf(3) leave it running, because
            // lastStartId is 4; a later stopSelf(4) destroys it.
            if (stopped.contains(entry.getKey())
                || shadowOf(entry.getValue().get()).getStopSelfId() == lastStartId.getOrDefault(entry.getKey(), -1)) {
                entry.getValue().destroy();
                it.remove();
                busy = true;
            }
        }
        return busy;
    }
}
