/*
 * Turns incoming GCM data messages flagged as pushes into device notifications, and lets the wake
 * lock taken for each intent go through GcmBroadcastReceiver. onHandleIntent reads the title,
 * texts, vibrate and sound flags and two image URLs from the extras. It then starts FetchImages to
 * download both images off the worker thread. Its callback posts the notification through
 * NotificationSender and only then releases the wake lock. Messages that don't match and
 * exceptions release the lock right away.
 */
package notifications.services;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import notifications.NotificationSender;

/**
 *  Service for handling incoming notifications.
 */
public class GcmIntentService extends IntentService {

    private static final String TAG = GcmIntentService.class.getSimpleName();
    private static final String TITLE_KEY = "title";
    private static final String CONTENT_TEXT_KEY = "message";
    private static final String TICKER_TEXT_KEY = "tickerText";
    private static final String VIBRATE_KEY = "vibrate";
    private static final String SOUND_KEY = "sound";
    /**
     * Extra that marks a message as a push; see isMelvizoPushNotification.
     */
    private static final String MELVIZO_PUSH_KEY = "melvizo_push";

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            Bundle extras = intent.getExtras();
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            String messageType = gcm.getMessageType(intent);

            // Both conditions must hold; any other message type, or a flag other than 1, goes to
            // the else branch and is dropped.
            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType) &&
                    isMelvizoPushNotification(extras)) {
                final String title = extras.getString(TITLE_KEY);
                final String contentText = extras.getString(CONTENT_TEXT_KEY);
                final String tickerText = extras.getString(TICKER_TEXT_KEY);
                // A flag is on only when its extra is 1, the string that GCM delivers or an int; a
                // missing key is off.
                final boolean isVibrate = "1".equals(String.valueOf(extras.get(VIBRATE_KEY)));
                final boolean isSound = "1".equals(String.valueOf(extras.get(SOUND_KEY)));
                // A missing image extra gives null, which FetchImages skips, leaving that bitmap
                // null.
                final String imageUrlLeft = intent.getStringExtra("image_left");
                final String imageUrlRight = intent.getStringExtra("image_right");

                Log.i(TAG, String.format("title = %s; contentText = %s; tickerText = %s; imageUrlLeft = %s; imageUrlRight = %s",
                        title, contentText, tickerText, imageUrlLeft, imageUrlRight));

                FetchImages fetchImages = new FetchImages(new IFetchImagesCallback() {
                    @Override
                    public void onFetchImagesComplete(Bitmap[] images) {
                        // Index 0 is left and 1 is right because execute is called with the URLs
                        // in that order.
                        Bitmap bitmapLeft = images[0];
                        Bitmap bitmapRight = images[1];
                        NotificationSender.sendPushNotification(GcmIntentService.this,
                                tickerText, title, contentText,
                                isVibrate, isSound, bitmapLeft, bitmapRight);

                        // Release the wake lock held for this intent.
                        GcmBroadcastReceiver.completeWakefulIntent(intent);
                    }
                });
                // execute returns at once, so onHandleIntent ends before the images arrive; the
                // wake lock stays held until the callback runs.
                fetchImages.execute(imageUrlLeft, imageUrlRight);
            } else {
                GcmBroadcastReceiver.completeWakefulIntent(intent);
            }
        } catch (Exception ex) {
            Log.e(TAG, "There was an error at handling push notification: " + ex.toString());
            // Without this release, a failure here would leave the wake lock held.
            GcmBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    private boolean isMelvizoPushNotification(Bundle extras) {
        // The flag is 1, the string that GCM delivers or an int; a message without it is not
        // treated as a push.
        String melvizoPush = String.valueOf(extras.get(MELVIZO_PUSH_KEY));

        return melvizoPush.equals("1");
    }

    /**
     * Downloads one bitmap per URL and hands the array to the callback once all are done.
     */
    private class FetchImages extends AsyncTask<String, Void, Bitmap[]> {

        private IFetchImagesCallback callback;

        public FetchImages(IFetchImagesCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Bitmap[] doInBackground(String... imageUrls) {
            // One slot per URL; a slot stays null when its URL is null or empty, its fetch fails
            // or the data can't be decoded.
            Bitmap[] bitmaps = new Bitmap[imageUrls.length];
            for (int i = 0; i < imageUrls.length; i++) {
                try {
                    if (imageUrls[i] == null || imageUrls[i].isEmpty()) continue;
                    URL url = new URL(imageUrls[i]);
                    URLConnection conn = url.openConnection();
                    // Waits at most 10 seconds to connect and 60 seconds between reads.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(60000);
                    InputStream is = conn.getInputStream();
                    bitmaps[i] = BitmapFactory.decodeStream(is);
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return bitmaps;
        }

        @Override
        protected void onPostExecute(Bitmap[] images) {
            callback.onFetchImagesComplete(images);
        }
    }

    public interface IFetchImagesCallback {
        void onFetchImagesComplete(Bitmap[] images);
    }
}
