/*
 * Robolectric tests of HelpView in its two scenes. Scene 0, the help shown at startup, has a
 * checkbox whose every tap stores KEY_HELP_ONOFF and a close button back to TopView. Scene 1,
 * opened from the header, has no checkbox image and hides the ButtonLine view.
 */
package jp.co.normetix.gochiusa.chino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpViewTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);

	private HelpView open(int scene) {
		return Robolectric.buildActivity(HelpView.class, new Intent().putExtra("SCENE_ID", scene)).setup().get();
	}

	private static int image(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void startupHelpCheckboxTogglesAndStoresTheChoiceAndCloseReturnsToTop() {
		HelpView help = open(0);
		ImageView checkbox = (ImageView) help.findViewById(R.id.Checkbox);
		// Starts unchecked; each tap flips the image and writes the new state at once.
		assertEquals(R.drawable.button_check_off, image(checkbox));
		checkbox.performClick();
		assertEquals(R.drawable.button_check_on, image(checkbox));
		assertTrue(sp.getBoolean("KEY_HELP_ONOFF", false));
		checkbox.performClick();
		assertEquals(R.drawable.button_check_off, image(checkbox));
		assertFalse(sp.getBoolean("KEY_HELP_ONOFF", true));

		help.findViewById(R.id.ButtonClose).performClick();
		Intent top = shadowOf(app).getNextStartedActivity();
		assertEquals(TopView.class.getName(), top.getComponent().getClassName());
		// Close returns with SCENE_ID 9, a scene for which LaunchTest shows TopView never opens
		// help.
		assertEquals(9, top.getIntExtra("SCENE_ID", -1));
		assertTrue(help.isFinishing());
	}

	@Test
	public void helpFromTheHeaderHasNoCheckboxAndItsGlobalButtonReturnsToTop() {
		HelpView help = open(1);
		assertNull(((ImageView) help.findViewById(R.id.Checkbox)).getDrawable());
		assertEquals(View.GONE, help.findViewById(R.id.ButtonLine).getVisibility());
		help.findViewById(R.id.ButtonGlobal).performClick();
		Intent top = shadowOf(app).getNextStartedActivity();
		assertEquals(TopView.class.getName(), top.getComponent().getClassName());
		// The global button starts TopView with no SCENE_ID extra.
		assertFalse(top.hasExtra("SCENE_ID"));
	}
}
