/*
 * Supplies default listener hooks that do nothing or, for input, return false, so a subclass
 * overrides only the callbacks it needs; dispatchUpdate forwards to handleUpdate.
 */
package unnamed;

public abstract class AbstractListener {

	// 什么都不做
	protected void handleUpdate(GraphicsCanvas g, boolean visible, Item item) {
	}

	// 派发更新,以Item的可视状态调用handleUpdate
	public void dispatchUpdate(GraphicsCanvas g, boolean visible, Item item) {
		handleUpdate(g, item.isVisible(), item);
	}

	// 返回不处理所有输入
	public boolean handleInput(ActionEvent event, Item item) {
		return false;
	}

	// 什么也不做
	public void onBind(Item item) {

	}

	// 什么也不做
	public void configure(Item item) {

	}

}
