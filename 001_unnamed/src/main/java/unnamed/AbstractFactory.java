/*
 * Hands out the objects of a resource provider: packed nodes, fixed-size caches, TxNodes and one
 * PackedNumberCodec shared by every factory. readNode picks how to decode a TxNode from the first
 * four bytes of its input.
 */
package unnamed;

// factory for TxNode instances and the shared byte reader
public abstract class AbstractFactory implements ResourceProvider {
	// byte reader singleton
	public static Object lock=new Object();
	private static PackedNumberCodec byteReader ;

	static PackedNumberCodec getByteReader() {
		// Made on first use under lock; the outer check skips locking once the codec exists.
		if (byteReader==null)
			synchronized (lock) {
				if (byteReader==null) 
					byteReader= new PackedNumberCodec();
			}

		return byteReader;
	}
	
	
	public final PackedNode createPackedNode(int count,boolean flag) {
		return new DefaultPackedNode(count,flag);
	}

	public final PackedNumberCodec getRootResource() {
		return getByteReader();
	}
	public final ObjectCache getImageResource(int size, boolean overwriteWhenFull) {
		return new FixedCache(size, overwriteWhenFull);
	}

	public TxNode createNode() {
		return new TxNode();
	}
	// read tx node
	public TxNode readNode( byte[] bytes) {
		getByteReader();
		// Null or empty input gives a new empty node. Input shorter than four bytes, or with an
		// unknown leading int, gives null.
		if (bytes!=null && bytes.length!=0) {
			if (bytes.length>=4) { 
				int magic;
				if ((magic=PackedNumberCodec.readInt(bytes,0))==983276848){
					return TxNode.decode(bytes,4,55);
				}
				if (magic==983276849){
					return TxNode.decode(bytes,4,551);
				}
			}
			try {
				throw new Throwable("unsupported TxNode stream");
			} catch (Throwable e) {
				return null;
			}
		}
		return createNode();
	}
}
