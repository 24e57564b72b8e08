/*
 * Drives the notification code end to end in one run, printing what comes back instead of
 * asserting it. It starts the game's activity with Play services installed and calls NotifyManager
 * as the game's scripts would, which stores user data, starts the bonus service and posts two
 * sample notifications. It then broadcasts a GCM push, runs the GcmIntentService that the receiver
 * started, waits until three notifications are posted, and prints each one's ticker and layout
 * texts and then the stored preferences.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import notifications.GameHost;
import notifications.NotifyManager;
import notifications.services.GcmIntentService;
import veltaDor.Storage;

/**
 * Plays the Unity game's part, as the engine and the device would, and prints what came back.
 * Run it with `mvn -B test -Dtest=UnityGameExample`.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGameExample {

    @Test
    public void play() throws Exception {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        GameHost.startGame(true);
        // Registers 250000 blocks, 100000 free and 90000 available for the data directory, so by
        // StorageTest's rules free prints as 90000 blocks and busy as 250000 - 90000 = 160000
        // blocks, each times ShadowStatFs.BLOCK_SIZE.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 250000, 100000, 90000);

        // The game's scripts.
        NotifyManager notifyManager = NotifyManager.instance();
        notifyManager.registerGcm("1234567890");
        notifyManager.storeUserData("player-7", "signature-abc");
        notifyManager.activateMemberBonusService("https://bonus.example/api", 100);
        notifyManager.testSendPushNotification();
        notifyManager.testSendMemberBonusNotification();
        System.out.println("Storage: total " + Storage.TotalMemory() + ", free " + Storage.FreeMemory()
                + ", busy " + Storage.BusyMemory() + " bytes");

        // GCM delivers a push message; Android runs the service that the receiver started.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.melvizo.slotsclub")
                .putExtra("melvizo_push", "1").putExtra("title", "Free spins").putExtra("message", "50 free spins are waiting")
                .putExtra("tickerText", "Free spins!");
        // Idling the main looper delivers the broadcast to the receiver, whose service start
        // Robolectric only records; the loop below takes each recorded start off the queue and
        // runs GcmIntentService by hand.
        app.sendOrderedBroadcast(push, null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            System.out.println("Service started: " + service.getComponent().getClassName());
            if (service.getComponent().getClassName().equals(GcmIntentService.class.getName())) {
                Robolectric.buildIntentService(GcmIntentService.class, service).create().handleIntent();
            }
        }
        // Expects the two sample notifications plus the GCM one; idleUntil gives up after 200
        // rounds of 50 ms, about ten seconds, without failing, so fewer may be printed.
        GameHost.idleUntil(() -> GameHost.posted().size() == 3);

        for (Notification n : GameHost.posted()) {
            View view = GameHost.shown(n);
            System.out.println("Notification: ticker \"" + n.tickerText + "\", title \"" + GameHost.text(view, "notificationTitle")
                    + "\", text \"" + GameHost.text(view, "notificationText") + "\"");
        }
        System.out.println("UserDataPreferences: " + app.getSharedPreferences("UserDataPreferences", Context.MODE_PRIVATE).getAll());
    }
}
