package unnamed;

public final class RadioMenu extends ListWidget {
	
	private int selectionMode; //2: only one item selected at a time

	/* toggles the current item, then does the ListWidget handling
	 * 
	 * @see unnamed.ListWidget#reload()
	 */
	public final void reload() {
		// The item is toggled before the ListWidget handling runs.
		toggleItem(getSelectedIndex());
		super.reload();
	}

	public final void drawCell(GraphicsWrapper g, int itemWidth,
			int itemHeight, int selectedIndex, int i, int backColor,
			int borderColor, int textColor, ImageHolder items) {
		super.drawCell(g, itemWidth, itemHeight, selectedIndex, i,
				backColor, borderColor, textColor, items);
	}
	
	public final boolean isSelected(int index) {
		return ((ChoiceElement[])items)[index].selected;
	}

	/** sets the selectionMode for this menu; in single selection mode
	 *  only the last selected item stays selected
	 * 
	 * @param choices method of item selection
	 */
	public RadioMenu(ChoiceElement[] objects, int choices) {
		super(objects);
		selectionMode = choices;
		// In mode 2 exactly one item ends selected: the last one marked, or index 0 if none was.
		// The array must then be non-empty.
		if (choices == 2) {
			//sets the selected item
			int selectedIndex = 0;
			ChoiceElement[] radios = (ChoiceElement[])items;
			for (int i=0; i<radios.length; i++) {
				if (radios[i].selected)
					selectedIndex = i;
				radios[i].selected = false;
			}
			radios[selectedIndex].selected = true;
		}
	}

	/* in single selection mode selects the item at index and deselects
	 * the previous one, otherwise toggles the item; then repaints
	 * 
	 * @param index item to toggle
	 */
	public final void toggleItem(int index) {
		ChoiceElement[] radios = (ChoiceElement[])items;
		// An out-of-range index is ignored and nothing is repainted.
		if (index >= 0 && index < radios.length) {
			boolean s;
			ChoiceElement toggled;
			// In mode 2, choosing the already selected item leaves it selected.
			if (selectionMode == 2) {
				toggled = null;
				for (int i=0; i<radios.length; i++) {
					if (radios[i].selected)
						toggled = radios[i];
				}
				
				//turn off selected item
				if (toggled != null)
						toggled.selected = false;
				
				toggled = radios[index];
				s = true;
			} else {
				//toggle the state of the item
				toggled = radios[index];
				s = radios[index].selected ? false : true;
			}
			toggled.selected = s;
			getOwnerDoc().repaint();
		}
	}

}
