/*
 * Robolectric tests of the colour picker screen: each button must finish it with RESULT_OK, the
 * type it was started with and the colour.
 */
package privovo.battery.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.larswerkman.holocolorpicker.ColorPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorActivityTest {

	private Battery_Color_Activity start() {
		// "scale" only has to come back unchanged.
		Intent intent = new Intent().putExtra("type", "scale");
		return Robolectric.buildActivity(Battery_Color_Activity.class, intent).setup().get();
	}

	@Test
	public void setReturnsTypeAndPickedColor() {
		Battery_Color_Activity activity = start();
		((ColorPicker) activity.findViewById(R.id.picker)).setColor(0xFF3366CC);
		activity.findViewById(R.id.set_button).performClick();
		Intent data = shadowOf(activity).getResultIntent();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("scale", data.getStringExtra("color_type"));
		assertEquals(0xFF3366CC, data.getIntExtra("color", 0));
	}

	@Test
	public void resetReturnsZero() {
		Battery_Color_Activity activity = start();
		activity.findViewById(R.id.reset_button).performClick();
		Intent data = shadowOf(activity).getResultIntent();
		assertEquals("scale", data.getStringExtra("color_type"));
		// The default of -1 makes 0 prove a stored zero rather than a missing extra.
		assertEquals(0, data.getIntExtra("color", -1));
	}
}
