/*
 * Draws a titled chart of series. onDraw finds the X and Y bounds, applies the viewport and manual
 * Y bounds, draws the title, a 4-by-4 dashed grid with value and time labels and the axes, then
 * calls drawSeries for each series inside a clip. Drag and pinch change view_start and view_size,
 * starting from the range last drawn, which onDraw stores in the shown_ fields. Setters that
 * change bounds or data call invalidate; the flag setters do not.
 */
package privovo.battery.com;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.view.MotionEvent;
import android.view.View;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * A titled graph of series over time: X is a time in ms, labelled with the time of day, Y a value.
 * Y runs over the data unless manual bounds are set; X over the viewport, or the data when none is
 * set. Subclasses draw the series (LineGraphView as a line, LineGraphViewBar as bars).
 */
public abstract class GraphView extends View {

	/**
	 * Immutable point; x is a time in ms.
	 */
	public static class GraphViewData {
		final double x;
		final double y;
		// 1 while charging; LineGraphView reads it for the forecast.
		final int flag;

		public GraphViewData(double x, double y, int flag) {
			this.x = x;
			this.y = y;
			this.flag = flag;
		}
	}

	public static class GraphViewSeries {
		/**
		 * The array is stored as passed, so later changes to its elements show on the next draw.
		 */
		final GraphViewData[] values;

		public GraphViewSeries(GraphViewData[] values) {
			this.values = values;
		}
	}

	private String title;
	/**
	 * Drawn in the order added, later series over earlier ones.
	 */
	private ArrayList<GraphViewSeries> series = new ArrayList<GraphViewSeries>();

	/**
	 * Used for the axes and by subclasses for the series outline.
	 */
	protected Paint paint;
	protected Paint fill_paint;
	private Paint text_paint;
	private Paint label_paint;
	private Paint line_paint;
	// LineGraphViewTemp allows decimals.
	protected NumberFormat y_format;

	protected boolean draw_background;
	/**
	 * Only when true are min_y and max_y used; setting bounds alone changes nothing.
	 */
	private boolean manual_y;
	private double max_y;
	private double min_y;
	// A size of 0 means no viewport: X spans the data.
	private double view_start;
	private double view_size;

	private boolean scrollable;
	/**
	 * Null when pinch zoom is off.
	 */
	private ScaleGestureDetector scale_detector;
	/**
	 * X of the previous touch event, from which a drag's distance is measured.
	 */
	private float last_x;

	// The X range and width last drawn, which a gesture starts from.
	private double shown_min_x;
	private double shown_diff_x;
	private float shown_width;

	public GraphView(Context context, String title, int textSize) {
		super(context);
		this.title = title;

		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(2);
		paint.setStyle(Style.STROKE);
		paint.setAntiAlias(true);

		fill_paint = new Paint();
		fill_paint.setColor(Color.WHITE);
		// Alpha 70 of 255 keeps the fill faint behind the line.
		fill_paint.setAlpha(70);
		fill_paint.setStyle(Style.FILL);
		fill_paint.setAntiAlias(true);

		text_paint = new Paint();
		text_paint.setColor(Color.WHITE);
		text_paint.setTextAlign(Paint.Align.CENTER);
		text_paint.setTextSize(textSize);
		text_paint.setAntiAlias(true);

		label_paint = new Paint(text_paint);
		label_paint.setTextAlign(Paint.Align.RIGHT);

		line_paint = new Paint();
		line_paint.setColor(Color.GRAY);
		// Width 0 draws a one-pixel hairline.
		line_paint.setStrokeWidth(0);
		line_paint.setStyle(Style.STROKE);
		// Dash pattern: 5 on, 3 off, 2 on, 3 off.
		line_paint.setPathEffect(new DashPathEffect(new float[] {5, 3, 2, 3}, 0));

		y_format = NumberFormat.getNumberInstance();
		// Y labels are whole numbers here.
		y_format.setMaximumFractionDigits(0);
	}

	/**
	 * Draws one series; a point's pixel is (left + (x - min_x) * scale_x, bottom - (y - min_y) *
	 * scale_y). The canvas is clipped to the graph area.
	 */
	protected abstract void drawSeries(Canvas canvas, GraphViewData[] values, float left, float bottom,
			double min_x, double min_y, double scale_x, double scale_y);

	public void addSeries(GraphViewSeries s) {
		series.add(s);
		invalidate();
	}

	public void removeSeries(int index) {
		// An index outside the list throws IndexOutOfBoundsException.
		series.remove(index);
		invalidate();
	}

	public int getSeriesCount() {
		return series.size();
	}

	/**
	 * The number of points in the series at index, 0 when there is no such series.
	 */
	public int getSeriesSize(int index) {
		if (index < series.size()) {
			return series.get(index).values.length;
		}
		return 0;
	}

	public void setDrawBackground(boolean draw) {
		draw_background = draw;
	}

	public void setManualYAxis(boolean manual) {
		// Does not redraw; the change shows on the next draw.
		manual_y = manual;
	}

	public void setManualYAxisBounds(double max, double min) {
		max_y = max;
		min_y = min;
		invalidate();
	}

	/**
	 * Shows X from start to start + size; it may reach past the data.
	 */
	public void setViewPort(double start, double size) {
		// A size of 0 or less makes onDraw span the data again.
		view_start = start;
		view_size = size;
		invalidate();
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	/**
	 * A pinch zooms the X range about its centre.
	 */
	public void setScalable(boolean scalable) {
		if (!scalable) {
			scale_detector = null;
			return;
		}
		scale_detector = new ScaleGestureDetector(getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						// Without a viewport, the pinch first takes over the range last drawn.
						holdViewPort();
						double center = view_start + view_size / 2;
						view_size /= detector.getScaleFactor();
						// Example: start 0, size 100, factor 2 gives centre 50, size 50, start 25,
						// so spreading the fingers zooms in.
						view_start = center - view_size / 2;
						invalidate();
						return true;
					}
				});
	}

	// A gesture without a viewport starts from the range last drawn.
	private void holdViewPort() {
		if (view_size <= 0) {
			view_start = shown_min_x;
			view_size = shown_diff_x;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With neither gesture enabled, the view keeps its default touch handling.
		if (scale_detector == null && !scrollable) {
			return super.onTouchEvent(event);
		}
		if (scale_detector != null) {
			scale_detector.onTouchEvent(event);
		}
		// Dragging is ignored while a pinch is in progress, so the two don't move the range
		// together.
		if (scrollable && (scale_detector == null || !scale_detector.isInProgress())) {
			// shown_width is 0 until the first draw, so a drag before that does nothing.
			if (event.getActionMasked() == MotionEvent.ACTION_MOVE && shown_width > 0) {
				holdViewPort();
				// Example: width 400 px, view_size 3600000 ms, finger moves 100 px left: start
				// grows by 100/400*3600000 = 900000 ms, showing later times.
				view_start += (last_x - event.getX()) / shown_width * view_size;
				invalidate();
			}
			// Updated on every event, including the first touch, so the first move measures from
			// touch-down.
			last_x = event.getX();
		}
		// Consumes every event once a gesture is enabled.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float text_size = text_paint.getTextSize();
		// The margins scale with the text size: three sizes left for Y labels, two on top for the
		// title, 1.5 below for time labels.
		float left = getPaddingLeft() + text_size * 3;
		float top = getPaddingTop() + text_size * 2;
		float right = getWidth() - getPaddingRight() - text_size * 2;
		float bottom = getHeight() - getPaddingBottom() - text_size * 1.5f;

		double min_x = 0;
		double max_x = 0;
		double low_y = 0;
		double high_y = 0;
		// The bounds start at the first point rather than at 0.
		boolean first = true;
		for (GraphViewSeries s : series) {
			for (GraphViewData d : s.values) {
				if (first || d.x < min_x) min_x = d.x;
				if (first || d.x > max_x) max_x = d.x;
				if (first || d.y < low_y) low_y = d.y;
				if (first || d.y > high_y) high_y = d.y;
				first = false;
			}
		}
		// The viewport replaces only X; Y still spans every point, including those outside the
		// viewport.
		if (view_size > 0) {
			min_x = view_start;
			max_x = view_start + view_size;
		}
		if (manual_y) {
			low_y = min_y;
			high_y = max_y;
		}
		// A single point, a flat series or no data still gets a range to draw in.
		if (max_x <= min_x) max_x = min_x + 1;
		if (high_y <= low_y) high_y = low_y + 1;

		shown_min_x = min_x;
		shown_diff_x = max_x - min_x;
		shown_width = right - left;

		canvas.drawText(title, (left + right) / 2, getPaddingTop() + text_size, text_paint);

		// Under 600000 ms (ten minutes) of range, the time labels show seconds.
		SimpleDateFormat time_format = new SimpleDateFormat(max_x - min_x < 600000 ? "HH:mm:ss" : "HH:mm");
		// Five labels sit at the quarters; grid lines skip i = 0, where the axes are drawn below.
		for (int i = 0; i <= 4; i++) {
			float y = bottom - (bottom - top) * i / 4;
			float x = left + (right - left) * i / 4;
			if (i > 0) {
				canvas.drawLine(left, y, right, y, line_paint);
				canvas.drawLine(x, top, x, bottom, line_paint);
			}
			canvas.drawText(y_format.format(low_y + (high_y - low_y) * i / 4), left - text_size / 3,
					y + text_size / 3, label_paint);
			// X is read as ms since the epoch and formatted in the default time zone.
			canvas.drawText(time_format.format(new Date((long) (min_x + (max_x - min_x) * i / 4))), x,
					bottom + text_size * 1.2f, text_paint);
		}
		canvas.drawLine(left, top, left, bottom, paint);
		canvas.drawLine(left, bottom, right, bottom, paint);

		// The clip is undone by restore, so it applies only to the series.
		canvas.save();
		canvas.clipRect(left, top, right, bottom);
		for (GraphViewSeries s : series) {
			// Pixels per unit; example: 400 px over 3600000 ms gives scale_x 0.000111.
			drawSeries(canvas, s.values, left, bottom, min_x, low_y, (right - left) / (max_x - min_x),
					(bottom - top) / (high_y - low_y));
		}
		canvas.restore();
	}
}
