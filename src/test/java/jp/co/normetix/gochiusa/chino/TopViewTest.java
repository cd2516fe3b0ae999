/*
 * Robolectric tests of TopView, the main screen. They seed KEY_SAVE_* and KEY_FLAG_SNOOZE
 * preferences and check the bell, time, weekday and message texts. They also check the footer
 * clock that is refreshed each second until destroy, the blinking character whose tap plays one
 * voice at a time, and the share and header buttons that start other activities.
 */
package jp.co.normetix.gochiusa.chino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class TopViewTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);

	private TopView open() {
		return Robolectric.buildActivity(TopView.class).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void withoutAlarmTheBellIsHiddenAndAMessageAsksForOne() {
		TopView top = open();
		// With no saved alarm there is no bell image and the prompt asks for a setting.
		assertNull(((ImageView) top.findViewById(R.id.Bell)).getDrawable());
		assertEquals("请对闹钟\n进行设定...", text(top, R.id.TextMessage));
	}

	@Test
	public void savedAlarmShowsBellTimeAndWeekdays() {
		sp.edit().putBoolean("KEY_SAVE_ALARM_ONOFF", true).putInt("KEY_SAVE_ALARM_TIME_HH", 7)
				.putInt("KEY_SAVE_ALARM_TIME_MM", 5).putBoolean("KEY_SAVE_DAY_01", true)
				.putBoolean("KEY_SAVE_DAY_03", true).putBoolean("KEY_SAVE_DAY_05", true).commit();
		TopView top = open();
		assertNotNull(((ImageView) top.findViewById(R.id.Bell)).getDrawable());
		assertEquals("07 : 05", text(top, R.id.TextAlarmTime));
		// Saved days 01, 03 and 05 give Mon Wed Fri, each name followed by a space; the message
		// view is gone.
		assertEquals("Mon Wed Fri ", text(top, R.id.TextAlarmDay));
		assertEquals(View.GONE, top.findViewById(R.id.TextMessage).getVisibility());

		for (int i = 0; i < 7; i++) {
			// All seven days off shows Once; all seven on shows Every day instead of seven names.
			sp.edit().putBoolean(String.format("KEY_SAVE_DAY_%02d", i), false).commit();
		}
		assertEquals("Once", text(open(), R.id.TextAlarmDay));
		for (int i = 0; i < 7; i++) {
			sp.edit().putBoolean(String.format("KEY_SAVE_DAY_%02d", i), true).commit();
		}
		assertEquals("Every day", text(open(), R.id.TextAlarmDay));
	}

	@Test
	public void pendingSnoozeShowsTheSnoozingMessage() {
		sp.edit().putBoolean("KEY_SAVE_ALARM_ONOFF", true).putBoolean("KEY_FLAG_SNOOZE", true)
				.putBoolean("KEY_SAVE_SNOOZE_ONOFF", true).commit();
		TopView top = open();
		// A pending snooze, with snooze and alarm on, shows the snoozing text and blanks the time
		// to spaces.
		assertEquals("   赖床中", text(top, R.id.TextMessage));
		assertEquals("     ", text(top, R.id.TextAlarmTime));
	}

	@Test
	public void footerShowsTheClockInTheAssetFontAndRefreshesEachSecondUntilDestroyed() {
		ActivityController<TopView> controller = Robolectric.buildActivity(TopView.class).setup();
		TopView top = controller.get();
		TextView time = (TextView) top.findViewById(R.id.TextTime);
		TextView date = (TextView) top.findViewById(R.id.TextDate);
		List<String> days = List.of("Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat");
		assertTrue(days.contains(text(top, R.id.TextDay)));
		assertNotSame(Typeface.DEFAULT, time.getTypeface());
		// Clearing the texts proves that the next tick rewrites them: after one second of looper
		// time they read HH : MM, yyyy / MM / dd and a short day name.
		time.setText("");
		date.setText("");
		((TextView) top.findViewById(R.id.TextDay)).setText("");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(time.getText().toString().matches("\\d\\d : \\d\\d"));
		assertTrue(date.getText().toString().matches("\\d{4} / \\d\\d / \\d\\d"));
		assertTrue(days.contains(text(top, R.id.TextDay)));

		// After destroy no tick runs, so the cleared time is still empty two seconds later.
		controller.destroy();
		time.setText("");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("", time.getText().toString());
	}

	@Test
	public void characterBlinksAndATapPlaysOneVoiceAtATime() {
		List<ShadowMediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		TopView top = open();
		// The blink animation starts on window focus, so focus is delivered by hand.
		top.onWindowFocusChanged(true);
		ImageView chara = (ImageView) top.findViewById(R.id.Chara);
		assertTrue(((AnimationDrawable) chara.getBackground()).isRunning());

		chara.performClick();
		ShadowMediaPlayer first = players.get(players.size() - 1);
		assertEquals(ShadowMediaPlayer.State.STARTED, first.getState());
		assertTrue(app.getResources().getResourceEntryName(first.getSourceResId()).matches("voice_\\d\\d"));
		chara.performClick();
		// The second tap ends the first player before starting a new one, so only one voice plays
		// at a time.
		assertEquals(ShadowMediaPlayer.State.END, first.getState());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());
		// There is no resource voice_72, so the lookup finds no id and returns null.
		assertNull(Util.getStageVoice(app, 72));
	}

	@Test
	public void shareButtonsOpenLineAndTwitter() throws Exception {
		TopView top = open();
		String share = app.getString(R.string.twitter_text);
		String download = app.getString(R.string.url_download);
		top.findViewById(R.id.ButtonLine).performClick();
		Intent line = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, line.getAction());
		// LINE gets its base URL followed by the share text, a space and the download link.
		assertEquals(Uri.parse(app.getString(R.string.url_line) + share + " " + download), line.getData());

		top.findViewById(R.id.ButtonTwitter).performClick();
		Intent tweet = shadowOf(app).getNextStartedActivity();
		// Twitter gets text, url and hashtags parameters, each URL-encoded as UTF-8.
		assertEquals(app.getString(R.string.url_twitter) + "text=" + URLEncoder.encode(share, "UTF-8")
				+ "&url=" + URLEncoder.encode(download, "UTF-8")
				+ "&hashtags=" + URLEncoder.encode(app.getString(R.string.twitter_hashtag_01), "UTF-8"),
				tweet.getData().toString());
	}

	@Test
	public void headerOpensAlarmSettingsAndHelp() {
		TopView top = open();
		top.findViewById(R.id.ButtonGlobal).performClick();
		Intent conf = shadowOf(app).getNextStartedActivity();
		assertEquals(AlarmConf.class.getName(), conf.getComponent().getClassName());
		// The global button opens AlarmConf for alarm 1 at scene 0 and finishes TopView; help
		// opens HelpView at scene 1.
		assertEquals(1, conf.getIntExtra("ALARM_ID", -1));
		assertEquals(0, conf.getIntExtra("SCENE_ID", -1));
		assertTrue(top.isFinishing());

		open().findViewById(R.id.ButtonHelp).performClick();
		Intent help = shadowOf(app).getNextStartedActivity();
		assertEquals(HelpView.class.getName(), help.getComponent().getClassName());
		assertEquals(1, help.getIntExtra("SCENE_ID", -1));
	}
}
