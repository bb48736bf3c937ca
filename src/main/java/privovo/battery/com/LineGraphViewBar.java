/*
 * Draws every point as a rectangle from its value down to the bottom of the graph area, filled
 * when the background is on and then outlined.
 */
package privovo.battery.com;

import android.content.Context;
import android.graphics.Canvas;

/**
 * The graph drawn as bars from the bottom of the axis, one per point, four fifths as wide as
 * the mean gap between points.
 */
public class LineGraphViewBar extends GraphView {

	public LineGraphViewBar(Context context, String title, int textSize) {
		super(context, title, textSize);
	}

	@Override
	protected void drawSeries(Canvas canvas, GraphViewData[] values, float left, float bottom,
			double min_x, double min_y, double scale_x, double scale_y) {
		// A single point gets 4 px, as there is no gap to measure.
		float half = 2;
		if (values.length > 1) {
			// Example: five points over 4000 ms at 0.1 px/ms gives a mean gap of 100 px and a
			// half-width of 40 px, so each bar is 80 px wide.
			half = (float) ((values[values.length - 1].x - values[0].x) / (values.length - 1) * scale_x * 0.4);
		}
		for (GraphViewData d : values) {
			float x = (float) (left + (d.x - min_x) * scale_x);
			float y = (float) (bottom - (d.y - min_y) * scale_y);
			// The fill comes first so the outline is drawn on top.
			if (draw_background) {
				canvas.drawRect(x - half, y, x + half, bottom, fill_paint);
			}
			canvas.drawRect(x - half, y, x + half, bottom, paint);
		}
	}
}
