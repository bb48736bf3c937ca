/*
 * Draws each series as a path, fills below it first when the background is on, and then may draw a
 * dashed forecast. The forecast extends from the newest point at the speed chosen by that point's
 * flag until it reaches 100 or 0.
 */
package privovo.battery.com;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Draws each series as a line, filled beneath when setDrawBackground(true). On the level graph
 * setChargeSpeed adds a forecast from the newest point.
 */
public class LineGraphView extends GraphView {

	private Paint forecast_paint;
	private double charge_speed;
	private double uncharge_speed;

	public LineGraphView(Context context, String title, int textSize) {
		super(context, title, textSize);
		// Copies the line paint's colour and width and adds a dash.
		forecast_paint = new Paint(paint);
		forecast_paint.setPathEffect(new DashPathEffect(new float[] {10, 6}, 0));
	}

	/**
	 * Speeds in %-points per ms. The forecast runs from the newest point up to 100 % while it is
	 * charging (flag 1), down to 0 % otherwise; a speed of 0 draws none.
	 */
	public void setChargeSpeed(double charge, double uncharge) {
		charge_speed = charge;
		uncharge_speed = uncharge;
		invalidate();
	}

	@Override
	protected void drawSeries(Canvas canvas, GraphViewData[] values, float left, float bottom,
			double min_x, double min_y, double scale_x, double scale_y) {
		// An empty series draws nothing; the forecast code below needs a last point.
		if (values.length == 0) {
			return;
		}
		Path line = new Path();
		for (int i = 0; i < values.length; i++) {
			float x = (float) (left + (values[i].x - min_x) * scale_x);
			float y = (float) (bottom - (values[i].y - min_y) * scale_y);
			if (i == 0) {
				line.moveTo(x, y);
			} else {
				line.lineTo(x, y);
			}
		}
		if (draw_background) {
			Path fill = new Path(line);
			// The fill closes by dropping from the last point to the bottom, running back to the
			// first point's X and closing.
			fill.lineTo((float) (left + (values[values.length - 1].x - min_x) * scale_x), bottom);
			fill.lineTo((float) (left + (values[0].x - min_x) * scale_x), bottom);
			fill.close();
			canvas.drawPath(fill, fill_paint);
		}
		canvas.drawPath(line, paint);

		GraphViewData last = values[values.length - 1];
		double speed = last.flag == 1 ? charge_speed : uncharge_speed;
		// A speed of 0 or less skips the forecast, so it never divides by zero.
		if (speed > 0) {
			double end_y = last.flag == 1 ? 100 : 0;
			// Example: charging at 60 % with speed 0.0001 gives 40/0.0001 = 400000 ms until 100 %.
			double end_x = last.x + Math.abs(end_y - last.y) / speed;
			canvas.drawLine((float) (left + (last.x - min_x) * scale_x),
					(float) (bottom - (last.y - min_y) * scale_y),
					(float) (left + (end_x - min_x) * scale_x),
					(float) (bottom - (end_y - min_y) * scale_y), forecast_paint);
		}
	}
}
