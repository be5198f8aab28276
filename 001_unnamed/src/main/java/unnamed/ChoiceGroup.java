package unnamed;

// This type represents a choicegroup item.
public final class ChoiceGroup extends AbstractContainer implements ViewHandle
{
    public String label;
    
    // Choice type 2 lets several items be checked; other types keep a single selection.
    public int choiceType;
    
    /**
     * -1 means no item is selected.
     */
    private int selectedIndex2 = -1;
    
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
        if (context.hitPainter == null)
        {
            context.hitPainter = new ItemPainter(window);
        }
        setLayoutManager(context.hitPainter);
    }
    
    /**
     * Only valid for single-selection groups. Returns -1 until the first item is appended or a
     * selection is set.
     */
    public final int getSelectedIndex3()
    {
        if (choiceType == 2)
        {
            throw new IllegalStateException();
        }
        
        return selectedIndex2;
    }
    
    public final MenuItem getItem2(int index)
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
    
    /**
     * The item takes the group's listener and falls back to the model. The first item appended to
     * a single-selection group becomes selected.
     */
    public final void appendItem(String text, int iconId)
    {
        MenuItem item = new MenuItem(text, iconId, window);
        item.icon = this;
        if (item.getLayoutManager() == null)
        {
            item.setLayoutManager(model);
        }
        addItem(item);
        if (choiceType != 2)
        {
            if (selectedIndex2 < 0)
            {
                setSelectedIndex2(0);
            }
        }
    }
    
    /**
     * Multi-select groups only. Items are cleared and re-packed so the new check state is drawn.
     */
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
    
    /**
     * Does nothing if the index is unchanged. Unchecks the old item before checking the new one,
     * so at most one stays checked. A negative index clears the selection without a callback.
     */
    public final void setSelectedIndex2(int index)
    {
        if (choiceType == 2)
        {
            throw new IllegalStateException();
        }
        
        if (selectedIndex2 != index)
        {
            if (selectedIndex2 >= 0)
            {
                getItemAt(selectedIndex2).setChecked(false);
            }
            selectedIndex2 = index;
            if (selectedIndex2 >= 0)
            {
                getItemAt(selectedIndex2).setChecked(true);
            }
            if (selectedIndex2 >= 0)
            {
                selectIndexNotify(selectedIndex2, true); //call back index change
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
