package unnamed;

/**
 * Holds a key string together with an object value.
 */
final class TaggedValue {

	/**
	 * key string.
	 */
	public String key;

	/**
	 * Object as the value.
	 */
	public Object value;
}
