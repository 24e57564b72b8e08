package notifications;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.unity3d.player.UnityPlayer;

import notifications.keys.ServicesAddressesKeys;
import notifications.keys.UserDataKeys;
import notifications.services.MemberBonusService;

/**
 * Lazily created singleton called from Unity. It handles GCM registration, test notifications,
 * user data and the member bonus service. instance() has no locking, so concurrent first calls
 * could create two objects.
 */
public class NotifyManager {

    private static final String TAG = "NotifyManager";

    // unity function names
    private static final String UNITY_METHOD_NAME_REGISTRATION_ERROR = "OnRegistrationError";
    private static final String UNITY_METHOD_NAME_ID_RECEIVED = "OnIdReceived";

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    // this must correspond with the game object that manages notifications scripts
    private static final String NOTIFY_GAMEOBJECT_NAME = "AndroidNotificationCallback";

    private static NotifyManager instance;

    public static NotifyManager instance() {
        if (instance == null) {
            instance = new NotifyManager();
        }
        return instance;
    }

    private NotifyManager() {
    }

    public void registerGcm(final String senderId) {
        // Without Play Services nothing is registered and Unity gets no callback. Only a dialog or
        // a log line results.
        if (checkPlayServices()) {
            // Posting to the main looper makes the AsyncTask get created and started on the main
            // thread, whatever thread called registerGcm.
            Handler h = new Handler(Looper.getMainLooper());
            h.post(new Runnable() {
                @Override
                public void run() {
                    registerInBackground(senderId);
                }
            });
        }
    }

    /**
     * Sends a push with fixed sample text, vibration and sound. It uses the same default icons
     * that SetupRemoteView falls back to.
     */
    public void testSendPushNotification() {
        Log.i(TAG, "testSendPushNotification");
        Context context = UnityPlayer.currentActivity;
        Resources res = context.getResources();
        int leftIconRes = res.getIdentifier("icon", "drawable", context.getPackageName());
        Bitmap leftIcon = BitmapFactory.decodeResource(res, leftIconRes);

        int rightIconIdRes = res.getIdentifier("android_notification", "drawable", context.getPackageName());
        Bitmap rightIcon = BitmapFactory.decodeResource(res, rightIconIdRes);

        NotificationSender.sendPushNotification(UnityPlayer.currentActivity, "new notification", "title", "contentText", true, true, leftIcon, rightIcon);
    }

    public void testSendMemberBonusNotification() {
        Log.i(TAG, "testSendMemberBonusNotification");
        // 1000 is a sample minimum amount for the notification text.
        NotificationSender.sendLocalMemberBonusNotification(UnityPlayer.currentActivity, 1000);
    }

    public void activateMemberBonusService(String serviceAddress, int minimumCollectAmount) {
        Log.i(TAG, "activateMemberBonusService");
        // Both values are committed before the service starts, so they are already stored when it
        // begins.
        storeMemberBonusServiceParams(serviceAddress, minimumCollectAmount);
        UnityPlayer.currentActivity.startService(new Intent(UnityPlayer.currentActivity, MemberBonusService.class));
    }

    private void storeMemberBonusServiceParams(String serviceAddress, int minAmount) {
        Log.i(TAG, "storeMemberBonusServiceAddress");

        // Access the device's key-value storage 
        SharedPreferences settings = UnityPlayer.currentActivity.getSharedPreferences(UserDataKeys.USER_DATA_PREFERENCES_KEY, Context.MODE_PRIVATE);

        // Create a new editor to make changes to the storage    
        SharedPreferences.Editor editor = settings.edit();

        // Set the service address and minimum collect amount.
        editor.putString(ServicesAddressesKeys.MEMBER_BONUS_SERVICE_ADDRESS_KEY, serviceAddress);
        // Stored as "MinAmount" in the same UserDataPreferences file as the address. Whatever
        // reads it must use this exact key.
        editor.putInt(UserDataKeys.USER_MB_MIN_AMOUNT_KEY, minAmount);

        // Commit to storage
        editor.commit();
    }

    /**
     * Uses the same file as the member bonus parameters. commit() writes synchronously on the
     * calling thread.
     */
    public void storeUserData(String userId, String userSignature) {
        // Access the device's key-value storage 
        SharedPreferences settings = UnityPlayer.currentActivity.getSharedPreferences(UserDataKeys.USER_DATA_PREFERENCES_KEY, Context.MODE_PRIVATE);

        // Create a new editor to make changes to the storage    
        SharedPreferences.Editor editor = settings.edit();

        // Set the "UserName" key's value.
        editor.putString(UserDataKeys.USER_NAME_KEY, userId);

        // Set the "UserSignature" key's value.
        editor.putString(UserDataKeys.USER_SIGNATURE_KEY, userSignature);

        // Commit to storage
        editor.commit();
    }

    private void registerInBackground(final String senderId) {

        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(UnityPlayer.currentActivity);
                    // Any exception leaves msg empty, and onPostExecute reports that as a
                    // registration error.
                    msg = gcm.register(senderId);
                } catch (Exception ex) {
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String result) {

                // An empty string is the only failure signal. Any other value is the registration
                // ID passed to Unity.
                if (result.isEmpty()) {
                    sendMessageToUnity(UNITY_METHOD_NAME_REGISTRATION_ERROR, "Could not retrieve registration id");
                } else {
                    sendMessageToUnity(UNITY_METHOD_NAME_ID_RECEIVED, result);
                }
            }
        }.execute(null, null, null);
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        // Checked against the current Unity activity, so the error dialog appears over the game.
        final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(UnityPlayer.currentActivity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                // Unity calls from its own thread, so the dialog is made and shown on the UI thread.
                UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GooglePlayServicesUtil.getErrorDialog(resultCode, UnityPlayer.currentActivity, PLAY_SERVICES_RESOLUTION_REQUEST).show();
                    }
                });
            } else {
                Log.i(TAG, "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    private void sendMessageToUnity(String methodName, String body) {
        Log.i(TAG, "sendMessageToUnity: methodName = " + methodName + " body = " + body);
        // The Unity scene needs a game object with exactly this name for the message to arrive.
        UnityPlayer.UnitySendMessage(NOTIFY_GAMEOBJECT_NAME, methodName, body);
    }
}
