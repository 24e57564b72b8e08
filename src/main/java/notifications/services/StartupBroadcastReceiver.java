package notifications.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This class starts the {@link MemberBonusService} instance when it receives a broadcast.
 */
public class StartupBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any broadcast delivered here starts the service; the intent's action is not checked.
        Intent startupIntent = new Intent(context, MemberBonusService.class);
        context.startService(startupIntent);
    }
}
