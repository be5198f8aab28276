package unnamed;

/**
 * DB element of Inventory
 */
public interface InventoryRecord {

	/**
	 * @return the download state of this record
	 */
	int getState();

	/**
	 * Records the file size once it becomes known.
	 */
	void updateSize(String guid, int fileSize);

	int getSize();
	
	void setName(String name);
	
	/**
	 * Updates the last-accessed time of this persisting item
	 */
	void touch();
	
	/**
	 * Marks the item as fully downloaded.
	 */
	void markDownloaded(String guid);
	
	/**
	 * Frees the slot in the file
	 */
	void remove();

}
