package unnamed;

/** A gap of a {@link Template}, filled with the value entered in the field of that name. */
public class Segment {
	public String name;

	public Segment(String name) {
		this.name = name;
	}
}
