/*
 * Plain holder for a text buffer, a count and a ready flag; it stores and returns the values with
 * no checks.
 */
package cn.nortaro.newsreader.loader;

public class ParseBuffer {
	private StringBuffer buffer;
	private int count;
	boolean ready;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setBuffer(StringBuffer buffer) {
		this.buffer = buffer;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	public StringBuffer getBuffer() {
		return buffer;
	}

}
