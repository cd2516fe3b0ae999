/*
 * Robolectric tests of the edit screens that AlarmConf opens: AlarmTime, SnoozeTime and
 * VoiceSelect. Each test seeds KEY_EDIT_* preferences, changes the screen's controls and checks
 * that only Save writes them back and sets KEY_EDIT_FLAG, while back writes nothing. Every exit
 * must start AlarmConf and finish the screen, with SCENE_ID 1 from AlarmTime and 3 from
 * SnoozeTime.
 */
package jp.co.normetix.gochiusa.chino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The screens that AlarmConf opens: AlarmTime, SnoozeTime and VoiceSelect. */
@RunWith(RobolectricTestRunner.class)
public class EditScreensTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);

	private static int image(View view) {
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	/** Checks that the screen went back to AlarmConf and returns its SCENE_ID. */
	private int backToAlarmConf(Activity screen) {
		Intent conf = shadowOf(app).getNextStartedActivity();
		assertEquals(AlarmConf.class.getName(), conf.getComponent().getClassName());
		assertTrue(screen.isFinishing());
		// A missing extra reads as 0, which is why callers check for a non-zero scene.
		return conf.getIntExtra("SCENE_ID", 0);
	}

	@Test
	public void alarmTimeStartsAtTheStoredTimeAndSaveWritesTimeAndWeekdays() {
		sp.edit().putInt("KEY_EDIT_ALARM_TIME_HH", 6).putInt("KEY_EDIT_ALARM_TIME_MM", 45)
				.putBoolean("KEY_EDIT_DAY_02", true).commit();
		AlarmTime time = Robolectric.buildActivity(AlarmTime.class).setup().get();
		// The picker starts at the stored hour 6.
		assertEquals(6, (int) ((TimePicker) time.findViewById(R.id.time_picker)).getCurrentHour());
		assertEquals(R.drawable.button_day_02_on, image(time.findViewById(R.id.ButtonDay02)));
		// Day 02 starts on and is turned off, and day 06 is turned on, so Save must store 02 false
		// and 06 true.
		time.findViewById(R.id.ButtonDay02).performClick();
		time.findViewById(R.id.ButtonDay06).performClick();
		assertEquals(R.drawable.button_day_06_on, image(time.findViewById(R.id.ButtonDay06)));
		time.findViewById(R.id.ButtonSave).performClick();
		assertEquals(6, sp.getInt("KEY_EDIT_ALARM_TIME_HH", 0));
		assertEquals(45, sp.getInt("KEY_EDIT_ALARM_TIME_MM", 0));
		assertFalse(sp.getBoolean("KEY_EDIT_DAY_02", true));
		assertTrue(sp.getBoolean("KEY_EDIT_DAY_06", false));
		assertTrue(sp.getBoolean("KEY_EDIT_FLAG", false));
		assertEquals(1, backToAlarmConf(time));

		time = Robolectric.buildActivity(AlarmTime.class).setup().get();
		// Back discards the picked day 00 and hour 9; the stored hour 6 stays.
		time.findViewById(R.id.ButtonDay00).performClick();
		((TimePicker) time.findViewById(R.id.time_picker)).setCurrentHour(9);
		time.findViewById(R.id.ButtonBack).performClick();
		assertFalse(sp.getBoolean("KEY_EDIT_DAY_00", false));
		assertEquals(6, sp.getInt("KEY_EDIT_ALARM_TIME_HH", 0));
		assertEquals(1, backToAlarmConf(time));
	}

	@Test
	public void snoozeTimeMovesTheBellAndOnlySaveWritesTheChoice() {
		sp.edit().putInt("KEY_EDIT_SNOOZE_TIME", 1).commit();
		SnoozeTime snooze = Robolectric.buildActivity(SnoozeTime.class).setup().get();
		View table = snooze.findViewById(R.id.SnoozeTable);
		// Rows carry their index as view id; row 1 has the 10-minute label and holds the bell
		// because the stored time is 1.
		assertEquals("１ ０ 分 钟 后", ((TextView) table.findViewById(1).findViewById(R.id.SnoozeTime)).getText().toString());
		assertEquals(R.drawable.button_on_off, image(table.findViewById(1).findViewById(R.id.Bell)));
		// Tapping row 4 moves the bell, yet back still leaves 1 stored.
		table.findViewById(4).performClick();
		assertEquals(R.drawable.button_off_off, image(table.findViewById(1).findViewById(R.id.Bell)));
		assertEquals(R.drawable.button_on_off, image(table.findViewById(4).findViewById(R.id.Bell)));
		snooze.findViewById(R.id.ButtonBack).performClick();
		assertEquals(1, sp.getInt("KEY_EDIT_SNOOZE_TIME", 0));
		assertEquals(3, backToAlarmConf(snooze));

		snooze = Robolectric.buildActivity(SnoozeTime.class).setup().get();
		// Tapping row 5 and then Save stores 5.
		snooze.findViewById(R.id.SnoozeTable).findViewById(5).performClick();
		snooze.findViewById(R.id.ButtonSave).performClick();
		assertEquals(5, sp.getInt("KEY_EDIT_SNOOZE_TIME", 0));
		assertTrue(sp.getBoolean("KEY_EDIT_FLAG", false));
		assertEquals(3, backToAlarmConf(snooze));
	}

	@Test
	public void voiceChosenInSlotTwoIsShownBySettingsAndSaved() {
		Robolectric.buildActivity(AlarmConf.class).setup().get().findViewById(R.id.Button04).performClick();
		Intent select = shadowOf(app).getNextStartedActivity();
		// Reusing the intent that Button04 started passes VOICE_ID 2 and the alarm id on to
		// VoiceSelect.
		VoiceSelect voice = Robolectric.buildActivity(VoiceSelect.class, select).setup().get();
		View table = voice.findViewById(R.id.VoiceTable);
		// Slot 2 offers entry 0, and with nothing stored its bell starts there.
		assertEquals(R.drawable.button_on_off, image(table.findViewById(0).findViewById(R.id.Bell)));
		table.findViewById(7).performClick();
		assertEquals(R.drawable.button_on_off, image(table.findViewById(7).findViewById(R.id.Bell)));
		voice.findViewById(R.id.ButtonSave).performClick();
		Intent back = shadowOf(app).getNextStartedActivity();
		assertTrue(back.getIntExtra("SCENE_ID", 0) != 0);
		assertTrue(sp.getBoolean("KEY_EDIT_FLAG", false));

		// Built from the returned intent, AlarmConf gets a non-zero scene and so shows the edited
		// choice instead of reloading the saved settings.
		AlarmConf conf = Robolectric.buildActivity(AlarmConf.class, back).setup().get();
		assertEquals(Util.getStageWordKanji(app, 1).split("/")[7], ((TextView) conf.findViewById(R.id.TextVoice02)).getText().toString());
		conf.findViewById(R.id.ButtonSave).performClick();
		assertEquals(7, sp.getInt("KEY_SAVE_VOICE_INDEX_2", 0));
	}

	@Test
	public void voiceSlotOneOffersNoEmptyEntryAndBackDiscardsThePick() {
		sp.edit().putInt("KEY_EDIT_VOICE_INDEX_1", 2).commit();
		VoiceSelect voice = Robolectric.buildActivity(VoiceSelect.class,
				new Intent().putExtra("VOICE_ID", 1)).setup().get();
		View table = voice.findViewById(R.id.VoiceTable);
		// Slot 1 has no entry-0 row, so no view has id 0.
		assertNull(table.findViewById(0));
		// Row 9 is picked, but back leaves the stored 2.
		table.findViewById(9).performClick();
		voice.findViewById(R.id.ButtonBack).performClick();
		assertEquals(2, sp.getInt("KEY_EDIT_VOICE_INDEX_1", 0));
		assertTrue(backToAlarmConf(voice) != 0);
	}
}
