/*
 * Contract for an item that holds indexed child items, a selected index, focus and a listener
 * task, along with editable and visible flags. It declares methods only; each implementation
 * decides the behaviour.
 */
package unnamed;

public interface ItemContainer extends Item {
   void addItem(Item item);

   int getItemCount();

   Item getItem(int index);

   void setItem(int index, Item item);

   void clearItems2();

   int getSelectedIndex();

   void setSelectedIndex(int index);

   boolean isFocused();

   boolean setFlag(int flag, boolean value);

   void moveNext();

   void setListener(Task listener);

   Task getLayout();

   boolean isEditable();

   void setEditable(boolean editable);

   void refreshLayout();

   void setVisibleFlag(boolean visible);

   Item getCurrent();
   ItemContainer getParent();
   boolean handleChildEvent(ActionEvent event);
   void repaint();
   int getAbsoluteX();
}
