package unnamed;

/** Definition of a form item, as a page describes it. */
public abstract class FieldDef {
	public String prompt;

	protected FieldDef(String prompt) {
		this.prompt = prompt;
	}
}
