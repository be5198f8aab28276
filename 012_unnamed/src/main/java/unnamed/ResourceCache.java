/*
 * Static in-memory store of resource bytes keyed by URL. Each entry is encoded by the device
 * codec, held in a Device object and decoded again on every get. put reuses an existing entry and
 * replaces its data.
 */
package unnamed;

import java.util.Hashtable;

public final class ResourceCache {

	private static Hashtable entries = new Hashtable();
	public static boolean contains(String url) {
		if(url != null) {
			return entries.containsKey(url);
		}
		return false;
	}
	public static byte[] get(String url) {
		Device entry = (Device)entries.get(url);
		if(entry != null) {
			return Device.current().codec().decode(entry.data);
		}
		return null;
	}
	public static void put(String url, byte b[]) {
		byte data[] = Device.current().codec().encode(b);		
		Device device = (Device)entries.get(url);
		if(device == null) {
			device = new Device((byte[])null);
			entries.put(url, device);
		}
		device.data = data;
	}
}
