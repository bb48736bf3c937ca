/*
 * Robolectric tests that draw the graph views onto a bitmap-backed canvas and then read the drawn
 * lines and text back from the shadow canvas. One test stores five level samples, launches the
 * app's launcher activity and checks the graph in graph_layout. The other builds a LineGraphView
 * by hand and steps it through an empty series, manual bounds, a viewport and a charge speed. The
 * draw helper lays the view out at 400x200 and asserts that it is dirty before each draw.
 */
package privovo.battery.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.LinearLayout;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;

import privovo.battery.com.GraphView.GraphViewData;
import privovo.battery.com.GraphView.GraphViewSeries;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class GraphViewTest {

	@Test
	public void levelGraphHoldsStoredHistory() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		BatteryInfoDataSource source = new BatteryInfoDataSource(context);
		source.open();
		long now = System.currentTimeMillis();
		for (int i = 0; i < 5; i++) {
			// Levels run 80, 75, 70, 65, 60 at ten-minute steps; i = 0 is stamped 50 minutes ago
			// and i = 4 ten minutes ago.
			source.createInfoItem(new BatteryInfo(80 - i * 5, 300, 4000, now - (5 - i) * 600000L, 0));
		}
		source.close();

		// The main activity is taken from the manifest's launch intent rather than named, so the
		// test follows whichever activity the launcher starts.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity main = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class), launch).setup().get();
		GraphView graph = (GraphView) ((LinearLayout) main.findViewById(R.id.graph_layout)).getChildAt(0);

		// All five stored rows must reach series 0 of the graph.
		assertEquals(5, graph.getSeriesSize(0));
		// Levels 60-80 would label 60..80; the fixed bounds label 0..100.
		ArrayList<String> labels = new ArrayList<String>();
		ShadowCanvas canvas = draw(graph);
		// Every text draw call is collected, so the assertion below sees both axis labels and any
		// other text.
		for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
			labels.add(canvas.getDrawnTextEvent(i).text);
		}
		assertTrue(labels.toString(), labels.contains("0") && labels.contains("100"));
	}

	@Test
	public void graphRules() {
		LineGraphView graph = new LineGraphView(RuntimeEnvironment.getApplication(), "Level", 10);
		assertEquals(0, graph.getSeriesSize(0));
		// A series with no points must still draw without throwing.
		graph.addSeries(new GraphViewSeries(new GraphViewData[0]));
		draw(graph);

		graph.removeSeries(0);
		graph.addSeries(new GraphViewSeries(new GraphViewData[] {
				new GraphViewData(0, 60, 0), new GraphViewData(1000, 50, 0) }));
		graph.setManualYAxis(true);
		graph.setManualYAxisBounds(100, 0);
		graph.setViewPort(0, 10000);
		graph.setChargeSpeed(0, 0);
		// This line count is the baseline at zero charge speed, where no forecast line is drawn.
		int lines = draw(graph).getLinePaintHistoryCount();

		// 50 %-points at 0.01 per ms reach 0 % at 6000 ms. The graph spans x 30..380 and y 185
		// (0 %) to 20 (100 %), so the forecast ends 60 % across the viewport at the bottom.
		graph.setChargeSpeed(0, 0.01);
		ShadowCanvas canvas = draw(graph);
		// A nonzero speed adds exactly one line, and it is drawn after all the others, so it sits
		// at index lines.
		assertEquals(lines + 1, canvas.getLinePaintHistoryCount());
		ShadowCanvas.LinePaintHistoryEvent forecast = canvas.getDrawnLine(lines);
		// 30 + 0.6 * 350 = 240.
		assertEquals(240, forecast.stopX, 0.5);
		assertEquals(185, forecast.stopY, 0.5);
	}

	// Each draw follows a change, so the graph must have invalidated itself.
	private static ShadowCanvas draw(GraphView graph) {
		// Layout has to come before each draw because the graph scales its points to the view's
		// size.
		graph.layout(0, 0, 400, 200);
		assertTrue(graph.isDirty());
		Canvas canvas = new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
		graph.draw(canvas);
		return shadowOf(canvas);
	}
}
