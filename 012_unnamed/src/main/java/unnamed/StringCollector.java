/*
 * Interface for sinks that collect lines of text and hand them back as a Vector.
 */
package unnamed;

import java.util.Vector;

public interface StringCollector {
	void addLine(String line);

	Vector getLines();
}
