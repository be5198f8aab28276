/*
 * Builds request trees: a root from the provider's default resource gets one child holding the
 * message type, the messages, the given records and then the records of a ProfileStore shared by
 * all instances.
 */
package unnamed;

public final class RequestFactory {
	private static ProfileStore sharedBuilder;
	private Object	lock	= new Object();

	public static RequestHandler create(final AppContext context, final SocketEndpoint endpoint, final TransactionHandler transactionHandler)
	{
		return new RequestHandler(context, endpoint, transactionHandler);
	}

	public final ProfileStore getBuilder(final ResourceProvider provider)
	{
		// The shared store is built from the first provider passed here; later providers do not
		// replace it.
		if (RequestFactory.sharedBuilder == null) {
			synchronized (this.lock) {
				if (RequestFactory.sharedBuilder == null) {
					RequestFactory.sharedBuilder = new ProfileStore(provider);
				}
			}
		}
		return RequestFactory.sharedBuilder;
	}

	public final TxNode buildRequest(final ResourceProvider provider, final int messageType, final String[] messages,
			final TxNode[] records, final LocationFix[] fixes)
	{
		TxNode[] records2 = this.getBuilder(provider).getRecords();
		TxNode txn;
		TxNode txn2 = txn = provider.getDefaultResource();

		this.finishBuild(txn, records, records2, messages, provider, messageType);
		return txn2;
	}

	private void finishBuild(final TxNode parent, final TxNode[] records,
			final TxNode[] extraRecords, final String[] messageList, final ResourceProvider provider, final int n)
	{
		TxNode txn2 = provider.getDefaultResource();
		parent.addChild(txn2);
		int i = 0;
		txn2.addValue(n);
		// Null message or record arrays are skipped, so the child may carry only the type value.
		if (messageList != null) {
			for (i = 0; i < messageList.length; i += 1) {
				txn2.addMessage(messageList[i]);
			}
		}
		

		if (records != null) {
			for (i = 0; i < records.length; i += 1) {
				txn2.addChild(records[i]);
			}
		}

		if (extraRecords != null && extraRecords.length > 0) {
			for (i = 0; i < extraRecords.length; i += 1) {
				txn2.addChild(extraRecords[i]);
			}
		}
	}

}
