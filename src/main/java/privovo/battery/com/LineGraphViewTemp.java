/*
 * A line graph whose Y labels show up to two decimals instead of whole numbers.
 */
package privovo.battery.com;

import android.content.Context;

/**
 * The line graph for temperature (°C), voltage (V) and CPU (%): Y labels with decimals.
 */
public class LineGraphViewTemp extends LineGraphView {

	public LineGraphViewTemp(Context context, String title, int textSize) {
		super(context, title, textSize);
		y_format.setMaximumFractionDigits(2);
	}
}
