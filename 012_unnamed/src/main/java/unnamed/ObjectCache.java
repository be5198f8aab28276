package unnamed;

import java.util.Hashtable;

/**
 * Caches loaded objects by resource name
 */
public final class ObjectCache {

	private static Hashtable cache = new Hashtable();
	/**
	 * Returns the object for the given URL. If persist is true, newly loaded bytes are also kept in the persistent store
	 * @param objectUrl
	 */
	public static AudioClip get(String objectUrl, boolean persist) {

		AudioClip object = null;
		if(objectUrl != null) {
			ResourceLocator objectContent = new ResourceLocator(objectUrl, false, false);
			String key = objectContent.getName();
			// Keyed by the locator's name. Null bytes return null and cache nothing, so later
			// calls retry.
			if(cache.containsKey(key) == false) {
				byte[] objectBytes = objectContent.getBytes();
				if(objectBytes != null) {
					object = Device.current().createObject(key, objectBytes, 0, objectBytes.length);
					cache.put(key, object);
					if(persist) {
						FocusState instance = FocusState.open();
						// Bytes are stored only when the store lacks the key.
						if(!false && !instance.contains(key)) {
							instance.store(key, objectBytes);
						}
					}
				}
			}
			else {
				object = (AudioClip)cache.get(key);
			}
		}
		return object;
	}
	/**
	 * Returns the object for the given URL and keeps newly loaded bytes in the persistent store
	 * @param objectUrl
	 */
	public static AudioClip get(String objectUrl) {
		return get(objectUrl, true);
	}
}
