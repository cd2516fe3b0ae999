/*
 * Robolectric tests that follow a saved alarm from the alarm manager through MyAlarmService and
 * AlarmReceiver into AlarmView, then check what the ringing screen does. The @Before hook makes
 * every MediaPlayer report a 300 ms source and records each player as it is created, so lastVoice
 * and voiceName can tell which voice resource played last. Idling the main looper delivers the
 * broadcast, runs dialog clicks and moves time on to the next voice.
 */
package jp.co.normetix.gochiusa.chino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.ImageView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The alarm going off: MyAlarmService, AlarmReceiver and the ringing screen AlarmView. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	/**
	 * Filled by the create listener in creation order, so the last entry is the newest player.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<>();

	@Before
	public void voicesExist() {
		// Without media info the shadow players could not prepare; 300 ms makes each voice end
		// quickly in looper time.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	private ShadowMediaPlayer lastVoice() {
		return players.get(players.size() - 1);
	}

	private String voiceName() {
		// Turns the player's raw resource id back into a name such as voice_02.
		return app.getResources().getResourceEntryName(lastVoice().getSourceResId());
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void savedAlarmFiresThroughTheServiceAndReceiverIntoAlarmView() {
		sp.edit().putBoolean("KEY_EDIT_ALARM_ONOFF", true).commit();
		Robolectric.buildActivity(AlarmConf.class, new Intent().putExtra("SCENE_ID", 1)).setup().get()
				.findViewById(R.id.ButtonSave).performClick();
		// Drops the TopView start left by the save, so that the next started activity can only
		// come from the alarm.
		shadowOf(app).clearNextStartedActivities();
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(MyAlarmService.class.getName(), service.getComponent().getClassName());

		// The service's broadcast reaches AlarmReceiver only once the looper idles; the receiver
		// then starts AlarmView in a new task and sets KEY_VOICE_PLAY.
		Robolectric.buildService(MyAlarmService.class, service).create().startCommand(0, 1);
		idle();
		Intent ring = shadowOf(app).getNextStartedActivity();
		assertEquals(AlarmView.class.getName(), ring.getComponent().getClassName());
		assertTrue((ring.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertTrue(sp.getBoolean("KEY_VOICE_PLAY", false));
	}

	@Test
	public void ringingPlaysTheVoicesInTurnVibratesSnoozesAndSwitchesAOnceAlarmOff() {
		// Slot 1 holds voice 2 and slot 2 voice 4; snooze time 1 gives a 10-minute snooze, as the
		// delay check below shows.
		sp.edit().putBoolean("KEY_SAVE_ALARM_ONOFF", true).putInt("KEY_SAVE_VOICE_INDEX_1", 2)
				.putInt("KEY_SAVE_VOICE_INDEX_2", 4).putBoolean("KEY_SAVE_VIBRATION_ONOFF", true)
				.putBoolean("KEY_SAVE_SNOOZE_ONOFF", true).putInt("KEY_SAVE_SNOOZE_TIME", 1).commit();
		AlarmView view = Robolectric.buildActivity(AlarmView.class).setup().get();
		String image = app.getResources().getResourceEntryName(
				shadowOf(((ImageView) view.findViewById(R.id.ImageArea)).getDrawable()).getCreatedFromResId());
		// The picture is one of alarm_image_01 to alarm_image_31.
		assertTrue(image.matches("alarm_image_(0[1-9]|[12]\\d|3[01])"));
		assertEquals("voice_02", voiceName());
		assertEquals(ShadowMediaPlayer.State.STARTED, lastVoice().getState());

		// Ringing schedules the snooze about 10 minutes ahead, sets KEY_FLAG_SNOOZE and switches
		// off the saved alarm, which has no weekday.
		long snooze = alarms.peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
		assertTrue(snooze > 9 * 60 * 1000L && snooze <= 10 * 60 * 1000L);
		assertTrue(sp.getBoolean("KEY_FLAG_SNOOZE", false));
		assertFalse(sp.getBoolean("KEY_SAVE_ALARM_ONOFF", true));

		// After 400 ms the 300 ms first voice has ended and slot 2's voice 4 has started;
		// vibration runs for 500 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals("voice_04", voiceName());
		assertEquals(ShadowMediaPlayer.State.STARTED, lastVoice().getState());
		assertEquals(500, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void stopButtonStopsTheVoiceAsksForASnoozeThenOpensSettings() {
		sp.edit().putBoolean("KEY_SAVE_SNOOZE_ONOFF", true).commit();
		AlarmView view = Robolectric.buildActivity(AlarmView.class).setup().get();
		ImageView stop = (ImageView) view.findViewById(R.id.ButtonStop);
		// The first press stops the voice, swaps the button to the setup image, clears
		// KEY_VOICE_PLAY and leaves no alarm pending, then asks about a snooze; yes schedules one
		// and sets the flag.
		stop.performClick();
		assertEquals(ShadowMediaPlayer.State.STOPPED, lastVoice().getState());
		assertEquals(R.drawable.button_setup2, shadowOf(stop.getDrawable()).getCreatedFromResId());
		assertFalse(sp.getBoolean("KEY_VOICE_PLAY", true));
		assertNull(alarms.peekNextScheduledAlarm());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertNotNull(alarms.peekNextScheduledAlarm());
		assertTrue(sp.getBoolean("KEY_FLAG_SNOOZE", false));

		// The second press, with the button now in setup mode, opens AlarmConf at scene 0.
		stop.performClick();
		Intent conf = shadowOf(app).getNextStartedActivity();
		assertEquals(AlarmConf.class.getName(), conf.getComponent().getClassName());
		assertEquals(0, conf.getIntExtra("SCENE_ID", -1));

		view = Robolectric.buildActivity(AlarmView.class).setup().get();
		view.findViewById(R.id.ButtonStop).performClick();
		// No on the snooze dialog clears KEY_FLAG_SNOOZE, and the back key then finishes the
		// screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(sp.getBoolean("KEY_FLAG_SNOOZE", true));
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(view.isFinishing());
	}
}
