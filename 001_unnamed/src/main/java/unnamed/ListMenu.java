/*
 * A screen holding a list of image items, one of which is selected. Up and down keys move the
 * selection, hiding the old item and showing the new one, and wrap at either end when wrapAround
 * is set. handleNumberKey maps an index to its item, or null when out of range, and
 * getSecondaryLayer exposes the selected item. attach repaints when the attached flag is set or
 * the selected item is editable.
 */
package unnamed;

import java.util.Vector;

public class ListMenu extends GameScreenCanvas implements ScreenWidget {
    public Vector items = new Vector();
    public int selectedIndex=0;
    public boolean wrapAround=true;

    protected ListMenu(int id, MenuView menuController, Window factory) {
        super(id, menuController, factory, true);
    }

    public final void addItem(ImageItem item) {
        item.setOwner(this);
        items.addElement(item);
    }
    public final ImageItem handleNumberKey(int selectedIndex) {
        if (selectedIndex >= 0 && selectedIndex<items.size()) {
            ImageItem itm=(ImageItem)(items.elementAt(selectedIndex));
            return itm;
        }
        return null;
    }
    public final ItemContainer getSecondaryLayer() {
        return handleNumberKey(selectedIndex);
    }

    //moves the selection on up/down keys when nothing else consumed the key
    protected final boolean dispatchKey(ActionEvent e) {
        boolean consumed=super.dispatchKey(e);
        // The selection moves only for keys the parent left unconsumed, and only with at least two
        // items, no popup and no menu showing.
        if (!consumed && items.size()>1 && getActivePopup()==null && !isMenuShown()) {
            if (e.action==gameContext.getTimer().getUpKey()) {
                handleNumberKey(selectedIndex).hide();
                if (wrapAround || selectedIndex>0) {
                    selectedIndex--;
                    // Wrapping example: with three items and index 0, up gives -1, which becomes
                    // 2; down from 2 likewise becomes 0.
                    if (selectedIndex<0) {
                        selectedIndex=items.size()-1;
                    }
                    handleNumberKey(selectedIndex).onShow();
                    consumed=true;
                }
            } else if (e.action ==gameContext.getTimer().getDownKey()) {
                handleNumberKey(selectedIndex).hide();
                if (wrapAround || selectedIndex<items.size()-1) {
                    selectedIndex++;
                    if (selectedIndex>=items.size()) {
                        selectedIndex=0;
                    }
                    handleNumberKey(selectedIndex).onShow();
                    consumed=true;
                }
            }
        }
        return consumed;
    }

    public final void attach(boolean focus) {
        if (painter != null) {
            boolean dirty=this.attached;

            ImageItem item=null;
            if ((item=handleNumberKey(selectedIndex))!= null) {
                //an editable selected item also forces a repaint
                dirty|=item.isEditable();
            }
            if (dirty) {
                // The flag is cleared before repainting, so the next attach repaints only if the
                // flag is set again or the selected item is editable.
                this.attached=false;
                repaint();
            }
        }
    }
    public final void setAttached(boolean hide) {
        super.setAttached(hide);
    }

    public final void onResume() {
        super.onResume();
        for (int i=0; i<items.size(); i++) {
            ((ImageItem)(items.elementAt(i))).refresh();
        }
    }
}
