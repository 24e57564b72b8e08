/*
 * Builds and posts a support-library notification that, when tapped, opens
 * UnityPlayerNativeActivity on top of its parent back stack. The public entry formats a member
 * bonus message and hands it to a private helper. That helper creates the builder, wraps the
 * activity intent in a TaskStackBuilder PendingIntent, and posts it under a fixed id.
 */
package notifications;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.TaskStackBuilder;

import com.melvizo.slotsclubextensions.R;
import com.unity3d.player.UnityPlayerNativeActivity;

public class LocalNotificationSender {
    /**
     * Same value as NotificationSender's member bonus id, so posting from either class replaces
     * whichever id-1 notification is showing.
     */
    private static final int MEMBER_BONUS_NOTIFICATION_ID = 1;

    public static void sendLocalMemberBonusNotification(final Context context, int bonusAmount) {
        // The amount is multiplied by ten and appended with no separator, so 5 gives "Collect your
        // bonus now!50".
        sendLocalNotification(context, MEMBER_BONUS_NOTIFICATION_ID, "Your bonus is ready", "Collect your bonus now!" + bonusAmount * 10);
    }

    private static void sendLocalNotification(final Context context, int notificationId, final String title, final String contentText) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.logo)
                        .setContentTitle(title)
                        .setContentText(contentText);

        Intent resultIntent = new Intent(context, UnityPlayerNativeActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(UnityPlayerNativeActivity.class);

        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT means every call reuses one PendingIntent and
        // updates it in place.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // notificationId allows you to update the notification later on.
        notificationManager.notify(notificationId, mBuilder.build());
    }
}
