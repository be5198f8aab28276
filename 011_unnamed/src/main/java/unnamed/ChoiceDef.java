package unnamed;

/** Definition of a single choice, from its own options or from a named option source. */
public class ChoiceDef extends FieldDef {
	public String[] options;
	public String optionSource;

	public ChoiceDef(String prompt, String[] options, String optionSource) {
		super(prompt);
		this.options = options;
		this.optionSource = optionSource;
	}
}
