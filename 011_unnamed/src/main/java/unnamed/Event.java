package unnamed;

/** One typed event of an event stream; text events carry their text. */
public class Event {
	public final int type;
	public final String text;

	public Event(int type, String text) {
		this.type = type;
		this.text = text;
	}

	public String toString() {
		return type + (text != null ? ":" + text : "");
	}
}
