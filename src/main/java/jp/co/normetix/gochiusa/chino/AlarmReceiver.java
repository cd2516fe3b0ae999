/*
 * Reacts to an alarm broadcast by opening the AlarmView screen and setting KEY_VOICE_PLAY to true
 * in the default preferences.
 */
package jp.co.normetix.gochiusa.chino;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AlarmReceiver extends BroadcastReceiver {

	private SharedPreferences mSp;
	
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent notification = new Intent(context, AlarmView.class);
        // NEW_TASK is needed because a receiver's context is not an activity.
        notification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(notification);
        
        mSp = PreferenceManager.getDefaultSharedPreferences(context);
        mSp.edit().putBoolean("KEY_VOICE_PLAY", true).commit();
    }
}
