/*
 * Robolectric tests of AlarmConf, driven through the default shared preferences and the shadow
 * alarm manager. Each test seeds KEY_SAVE_* or KEY_EDIT_* values, opens the screen with a
 * SCENE_ID, clicks views and checks preferences, images, toasts, started activities and scheduled
 * alarms. As the first test shows, scene 0 copies the saved settings into the edit keys, while
 * scene 1 shows the edit keys as they are.
 */
package jp.co.normetix.gochiusa.chino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlarmConfTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

	private AlarmConf open(int scene) {
		// setup() runs the activity through create, start and resume, so the screen has already
		// read the preferences when it is returned.
		return Robolectric.buildActivity(AlarmConf.class, new Intent().putExtra("SCENE_ID", scene)).setup().get();
	}

	private static String text(AlarmConf a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int image(AlarmConf a, int id) {
		// Gives the resource id that the image was loaded from, so each switch is checked by which
		// picture it shows.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private String opened() {
		// Takes the newest started activity; when nothing was started the intent is null and this
		// throws a NullPointerException.
		return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void showsTheSavedSettingsAndStartsTheEditFromThem() {
		sp.edit().putInt("KEY_SAVE_ALARM_TIME_HH", 7).putInt("KEY_SAVE_ALARM_TIME_MM", 5)
				.putBoolean("KEY_SAVE_DAY_01", true).putBoolean("KEY_EDIT_DAY_02", true)
				.putInt("KEY_SAVE_VOICE_INDEX_1", 3).putInt("KEY_SAVE_VOICE_INDEX_2", 5)
				.putInt("KEY_SAVE_SNOOZE_TIME", 2).putBoolean("KEY_SAVE_ALARM_ONOFF", true).commit();
		AlarmConf conf = open(0);
		String[] names = Util.getStageWordKanji(app, 1).split("/");
		// Hour 7 and minute 5 are zero-padded and joined by " : ".
		assertEquals("07 : 05", text(conf, R.id.TextAlarmTime));
		// Only the saved day 01 is shown, with a trailing space; day 02, set only in the edit
		// keys, is dropped by the scene-0 copy.
		assertEquals("月 ", text(conf, R.id.TextAlarmDay));
		assertEquals(names[3], text(conf, R.id.TextVoice01));
		assertEquals(names[5], text(conf, R.id.TextVoice02));
		// Slot 3 has no saved index, so it reads 0 and shows entry 0.
		assertEquals(names[0], text(conf, R.id.TextVoice03));
		// Saved snooze time 2 is shown with this label.
		assertEquals("１５分钟后", text(conf, R.id.TextSnooze));
		assertEquals(R.drawable.button_on_off, image(conf, R.id.ButtonAlarmOnOff));
		// Snooze on/off was never saved, so its switch shows the off image.
		assertEquals(R.drawable.button_off_off, image(conf, R.id.ButtonSnoozeOnOff));
		assertTrue(sp.getBoolean("KEY_EDIT_DAY_01", false));
		assertFalse(sp.getBoolean("KEY_EDIT_DAY_02", true));
		assertEquals(7, sp.getInt("KEY_EDIT_ALARM_TIME_HH", 0));
		// Scene 1 reads the edit keys, which scene 0 has just filled with the saved on state.
		assertEquals(R.drawable.button_on_off, image(open(1), R.id.ButtonAlarmOnOff));
	}

	@Test
	public void rowsAndSwitchesToggleAndTheBarSetsTheVolume() {
		AlarmConf conf = open(0);
		// The Button01 row flips KEY_EDIT_ALARM_ONOFF from its unset false to true and swaps the
		// switch image.
		conf.findViewById(R.id.Button01).performClick();
		assertTrue(sp.getBoolean("KEY_EDIT_ALARM_ONOFF", false));
		assertEquals(R.drawable.button_on_off, image(conf, R.id.ButtonAlarmOnOff));
		conf.findViewById(R.id.ButtonSnoozeOnOff).performClick();
		assertTrue(sp.getBoolean("KEY_EDIT_SNOOZE_ONOFF", false));
		conf.findViewById(R.id.Button09).performClick();
		conf.findViewById(R.id.ButtonVibrationOnOff).performClick();
		// After these two clicks vibration ends off, both in the preference and in the switch
		// image.
		assertFalse(sp.getBoolean("KEY_EDIT_VIBRATION_ONOFF", true));
		assertEquals(R.drawable.button_off_off, image(conf, R.id.ButtonVibrationOnOff));

		((SeekBar) conf.findViewById(R.id.VolumeSeekBar)).setProgress(3);
		// The bar's progress is written to the music stream volume, so progress 3 reads back as
		// volume 3.
		assertEquals(3, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void rowsOpenTheTimeVoiceAndSnoozeScreens() {
		open(0).findViewById(R.id.Button02).performClick();
		assertEquals(AlarmTime.class.getName(), opened());
		// Rows 03 to 05 open VoiceSelect for slots 1 to 3; each needs a fresh AlarmConf because
		// the screen finishes when it opens one.
		int[] rows = {R.id.Button03, R.id.Button04, R.id.Button05};
		for (int slot = 1; slot <= 3; slot++) {
			AlarmConf conf = open(0);
			conf.findViewById(rows[slot - 1]).performClick();
			Intent voice = shadowOf(app).getNextStartedActivity();
			assertEquals(VoiceSelect.class.getName(), voice.getComponent().getClassName());
			assertEquals(slot, voice.getIntExtra("VOICE_ID", 0));
			assertTrue(conf.isFinishing());
		}
		open(0).findViewById(R.id.Button07).performClick();
		assertEquals(SnoozeTime.class.getName(), opened());
	}

	@Test
	public void saveSchedulesOneAlarmPerChosenWeekday() {
		// Days 01 and 05 map to Monday and Friday, as the weekday set asserted below shows.
		sp.edit().putBoolean("KEY_EDIT_ALARM_ONOFF", true).putInt("KEY_EDIT_ALARM_TIME_HH", 7)
				.putInt("KEY_EDIT_ALARM_TIME_MM", 5).putBoolean("KEY_EDIT_DAY_01", true)
				.putBoolean("KEY_EDIT_DAY_05", true).putInt("KEY_EDIT_VOICE_INDEX_2", 4).commit();
		open(1).findViewById(R.id.ButtonSave).performClick();
		assertTrue(sp.getBoolean("KEY_SAVE_ALARM_ONOFF", false));
		assertTrue(sp.getBoolean("KEY_SAVE_DAY_05", false));
		assertEquals(4, sp.getInt("KEY_SAVE_VOICE_INDEX_2", 0));
		assertEquals("设定内容已保存。\n闹钟状态为「ON」。", ShadowToast.getTextOfLatestToast());
		assertEquals(TopView.class.getName(), opened());

		// Every alarm must be at 07:05 within the coming week, and the set of weekdays must be
		// exactly Monday and Friday, so there is one alarm per checked day.
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		Set<Integer> days = new HashSet<>();
		long now = System.currentTimeMillis();
		for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
			Calendar at = Calendar.getInstance();
			at.setTimeInMillis(alarm.triggerAtTime);
			assertTrue(alarm.triggerAtTime > now && alarm.triggerAtTime <= now + 7 * 24 * 3600 * 1000L);
			assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
			assertEquals(5, at.get(Calendar.MINUTE));
			days.add(at.get(Calendar.DAY_OF_WEEK));
		}
		assertEquals(2, scheduled.size());
		assertEquals(Set.of(Calendar.MONDAY, Calendar.FRIDAY), days);
	}

	@Test
	public void saveWithoutWeekdaysSetsOneAlarmAndSwitchingOffCancelsIt() {
		// A time one minute in the past with no weekday checked: the single alarm rolls over to
		// the next day, so the delay is just under 24 hours.
		Calendar soon = Calendar.getInstance();
		soon.add(Calendar.MINUTE, -1);
		sp.edit().putBoolean("KEY_EDIT_ALARM_ONOFF", true).putInt("KEY_EDIT_ALARM_TIME_HH", soon.get(Calendar.HOUR_OF_DAY))
				.putInt("KEY_EDIT_ALARM_TIME_MM", soon.get(Calendar.MINUTE)).commit();
		open(1).findViewById(R.id.ButtonSave).performClick();
		assertEquals(1, alarms.getScheduledAlarms().size());
		long delay = alarms.peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
		assertTrue(delay > 22 * 3600 * 1000L && delay <= 24 * 3600 * 1000L);

		AlarmConf conf = open(0);
		// Switching the alarm off and saving removes the pending alarm and changes the toast to
		// OFF.
		conf.findViewById(R.id.ButtonAlarmOnOff).performClick();
		conf.findViewById(R.id.ButtonSave).performClick();
		assertFalse(sp.getBoolean("KEY_SAVE_ALARM_ONOFF", true));
		assertNull(alarms.peekNextScheduledAlarm());
		assertEquals("设定内容已保存。\n闹钟状态为「OFF」。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backAsksForConfirmationOnlyAfterEditsAndYesSaves() {
		sp.edit().putBoolean("KEY_EDIT_FLAG", true).commit();
		// A KEY_EDIT_FLAG set before opening at scene 0 brings no dialog; only the edit made on
		// the screen below does.
		open(0).findViewById(R.id.ButtonBack).performClick();
		assertEquals(TopView.class.getName(), opened());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		sp.edit().putInt("KEY_SAVE_ALARM_TIME_HH", 6).commit();
		AlarmConf conf = open(0);
		// The Button06 click is the edit that makes back ask; answering yes later stores
		// KEY_SAVE_SNOOZE_ONOFF as true.
		conf.findViewById(R.id.Button06).performClick();
		conf.findViewById(R.id.ButtonBack).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// No keeps the screen open and starts nothing.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(conf.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());

		conf.findViewById(R.id.ButtonBack).performClick();
		// Yes saves the edits, clears KEY_EDIT_FLAG, finishes the screen and returns to TopView.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(conf.isFinishing());
		assertEquals(TopView.class.getName(), opened());
		assertTrue(sp.getBoolean("KEY_SAVE_SNOOZE_ONOFF", false));
		assertFalse(sp.getBoolean("KEY_EDIT_FLAG", true));
	}
}
