/*
 * Posts notifications that use a custom RemoteViews layout with a left image, a right image, a
 * title and text, for a member bonus prompt and for push messages. Both public methods build the
 * view through SetupRemoteView, which scales both images to one height. They then fill the text
 * fields, set the ticker and either a sound or vibration defaults, and pass the Notification to
 * sendLocalNotification. That helper adds auto-cancel, the small icon and a one-shot PendingIntent
 * for the app's launch activity, then posts under the given id. Resources are looked up by name
 * through getIdentifier and the package name, not through R.
 */
package notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import java.util.Random;

public class NotificationSender {
    private static final int MEMBER_BONUS_NOTIFICATION_ID = 1;
    /**
     * Target height in dp for both images; SetupRemoteView converts it to pixels using the screen
     * density.
     */
    private static final int IMAGE_HEIGHT_DP = 60;

    /**
     * Posts under the fixed id, so a repeated call replaces the earlier member bonus notification
     * instead of adding another.
     */
    public static void sendLocalMemberBonusNotification(final Context context, int minimumCollectAmount) {
        final String ticker = "Members' Bonus ready!";
        // For example, 1000 gives "Collect 1000 bonus coins in Slots Club".
        final String contentText = String.format("Collect %d bonus coins in Slots Club", minimumCollectAmount);

        Resources res = context.getResources();
        Bitmap leftIcon = BitmapFactory.decodeResource(res, res.getIdentifier("icon", "drawable", context.getPackageName()));
        // The right image here is android_notification_mb, in place of the android_notification
        // default that SetupRemoteView uses for a null bitmap.
        Bitmap rightIcon = BitmapFactory.decodeResource(res, res.getIdentifier("android_notification_mb", "drawable", context.getPackageName()));

        final RemoteViews contentView = SetupRemoteView(context, leftIcon, rightIcon);

        // Fill UI
        contentView.setTextViewText(res.getIdentifier("notificationTitle", "id", context.getPackageName()), ticker);
        contentView.setTextViewText(res.getIdentifier("notificationText", "id", context.getPackageName()), contentText);

        Notification notification = new Notification();
        notification.tickerText = ticker;
        // The defaults below add vibration and lights but not DEFAULT_SOUND, which would override
        // this custom mb_notify sound.
        notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/raw/mb_notify");
        notification.contentView = contentView;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_LIGHTS;

        sendLocalNotification(context, MEMBER_BONUS_NOTIFICATION_ID, notification);
    }

    public static void sendPushNotification(final Context context,
                                            final String ticker,
                                            final String contentTitle,
                                            final String contentText,
                                            final boolean doVibrate,
                                            final boolean doSound,
                                            Bitmap leftIcon, Bitmap rightIcon) {
        try {
            RemoteViews contentView = SetupRemoteView(context, leftIcon, rightIcon);

            Resources res = context.getResources();
            contentView.setTextViewText(res.getIdentifier("notificationTitle", "id", context.getPackageName()), contentTitle);
            contentView.setTextViewText(res.getIdentifier("notificationText", "id", context.getPackageName()), contentText);

            // Lights are always on. For example, doVibrate true and doSound false yields
            // DEFAULT_LIGHTS | DEFAULT_VIBRATE.
            int defaults = Notification.DEFAULT_LIGHTS;
            if (doVibrate)
                defaults |= Notification.DEFAULT_VIBRATE;
            if (doSound)
                defaults |= Notification.DEFAULT_SOUND;

            Notification notification = new Notification();

            notification.tickerText = ticker;
            notification.contentView = contentView;
            // A fresh Notification starts with defaults 0, so this OR acts as a plain assignment.
            notification.defaults |= defaults;

            // Random ID, so that more than one notification can be shown
            Random random = new Random();
            // The bound is exclusive, giving ids 0 to 999999; sendLocalNotification also uses the
            // id as the PendingIntent request code.
            int notificationId = random.nextInt(1000000);

            sendLocalNotification(context, notificationId, notification);
        } catch (Exception e) {
            Log.e("NotificationSender", e.toString());
        }
    }

    /**
     * Returns a view with both images set and no text; callers fill the title and text ids
     * afterwards.
     */
    private static RemoteViews SetupRemoteView(Context context, Bitmap leftIcon, Bitmap rightIcon) {
        Resources res = context.getResources();
        if (leftIcon == null) {
            // If no image is given, use the default
            leftIcon = BitmapFactory.decodeResource(res, res.getIdentifier("icon", "drawable", context.getPackageName()));
        }
        if (rightIcon == null) {
            rightIcon = BitmapFactory.decodeResource(res, res.getIdentifier("android_notification", "drawable", context.getPackageName()));
        }

        // Converts dp to px. At density 2.0, 60 dp becomes 120 px, and the cast drops any
        // fraction.
        int iconHeightPixels = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, IMAGE_HEIGHT_DP, res.getDisplayMetrics());

        RemoteViews contentView = new RemoteViews(context.getPackageName(), res.getIdentifier("notification_layout", "layout", context.getPackageName()));

        // Keeps the aspect ratio by multiplying before the integer division. A 200x100 icon at 120
        // px height gives 200*120/100 = 240.
        int leftImageWidth = leftIcon.getWidth() * iconHeightPixels / leftIcon.getHeight();
        leftIcon = Bitmap.createScaledBitmap(leftIcon, leftImageWidth, iconHeightPixels, true);
        contentView.setImageViewBitmap(res.getIdentifier("notificationUrlImageLeft", "id", context.getPackageName()), leftIcon);

        int rightImageWidth = rightIcon.getWidth() * iconHeightPixels / rightIcon.getHeight();
        rightIcon = Bitmap.createScaledBitmap(rightIcon, rightImageWidth, iconHeightPixels, true);
        contentView.setImageViewBitmap(res.getIdentifier("notificationUrlImageRight", "id", context.getPackageName()), rightIcon);

        return contentView;
    }

    private static void sendLocalNotification(Context context, int notificationId, Notification notification) {
        // Open the app's launch activity
        Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        notificationIntent.addCategory("android.intent.category.LAUNCHER");
        // The notification's id is the request code, so each notification gets its own
        // PendingIntent. FLAG_ONE_SHOT lets the intent be sent only once.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, notificationIntent,
                PendingIntent.FLAG_ONE_SHOT);

        Resources res = context.getResources();
        // Auto-cancel removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // The status bar icon is always app_icon, whatever images the custom layout shows.
        notification.icon = res.getIdentifier("app_icon", "drawable", context.getPackageName());
        notification.contentIntent = contentIntent;

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // notificationId allows you to update the notification later on.
        notificationManager.notify(notificationId, notification);
    }
}
