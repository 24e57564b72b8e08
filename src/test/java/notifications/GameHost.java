package notifications;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** What the tests share: the game's start, the device's Play services, posted notifications. */
public final class GameHost {
    /** The colours of the default drawables icon, android_notification and android_notification_mb. */
    public static final int ICON_PURPLE = 0xff9c27b0;
    public static final int ANDROID_NOTIFICATION_BLUE = 0xff2196f3;
    public static final int ANDROID_NOTIFICATION_MB_AMBER = 0xffffc107;

    private GameHost() {
    }

    /** Opens the game's activity, which makes itself UnityPlayer.currentActivity. */
    public static UnityPlayerNativeActivity startGame(boolean withPlayServices) {
        if (withPlayServices) {
            installPlayServices();
        }
        Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
        return (UnityPlayerNativeActivity) UnityPlayer.currentActivity;
    }

    public static void installPlayServices() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
    }

    /** Runs the main looper until the condition holds, as background work posts its results. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** The messages that reached the game's objects through UnityPlayer. */
    public static List<String> unityMessages() {
        return ShadowLog.getLogsForTag("Unity").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    public static List<Notification> posted() {
        Context context = RuntimeEnvironment.getApplication();
        return shadowOf((android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The notification's custom layout as the status bar would show it. */
    public static View shown(Notification notification) {
        Context context = RuntimeEnvironment.getApplication();
        return notification.contentView.apply(context, new FrameLayout(context));
    }

    /** The colour at the centre of one of the layout's images. */
    public static int colour(View view, String idName) {
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) view.findViewById(id(idName))).getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    public static String text(View view, String idName) {
        return ((TextView) view.findViewById(id(idName))).getText().toString();
    }

    private static int id(String name) {
        Context context = RuntimeEnvironment.getApplication();
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
