package unnamed;

/** Definition of a list the user picks several options from. */
public class ListDef extends FieldDef {
	public String[] options;

	public ListDef(String prompt, String[] options) {
		super(prompt);
		this.options = options;
	}
}
