/*
 * Creates one shared ResourceProvider on first use, which turns byte arrays into TxNode trees and
 * creates PersistentRecordCache objects.
 */
package unnamed;

public final class TxNodeFactory extends AbstractFactory implements
		ResourceProvider {

	/**
	 * volatile lets the first check outside the lock see a fully built instance.
	 */
	private static volatile ResourceProvider instance;

	// getInstance
	public static ResourceProvider getInstance() {
		if (instance == null)
			synchronized (lock) {
				if (instance == null)
					instance = new TxNodeFactory();
			}
		return instance;
	}

	// 返回空的TxNode
	public final TxNode getDefaultResource() {
		return new TxNode();
	}

	// 从字节解析TxNode
	public final TxNode getResourceFromBytes(byte[] bytes) {
		// Null or empty input gives an empty node. Otherwise the first four bytes are read as an
		// int header, and one of two known headers picks the decode arguments used on the rest;
		// any other header, or one to three bytes, gives null.
		getByteReader();
		if (bytes != null) {
			if (bytes.length == 0)
				return new TxNode();
			if (bytes.length >= 4) {
				int magic = PackedNumberCodec.readInt(bytes, 0);
				if (magic == 983276848)
					return TxNode.decode(bytes, 4, 55);
				if (magic == 983276849)
					return TxNode.decode(bytes, 4, 551);
			}
			try {
				throw new Throwable("unsupported TxNode stream");
			} catch (Throwable throwable) {
				return null;
			}
		} else
			return new TxNode();
	}

	// 创建PersistentRecordCache
	public final PersistentRecordCache getFontResource(String family, int resID,
			boolean mirror) {
		return new PersistentRecordCache(family, resID, mirror);
	}
}
