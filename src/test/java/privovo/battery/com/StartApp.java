/*
 * The sticky broadcast goes out before the activity is built, so a receiver registered during
 * setup gets the battery state at once. The decor view is then drawn into a bitmap the size of the
 * window and written as a PNG named after the launcher activity's class.
 */
package privovo.battery.com;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a launcher does (README's start command; left out of the test run): the
 * system's sticky battery broadcast, the launch intent from the manifest, and a screenshot of the
 * window in target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The broadcast is sticky so that a receiver registered later still receives it on
		// registration.
		context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_SCALE, 100)
				.putExtra(BatteryManager.EXTRA_TEMPERATURE, 312).putExtra(BatteryManager.EXTRA_VOLTAGE, 4012)
				.putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD));
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends android.app.Activity> main = Class.forName(launch.getComponent().getClassName())
				.asSubclass(android.app.Activity.class);
		View window = Robolectric.buildActivity(main, launch).setup().get().getWindow().getDecorView();

		// The decor view has its width and height only after setup has laid the window out.
		Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(shot));
		File dir = new File("target/screens");
		dir.mkdirs();
		// The file name is fixed per activity class, so each run overwrites the previous
		// screenshot.
		FileOutputStream out = new FileOutputStream(new File(dir, main.getSimpleName() + ".png"));
		// PNG is lossless, so the quality argument of 100 has no effect here.
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: " + new File(dir, main.getSimpleName() + ".png").getAbsolutePath());
	}
}
