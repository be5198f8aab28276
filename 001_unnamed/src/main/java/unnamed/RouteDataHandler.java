/*
 * Requests route data for two records and turns the replies into map layers. processPacket
 * dispatches on category, type and state; parseSegments builds layers and shapes from a tag-15
 * node, parseKeyValues decodes a packed road table and loads it into every layer, and
 * computeBounds derives shape and layer boxes. The layer array and selectedIndex are shared by
 * parsing and currentSegment, and resultList holds the latest reply's outcome. Road data reaches
 * layers only after parseSegments has filled the array.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

// 管理路径数据请求, 解析回应
public final class RouteDataHandler extends SessionHandler implements RangeCallback {

	// 路径图层
	private MapLayerData[] segments;
	// 当前使用的路层图
	private int selectedIndex;
	// 查询结果
	private Vector resultList = new Vector();

	// 同步锁
	private Object syncLock = new Object();

	// 创建RouteDataHandler
	public RouteDataHandler(AppContext context, SocketEndpoint socketEndpoint,
			TransactionHandler callBack) {
		super(context, socketEndpoint, callBack);
		super.context.getController();
		super.context.getScreen();
	}

	// 请求范围数据
	public final int requestRange(ErrorRecord firstRecord, ErrorRecord secondRecord, int iFrom,
			int iTo, RouteTransaction callback) {
		// A missing record returns -1 and sends nothing. In the check below, 2 << 30 overflows int
		// to -2147483648 and subtracting 1 wraps to 2147483647, so an iTo of Integer.MAX_VALUE
		// sends only iFrom, and any other iTo sends both bounds.
		if (firstRecord == null || secondRecord == null)
			return -1;

		// Build params
		String[] params = null;

		// Build params 2
		if (iTo == (2 << 30) - 1)
			params = new String[] { "" + iFrom };
		else
			params = new String[] { "" + iFrom, "" + iTo };

		// Build TxNode
		TxNode input = AppContext.getStorage().getDefaultResource();
		// The second record is serialized first, so the node array holds secondRecord and then
		// firstRecord.
		secondRecord.writeTo(input);
		TxNode p = AppContext.getStorage().getDefaultResource();
		firstRecord.writeTo(p);
		TxNode[] ppp = new TxNode[] { input, p };

		// Build TxNode 2
		RouteTransaction sm = callback;
		TxNode[] params2 = ppp;
		String[] params3 = params;
		source = sm;
		byte[] packet = this.buildPacket(0x22, params3, params2).toBytes();

		// Send
		synchronized (this.syncLock) {
			this.sendRequestFrom(1, packet, this, sm, 0x22);
		}
		return 0;
	}

	// 数据包请求回应
	protected final int processPacket(TxNode text) {
		// Here the category is value 0 and the type is value 1. Category 1235, any other nonzero
		// category, type 198 and state 90 all return the state before the type switch.
		int category = (int) text.getValue(0);
		int type = (int) text.getValue(1);
		state = (int) text.getValue(2);

		if (category == 1235) {
			if (super.context.buildScreen() != null)
				super.context.buildScreen();
			return state;
		}

		if (category != 0)
			return state;

		if (type == 198) {
			for (int i = 0; i < text.childCount; i++) {
				text.getChild(i);
				if (super.context.buildScreen() == null)
					continue;
				super.context.buildScreen();
			}
			return state;
		}

		if (state == 90)
			return state;

		switch (type) {
		case 31:
		case 32:
		case 33:
		case 34:
		case 204:
		case 206:
		case 421:
			// States 64 and 68 rebuild the layers, state 72 replaces resultList with the node's
			// message strings, and other states change nothing.
			switch (state) {
			case 68:
			case 64:
				parseSegments(text, resultList);
				break;
			case 72:
				resultList.removeAllElements();
				for (int k = 0; k < text.messageCount; k++)
					resultList.addElement(text.getMessage(k));
				break;
			}
			break;

		case 35:
			if (state == 64 && text.childCount > 0) {
				for (int l = 0; l < text.childCount; l++)
					text.getChild(l).getValue(0);
			}
			break;

		case 38:
			// Only tag-18 children are decoded, but bounds are recomputed even when none matched.
			if (state == 64) {
				for (int i = 0; i < text.childCount; i++) {
					TxNode child = text.getChild(i);
					if (child.getValue(0) == 18L)
						parseKeyValues(child);
				}
				computeBounds();
			}
			break;

		case 202:
			if (state == 64 && text.binary != null) {
				byte[] data = text.binary;
				AppContext.getInput();
				StructFactory.parseSegment(data, super.context
						.getController());
			}
			break;

		case 0xcb:
		case 0xcd:
		case 0xcf:
		case 0xd0:
			// 0xcb, 0xcd, 0xcf and 0xd0 are 203, 205, 207 and 208; on state 64, resultList ends up
			// holding just the first child node.
			if (state == 64) {
				TxNode child = text.getChild(0);
				resultList.removeAllElements();
				resultList.addElement(child);
			}
			break;
		}
		return state;
	}

	// 交给父类处理
	public final void onAdded(CachedEntry itemEntry) {
		super.onAdded(itemEntry);
	}

	// 交给父类处理
	public final void onRemoved(CachedEntry itemEntry) {
		super.onRemoved(itemEntry);
	}

	// 交给父类处理
	public final void onEvent(byte first, byte second, RouteTransaction goScreen) {
		super.onEvent(first, second, goScreen);
	}

	// 解析路径规划返回数据
	private void parseSegments(TxNode parent, Vector outSeg) {
		// This local index comes from a tag-8 child and is what reaches outSeg; it stays -1
		// without one and is separate from the selectedIndex field that currentSegment reads.
		int selectedIndex = -1;
		TxNode props = null;
		for (int i = 0; i < parent.childCount; i++) {
			TxNode child = parent.getChild(i);
			if (child.getValue(0) == 15L) {
				int targetZoom = (int) child.getValue(1);
				// Each tag-15 node replaces earlier layers; sizing by child count keeps each layer
				// at its child's position.
				segments = new MapLayerData[child.childCount];
				// 解析图层前重置选中的图层
				this.selectedIndex = 0;
				for (int si = 0; si < child.childCount; si++) {
					TxNode segmentNode = child.getChild(si);
					// Get one segment layer
					if (null != segmentNode
							&& 2 == (int) segmentNode.getValue(0)) {
						AppContext.getInput();
						// Only children whose value 0 is 2 become layers; any other child leaves a
						// null slot, which the zoom check skips.
						MapLayerData segment = StructFactory.newSegment();
						segment.setZoom((int) segmentNode.getValue(1));
						segmentNode.getValue(2);
						segmentNode.getValue(3);
						segmentNode.getValue(4);

						// SegMent Cnt
						short cnt = segmentNode.childCount;
						// Building shapes with shape cnt
						RouteShape[] parsedShapes = new RouteShape[cnt];
						// One slot per child; a null child or one whose value 0 is not 3 leaves
						// its slot null.
						int c = 0;

						// Iterate each shape.
						while (true) {
							if (c >= cnt) {
								// Set back shapes
								segment.setShapes(parsedShapes);
								break;
							} else {
								RouteShape shape = null;
								// Iterate each child shape node
								TxNode shapeNode = segmentNode.getChild(c);
								if (shapeNode != null) {
									int shapeType = (int) shapeNode.getValue(0);
									if (shapeType == 3) {
										AppContext.getInput();
										shape = StructFactory.newCell();
										shape.pointCount = (int) shapeNode
												.getValue(1);
										shape.roadClass = (byte) (int) shapeNode
												.getValue(2);
										shape.surface = (byte) (int) shapeNode
												.getValue(3);
										shape.surface = 0;
										shape.minX = (int) shapeNode.getValue(4);
										shape.minY = (int) shapeNode.getValue(5);
										shape.maxZoom = (int) shapeNode.getValue(6);
										shapeNode.getValue(7);
										if (shapeNode.valueCount > 8) {
											shapeNode.getValue(8);
										}
										if (shapeNode.messageCount > 0) {
											shapeNode.getMessage(0);
										}
										if (shapeNode.childCount > 0) {
											TxNode pathNode = shapeNode
													.getChild(0);
											if (pathNode.childCount > 0) {
												pathNode.getChild(0);
												pathNode.getChild(1);
												pathNode.getChild(2);
											}
										}
										if (shapeNode.binary != null
												&& shapeNode.binary.length > 0) {
											// Coordinates are 4-byte ints, so length >> 2 drops
											// trailing bytes: a 10-byte blob yields 2 values.
											int xyCount = shapeNode.binary.length >> 2;
											int xys[] = new int[xyCount];
											for (int xyi = 0; xyi < xyCount; xyi++) {
												int value = PackedNumberCodec
														.readInt(
																shapeNode.binary,
																xyi * 4);
												xys[xyi] = value;
											}
											shape.coords = xys;
										}
									}
								}
								// Save back parsed shape
								parsedShapes[c] = shape;
							}
							c++;
						}

						// Save back segment
						segments[si] = segment;
					}
					// Each match overwrites the last, so the last layer whose zoom equals
					// targetZoom wins; with no match the index stays 0.
					if (segments[si] != null
							&& segments[si].getZoom() == targetZoom) {
						this.selectedIndex = si;
					}
				}
			} else if (child.getValue(0) == 18L) {
				// Only the last tag-18 child is kept; decoding it after the loop lets the table
				// reach the layers whatever the child order.
				props = child;
			} else if (child.getValue(0) == 19L) {
				// 19 不处理
			} else if (child.getValue(0) == 8L) {
				selectedIndex = (int) child.getValue(1);
			}
		}
		// parseKeyValues returns on null, so a reply without tag 18 still gets bounds and an
		// outSeg entry holding one Integer.
		parseKeyValues(props);
		computeBounds();
		outSeg.removeAllElements();
		outSeg.addElement(new Integer(selectedIndex));
	}

	// 解析路径详情
	private void parseKeyValues(TxNode text) {
		if (text == null)
			return;
		if (text.childCount == 0)
			return;
		try {
			// Lookup Tables Id->Road
			TxNode roadNode = text.getChild(0);
			// Child 0's binary is a run of back-to-back packed entries; without it nothing is
			// loaded.
			byte[] roadLookupBytes = roadNode.binary;
			if (roadLookupBytes == null)
				return;
			int lengthMDs[] = new int[2];

			// Create Route Lookup
			Hashtable roadLookupHashTable = new Hashtable();
			int cursor2 = 0;
			// decodeEntry returns the bytes it consumed, moving the cursor to the next entry; an
			// entry that repeats an id replaces the earlier one in the table.
			while (cursor2 < roadLookupBytes.length) {
				AppContext.getInput();
				Route route = StructFactory.newEntry();
				int adv = decodeEntry(route, roadLookupBytes, cursor2,
						lengthMDs);
				cursor2 += adv;
				super.context.getScreen();
				roadLookupHashTable.put(new Integer(route.index), route);
			}

			// Load raw
			Hashtable rawLookupTable = new Hashtable();
			TxNode rawNode;
			if (text.childCount > 1
					&& (rawNode = text.getChild(1)).binary != null) {
				// Child 1's binary holds 4-byte ids, and id j is paired with message j of the same
				// node.
				int cnt = rawNode.binary.length >> 2;
				for (int j = 0; j < cnt; j++) {
					super.context.getController();
					int id = PackedNumberCodec.readInt(rawNode.binary, j * 4);
					rawLookupTable.put(new Integer(id),
							rawNode.getMessage(j));
				}
			}

			// Foreach segment put
			for (int i1 = 0; i1 < segments.length; i1++) {
				// Layers are loaded only after both tables are complete, so a decode failure above
				// leaves every layer unloaded.
				MapLayerData cSegment = segments[i1];
				// Load tiles
				if (cSegment != null)
					cSegment.loadTiles(roadLookupHashTable, rawLookupTable,
						super.context.getUiRoot().parameters, super.context.getController());
			}

		} catch (Throwable throwable) {
			// Malformed entry bytes, or a layer array still null before parseSegments ran, end the
			// method here without an error reaching the caller.
			return;
		}
	}

	// 返回当前选中的图层
	public final MapLayerData currentSegment() {
		// The slot at selectedIndex can itself be null when that child was not a layer.
		if (segments != null)
			return segments[selectedIndex];
		else
			return null;
	}

	// 刷新
	public final void refresh() {
		// Only the layers are dropped, so currentSegment returns null until the next route reply
		// is parsed.
		super.refresh();
		segments = null;
	}

	// 清除渲染器的数据
	public final int getIndex() {
		super.getIndex();
		if (super.context.getRenderer() != null)
			super.context.getRenderer().recent = null;
		return 0;
	}

	// BIT解码from,lowBits用作解码缓冲,返回读取的字节数
	private int decodeEntry(Route to, byte[] bits, int from, int[] lowBits) {
		// The flag byte packs four 2-bit widths, each plus one: bits 7-6 for the id, 5-4 for the
		// length, 3-2 for md and 1-0 for the point count. 0x5B gives 2, 2, 3 and 4 bytes.
		int widthFlags = bits[from] & 0xff;
		int start = from;
		from++;
		int idByteCount = (widthFlags >> 6) + 1;
		int id = readNumber(bits, from, idByteCount);
		to.index = id;
		int cursor = from + idByteCount;
		int lengthWidth = (widthFlags >> 4 & 3) + 1;
		// Only the widths of the length and md fields matter here: the cursor steps past them and
		// past two more single bytes.
		readNumber(bits, cursor, lengthWidth);
		cursor += lengthWidth;
		int mdWidth = (widthFlags >> 2 & 3) + 1;
		readNumber(bits, cursor, mdWidth);
		cursor += mdWidth;
		cursor++;
		cursor++;
		int pointCountWidthCnt = (widthFlags & 3) + 1;
		int pointCount = readNumber(bits, cursor, pointCountWidthCnt);
		cursor += pointCountWidthCnt;
		// The first point is stored whole as two 4-byte values; each later X and Y is a delta
		// added to the previous value.
		int lastX = readNumber(bits, cursor, 4);
		cursor += 4;
		int lastY = readNumber(bits, cursor, 4);
		cursor += 4;
		// 每个点至少占两个字节(X和Y各至少一个字节)
		if (pointCount < 0 || pointCount > (bits.length - cursor) >> 1)
			throw new IllegalArgumentException("invalid point count "
					+ pointCount);
		// + binds tighter than <<, so this is (pointCount + 1) * 2: 3 deltas give 4 points and 8
		// ints.
		int coordCount = pointCount + 1 << 1;
		int coords[] = new int[coordCount];
		to.pointCount = pointCount + 1;
		coords[0] = lastX;
		coords[1] = lastY;
		int coordWritePosition = 2;
		for (int point = 1; point < pointCount + 1; point++) {
			decodeHeader(bits, cursor, lowBits);
			cursor += lowBits[0];
			lastX += lowBits[1];
			decodeHeader(bits, cursor, lowBits);
			cursor += lowBits[0];
			lastY += lowBits[1];
			coords[coordWritePosition] = lastX;
			coords[coordWritePosition + 1] = lastY;
			coordWritePosition += 2;
		}

		to.setCoords(coords);
		return cursor - start;
	}

	// BIT解码from,当前位置,把宽度填入result[0],值填入result[1]
	private void decodeHeader(byte[] bits, int from, int[] result) {
		int width = 0;
		int value;
		// Low bit 0 means a 1-byte delta shifted right by one; low bits 01 mean 2 bytes and 11
		// mean 3 bytes, shifted right by two. The shifts keep the sign, so byte 0x06 gives 3 and
		// 0xFE gives -1.
		if ((bits[from] & 1) == 0) {
			width = 1;
			int raw = readNumber(bits, from, 1);
			value = raw >> 1;
		} else {
			if ((bits[from] & 3) == 1)
				width = 2;
			else
				width = 3;
			int raw = readNumber(bits, from, width);
			value = raw >> 2;
		}
		result[0] = width;
		result[1] = value;
	}

	// 从字节码实例里,固定位移开始bytes解码readByteCnt个字符.
	private int readNumber(byte[] bytes, int from, int readByteCnt) {
		int value = 0;
		// Width 1 is a signed byte. Width 3 is little-endian with only the top byte sign-extended,
		// so bytes 01 02 FF give 1 + 512 - 65536 = -65023. Widths 2 and 4 come from
		// PackedNumberCodec, and decodeEntry and decodeHeader only pass widths 1 to 4.
		if (readByteCnt == 1)
			value = bytes[from];
		else if (readByteCnt == 2) {
			super.context.getController();
			value = PackedNumberCodec.readShort(bytes, from);
		} else if (readByteCnt == 3)
			value = (0xff & bytes[from]) + ((0xff & bytes[from + 1]) << 8)
					+ (bytes[from + 2] << 16);
		else if (readByteCnt == 4) {
			super.context.getController();
			value = PackedNumberCodec.readInt(bytes, from);
		} else
			throw new RuntimeException("unsupported number " + readByteCnt);
		return value;
	}

	// 计算各图层和形状的边界
	private void computeBounds() {
		if (segments == null) {
			return;
		}

		int maxX = 0;
		int maxY = 0;
		int minX = 0;
		int minY = 0;
		int layerMinX = 0;
		int layerMinY = 0;
		int layerMaxX = 0;
		int layerMaxY = 0;

		for (int s = 0; s < segments.length; s++) {
			MapLayerData segment = segments[s];
			if (segment == null)
				continue;

			// Iterate every Shape
			for (int si = 0; si < segment.getShapeCount(); si++) {
				RouteShape shape = segment.getShape(si);

				// Iterate every point group of coords
				for (int i = 0; i < shape.coords.length; i++) {
					// A group's box is the running min and max of the shape so far, so a later
					// group's box contains the earlier ones.
					Route route = shape.getPoint(i);
					if (route == null || route.pointCount == 0) {
						continue;
					}

					// Foreach point
					for (int pIndex = 0; pIndex < route.pointCount; pIndex++) {
						int x = route.getX(pIndex);
						int y = route.getY(pIndex);

						// Update max
						if (0 == i && pIndex == 0) {
							minX = maxX = x;
							minY = maxY = y;
						} else {
							if (x < minX)
								minX = x;
							if (x > maxX)
								maxX = x;
							if (y < minY)
								minY = y;
							if (y > maxY)
								maxY = y;
						}
					}

					// 设置路径坐标矩阵
					route.pointGroups = new int[][] { { minX, minY },
							{ maxX, maxY } };
				}

				// Set segments of the point group
				shape.segments = new int[][] { { minX, minY }, { minX, maxY },
						{ maxX, maxY }, { maxX, minY } };

				// The corners run (minX,minY), (minX,maxY), (maxX,maxY), (maxX,minY), so index 0
				// holds the minimum and index 2 the maximum; the first shape seeds the layer box
				// and later shapes widen it.
				if (si == 0) {
					layerMinX = shape.segments[0][0];
					layerMinY = shape.segments[0][1];
					layerMaxX = shape.segments[2][0];
					layerMaxY = shape.segments[2][1];
				} else {
					// Update max xy
					if (shape.segments[0][0] < layerMinX)
						layerMinX = shape.segments[0][0];
					if (shape.segments[2][0] > layerMaxX)
						layerMaxX = shape.segments[2][0];
					if (shape.segments[0][1] < layerMinY)
						layerMinY = shape.segments[0][1];
					if (shape.segments[2][1] > layerMaxY)
						layerMaxY = shape.segments[2][1];
				}
			}
			segment.setPoints(new int[][] { { layerMinX, layerMinY },
					{ layerMinX, layerMaxY },
					{ layerMaxX, layerMaxY },
					{ layerMaxX, layerMinY } });
		}
	}

}
