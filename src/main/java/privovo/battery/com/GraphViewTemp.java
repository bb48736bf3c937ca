/*
 * Point and series types for decimal-label graphs; they add nothing to the base types beyond their
 * names.
 */
package privovo.battery.com;

/**
 * The points and series of LineGraphViewTemp.
 */
public class GraphViewTemp {

	public static class GraphViewTempData extends GraphView.GraphViewData {
		public GraphViewTempData(double x, double y, int flag) {
			super(x, y, flag);
		}
	}

	public static class GraphViewTempSeries extends GraphView.GraphViewSeries {
		public GraphViewTempSeries(GraphViewTempData[] values) {
			super(values);
		}
	}
}
