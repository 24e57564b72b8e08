package notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import notifications.services.MemberBonusService;

/** The older twin of NotifyManager, still called by the game's older scripts. */
@RunWith(RobolectricTestRunner.class)
public class NotificationManagerTest {

    @Test
    public void registerGcmSendsTheRegistrationIdToTheGame() throws Exception {
        GameHost.startGame(true);
        NotificationManager.instance().registerGcm("1234567890");
        GameHost.idleUntil(() -> !GameHost.unityMessages().isEmpty());

        assertEquals(1, GameHost.unityMessages().size());
        assertTrue(GameHost.unityMessages().get(0).matches("AndroidNotificationCallback\\.OnIdReceived\\(\\w+\\)"));
    }

    @Test
    public void storeUserDataKeepsNameAndSignature() {
        Activity game = GameHost.startGame(true);
        NotificationManager.instance().storeUserData("player-7", "sig-abc");

        SharedPreferences prefs = game.getSharedPreferences("UserDataPreferences", Context.MODE_PRIVATE);
        assertEquals("player-7", prefs.getString("UserName", null));
        assertEquals("sig-abc", prefs.getString("UserSignature", null));
    }

    @Test
    public void activateMemberBonusServiceStoresTheAddressAndStartsIt() {
        Activity game = GameHost.startGame(true);
        NotificationManager.instance().activateMemberBonusService("https://bonus.example/api");

        SharedPreferences prefs = game.getSharedPreferences("UserDataPreferences", Context.MODE_PRIVATE);
        assertEquals("https://bonus.example/api", prefs.getString("MemberBonusServiceAddress", null));
        assertEquals(MemberBonusService.class.getName(),
                shadowOf(game.getApplication()).getNextStartedService().getComponent().getClassName());
    }
}
