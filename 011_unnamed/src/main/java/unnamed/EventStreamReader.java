package unnamed;

import java.io.IOException;

// Reader for a stream of typed events.
public abstract class EventStreamReader {
	
	// This member determines whether or not the event stream has been stopped.
	protected boolean active = true;
	

	public abstract Event advance() throws IOException;
	
	// Preview the next element in the event stream without changing the stream
	// state.
	public abstract Event peek() throws IOException;
	
	public final void stop() {
		active = false;
	}
	
	/**
	 * Collects text up to the next type 16 event, which is left unconsumed because it is only
	 * peeked. Types 128 and 256 add text and other types are skipped.
	 */
	public final String readText() throws IOException {
		StringBuffer contents = new StringBuffer(); // Keep track of text content.
		Event event;
		int type;

		while (true) {
			event = peek();
			type = event.type;
			
			switch (type) {
				case 2:
				case 8:
				case 64:
					// These event types may not appear inside text.
					throw new RuntimeException("Illegal event: " + event);
				case 16:
					return contents.toString();
				case 128:
				case 256:
					advance();
					contents.append(event.text);
					break;
				default:
					advance();
					break;
			}
		}
	}
	
}
