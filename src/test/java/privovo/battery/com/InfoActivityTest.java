/*
 * Robolectric tests of the main info screen. They check that a battery-changed broadcast reaches
 * the screen's text views, formatted, and that the help dialog opened from the version image is
 * tall enough to show its whole text.
 */
package privovo.battery.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

	@Test
	public void mainScreenShowsTheBatteryBroadcast() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity main = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class), launch).setup().get();

		// Temperature comes in tenths of a degree and voltage in millivolts, so 312 must show as
		// 31.2 °C and 4012 as 4.012 V.
		context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_SCALE, 100)
				.putExtra(BatteryManager.EXTRA_TEMPERATURE, 312).putExtra(BatteryManager.EXTRA_VOLTAGE, 4012)
				.putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD));
		// The broadcast is delivered on the main looper, so it is idled before the views are read.
		ShadowLooper.idleMainLooper();

		assertEquals("57%", text(main, R.id.level));
		assertEquals("31.2 °C", text(main, R.id.temp));
		assertEquals("4.012 V", text(main, R.id.voltage));
		assertEquals("GOOD", text(main, R.id.health));
		assertEquals("Level", text(main, R.id.level_text));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text measuring
	public void helpDialogShowsItsWholeText() {
		// This test names the activity class directly instead of resolving it from the launch
		// intent.
		Activity main = Robolectric.setupActivity(Battery_Info_Activity.class);
		main.findViewById(R.id.version_image).performClick();
		ShadowLooper.idleMainLooper();
		TextView help = ShadowDialog.getLatestDialog().findViewById(R.id.help_text);
		// If the view is shorter than its text layout, the last lines of the help text are
		// clipped.
		assertTrue(help.getHeight() >= help.getLayout().getHeight());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
