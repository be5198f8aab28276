package unnamed;

/**
 * List or choice: its options, or the name of the source they come from, shown for
 * confirmation. Mode 1 picks several options, mode 0 one.
 */
public class ListField extends InputField {
	public final String[] options;
	public final String optionSource;
	public final int mode;

	public ListField(FieldDef item, String[] options, int mode, Page host) {
		super(item, host);
		this.options = options;
		this.optionSource = null;
		this.mode = mode;
	}

	public ListField(FieldDef item, String optionSource, Page host) {
		super(item, host);
		this.options = null;
		this.optionSource = optionSource;
		this.mode = 0;
	}

	public void refresh() {
		StringBuffer text = new StringBuffer(item.prompt);
		if (options != null) {
			for (int i = 0; i < options.length; i++) {
				text.append('\n').append(options[i]);
			}
		} else {
			text.append('\n').append(optionSource);
		}
		showConfirmation(text.toString());
	}
}
