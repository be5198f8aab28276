package unnamed;

/**
 * Notifies an observer when the user interacts with a control.
 *
 */
public interface SelectionListener
{
	/**
	 * The user selected the focused item of the panel.
	 */
	public boolean onSelect(Panel panel);
	
	/**
	 * The user selected an ordinal position. 
	 */
	public boolean onSelectAt(Panel panel, int position);
	
}
