package jp.co.normetix.gochiusa.chino;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app as its launcher does: runs MainActivity in Robolectric, follows each screen that
 * it opens (TopView, then HelpView about 1 s later on a first run), prints the screen reached and
 * saves a screenshot of each as target/screen-N-Name.png. Run it with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// The host plays no sound files: it is told that every voice exists and lasts 0.3 s.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("Started MainActivity, finishing: " + activity.isFinishing());
		for (int n = 1; n <= 3; n++) {
			Intent next = null;
			for (int waited = 0; next == null && waited < 1500; waited += 100) {
				shadowOf(Looper.getMainLooper()).idle();
				next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				if (next == null) {
					Thread.sleep(100);
				}
			}
			if (next == null) {
				break;
			}
			Class<?> screen = Class.forName(next.getComponent().getClassName());
			activity = Robolectric.buildActivity(screen.asSubclass(Activity.class), next).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			String file = "target/screen-" + n + "-" + screen.getSimpleName() + ".png";
			View decor = activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Reached " + screen.getSimpleName() + " (SCENE_ID "
					+ next.getIntExtra("SCENE_ID", -1) + "), screenshot " + file);
		}
	}
}
