/*
 * Reads version, position, total, page size and an item count from the reader, in that fixed
 * order, then that many ItemData entries.
 */
package unnamed;

public final class RemoteList extends PagedList {
	public int version;

	public RemoteList(TokenReader r) {

		version  = r.readInt();

		position = r.readInt();

		total     = r.readInt();
		pageSize  = r.readInt();

		int count = r.readInt();

		for(int i=0; i<count; i++) {
			ItemData item = new ItemData(r);
			addElement(item);
		}
	}
}
