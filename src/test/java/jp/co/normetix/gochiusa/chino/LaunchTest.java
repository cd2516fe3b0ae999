/*
 * Robolectric tests of the launch path: MainActivity finishes after starting TopView with SCENE_ID
 * 0, and TopView opens HelpView at scene 0 after a delay. Help follows only for that scene and
 * only while KEY_HELP_ONOFF is unset.
 */
package jp.co.normetix.gochiusa.chino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

	private Intent helpAfterTopView(Intent top) throws InterruptedException {
		Robolectric.buildActivity(TopView.class, top).setup();
		// The wait is in real time, not looper time; the looper is idled afterwards so that a help
		// start posted meanwhile has run.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		return app.getNextStartedActivity();
	}

	@Test
	public void launchOpensTopViewThenHelpUnlessHidden() throws Exception {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(main.isFinishing());
		Intent top = app.getNextStartedActivity();
		assertEquals(TopView.class.getName(), top.getComponent().getClassName());
		assertEquals(0, top.getIntExtra("SCENE_ID", -1));

		Intent help = helpAfterTopView(top);
		assertEquals(HelpView.class.getName(), help.getComponent().getClassName());
		assertEquals(0, help.getIntExtra("SCENE_ID", -1));

		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.edit().putBoolean("KEY_HELP_ONOFF", true).commit();
		// Once the checkbox choice is stored, the same launch opens nothing.
		assertNull(helpAfterTopView(top));
	}

	@Test
	public void topViewFromOtherScenesNeverOpensHelp() throws Exception {
		assertNull(helpAfterTopView(new Intent().putExtra("SCENE_ID", 9)));
	}
}
