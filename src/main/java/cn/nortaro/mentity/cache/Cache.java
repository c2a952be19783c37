package cn.nortaro.mentity.cache;

/**
 * One cached value kept by CacheManager.
 */
public class Cache {
	/**
	 * Untyped, so a reader must know what type was stored under its key.
	 */
	private Object value;

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
