/*
 * In-memory view of one slot in the inventory file kept by BufferManager. The offset locates the
 * slot, and size, timestamp and download changes are written through BufferManager at that offset;
 * the full constructor also registers the record under its path. The static accessors read and
 * write the private fields directly, bypassing the checks in the instance methods.
 */
package unnamed;

import com.lanbedex.midlet.Remix;

/** Inventory wrapper for BufferManager */
public final class PersistentInventoryRecord implements InventoryRecord {    
    /**
     * Offset of this record's slot in the inventory file
     */
    private int offset;
    /**
     * guid for compatibility with existing code
     */
    private String guid;
    
    /** true iff this file is fully downloaded */
    public boolean downloaded;
    
    private int size;
    
    public PersistentInventoryRecord() {
    	this.init();
    }
    
    private void init() {
    	this.offset = 0;
    	this.downloaded      = false;
    	// A size of -1 means no size is known yet, which getState reports as a state of its own.
    	this.size       = -1;
    	this.guid       = "";
    }
    
    public PersistentInventoryRecord(final int offset, final boolean downloaded, final int size,
    		final String guid, final String path) {
    	Remix.remixAssert(offset >= 0,
    		"PersistentInventoryRecord(): negative offset indicates persistence failure");
    	this.init();
		this.offset = offset;            
		this.downloaded = downloaded;
		this.size       = size;
		this.guid       = guid;  
		
		BufferManager.putRecord(path, this);
    }
    
    // --------------------------------------------
    // --  Implement Inventory Record Interface  --
    // --------------------------------------------
    /* (non-Javadoc)
	 * @see InventoryRecord#getState()
	 */
	public final int getState() {
		// Three distinct codes: one for downloaded, one for not downloaded with unknown size, and
		// one for not downloaded with a known size.
		if(downloaded) {
			return 19;
		}
		else {
			if(this.size == -1)
				return 17;
			else
				return 18;
		}
	}
	
	/**
	 * Allowed only before the download completes; the new size is kept in memory and written to
	 * the slot.
	 */
	public final void updateSize(final String guid, final int size) {
		Remix.remixAssert(!downloaded, "Inventory.update(guid, size): cannot update fully downloaded song ", guid, size);                
		this.size = size;    
		
		BufferManager.writeSize(this.offset, size);
	}
	
	public final int getSize() {
		return this.size;
	}
	
	public final void setName(final String name) {
		Remix.fail("Cannot update name of a persistent record");
	}
	
	public final void touch() {
		BufferManager.writeTimestamp(this.offset, System.currentTimeMillis());
	}
	
	public final void markDownloaded(final String guid) {
    	// The guid must already map to this record in BufferManager; once flagged, the record
    	// leaves the download queue and is registered again under the guid.
    	Remix.remixAssert(BufferManager.getRecord(guid) == this, "wrong guid");
        Remix.remixAssert(!this.downloaded, "PersistentInventoryRecord.downloaded(): already downloaded ", guid);
        this.downloaded = true;
        
        BufferManager.removeFromQueue(this.offset); //remove from normal buffer queue
        BufferManager.putRecord(guid, this);
    }
	
	/**
	 * Frees the slot, drops the record from the in-memory list, then commits the change.
	 */
	public final void remove() {
		BufferManager.freeSlot(this.offset); 
		BufferManager.getRecords().removeElement(this);
		BufferManager.commit();
	}
	
	public static boolean isDownloaded(final PersistentInventoryRecord this$) {
		return this$.downloaded;
	}

	public static String getGuid(final PersistentInventoryRecord this$) {
		return this$.guid;
	}

	public static int getOffset(final PersistentInventoryRecord this$) {
		return this$.offset;
	}

	public static String setGuid(final PersistentInventoryRecord this$, final String guid) {
		return this$.guid = guid;
	}

	public static int setOffset(final PersistentInventoryRecord this$, final int offset) {
		return this$.offset = offset;
	}

	public static boolean setDownloaded(final PersistentInventoryRecord this$, final boolean downloaded) {
		return this$.downloaded = downloaded;
	}

	public static int setSize(final PersistentInventoryRecord this$, final int size) {
		return this$.size = size;
	}
}
