package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.unity3d.player.UnityPlayerNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowStatFs;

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
        Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);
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
        app.sendOrderedBroadcast(push, null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            System.out.println("Service started: " + service.getComponent().getClassName());
            if (service.getComponent().getClassName().equals(GcmIntentService.class.getName())) {
                Robolectric.buildIntentService(GcmIntentService.class, service).create().handleIntent();
            }
        }
        ShadowNotificationManager notifications = shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        for (int i = 0; i < 100 && notifications.size() < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        for (Notification n : notifications.getAllNotifications()) {
            View view = n.contentView.apply(app, new FrameLayout(app));
            System.out.println("Notification: ticker \"" + n.tickerText + "\", title \"" + text(app, view, "notificationTitle")
                    + "\", text \"" + text(app, view, "notificationText") + "\"");
        }
        System.out.println("UserDataPreferences: " + app.getSharedPreferences("UserDataPreferences", Context.MODE_PRIVATE).getAll());
    }

    private static String text(Context context, View view, String idName) {
        return ((TextView) view.findViewById(context.getResources().getIdentifier(idName, "id", context.getPackageName()))).getText().toString();
    }
}
