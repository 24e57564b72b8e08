/*
 * Checks how GcmIntentService turns a GCM message into a notification, from the broadcast through
 * the receiver to the posted result. Before each test a local HTTP server serves two solid-colour
 * PNGs, so the downloaded images can be told apart by the colour at their centre, and any other
 * path gives 404 to exercise the fallback. Messages with melvizo_push other than "1", or with a
 * message_type that is not a plain message, must post nothing.
 */
package notifications.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayerNativeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;

import notifications.GameHost;

@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String images;

    /** Serves /red.png and /green.png, 30 by 10 pixels; any other path is 404. */
    @Before
    public void startImageServer() throws Exception {
        // Port 0 lets the system choose a free port, which is read back into images after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Any other path gets a null body, which picks status 404 and a length of -1, meaning
            // no body is sent.
            byte[] body = path.equals("/red.png") ? png(Color.RED) : path.equals("/green.png") ? png(Color.GREEN) : null;
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        images = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopImageServer() {
        // A delay of 0 stops at once, releasing the port before the next test starts its own
        // server.
        server.stop(0);
    }

    @Test
    public void pushMessageShowsItsNotificationWithTheDownloadedImages() throws Exception {
        // GCM hands each value of the message's data on as a string.
        Intent message = gcmMessage("1").putExtra("title", "Free spins").putExtra("message", "50 free spins wait")
                .putExtra("tickerText", "Spin now").putExtra("vibrate", "1").putExtra("sound", "1")
                .putExtra("image_left", images + "/red.png").putExtra("image_right", images + "/green.png");
        // Idling the looper runs the receiver, whose service start Robolectric only records, so
        // the start is taken from the queue and checked here.
        app.sendOrderedBroadcast(message, null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());

        Notification n = handle(started);
        View view = GameHost.shown(n);
        assertEquals("Spin now", n.tickerText);
        assertEquals("Free spins", GameHost.text(view, "notificationTitle"));
        assertEquals("50 free spins wait", GameHost.text(view, "notificationText"));
        // The vibrate and sound extras add DEFAULT_VIBRATE and DEFAULT_SOUND to the DEFAULT_LIGHTS
        // that the next test, without them, gets alone.
        assertEquals(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND, n.defaults);
        // Red on the left and green on the right show that each downloaded image went to its own
        // side.
        assertEquals(Color.RED, GameHost.colour(view, "notificationUrlImageLeft"));
        assertEquals(Color.GREEN, GameHost.colour(view, "notificationUrlImageRight"));
        assertEquals(UnityPlayerNativeActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void emptyOrFailedImagesFallBackToTheDefaultDrawables() throws Exception {
        // An empty address and a 404 are both failures, and each must leave the default drawable
        // in place.
        Notification n = handle(gcmMessage("1").putExtra("title", "t").putExtra("message", "m")
                .putExtra("image_left", "").putExtra("image_right", images + "/missing.png"));

        View view = GameHost.shown(n);
        assertEquals(GameHost.ICON_PURPLE, GameHost.colour(view, "notificationUrlImageLeft"));
        assertEquals(GameHost.ANDROID_NOTIFICATION_BLUE, GameHost.colour(view, "notificationUrlImageRight"));
        assertEquals(Notification.DEFAULT_LIGHTS, n.defaults);
    }

    @Test
    public void otherMessagesShowNothing() {
        // A message with melvizo_push "0" shows nothing, even with a title.
        Robolectric.buildIntentService(GcmIntentService.class, gcmMessage("0").putExtra("title", "t")).create().handleIntent();
        // message_type deleted_messages makes the stub's getMessageType return something other
        // than "gcm", so nothing shows even with melvizo_push "1".
        Robolectric.buildIntentService(GcmIntentService.class, gcmMessage("1").putExtra("message_type", "deleted_messages"))
                .create().handleIntent();
        // This only runs work already posted to the main looper; unlike handle it does not wait,
        // so the empty check comes right after.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(GameHost.posted().isEmpty());
    }

    /**
     * Action and category match what GCM sends this app, and melvizo_push is always set.
     */
    private static Intent gcmMessage(String melvizoPush) {
        return new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.melvizo.slotsclub")
                .putExtra("melvizo_push", melvizoPush);
    }

    /** Runs the service on the message, then the main looper until the notification is posted. */
    private static Notification handle(Intent message) throws Exception {
        Robolectric.buildIntentService(GcmIntentService.class, message).create().handleIntent();
        // If nothing is posted within about ten seconds, get(0) fails the test with
        // IndexOutOfBoundsException.
        GameHost.idleUntil(() -> !GameHost.posted().isEmpty());
        return GameHost.posted().get(0);
    }

    private static byte[] png(int colour) {
        // At 30 by 10 the centre pixel that GameHost.colour reads is at (15, 5).
        Bitmap bitmap = Bitmap.createBitmap(30, 10, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the centre pixel keeps the exact colour asserted; the quality 100 is
        // ignored for PNG.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
