/*
 * A check box beside wrapped text with no padding; the checked flag marks it as focused.
 */
package unnamed;

public final class TextLabel extends LabelItem
{
	public TextLabel(String text, boolean checked) {
		super(new CheckBox(), new ParentRef(text, Resources.getFont("Font.smallWhite"), 0, true), Insets.NONE);
		if (checked) {
			setFocused(true);
		}
	}

}
