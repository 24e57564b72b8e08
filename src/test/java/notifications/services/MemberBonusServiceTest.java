/*
 * Checks the check that MemberBonusService runs on its timer: it posts the member bonus
 * notification and stops the service only once a day has passed since the last login time the
 * service holds. Setup stores MinAmount 25, creates and starts the service, and reads its private
 * updateTask by reflection, so tests run the check directly instead of waiting for the timer. The
 * last login time is reached the same way and moved back.
 */
package notifications.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.TimerTask;

import notifications.GameHost;

@RunWith(RobolectricTestRunner.class)
public class MemberBonusServiceTest {
    private ServiceController<MemberBonusService> controller;
    private TimerTask hourlyCheck;

    @Before
    public void startService() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so MinAmount is stored before the service is created.
        context.getSharedPreferences("UserDataPreferences", Context.MODE_PRIVATE).edit().putInt("MinAmount", 25).commit();
        // startCommand(0, 1) passes no flags and start id 1.
        controller = Robolectric.buildService(MemberBonusService.class).create().startCommand(0, 1);
        hourlyCheck = (TimerTask) field("updateTask");
    }

    @After
    public void stopTimer() {
        controller.destroy();
    }

    @Test
    public void aDayAfterItsStartItPostsTheBonusNotificationAndStops() throws Exception {
        ((Calendar) field("lastLoginDateTime")).add(Calendar.HOUR_OF_DAY, -25);
        hourlyCheck.run();

        Notification n = shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class)).getNotification(1);
        View view = GameHost.shown(n);
        assertEquals("Members' Bonus ready!", n.tickerText);
        assertEquals("Members' Bonus ready!", GameHost.text(view, "notificationTitle"));
        // MinAmount 25 shows as 250, ten times the amount, as LocalNotificationSenderTest finds 50
        // for 5.
        assertEquals("Collect 250 bonus coins in Slots Club", GameHost.text(view, "notificationText"));
        assertEquals("android.resource://com.melvizo.slotsclub/raw/mb_notify", n.sound.toString());
        assertEquals(GameHost.ICON_PURPLE, GameHost.colour(view, "notificationUrlImageLeft"));
        assertEquals(GameHost.ANDROID_NOTIFICATION_MB_AMBER, GameHost.colour(view, "notificationUrlImageRight"));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void beforeADayHasPassedItDoesNothing() {
        // Right after start, less than a day has passed, so the check neither posts nor stops the
        // service.
        hourlyCheck.run();

        assertTrue(GameHost.posted().isEmpty());
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());
    }

    /**
     * Reads a private field of the running service instance; renaming that field makes this throw
     * NoSuchFieldException.
     */
    private Object field(String name) throws Exception {
        Field field = MemberBonusService.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(controller.get());
    }
}
