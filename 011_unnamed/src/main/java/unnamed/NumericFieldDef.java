package unnamed;

/** Definition of a Numeric entry field. */
public class NumericFieldDef extends FieldDef {
	public FieldAttributes attributes;

	public NumericFieldDef(String prompt, FieldAttributes attributes) {
		super(prompt);
		this.attributes = attributes;
	}
}
