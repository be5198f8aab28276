package unnamed;

/**
 * What a view sends its listener: the command on the enter (fire) key, and the tag on the soft
 * key.
 */
public class Transaction {
	public final String command;
	public final Object tag;
	Interactable listener;

	public Transaction(String command, Object tag) {
		this.command = command;
		this.tag = tag;
	}

	public void setListener(Interactable listener) {
		this.listener = listener;
	}
}
