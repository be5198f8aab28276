/*
 * I/O exception whose message names the given error code; only one code has a name, and others
 * show the number.
 */
package unnamed;

import java.io.IOException;

/**
 * Wrapper for exeptions from Inventory
 */
public final class InventoryFileException extends IOException {

	public InventoryFileException(int errorCode, Exception e) {
		super(errorMessage(errorCode));
	}
	
	private static String errorMessage(int errorCode)
	{
		switch(errorCode)	{
			case 5001:
				return "CANNOT_CREATE_INVENTORY_FILE";
			default:
					return "Unknown error: " + errorCode;
		}
	}

}
