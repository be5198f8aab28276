/*
 * Configures a ChoiceGroup from the host window's font, style and palette, and on a left-soft-key
 * event with value 2 toggles or checks the focused entry.
 */
package unnamed;

public class ToggleItemListener extends AbstractListener {

	public Window host;

	// 构造函数，主机UiFactory
	public ToggleItemListener(Window owner) {
		host = owner;
	}

	// 配置ChoiceGroup
	public final void configure(Item item) {
		ChoiceGroup group = null;
		group = (ChoiceGroup) item;
		group.setFont(host.getSelected());
		group.style = host.getSegment(5);
		group.setBounds(3, 0, 2, 0);
		group.setWidth(Integer.MAX_VALUE);
		group.setHeight(Integer.MAX_VALUE);
		group.setListener(host.getPalette(2));
	}

	// 空实现
	public void onBind(Item item) {

	}

	// 当ChoiceGroup被点击,则选择点击项
	public final boolean handleInput(ActionEvent event, Item item) {
		boolean result = false;
		result = super.handleInput(event, item);
		// The method returns the base class answer, false, even after it changes the selection.
		// Choice type 2 flips the focused entry and ignores an index outside 0 to count minus 1;
		// other types make the focused entry the checked one.
		if (!result && event.value == 2
				&& event.action == host.getTimer().getLeftSoftKey()) {
			ChoiceGroup group = (ChoiceGroup) item;
			if (group.choiceType == 2) {
				int index = group.getSelectedIndex();
				if (index >= 0 && index < group.getItemCount()) {
					boolean selected = group.isItemSelected(group
							.getSelectedIndex());
					group.setItemSelected(group.getSelectedIndex(), !selected);
				}
			} else
				group.setCheckedIndex(group.getSelectedIndex());
		}
		return result;
	}
}
