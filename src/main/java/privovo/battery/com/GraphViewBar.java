/*
 * Point and series types for bar graphs; they add nothing to the base types beyond their names.
 */
package privovo.battery.com;

/**
 * The points and series of LineGraphViewBar.
 */
public class GraphViewBar {

	public static class GraphViewBarData extends GraphView.GraphViewData {
		public GraphViewBarData(double x, double y, int flag) {
			super(x, y, flag);
		}
	}

	public static class GraphViewBarSeries extends GraphView.GraphViewSeries {
		public GraphViewBarSeries(GraphViewBarData[] values) {
			super(values);
		}
	}
}
