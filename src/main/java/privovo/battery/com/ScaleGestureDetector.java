/*
 * Wraps a RealScaleGestureDetector and passes touch events, the scale factor and the in-progress
 * state straight through to it. GraphView uses it for pinch zoom.
 */
package privovo.battery.com;

import android.content.Context;
import android.view.MotionEvent;

/**
 * The app's pinch detector: runs a RealScaleGestureDetector, whose listener receives this object,
 * and answers the scale state from it.
 */
public class ScaleGestureDetector {

	public interface SimpleOnScaleGestureListener {
		boolean onScale(ScaleGestureDetector detector);
	}

	private RealScaleGestureDetector real;

	public ScaleGestureDetector(Context context, SimpleOnScaleGestureListener listener) {
		real = new RealScaleGestureDetector(context, this, listener);
	}

	public boolean onTouchEvent(MotionEvent event) {
		return real.onTouchEvent(event);
	}

	public float getScaleFactor() {
		return real.getScaleFactor();
	}

	public boolean isInProgress() {
		return real.isInProgress();
	}
}
