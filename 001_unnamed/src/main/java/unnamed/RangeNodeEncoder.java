/*
 * Builds and reads range packets. encodeRanges takes a two-element Vector, selected ranges first
 * and unselected second, each a list of two-long arrays, and nests them under one group node
 * tagged 199 together with two locale records. decodeRange reads such a range node back and flags
 * it as unselected by its 1251 tag.
 */
package unnamed;

import java.util.Vector;

public final class RangeNodeEncoder {

	private NavigationController state;

	// 创建
	protected RangeNodeEncoder(NavigationController stateHolder) {
		state = stateHolder;
		state.resourceFactory.getRootResource();
	}

	// 编码范围节点
	public final byte[] encodeRanges(Vector vector, ResourceProvider resfac) {
		Vector selectionVector = (Vector) vector.elementAt(0);
		Vector unselectVector = (Vector) vector.elementAt(1);
		TxNode root = resfac.getDefaultResource();

		// Add a group node
		TxNode vGroupNode = resfac.getDefaultResource();
		root.addChild(vGroupNode);
		vGroupNode.addValue(199L);

		// Add locale node
		TxNode firstLocaleNode = AppContext.getLocale().getRecord((byte) 4);
		TxNode secondLocaleNode = AppContext.getLocale().getRecord((byte) 1);
		vGroupNode.addChild(firstLocaleNode);
		vGroupNode.addChild(secondLocaleNode);

		// One cap covers both lists, and selections are written first: with a cap of 5, four
		// selections and three unselections, all four selections and only the first unselection
		// are encoded.
		int maxRangeNodeCount = state.DEFAULT_ZOOM_LEVEL;
		int rangeNodeCount = 0;

		// 选取状态的范围
		for (int i = 0; i < selectionVector.size()
				&& rangeNodeCount < maxRangeNodeCount; i++, rangeNodeCount++) {
			TxNode child = resfac.getDefaultResource();
			long selectionState[] = (long[]) selectionVector
					.elementAt(i);
			child.addValue(1250L);
			child.addValue(selectionState[0]);
			child.addValue(selectionState[1]);
			vGroupNode.addChild(child);
		}

		// 取消选取状态的范围
		for (int j = 0; j < unselectVector.size()
				&& rangeNodeCount < maxRangeNodeCount; j++, rangeNodeCount++) {
			TxNode child = resfac.getDefaultResource();
			long unselectionState[] = (long[]) unselectVector
					.elementAt(j);
			child.addValue(1251L);
			child.addValue(unselectionState[0]);
			child.addValue(unselectionState[1]);
			vGroupNode.addChild(child);
		}

		return root.toBytes();
	}

	// 解析范围节点
	public static RangeResult decodeRange(TxNode node) {
		long head = node.getValue(0);
		long value = node.getValue(1);
		int kind = (int) node.getValue(2);
		byte[] bytes = node.binary;
		RangeResult rangeResult = new RangeResult();
		rangeResult.value = value;
		rangeResult.kind = kind;
		rangeResult.data = bytes;
		// 1251 is the tag encodeRanges writes for unselected ranges; any other head counts as
		// selected.
		rangeResult.isUnselected = head == 1251L;
		return rangeResult;
	}
}
