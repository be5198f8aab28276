/*
 * Requests one result page and collects the reply. requestList sends the query with code 521, and
 * processPacket, for replies of that category with state 64 or 73, adds children tagged 196 to
 * items2 as Ez items and children tagged 28 to refs as ErrorRecords. Both lists grow across
 * replies until refresh replaces them.
 */
package unnamed;

import java.util.Vector;

public final class ResultListLoader extends SessionHandler implements
		InputListener2 {
	public Vector items2;

	public int index;

	public Vector refs;

	public ResultListLoader(AppContext context, SocketEndpoint socketEndpoint,
			TransactionHandler eventListener) {
		super(context, socketEndpoint, eventListener);
		items2 = new Vector();
		index = -1;
		refs = new Vector();
	}

	public final void refresh() {
		super.refresh();
		items2 = new Vector();
		refs = new Vector();
	}

	public final int requestList(String query, String filter, int offset, int count, int sort,
			int option, ErrorRecord record) {
		// Pages are fixed at 9 entries and numbered from 1, so offset 18 asks for page 3, while
		// offset 10 throws.
		int page = 1 + offset / 9;
		if (offset % 9 != 0)
			throw new RuntimeException("error parameter");
		String params[] = {
				query, filter, String.valueOf(page), String.valueOf(9),
				String.valueOf(sort), String.valueOf(option)
		};
		TxNode nodes[] = null;
		// The optional record travels as the request's only extra node; null sends none.
		if (record != null) {
			TxNode node = AppContext.getStorage().getDefaultResource();
			record.writeTo(node);
			nodes = (new TxNode[] {
				node
			});
		}
		byte packet[] = buildPacket(521, params, nodes).toBytes();
		sendRequest(1, packet, this, 521);
		return 0;
	}

	protected final int processPacket(TxNode text) {
		int category = (int) text.getValue(1);
		state = (int) text.getValue(2);
		if (state != 64 && state != 73)
			return state;
		switch (category) {
			case 521:
				for (int i = 0; i < text.childCount; i++) {
					long itemType = text.getChild(i).getValue(0);
					if (itemType == 196L) {
						Vector target = items2;
						AppContext.getAudio();
						target.addElement(EzFactory.createEz(text
								.getChild(i), AppContext.getTimer()));
					} else if (itemType == 28L) {
						ErrorRecord entry = AppContext.getTimer().toReply(text.getChild(i));
						refs.addElement(entry);
					}
				}
				break;
		}
		return state;
	}
}
