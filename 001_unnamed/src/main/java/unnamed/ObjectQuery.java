/*
 * Sends a query carrying two integers and parses the reply. Only a reply whose category is 123
 * updates state, and only state 64 with at least one child stores that child in result, converted
 * to an ErrorRecord; refresh clears result.
 */
package unnamed;

// 查询一个物体
public final class ObjectQuery extends SessionHandler implements
		ExtendedHandler {

	// 查询结果
	public ErrorRecord result = null;

	// 创建ObjectQuery
	public ObjectQuery(AppContext context, SocketEndpoint socketEndpoint,
			TransactionHandler eventListener) {
		super(context, socketEndpoint, eventListener);
	}

	// 查询一个物体,根据param1,param2
	public final int query(int param1, int param2) {
		// 0x7b is 123, the category processPacket accepts; the return value is always 0.
		sendRequest(1, buildPacket(0x7b, new String[] { "" + param1,
				"" + param2 }, null).toBytes(), this, 123);
		return 0;
	}

	// 刷新
	public final void refresh() {
		super.refresh();
		result = null;
	}

	// 物体查询结果解析
	protected final int processPacket(TxNode text) {
		int category = (int) text.getValue(1);
		int type = (int) text.getValue(2);
		if (category != 123)
			return type;
		state = type;
		if (type != 64)
			return type;
		if (text.childCount <= 0)
			return type;
		text = text.getChild(0);
		result = AppContext.getTimer().toReply(text);
		return type;
	}
}
