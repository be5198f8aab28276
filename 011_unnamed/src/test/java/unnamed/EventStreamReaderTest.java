/*
 * Checks readText on a reader built over a fixed array of events: text events are joined until a
 * type-16 event, which is left to be read next, and a type 2, 8 or 64 event after text throws with
 * its type in the message.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class EventStreamReaderTest {

	/**
	 * The anonymous reader walks the array with one cursor; peek reads without moving it, and
	 * reading past the end throws ArrayIndexOutOfBoundsException.
	 */
	static EventStreamReader over(final Event... events) {
		return new EventStreamReader() {
			int next;

			public Event advance() {
				return events[next++];
			}

			public Event peek() {
				return events[next];
			}
		};
	}

	@Test
	public void readTextCollectsTextUpToType16AndRejectsMarkup() throws Exception {
		EventStreamReader reader = over(new Event(128, "a"), new Event(4, null), new Event(256, "b"),
				new Event(16, null), new Event(128, "c"));
		// Types 128 and 256 add their text and type 4 adds none, so the result is "ab", and the
		// type-16 event is still next.
		assertEquals("ab", reader.readText());
		assertEquals(16, reader.peek().type);

		for (int type : new int[] {2, 8, 64}) {
			try {
				over(new Event(128, "a"), new Event(type, null)).readText();
				fail("type " + type);
			} catch (RuntimeException expected) {
				assertEquals("Illegal event: " + type, expected.getMessage());
			}
		}
	}
}
