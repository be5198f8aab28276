package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Caches decoded images by resource name
 */
public final class ImageCache {

	/**
	 * Holds the bytes of the image loaded most recently.
	 */
	private static byte imageBytes[] = null;
	private static ImageHolder defaultImage;
	private static Hashtable imagesByName;
	/**
	 * loadImage and removeImage keep imageNames and imageSizes index-aligned, so one index names
	 * one image and its byte count.
	 */
	private static Vector imageNames;
	private static Vector imageSizes;
	static{
		byte imageBuffer[] = Device.readResource("default.png");
		defaultImage = Device.current().createImage(imageBuffer, 0, imageBuffer.length);
		imagesByName = new Hashtable();
		imageNames = new Vector();
		imageBytes = null;
		imageSizes = new Vector();
	}
	/**
	 * Returns the image for the given URL
	 * @param imageUrl
	 */
	public static ImageHolder getImage(String imageUrl) {
		return loadImage(imageUrl, true);
	}
	
	/**
	 * Drops the largest cached image until no more than half of the heap is in use
	 */
	public static void trimMemory() {
		try {
			// This is the percentage of heap in use. Free 30 of 100 gives 70, which is above 50,
			// so the loop drops an image. Once no images remain, elementAt throws and the catch
			// ends the loop.
			while(100.0D - (double)Runtime.getRuntime().freeMemory()	/ (double)Runtime.getRuntime().totalMemory()*100D > 50D) {
				int biggest = 0;
				int idx = 0;
				// Sizes are encoded byte lengths. On a tie, the earliest entry goes.
				for(int i = 0; i < imageSizes.size(); i++) {
					int size = ((Integer)imageSizes.elementAt(i)).intValue();
					if(size > biggest) {
						biggest = size;
						idx = i;
					}		
				}
				String tmpUrl = (String)imageNames.elementAt(idx);
				removeImage(tmpUrl);
				System.gc();
			}
		} catch (Exception ex) {
		}
	}
	/**
	 * Loads the image from the given url
	 * @param imageUrl
	 */
	public static ImageHolder loadImage(String imageUrl, boolean canCache) {
		ImageHolder image = null;
		if(imageUrl != null) {
			ResourceLocator imageContent = new ResourceLocator(imageUrl, false);
			String key = imageContent.getName();
			// The cache is keyed by the locator's name, not the raw url. A hit never reloads.
			if(imagesByName.containsKey(key) == false) {
				try {
					imageBytes = imageContent.getBytes();
					image = Device.current().createImage(imageBytes, 0, imageBytes.length);
					imagesByName.put(key, image);
					imageNames.addElement(key);
					imageSizes.addElement(new Integer(imageBytes.length));
					if(canCache) {
						boolean research = false;
						FocusState store = FocusState.open();
						// Bytes go to the store only when the key is absent there.
						if(!research && !store.contains(key)) {
							store.store(key, imageBytes);
						}
					}
				} catch (Exception ex) {
					// If the failure comes before the put, nothing is cached and the next call
					// tries again.
					image = defaultImage;
				}
				return image;
			}
			else {
				return (ImageHolder)imagesByName.get(key);
			}
		}
		else {
			return null;
		}
	}
	/**
	 * Removes the image from the given url
	 * @param imageUrl
	 */
	public static void removeImage(String imageUrl) {
		if(imageUrl != null) {
			imagesByName.remove(imageUrl);
			int idx = imageNames.indexOf(imageUrl);
			if(idx >= 0) {
				imageNames.removeElementAt(idx);
				imageSizes.removeElementAt(idx);
			}
		}
	}
}
