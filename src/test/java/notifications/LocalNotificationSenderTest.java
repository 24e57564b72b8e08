/*
 * Checks the member bonus notification that LocalNotificationSender posts for an amount: its
 * title, its text, its small icon and that tapping it opens the game's activity.
 */
package notifications;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.melvizo.slotsclubextensions.R;
import com.unity3d.player.UnityPlayerNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationSenderTest {

    @Test
    public void memberBonusNotificationShowsTenTimesTheAmountAndOpensTheGame() {
        Context context = RuntimeEnvironment.getApplication();
        LocalNotificationSender.sendLocalMemberBonusNotification(context, 5);

        Notification n = GameHost.posted().get(0);
        assertEquals("Your bonus is ready", n.extras.getString(Notification.EXTRA_TITLE));
        // The amount 5 shows as 50, appended to the text with no space.
        assertEquals("Collect your bonus now!50", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.logo, n.getSmallIcon().getResId());
        // The pending intent can hold several intents; the last one is the activity that ends up
        // on top.
        Intent[] tapped = shadowOf(n.contentIntent).getSavedIntents();
        assertEquals(UnityPlayerNativeActivity.class.getName(), tapped[tapped.length - 1].getComponent().getClassName());
    }
}
