package unnamed;

/**
 * A widget whose text a script can set.
 */
public abstract class ChoiceItem extends ListView {
	public abstract void setText(String text);
}
