/*
 * I/O exception whose message is the symbolic name of a numeric file error code, looked up when
 * the exception is built.
 */
package unnamed;

import java.io.IOException;

/**
 * I/O error described by a numeric error code.
 */
public final class FileErrorException extends IOException {

	public FileErrorException(int errorCode) {
		super(errorMessage(errorCode));	
	}
	
	private static String errorMessage(int errorCode)
	{
		switch(errorCode) {
		case 1101:
			return "END_OF_FILE" ;
		case 1700: 
			return "INSUFFICIENT_SKIP" ;
		case 1701:
			return "NEGATIVE_OFFSET" ;
		case 1703:
			return "NEGATIVE_SKIP" ;
		case 1705:
			return "NEGATIVE_READ" ;
		case 1901:
			return "CANNOT_JUMP_BACKWARD" ;
		case 2101:
			return "UNREASONABLE_BYTE_REQUEST" ;
		case 2301:
			return "NOT_NULL_TERMINATED" ;									
		// Codes outside the switch still yield a message with the raw number appended, so no code
		// is rejected.
		default:
			return "Unknown error: " + errorCode;
		}
	}
}
