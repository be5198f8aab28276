/*
 * Creates route structures for parsing: empty layers, shapes and route entries, or a layer loaded
 * from bytes through ShapeLoader; getInstance lazily builds one shared instance.
 */
package unnamed;

// 路径构筑系统工厂
public final class StructFactory {

	// 唯一实例
	private static StructFactory instance;

	// 多线程锁
	private static Object lock = new Object();

	// 取得唯一的StructFactory
	public static StructFactory getInstance() {
		// The check is repeated under the lock, so racing first callers build only one instance.
		if (instance == null)
			synchronized (lock) {
				if (instance == null)
					instance = new StructFactory();
			}
		return instance;
	}

	protected StructFactory() {
	}

	// 新建MapLayerData
	public static MapLayerData newSegment() {
		return new ShapeSet();
	}

	// 由字节解析MapLayerData
	public static MapLayerData parseSegment(byte[] packet, PackedNumberCodec codec) {
		return ShapeLoader.load(packet, codec);
	}

	// 新建Route
	public static Route newEntry() {
		return new Route();
	}

	// 新建RouteShape
	public static RouteShape newCell() {
		return new RouteShape();
	}
}
