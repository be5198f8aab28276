/*
 * A selectable list whose selected row maps to a command entry, after discounting HomeMenu rows
 * that appear before it.
 */
package unnamed;

public final class FilteredList extends SelectableList {
   public FilteredList(int id, Window factory) {
      super(id, factory, false, false);
   }

   public final CommandEntry getSelectedItem() {
      CommandEntry[] entries = this.items;
      int selected = this.selectedIndex;
      int adjusted = selected;

      // home-menu rows before the selection have no entry of their own
      for(int i = 0; i < selected; ++i) {
         if(this.getEntry(i) instanceof HomeMenu) {
            --adjusted;
         }
      }

      // Example: selection 3 with one HomeMenu row among rows 0 to 2 gives entry 2. Null items or
      // an out-of-range index give null.
      if(entries != null && adjusted >= 0 && adjusted < entries.length) {
         return entries[adjusted];
      } else {
         return null;
      }
   }
}
