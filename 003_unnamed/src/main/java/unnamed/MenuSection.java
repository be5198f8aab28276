/*
 * Reads one page of entries: style, position, total and page size come first, then a count and
 * that many entries.
 */
package unnamed;

public final class MenuSection extends PagedList
{
 	public int kind;
	public int style;

	public MenuSection(int kind, TokenReader reader) {
		this.kind = kind;
		this.style = reader.readInt();
		position = reader.readInt(); // position
		total = reader.readInt(); // total
		pageSize = reader.readInt(); // pageSize

		// A count of zero or less reads no entries.
		int size = reader.readInt();
		for (int j = 0; j < size; j++) {
			Entry entry = null;
			// Sections of kind -1 hold choice entries.
			if (kind == -1) {
				entry = new ChoiceEntry(reader);
			} else {
				entry = new Entry(reader);
			}
			addElement(entry);
		}
	}

	public final boolean isHeader() {
		return kind == -1;
	}

}
