/*
 * Script command that hands a non-empty argument call to the address-book request, then opens the
 * address book and returns null; any failure becomes a CommandException at the call position.
 */
package unnamed;

public final class GetAddressBookCommand extends Function {

	public GetAddressBookCommand() {
		super("getAddressBook()");
	}
	
	public final Function evaluate(CommandCall value)
			throws CommandException {
		try {
			CommandCall r = (CommandCall)value.getArgument();
			if(!ScriptEngine.isEmptyCall(r)) {
				Device.requestAddressBook(r);
			}
			// a missing address book ends in a CommandException
			Device.current().addressBook().open().getClass();
			return null;
		} catch(Exception ex) {
			ex.printStackTrace();
			throw new CommandException(value.position);			
		}
	}
}
