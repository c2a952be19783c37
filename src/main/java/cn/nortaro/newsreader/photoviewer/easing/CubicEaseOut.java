/*
 * Cubic ease-out: the value moves quickly at first and slows to reach startValue plus
 * changeInValue at totalTime.
 */
package cn.nortaro.newsreader.photoviewer.easing;

public class CubicEaseOut implements Easing {

	public double ease(double currentTime, double startValue,
			double changeInValue, double totalTime) {
		return changeInValue
				* ((currentTime = currentTime / totalTime - 1) * currentTime
						* currentTime + 1) + startValue;
	}
}
