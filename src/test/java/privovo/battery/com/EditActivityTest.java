/*
 * Robolectric tests of the widget editor through its controls, checking the preferences written
 * and the preview's tint and shadow. Each test sets the flags it needs before starting the
 * activity.
 */
package privovo.battery.com;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

	/**
	 * Mode 0 is MODE_PRIVATE, the same file as the app's.
	 */
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("privovo.battery.com", 0);

	private Battery_Edit_Activity start() {
		return Robolectric.buildActivity(Battery_Edit_Activity.class).setup().get();
	}

	@Test
	public void paidChoicesLandInPrefs() {
		// Premium is set so the paid choices below are kept.
		prefs.edit().putBoolean("premium", true).commit();
		Battery_Edit_Activity activity = start();
		activity.findViewById(R.id.scroll_button_right).performClick();
		((Spinner) activity.findViewById(R.id.main_spinner)).setSelection(3);
		((SeekBar) activity.findViewById(R.id.transp_bar)).setProgress(50);
		// Runs the main-thread tasks posted by the spinner and seek bar before the preferences are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, prefs.getInt("widget_style", 0));
		assertEquals("Volt", prefs.getString("main_info", null));
		// The test expects progress 50 to be stored as 128.
		assertEquals(128, prefs.getInt("back_transp", 0));
	}

	@Test
	public void liteStyleIsPutBackAndNotSaved() {
		prefs.edit().putInt("widget_style", 1).commit();
		start().findViewById(R.id.scroll_button_right).performClick();
		// Style 1 without premium, after one step right, must leave 3 stored.
		assertEquals(3, prefs.getInt("widget_style", 0));
	}

	@Test
	public void pickedColorIsSavedAndTintsPreview() {
		Battery_Edit_Activity activity = start();
		activity.findViewById(R.id.scale_color).performClick();
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Battery_Color_Activity.class.getName(), request.getComponent().getClassName());
		// The reply echoes the request's "type", as the colour screen does.
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
				new Intent().putExtra("color_type", request.getStringExtra("type")).putExtra("color", 0xFF3366CC));
		assertEquals(0xFF3366CC, prefs.getInt("widget_color", 0));
		// The preview is expected to be tinted with a MULTIPLY filter of the picked colour.
		assertEquals(new PorterDuffColorFilter(0xFF3366CC, PorterDuff.Mode.MULTIPLY),
				((ImageView) activity.findViewById(R.id.image_main_scale)).getColorFilter());
	}

	@Test
	public void shadowToggleShowsAndHidesPreviewShadow() {
		// The shadow starts off.
		prefs.edit().putInt("show_shadow", 0).commit();
		Battery_Edit_Activity activity = start();
		ImageView shadow = (ImageView) activity.findViewById(R.id.shadow);
		activity.findViewById(R.id.shadow_layout).performClick();
		// A "DATA" broadcast with level 57 is expected to pick the shadow drawable shown below.
		activity.sendBroadcast(new Intent("DATA").putExtra("Level", 57));
		// Delivers the broadcast before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, shadow.getVisibility());
		assertEquals(R.drawable.main_50_shadow_small, shadowOf(shadow.getDrawable()).getCreatedFromResId());
		activity.findViewById(R.id.shadow_layout).performClick();
		assertEquals(View.GONE, shadow.getVisibility());
		// The default of 1 makes 0 prove the toggle stored it.
		assertEquals(0, prefs.getInt("show_shadow", 1));
	}
}
