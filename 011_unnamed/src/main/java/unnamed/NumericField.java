package unnamed;

/** Numeric entry field: shows the input view for its definition. */
public class NumericField extends InputField {
	public NumericField(NumericFieldDef item, Page host) {
		super(item, host);
	}

	public void refresh() {
		showInput(((NumericFieldDef) item).attributes, item.prompt);
	}
}
