/*
 * Sends one local member bonus notification once a day has passed since the service was last
 * started, then stops. onCreate starts an hourly timer whose first run is one hour later, and
 * onStartCommand, which runs after it, records the start time. Each run compares that time with
 * now. Every new start command resets the day. onDestroy cancels the timer.
 */
package notifications.services;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import notifications.NotificationSender;
import notifications.keys.UserDataKeys;

/**
 * Service implementation for handling member bonus functionality
 */
public class MemberBonusService extends Service {
    private static final String TAG = "MemberBonusService";
    private static final int MEMBER_BONUS_SERVICE_INTERVAL_SECS = 60 * 60;
    /**
     * 24 hours, 86,400,000 ms.
     */
    private static final long LAST_LOGIN_TIME_INTERVAL_MILLIS = 60 * 60 * 24 * 1000;
    private Calendar lastLoginDateTime;
    private Timer timer;
    private TimerTask updateTask = new TimerTask() {
        @Override
        public void run() {
            long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
            long lastLoginTimeMillis = lastLoginDateTime.getTimeInMillis();

            SharedPreferences sharedPrefs = getSharedPreferences(UserDataKeys.USER_DATA_PREFERENCES_KEY, MODE_PRIVATE);

            // With no stored value the amount is 0, and a notification of 0 is still sent.
            int memberBonusMinAmount = sharedPrefs.getInt(UserDataKeys.USER_MB_MIN_AMOUNT_KEY, 0);

            // Checks run hourly, so the day is only noticed at the first check at or after 24
            // hours; for example, a minimum of 5 sends 50.
            if ((currentTimeMillis - lastLoginTimeMillis) >= LAST_LOGIN_TIME_INTERVAL_MILLIS) {
                // Here we generate the amount of member bonus;
                int amount = memberBonusMinAmount * 10;
                NotificationSender.sendLocalMemberBonusNotification(MemberBonusService.this, amount);
                // Stopping leads to onDestroy, which cancels the timer so the notification is not
                // repeated.
                MemberBonusService.this.stopSelf();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");

        super.onCreate();

        timer = new Timer("MemberBonusServiceTimer");
        // Delay and period are both 3,600,000 ms.
        timer.schedule(updateTask, 1000L * MEMBER_BONUS_SERVICE_INTERVAL_SECS, 1000L * MEMBER_BONUS_SERVICE_INTERVAL_SECS);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        lastLoginDateTime = Calendar.getInstance();

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");

        super.onDestroy();

        timer.cancel();
        timer = null;
    }
}
