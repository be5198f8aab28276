package unnamed;

/** Text with named gaps: textParts[i] comes before segments[i]. */
public class Template {
	public String[] textParts;
	public Segment[] segments;

	public Template(String[] textParts, Segment[] segments) {
		this.textParts = textParts;
		this.segments = segments;
	}
}
