/*
 * Turns each committed key into an inline completion: the part of a matching recent search beyond
 * the typed text goes into the target field, or an empty string when nothing matches.
 */
package unnamed;

public final class AutoCompleteField extends AddressInputHandler {

	
	private AddressField textTarget;

	@Override
	protected final void applyText(AddressField textField)
	{
		this.textTarget = textField;
	}

	@Override
	protected final boolean commitKey(int keyCode, String text)
	{
		if (text.length() > 0) {
			String match;
			String suggestion = (match = RecentSearchHistory.getInstance().findMatch(text)) == null
			? ""
			: match.substring(text.length());
			this.textTarget.setStreet(suggestion);
		}
		else {
			this.textTarget.setStreet("");
		}
		return false;
	}

	public AutoCompleteField() {
	}
}
