package unnamed;

/** Definition of a button. */
public class ButtonDef extends FieldDef {
	public ButtonDef(String label) {
		super(label);
	}
}
