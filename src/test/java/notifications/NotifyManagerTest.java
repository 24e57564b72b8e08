/*
 * Calls each entry point the game uses on NotifyManager and, where NotificationManager has the
 * same one, on it too, checking what reaches the game through UnityPlayer messages, the
 * UserDataPreferences file, recorded service starts, shown dialogs and posted notifications. Each
 * test first starts the game's activity, which sets UnityPlayer.currentActivity. The GCM tests
 * poll the main looper because registration reports from background work.
 */
package notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.unity3d.player.UnityPlayerNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import notifications.services.MemberBonusService;

/** The game's calls, on NotifyManager and, where it has them, its older twin NotificationManager. */
@RunWith(RobolectricTestRunner.class)
public class NotifyManagerTest {

    @Test
    public void registerGcmSendsTheRegistrationIdToTheGame() throws Exception {
        Activity game = GameHost.startGame(true);
        NotifyManager.instance().registerGcm("1234567890");
        NotificationManager.instance().registerGcm("1234567890");
        // Polls until both calls have reported, since the messages may not exist yet when
        // registerGcm returns.
        GameHost.idleUntil(() -> GameHost.unityMessages().size() == 2);

        // The stub's register hashes the package name and sender id, so calling it again gives the
        // same id both managers got; the expected text matches how UnitySendMessage logs it.
        String received = "AndroidNotificationCallback.OnIdReceived(" + GoogleCloudMessaging.getInstance(game).register("1234567890") + ")";
        assertEquals(Arrays.asList(received, received), GameHost.unityMessages());
    }

    @Test
    public void registerGcmFailuresShowTheDialogOrReachTheGame() throws Exception {
        // Without Play services on the device: the error dialog, and no word to the game, also
        // when the game calls from its own thread.
        GameHost.startGame(false);
        // Joining each thread before starting the next keeps the two calls in order.
        for (Runnable call : Arrays.<Runnable>asList(() -> NotifyManager.instance().registerGcm("1234567890"),
                () -> NotificationManager.instance().registerGcm("1234567890"))) {
            Thread unity = new Thread(call);
            unity.start();
            unity.join();
        }
        // Dialogs are counted only after the main looper is idled, so any work posted to it has
        // run.
        shadowOf(Looper.getMainLooper()).idle();
        // One error dialog per manager, from the stub's getErrorDialog, since a missing Play
        // services package counts as a recoverable error.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // With them, an empty sender id fails; background tasks run in order, so this message
        // would come after any from the first call.
        GameHost.installPlayServices();
        // The stub's register throws IOException for an empty sender id, which reaches the game as
        // the OnRegistrationError message below.
        NotifyManager.instance().registerGcm("");
        GameHost.idleUntil(() -> !GameHost.unityMessages().isEmpty());
        // A single message also shows that neither call made without Play services reported
        // anything to the game.
        assertEquals(Collections.singletonList("AndroidNotificationCallback.OnRegistrationError(Could not retrieve registration id)"),
                GameHost.unityMessages());
    }

    @Test
    public void storeUserDataKeepsNameAndSignature() {
        // Both managers write the same UserDataPreferences keys, so the second call's values
        // replace the first's.
        SharedPreferences prefs = GameHost.startGame(true).getSharedPreferences("UserDataPreferences", Context.MODE_PRIVATE);
        NotifyManager.instance().storeUserData("player-7", "sig-abc");
        assertEquals("player-7", prefs.getString("UserName", null));
        assertEquals("sig-abc", prefs.getString("UserSignature", null));

        NotificationManager.instance().storeUserData("player-8", "sig-def");
        assertEquals("player-8", prefs.getString("UserName", null));
        assertEquals("sig-def", prefs.getString("UserSignature", null));
    }

    @Test
    public void activateMemberBonusServiceStoresItsParamsAndStartsIt() {
        Activity game = GameHost.startGame(true);
        SharedPreferences prefs = game.getSharedPreferences("UserDataPreferences", Context.MODE_PRIVATE);
        NotifyManager.instance().activateMemberBonusService("https://bonus.example/api", 25);
        assertEquals("https://bonus.example/api", prefs.getString("MemberBonusServiceAddress", null));
        // getInt's default 0 would show up here if MinAmount were not stored.
        assertEquals(25, prefs.getInt("MinAmount", 0));
        // getNextStartedService removes the start from Robolectric's queue, so the check after the
        // second call sees only the start that call made.
        assertEquals(MemberBonusService.class.getName(), shadowOf(game.getApplication()).getNextStartedService().getComponent().getClassName());

        // This older entry point takes only the address.
        NotificationManager.instance().activateMemberBonusService("https://bonus.example/v2");
        assertEquals("https://bonus.example/v2", prefs.getString("MemberBonusServiceAddress", null));
        assertEquals(MemberBonusService.class.getName(), shadowOf(game.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void testNotificationsShowTheSamplePushAndBonus() throws Exception {
        Activity game = GameHost.startGame(true);
        NotifyManager.instance().testSendPushNotification();
        NotifyManager.instance().testSendMemberBonusNotification();

        // Notifications are picked by ticker text, not by position, so the order in which the two
        // are posted does not matter.
        Notification push = GameHost.posted().stream().filter(n -> "new notification".equals(n.tickerText)).findFirst().get();
        View view = GameHost.shown(push);
        assertEquals("title", GameHost.text(view, "notificationTitle"));
        assertEquals("contentText", GameHost.text(view, "notificationText"));
        // The sample push has lights, vibration and sound together; a GCM push without vibrate and
        // sound extras gets lights alone.
        assertEquals(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND, push.defaults);
        assertEquals(GameHost.ICON_PURPLE, GameHost.colour(view, "notificationUrlImageLeft"));
        assertEquals(GameHost.ANDROID_NOTIFICATION_BLUE, GameHost.colour(view, "notificationUrlImageRight"));

        Notification bonus = GameHost.posted().stream().filter(n -> "Members' Bonus ready!".equals(n.tickerText)).findFirst().get();
        // With no MinAmount stored in this test the text shows 1000 coins; MemberBonusServiceTest
        // stores 25 and gets 250.
        assertEquals("Collect 1000 bonus coins in Slots Club", GameHost.text(GameHost.shown(bonus), "notificationText"));

        // Tapping one, then the other, opens the game each time.
        bonus.contentIntent.send();
        push.contentIntent.send();
        // Started activities come off the queue in send order, bonus first; each must be the
        // game's activity.
        assertEquals(UnityPlayerNativeActivity.class.getName(), shadowOf(game.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(UnityPlayerNativeActivity.class.getName(), shadowOf(game.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
