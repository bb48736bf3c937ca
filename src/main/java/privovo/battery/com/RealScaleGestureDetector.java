package privovo.battery.com;

import android.content.Context;

/**
 * A proxy to the platform ScaleGestureDetector that forwards scale events
 * to the app's own ScaleGestureDetector listener.
 */
public class RealScaleGestureDetector extends android.view.ScaleGestureDetector {


	/**
	 * The listener receives appDetector rather than the platform detector, so it reads scale state from
	 * appDetector. Only onScale is forwarded.
	 */
	public RealScaleGestureDetector(Context context, final ScaleGestureDetector appDetector, final ScaleGestureDetector.SimpleOnScaleGestureListener listener) {
		super(context, new android.view.ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(
					android.view.ScaleGestureDetector detector) {
				return listener.onScale(appDetector);
			}
		});
	}
	

}
