/*
 * Labelled widget with a checked flag; setChecked clears its items after storing the flag, and
 * accept passes events to handleEvent.
 */
package unnamed;

public final class MenuItem extends AbstractWidget implements ActionSink {
	public ChoiceGroup	icon;
	public boolean		checked;
	public String		label;

	public MenuItem(String label, int n, Window host) {
		super(n, host);
		this.label = label;
	}

	public final void setChecked(boolean checked)
	{
		this.checked = checked;
		this.clearItems();
	}

	public final boolean accept(ActionEvent event)
	{
		return handleEvent(event);
	}

}
