package unnamed;

/** Text entry field: shows the input view for its definition. */
public class TextField extends InputField {
	public TextField(TextFieldDef item, Page host) {
		super(item, host);
	}

	public void refresh() {
		showInput(((TextFieldDef) item).attributes, item.prompt);
	}
}
