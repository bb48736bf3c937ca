/*
 * Shows a colour picker with saturation and value bars attached and returns the chosen colour to
 * the caller with RESULT_OK. The "type" it was started with is sent back unchanged, so one caller
 * can serve several elements.
 */
package privovo.battery.com;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SaturationBar;
import com.larswerkman.holocolorpicker.ValueBar;

/**
 * Lets the user pick the colour of the element named by the "type" extra. Set returns
 * "color_type" (the same name) and the picked "color"; Reset returns "color_type" and 0.
 */
public class Battery_Color_Activity extends Activity {

	private ColorPicker picker;
	private String type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.color_pick);

		// Null when the extra is missing; "color_type" is then returned as null.
		type = getIntent().getStringExtra("type");
		picker = (ColorPicker) findViewById(R.id.picker);
		picker.addSaturationBar((SaturationBar) findViewById(R.id.saturationBar));
		picker.addValueBar((ValueBar) findViewById(R.id.valueBar));

		((Button) findViewById(R.id.set_button)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send_color(picker.getColor());
			}
		});
		((Button) findViewById(R.id.reset_button)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reset sends 0 as the colour.
				send_color(0);
			}
		});
	}

	private void send_color(int color) {
		Intent data = new Intent();
		data.putExtra("color_type", type);
		data.putExtra("color", color);
		// Both buttons return RESULT_OK; leaving with Back gives the caller RESULT_CANCELED and no
		// data.
		setResult(RESULT_OK, data);
		finish();
	}
}
