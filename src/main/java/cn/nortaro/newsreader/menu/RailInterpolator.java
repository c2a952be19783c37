package cn.nortaro.newsreader.menu;

import android.view.animation.Interpolator;

/**
 * Overshoot curve for the popup's track animation: it runs past the end and settles back.
 */
class RailInterpolator implements Interpolator {
	private static final float TENSION = 1.2f;

	RailInterpolator(QuickAction quickAction) {
	}

	@Override
	public float getInterpolation(float t) {
		t -= 1.0f;
		return t * t * ((TENSION + 1) * t + TENSION) + 1.0f;
	}
}
