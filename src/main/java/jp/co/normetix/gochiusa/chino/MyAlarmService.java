package jp.co.normetix.gochiusa.chino;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by the alarms that AlarmConf and AlarmView schedule. Each start is handed on to
 * AlarmReceiver, which opens AlarmView; then the service stops itself.
 */
public class MyAlarmService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		sendBroadcast(new Intent(this, AlarmReceiver.class));
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
