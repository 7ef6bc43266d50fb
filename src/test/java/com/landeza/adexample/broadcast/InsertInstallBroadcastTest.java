/*
 * Checks three things: that the receiver is declared for package-added and package-removed, that
 * each broadcast reaches EventBus subscribers as an InsertEvent of type 1 then 2, and that an
 * intent without an action posts nothing.
 */
package com.landeza.adexample.broadcast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.landeza.adexample.zhangyu.mydiyad.InsertEvent;
import com.virjar.ratel.va.container.VApp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InsertInstallBroadcastTest {

    private final List<InsertEvent> events = new ArrayList<>();

    /**
     * Without a thread mode, delivery happens on the posting thread, so events fills as soon as
     * the receiver posts.
     */
    @Subscribe
    public void onInsertEvent(InsertEvent event) {
        events.add(event);
    }

    @Test
    public void installAndRemovalReachSubscribersAsDifferentEvents() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric created the manifest's Application class, so VApp.getApp is set.
        assertSame(app, VApp.getApp());
        EventBus.getDefault().register(this);
        try {
            for (String action : new String[]{Intent.ACTION_PACKAGE_ADDED, Intent.ACTION_PACKAGE_REMOVED}) {
                Intent intent = new Intent(action, Uri.parse("package:org.example.game.snake"));
                // Exactly one receiver matches each action by intent filter, looked up before the
                // component is set.
                assertEquals(1, app.getPackageManager().queryBroadcastReceivers(intent, 0).size());
                app.sendBroadcast(intent.setComponent(new ComponentName(app, InsertInstallBroadcast.class)));
            }
            // Runs the queued broadcasts so the receiver's onReceive executes.
            shadowOf(getMainLooper()).idle();
            new InsertInstallBroadcast().onReceive(app, new Intent());

            assertEquals(2, events.size());
            assertEquals(1, events.get(0).type);
            assertEquals(2, events.get(1).type);
        } finally {
            // The default EventBus is shared across tests, so the subscriber is removed even when
            // an assertion fails.
            EventBus.getDefault().unregister(this);
        }
    }
}
