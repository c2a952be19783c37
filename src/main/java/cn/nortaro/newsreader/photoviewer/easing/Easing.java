package cn.nortaro.newsreader.photoviewer.easing;

/**
 * Implementations map currentTime from 0 to totalTime, the full duration, onto startValue through
 * startValue + changeInValue.
 */
public interface Easing {
	/**
	 * Calculates the next value in an easing sequence
	 * 
	 * @param currentTime
	 *            the current time
	 * @param startValue
	 *            the start value
	 * @param changeInValue
	 *            the delta between the first and last values
	 * @param totalTime
	 *            the total time passed
	 * @return the next value in the easing function
	 */
	public double ease(double currentTime, double startValue,
			double changeInValue, double totalTime);
}
