package notifications;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.unity3d.player.UnityPlayer;

import notifications.keys.ServicesAddressesKeys;
import notifications.keys.UserDataKeys;
import notifications.services.MemberBonusService;

/**
 * Lazily created singleton that connects Unity to GCM registration, stored user data and the
 * member bonus service. instance() has no locking, so two threads calling it at once could each
 * create an object.
 */
public class NotificationManager {

    private static final String TAG = "NotificationManager";

    // unity function names
    private static final String UNITY_METHOD_NAME_REGISTRATION_ERROR = "OnRegistrationError";
    private static final String UNITY_METHOD_NAME_ID_RECEIVED = "OnIdReceived";

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    // this must correspond with the game object that manages notifications scripts
    private static final String NOTIFY_GAMEOBJECT_NAME = "AndroidNotificationCallback";

    private static NotificationManager instance;

    public static NotificationManager instance() {
        if (instance == null) {
            instance = new NotificationManager();
        }
        return instance;
    }

    private NotificationManager() {
    }

    public void registerGcm(String senderId) {
        // Without Play Services, registration is skipped and Unity gets no callback.
        // checkPlayServices only shows a dialog or writes a log line.
        if (checkPlayServices()) {
            registerInBackground(senderId);
        }
    }

    public void activateMemberBonusService(String serviceAddress) {
        Log.i(TAG, "activateMemberBonusService");
        // The address is committed before the service starts, so it is already in
        // UserDataPreferences when the service begins.
        storeMemberBonusServiceAddress(serviceAddress);
        UnityPlayer.currentActivity.startService(new Intent(UnityPlayer.currentActivity, MemberBonusService.class));
    }

    private void storeMemberBonusServiceAddress(String serviceAddress) {
        Log.i(TAG, "storeMemberBonusServiceAddress");

        // Access the device's key-value storage 
        SharedPreferences settings = UnityPlayer.currentActivity.getSharedPreferences(UserDataKeys.USER_DATA_PREFERENCES_KEY, android.content.Context.MODE_PRIVATE);

        // Create a new editor to make changes to the storage    
        SharedPreferences.Editor editor = settings.edit();

        // Set the "MemberBonusServiceAddress" key's value.
        editor.putString(ServicesAddressesKeys.MEMBER_BONUS_SERVICE_ADDRESS_KEY, serviceAddress);

        // Commit to storage
        editor.commit();
    }

    /**
     * Uses the same UserDataPreferences file as the member bonus address. commit() writes
     * synchronously on the calling thread.
     */
    public void storeUserData(String userId, String userSignature) {
        // Access the device's key-value storage 
        SharedPreferences settings = UnityPlayer.currentActivity.getSharedPreferences(UserDataKeys.USER_DATA_PREFERENCES_KEY, android.content.Context.MODE_PRIVATE);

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
                    // Any exception leaves msg empty, and onPostExecute then reports it as a
                    // registration error.
                    msg = gcm.register(senderId);
                } catch (Exception ex) {
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String result) {

                // An empty string is the only failure signal doInBackground returns. Any other
                // value is passed on as the registration ID.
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
        // Checked against the current Unity activity, so the error dialog can be shown over the
        // game.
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
