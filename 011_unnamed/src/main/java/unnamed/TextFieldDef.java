package unnamed;

/** Definition of a Text entry field. */
public class TextFieldDef extends FieldDef {
	public FieldAttributes attributes;

	public TextFieldDef(String prompt, FieldAttributes attributes) {
		super(prompt);
		this.attributes = attributes;
	}
}
