/*
 * Keeps a list of MenuItem entries whose check state follows one of two modes set by choiceType: a
 * single checked index tracked in this object, or independent check flags on each item. The
 * constructor takes its text style from the window and uses one ItemPainter, shared through the
 * window's PainterSet, as its layout manager. Every change of check state is followed by
 * clearItems and pack to rebuild the layout, and each method meant for the other mode throws
 * IllegalStateException.
 */
package unnamed;

// This type represents a choicegroup item.
public final class ChoiceGroup extends AbstractContainer implements ViewHandle
{
    public String label;
    
    // Choice type 2 lets several items be checked; other types keep a single selection.
    public int choiceType;
    
    /**
     * -1 means no item is checked; it is only read or written in single-selection mode.
     */
    private int checkedIndex = -1;
    
    public TextLayoutSource style;
    
    private AbstractListener model;
    
    public ChoiceGroup(String label, int choiceType, AbstractListener model, int id, Window window)
    {
        super(id, window);
        this.label = label;
        this.choiceType = choiceType;
        this.model = model;
        style = window.getSegment(5);
        PainterSet context = window.getPainters();
        // The painter is created once and stored on the shared PainterSet, so later groups in the
        // same window reuse that instance.
        if (context.hitPainter == null)
        {
            context.hitPainter = new ItemPainter(window);
        }
        setLayoutManager(context.hitPainter);
    }
    
    public final int getCheckedIndex()
    {
        if (choiceType == 2)
        {
            throw new IllegalStateException();
        }
        
        return checkedIndex;
    }
    
    public final MenuItem getMenuItem(int index)
    {
        return (MenuItem) getItem(index);
    }
    
    public final boolean isItemSelected(int index)
    {
        if (choiceType != 2)
        {
            throw new IllegalStateException();
        }
        
        return getItemAt(index).checked;
    }
    
    public final void appendItem(String text, int iconId)
    {
        MenuItem item = new MenuItem(text, iconId, window);
        item.icon = this;
        // Only an item that has no layout manager of its own gets the model.
        if (item.getLayoutManager() == null)
        {
            item.setLayoutManager(model);
        }
        addItem(item);
        if (choiceType != 2)
        {
            // Appending to an empty single-mode group leaves item 0 checked rather than none.
            if (checkedIndex < 0)
            {
                setCheckedIndex(0);
            }
        }
    }
    
    public final void setItemSelected(int index, boolean flag)
    {
        if (choiceType != 2)
        {
            throw new IllegalStateException();
        }
        
        getItemAt(index).setChecked(flag);
        clearItems();
        pack();
    }
    
    public final void setCheckedIndex(int index)
    {
        if (choiceType == 2)
        {
            throw new IllegalStateException();
        }
        
        // Passing the current index again does nothing: no callback and no relayout.
        if (checkedIndex != index)
        {
            if (checkedIndex >= 0)
            {
                getItemAt(checkedIndex).setChecked(false);
            }
            checkedIndex = index;
            if (checkedIndex >= 0)
            {
                getItemAt(checkedIndex).setChecked(true);
            }
            // Setting -1 unchecks the old item and relays out, but sends no callback.
            if (checkedIndex >= 0)
            {
                selectIndexNotify(checkedIndex, true); //call back index change
            }
            clearItems();
            pack();
        }
    }
    
    private MenuItem getItemAt(int index)
    {
        return (MenuItem) getItem(index);
    }
}
