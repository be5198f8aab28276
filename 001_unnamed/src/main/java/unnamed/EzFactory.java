package unnamed;

final public class EzFactory {
	
	/**
     * The single active instance of this class.
     */	
	static private EzFactory instance = null;
	/**
     * Synchronisation lock for creating classes.
     */
	static private Object instanceLock = new Object();
	
	/**
	 * Lazily creates the shared instance. The second null check inside the lock stops two first
	 * callers from each creating one.
	 */
	public static EzFactory getInstance() {

		// Create the instance lazily
		if (EzFactory.instance == null) {
			// Lock the class during creation
			synchronized (instanceLock) {
				// Create
				if (EzFactory.instance == null) {
					EzFactory.instance = new EzFactory();
				}
			}
		}
		return EzFactory.instance;
	}
	
	/**
	 * Create an object of type ParsedRecord from the supplied attributes.
	 * @param theElement the element representing this record.
	 * @param theParentDs the parent entity for this record.
     */
	public static ParsedRecord createEz(TxNode theElement, ReplyFactory theParentDs) {
		// Static, so no instance is needed. Each call returns a new record.
		return new ParsedRecord(theElement, theParentDs);
	}
}
/* @(#)EzFactory.java */
