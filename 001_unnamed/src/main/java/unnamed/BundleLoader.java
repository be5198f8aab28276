/*
 * Keeps one named bundle's strings and binary entries for one region, plus objects decoded from
 * those binaries. load fills the string and binary caches from property files, first under a
 * shared path and then under a region path, and afterwards from records in a
 * PersistentRecordCache. save writes both caches back as one record tree under the region's key. A
 * binary entry holds either raw bytes or a resource path, and loadImage reads that path on each
 * request. getImageObject decodes bytes through the ContextFactory given to setImageFactory and
 * caches the results in the caller-supplied object cache.
 */
package unnamed;

import java.util.Enumeration;

public final class BundleLoader
 { 
 private String bundleName; 
 private ObjectCache binaryCache;
 private ObjectCache stringCache;
 /**
  * Given by the caller, not created here; load clears it together with the two caches this class
  * creates itself.
  */
 private ObjectCache objectCache;
 private String region; 
 /**
  * Null until setImageFactory is called; while null, getBytes returns data unchecked and
  * getImageObject decodes nothing new.
  */
 private ContextFactory imageFactory;
 /**
  * May be null, and load then stops after the property files; save dereferences it without a
  * check.
  */
 private PersistentRecordCache dataStore;
 /**
  * Parses stored bytes into record trees in loadRecords and builds new trees in save.
  */
 private ResourceProvider recordStore;




 /**
  * Returns null for a null or empty path, for a missing resource, or on any Throwable. The stream
  * is read to its end, since available() may tell less than the whole resource.
  */
 private byte [] readResource(String path) {
 try {
 if (path == null || path.length() <= 0)
 return null;
 
 java.io.InputStream stream = getClass().getResourceAsStream(path);
 if (stream == null)
 return null;
 
 byte [] data = LatLonTable.readAll(stream);
 stream.close();
 return data;
 } catch (Throwable t) {
 }
 return null;
 } 
 


public final void setImageFactory(ContextFactory imageFactory ) {
 this.imageFactory = imageFactory; 
 }
 public final String getRegion() { 
	return region; 
}

 /**
  * getBytes compares it byte by byte with the start of the data; with ten entries, data shorter
  * than ten bytes is never matched.
  */
 private static byte [] PNG_HEADER = {(byte)0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A, 0x00, 0x00};




 /**
  * Region is stored first because save later uses its hash as the record key. When a data store is
  * set, region must be non-null, since its hashCode is taken below.
  */
 public final void load(String region) {
 this.region = region; 
 
 
 
 // Clearing the object cache drops objects decoded from the previous region's binaries, which
 // would otherwise still be returned for the same key.
 stringCache.clear();
 binaryCache.clear();
 objectCache.clear();
 
 // Example: bundle "ui" and region "en" give "/global/all/ui" and "/global/en/ui".
 final String globalBase = "/global/all/" + bundleName;
 final String regionBase = "/global/" + this.region + "/" + bundleName;
 
 // Shared files are read before region files, and stored records after both, so for a given id the
 // last put comes from the region's stored record when one exists.
 loadEntries(globalBase, "bundle.property", stringCache, false);
 loadEntries(regionBase, "bundle.property", stringCache, false);
 loadEntries(globalBase, "bundle.binary", binaryCache, true);
 loadEntries(regionBase, "bundle.binary", binaryCache, true);
 
 
 if (dataStore == null) {
 return;
 }
 byte [] data;
 

// Records under the hash of "all" are applied before those under the region's hash; save only ever
// writes the region's key.
data = dataStore.get(new Integer("all".hashCode())); 
if(data!= null)
 
 loadRecords(data, stringCache, binaryCache);
 data = dataStore.get(new Integer(region.hashCode()));
 if(data != null)
 
 loadRecords(data, stringCache, binaryCache);
 } 





 /**
  * Each line is an integer id, then a tab or, if there is no tab, a space, then the value.
  * Example: "12\tlogo.png" read as a binary under "/global/all/ui" maps 12 to
  * "/global/all/ui/logo.png", and a bare "12" maps 12 to "". A non-numeric id throws
  * NumberFormatException, which ends the loop in loadEntries.
  */
 private void parseEntry(String what, String entry, ObjectCache cache, boolean binary) {
 String str = entry.trim(); 
 if (str.length() == 0) { 
 return; 
 }
 
 int mark = str.indexOf('\t');
 if (mark == -1) {
 mark = str.indexOf(' '); 
 }

 if (mark == -1) {
 int index = Integer.parseInt(str);
 cache.put(new Integer(index), ""); 
 } 
 else {
 String mes;
 String val;
 
 mes = str.substring(0, mark).trim(); 
 // substring(mark) keeps the separator, and trim removes it along with any extra blanks before the
 // value.
 val = str.substring(mark).trim(); 
 
 val = unescape(val);
 
 int id = Integer.parseInt(mes);
 if (binary) {
 String resourcePath = what + "/" + val;
 cache.put(new Integer(id), resourcePath);
 } 
 else {
 cache.put(new Integer(id), val);
 }
 }
 } 

/**
 * Reads the layout save writes: child 0 holds string nodes (value 0 id, message 0 text), child 1
 * holds binary nodes (value 0 id, value 1 format). Format 1 takes the node's bytes, format 2 its
 * message as a path; other formats and null payloads are skipped. A Throwable inside the loops
 * ends reading quietly and keeps the entries already put; failures while parsing the bytes or
 * fetching the two children propagate.
 */
private void loadRecords(byte[] data, ObjectCache stringCache, ObjectCache binaryCache) {

 TxNode root = recordStore.getResourceFromBytes(data);
 TxNode strings = root.getChild(0);
 TxNode binaries = root.getChild(1);
 
 try {

 for (int i = 0; i < strings.childCount; ++i) {
 TxNode str = strings.getChild(i);
 int index = (int) str.getValue(0);
 
 String value = str.getMessage(0);
 stringCache.put(new Integer(index), value);

 }
 
 for (int i = 0; i < binaries.childCount; ++i) {
 TxNode struct = binaries.getChild(i);
  
 int index =  (int)struct.getValue(0);
 int formatId = (int)struct.getValue(1);
 if (formatId == 1) {
 byte [] binaryValue = struct.binary;
 if (binaryValue != null) {
 binaryCache.put(new Integer(index), binaryValue);
 }
 } 
 else if (formatId == 2) {
 String value = struct.getMessage(0);
 if (value != null) {
 binaryCache.put(new Integer(index), value);
 }
 }
 }
 } catch (Throwable t) {
 }
 }



 /**
  * A value is returned only when the stored entry is a String; absent ids also give null.
  */
 public final String getString(int index) {
 Object oStr = stringCache.get(new Integer(index)); 
 if (oStr instanceof String)
 return (String) oStr; 
 return null; // not found
 }




 /**
  * Nothing read here is put back into the cache, so path and fallback entries are read again on
  * every call. With no entry, index 7 of bundle "ui" tries "/global/all/ui/7.png", never a region
  * path. Entries of any other type, or unreadable paths, give null.
  */
 private byte [] loadImage(int index) {
 
 // Lookup in cache
 Object res = binaryCache.get(new Integer(index));
 if (res instanceof byte []) {
 // Cached binary
 return (byte []) res;
 } 
 else if (res instanceof String) {
 // We assume path to image
 String filename = (String) res;
  
 byte [] data = readResource(filename);
 if (data != null)
 return data;
 } 
 else if (res == null) {
 // Not found in cache
 String filename = "/global/all/" + bundleName + "/" + index + ".png";
 byte [] data = readResource(filename); 
 if (data != null)
 return data;
 }
 

 return null;
 }


 /**
  * Without a factory the bytes pass through unchecked. With one, only data at least ten bytes long
  * is compared, and a full match throws instead of returning.
  */
 public final byte [] getBytes(int index) {
 byte [] data = loadImage(index);
 if (imageFactory == null)
 return data;
 
 // raw PNG data is refused once an image factory is set
 if (data != null && data.length >= PNG_HEADER.length) {
 int mark = 0;
 while (mark < PNG_HEADER.length && PNG_HEADER[mark] == data [mark])
 ++mark;
 if (mark == PNG_HEADER.length) { 
 throw new SecurityException("Please use IUIFactoryBase.createImage() to create image");
 }
 }
 return data;
 }





 /**
  * Decoded objects are cached only when non-null, so a failed decode is tried again on the next
  * call; any Throwable gives null.
  */
 public final Object getImageObject(int index, int class_) {
 Object res = null;
 try {
  
 // key packs the image index with the low byte of the variant
 Integer convertedKey = new Integer( (index << 8) | (class_ & 0xFF) ); 
 // Example: index 3 with class_ 0x102 gives (3 << 8) | 0x02 = 770, so class_ values with the same
 // low byte share one entry.
 if (objectCache.contains(convertedKey)) {
 res = objectCache.get(convertedKey);
 } 
 else {
 byte [] data = loadImage(index);
 if (data != null && imageFactory != null) {
 res = imageFactory.decodeObject(data, class_);
 if (res != null) {
 objectCache.put(convertedKey, res);
 }
 }
 }
 } catch (Throwable t) {
 }
 return res; 
 }

protected BundleLoader(String bundleName, PersistentRecordCache data, ObjectCache cache, String region, ResourceProvider record_store) {
 this(bundleName, data, cache, region, record_store, null); 
 } 
 
 /**
  * Fields are set before load(region) runs at the end, because load and loadRecords use the
  * caches, dataStore and recordStore; imageFactory is still null at that point.
  */
 private BundleLoader(String bundleName, PersistentRecordCache data, ObjectCache cache, 
 String region, ResourceProvider record_store, Object semaphore) { 
 this.bundleName = bundleName; 
 dataStore = data; 
 stringCache = new ObjectMap();
 binaryCache = new ObjectMap();
 
 objectCache = cache; 
 recordStore = record_store;
 
 load(region); 
 }
 
 /**
  * Splits the resource at each '\n' byte and parses each trimmed line, so a '\r' before a newline
  * is dropped; a last line without a newline is handled by the i == data.length - 1 branch. Bytes
  * become text through the platform default charset. Example: "1 a\n2 b" yields "1 a", then "2 b".
  * Any Throwable, such as a bad id, skips the rest of the file.
  */
 private void loadEntries(String what, String filename, ObjectCache cache, boolean binary) {
 try {
 String resourcePath = what + "/" + filename;
 byte [] data = readResource(resourcePath);
 if (data == null || data.length == 0) {
 return;
 } 
 
 int mark = 0;
 for (int i = 0; i < data.length; ++i) {
 if (data[i] == (byte)'\n') {
 String entry = new String(data, mark, i-mark).trim(); 
 parseEntry(what, entry, cache, binary);
 mark = i + 1;
 } else {
 if (i == data.length - 1 ) {
 String entry = new String(data, mark, i-mark + 1).trim(); 
 parseEntry(what, entry, cache, binary);
 mark = i + 1;
 }
 }
 }
 } catch (Throwable t) {
 } 
 } 
 
 private static String unescape(String st) {
 int len = st.length();
 StringBuffer out = new StringBuffer(len);
 char ch;
 int mark = 0;
 while (mark < len) {
 ch = st.charAt(mark++);
 if (ch != '\\') {
 out.append(ch);
 } 
 else {
 ch = st.charAt(mark++);
 if (ch == 'u') {
 int elphant = 0;
 for (int i = 0; i < 4; i++) {
 ch = st.charAt(mark++);
 switch (ch) {
 case '0':
 case '1':
 case '2':
 case '3':
 case '4':
 case '5':
 case '6':
 case '7':
 case '8':
 case '9':
 // Each digit shifts the total left by four bits: "00e9" builds 0, 0, 14, then 233.
 elphant = (elphant << 4) + ch - '0';
 break;
 case 'a':
 case 'b':
 case 'c':
 case 'd':
 case 'e':
 case 'f':
 elphant = (elphant << 4) + 10 + ch - 'a';
 break;
 case 'A':
 case 'B':
 case 'C':
 case 'D':
 case 'E':
 case 'F':
 elphant = (elphant << 4) + 10 + ch - 'A';
 break;
 default:
 throw new IllegalArgumentException("Malformed \\uxxxx encoding.");
 }
 }
 out.append((char) elphant);
 } 
else {
 if (ch == 't')
 {
	 ch = '\t';
	 
 

}
 else if (ch == 'r')
 {
	 ch = '\r';
	
 }

 else if (ch == 'n')
 {
	 ch = '\n';
	
 }

 else if (ch == 'f')
 {
	 ch = '\f';
 }

 out.append(ch);
 } 
 } 
 }
 return out.toString();
 }
 
 /**
  * Puts the bytes under the index, where loadImage returns them directly; they stay only in memory
  * until save.
  */
 public final void putBytes(int index, byte [] data) {
 try {
 binaryCache.put(new Integer(index), data);
 } catch (Throwable t) {
 }
 }
 


/**
 * Writes every String in the string cache, and every byte[] or String in the binary cache, to one
 * tree under the region's key, whatever file or record they came from, then flushes. Each
 * string-cache value is cast, so all of them must be Strings.
 */
public final void save() {
 ObjectCache stringCache = this.stringCache; 
 ObjectCache binaryCache = this.binaryCache; 
 
 
 TxNode recordNode = recordStore.getDefaultResource(); 
 TxNode stringsNode = recordStore.getDefaultResource(); 
 TxNode binariesNode = recordStore.getDefaultResource(); 
 
 recordNode.addChild(stringsNode);
 recordNode.addChild(binariesNode);
 
 
 
Enumeration keys = stringCache.keys();
 while (keys.hasMoreElements()) {
 Integer index = (Integer) keys.nextElement(); 
 String value = (String) stringCache.get(index);
 if (value != null) { 
 int id = index.intValue(); 
 TxNode str = recordStore.getDefaultResource(); 
 stringsNode.addChild(str); 
 str.addValue(id); // Local ID
 
 
 str.addMessage(value);
 
 }
 }
 
 
 
 	keys = binaryCache.keys();

 Object data;
 TxNode struct;
 
 while (keys.hasMoreElements()) {
 Integer index = (Integer) keys.nextElement();
  
data = binaryCache.get(index); 
 if (data != null) { 
 if (data instanceof byte []) {
 byte [] binData = (byte []) data; 
 
 int id = index.intValue();
 
 struct = recordStore.getDefaultResource(); 
 binariesNode.addChild(struct); 

 struct.addValue(id); 

 struct.addValue(1); // entry holds raw bytes
 
 struct.setBinary( binData );
 
 }
 else if (data instanceof String) {
 
 String path = (String) data;
 
 int id = index.intValue();
 
 struct = recordStore.getDefaultResource(); 
 binariesNode.addChild(struct); 

 struct.addValue(id); 

 struct.addValue(2); // entry holds a resource path
 
 struct.addMessage(path);
 
 }
 }
 }
 
 // The layout matches what loadRecords reads, so the next load for this region applies these
 // entries after the "all" record.
 byte [] serialize = recordNode.toBytes();
 
 dataStore.put(new Integer(region.hashCode()), serialize); 
 dataStore.flush();
 }
 
 
 
 }
