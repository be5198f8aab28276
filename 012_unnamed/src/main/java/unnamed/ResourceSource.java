/*
 * Supplies a URL's bytes from ResourceCache when possible; otherwise it reads the resource and
 * caches the result under that URL.
 */
package unnamed;

public class ResourceSource {

	private String url;
	public ResourceSource(String url) {
		this();
		this.url = url;
	}
	public ResourceSource() {
	}
	public String getUrl() {
		return url;
	}
	public byte[] getBytes() {
		byte bytes[] = null;
		if(ResourceCache.contains(url)) {
			bytes = ResourceCache.get(url);
		}
		if(bytes == null) {
			bytes = Device.readResource(url);
			ResourceCache.put(url, bytes);
		}
		return bytes;
	}
}
