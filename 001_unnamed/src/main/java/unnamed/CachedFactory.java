/*
 * Lazily builds one shared reply factory with double-checked locking, and after the base
 * conversion of a node tries to normalize the record's address, ignoring any Throwable.
 */
package unnamed;

public final class CachedFactory extends ReplyFactory
{
	public static ReplyFactory getInstance() { if (instance == null) synchronized(lock) { if (instance == null) instance = new CachedFactory(); } return instance; }
	public final ErrorRecord toReply(TxNode par)
	{
		ErrorRecord rec = super.toReply(par);
		try { StreetNameFormatter.normalizeAddress(rec); } catch (Throwable t) { }
		return rec;
	}
	private static volatile ReplyFactory instance;
	private static Object lock = new Object();
}
