package unnamed;

/** Attributes of an entry field: its name, label, format and maximum length (0: default). */
public class FieldAttributes {
	public String name;
	public String label;
	public String format;
	public int maxLength;

	public FieldAttributes(String name, String label, String format, int maxLength) {
		this.name = name;
		this.label = label;
		this.format = format;
		this.maxLength = maxLength;
	}
}
